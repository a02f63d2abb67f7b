/*
 * Runs the meditation home screen: MeditationPresenter fetches categories, and setupCategories
 * splits them into a topic list and a Lelap list, then shows one of them through a single
 * TopikAdapter by refilling meditationList. The presenter answers through the View callbacks:
 * setupCategories, setupMeditationById, setupPaymentDetail, gotoPayment and setSync. Ids passed in
 * the arguments pick a category, meditation and session; they are forwarded to
 * DetailCategoryMeditationActivity once and then reset to -1. Finished-session records are posted
 * as one sync payload and deleted once setSync runs. Categories are copied into the local
 * AppDatabase with cover images stored as Base64 PNG text, and setDarkMode restyles the screen
 * after each list switch.
 */
package nozero.apps1.ui.meditation

import android.annotation.SuppressLint
import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.github.zawadz88.materialpopupmenu.popupMenu
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

import java.io.ByteArrayOutputStream
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import me.relex.circleindicator.CircleIndicator

import nozero.apps1.R
import nozero.apps1.alarm.AlarmReceiver
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.meditation.CategoryMeditation
import nozero.apps1.data.model.meditation.MeditationAll
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.view.DetailMeditation
import nozero.apps1.service.ThankYouService
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.AppExecutors
import nozero.apps1.sqlite.Category
import nozero.apps1.sqlite.Finish
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.meditation.adapter.TopikAdapter
import nozero.apps1.ui.payment.WaitingActivity
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.ui.profil.ProfileActivity
import nozero.apps1.ui.setting.LanggananActivity
import nozero.apps1.ui.setting.ReminderActivity
import nozero.apps1.ui.setting.WaitingMeditationActivity
import nozero.apps1.utils.DialogClickListener
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves as the presenter's view, the one click listener for every header and body button, the
 * topic adapter's click callback and the listener for the failed-payment dialog, so all four
 * routes lead back into the same fields and lists.
 */
class MeditationFragment : BaseFragment(), MeditationContract.View, View.OnClickListener,
    TopikAdapter.OnClick, DialogClickListener {
    /**
     * Created at the start of onMain. Because it is lateinit, any presenter call made before
     * onMain throws.
     */
    private lateinit var meditationPresenter: MeditationPresenter
    /**
     * Backing list for meditationAdapter. Switching lists always clears it and adds all items from
     * lelapList or topikList, then calls notifyDataSetChanged, rather than assigning a new list.
     */
    private lateinit var meditationList: ArrayList<CategoryMeditation>
    /**
     * Filled only from the category group named "Lelap". Every item in it gets type "lelap".
     */
    private val lelapList = ArrayList<CategoryMeditation>()
    /**
     * Built from every other group, in ascending id order. It can contain extra entries named
     * "extendAkses" or "freeAkses" that setupCategories inserts before the fourth item of a group.
     */
    private val topikList = ArrayList<CategoryMeditation>()
    private lateinit var meditationAdapter: TopikAdapter
    /**
     * A value of -1 means nothing was preselected. The three selected ids come from the fragment
     * arguments, go into the next detail intent, and are then reset to -1.
     */
    private var selectedMeditationId = -1
    private var selectedCategoryId = -1
    private var selectedSesiId = -1
    /**
     * Forwarded as the "source" extra with the selected ids, but never reset, so every later
     * detail intent carries it too.
     */
    private var sourceFrom: String? = null
    /**
     * The latest unexpired meditation payment found by setupPaymentDetail. goWaiting only acts
     * when this is non-null.
     */
    private var pendingPayment: PaymentDetail.PaymentData? = null
    /**
     * True while the Lelap list is shown. setDarkMode reads it to force the dark styling, and
     * setReminderButton reads it to hide the reminder card.
     */
    private var isLelap = false
    /** The finish records the last sync sent; setSync deletes these alone. */
    private var listFinishSent: List<Finish> = emptyList()
    /**
     * Set only once, in onMain, from the system night-mode flag.
     */
    private var isDark = false
    /**
     * Stays true until setupCategories receives a response. While it is true, setDarkMode shows
     * whichever shimmer matches the theme.
     */
    private var isLoading = true

    override fun getLayout(): Int {
        return R.layout.fragment_meditation
    }

    /**
     * Parallel to tooltipText. Tooltip page i anchors on viewTooltip[i] and shows tooltipText[i],
     * so both arrays must keep the same length (three here).
     */
    private val viewTooltip =
        arrayOf(R.id.btn_fav, R.id.meditation_button, R.id.lelap_button)
    private val tooltipText = arrayOf(
        "Daftar meditasi dan pengantar lelap favorit kamu tersimpan pada bagian ini.",
        "Kamu dapat menjelajahi berbagai topik meditasi dan memilih yang kamu inginkan pada bagian ini.",
        "Nikmati konten lelap dari kami sebagai pengantar tidurmu di malam hari."
    )

    override public fun onMain(view: View, savedInstanceState: Bundle?) {
        // Only the masked night bits are compared. Both "no" and "undefined" count as light mode.
        when (requireContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> {
                isDark = true
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                isDark = false
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                isDark = false
            }
        }

        // The presenter must exist before paymentDetail, loadRefresh and the refresh listener
        // below use it.
        meditationPresenter = MeditationPresenter(context, this, activity as Activity)
        meditationPresenter.paymentDetail()
        MainActivity.getInstance().updateStatusBar(this)
        // init builds meditationList and the adapter. It has to run before loadRefresh, whose
        // answer arrives in setupCategories and writes into both.
        init()

        val extra = arguments
        if (extra != null) {
            // Deep-link ids are read only when both "meditasiId" and "categoryId" are present, as
            // strings.
            if (extra.containsKey("meditasiId") && extra.containsKey("categoryId")) {
                if (Helper.isLog()) Log.e(
                    "tag",
                    "======== noted: meditasiId " + extra.getString(
                        "meditasiId",
                        "0"
                    ) + "======" + extra.getString("categoryId", "0")
                )
                // An empty categoryId becomes "0" so that toInt does not throw on "". Any other
                // non-numeric text still throws NumberFormatException.
                var type = extra.getString("categoryId", "0")
                if (type == "") {
                    type = "0"
                }
                // Both ids must be non-zero for either to be kept. For example, meditasiId "12"
                // with categoryId "" gives type "0", and both fields stay -1.
                if (extra.getString("meditasiId", "0").toInt() != 0 && type.toInt() != 0) {
                    selectedMeditationId = extra.getString("meditasiId", "0").toInt()
                    selectedCategoryId = type.toInt()
                }

                if (extra.containsKey("meditationSessionId")) {
                    // The session id is kept on its own, even when the two ids above were dropped.
                    // A value of "0" leaves it at -1.
                    if (extra.getString("meditationSessionId")!!.toInt() != 0) {
                        selectedSesiId = extra.getString("meditationSessionId")!!.toInt()
                    }
                }
            }
            // The source string is kept whether or not any ids came with it.
            if (extra.containsKey("source")) {
                sourceFrom = extra.getString("source")
            }
        }

        Helper.logFirebaseEvent(
            requireContext(), "main_menu_meditasi", "Main Menu " +
                    "Meditasi"
        )
        Amplitude.getInstance().logEvent("main_menu_meditasi")
        (requireView().findViewById<View>(R.id.btn_next) as Button).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.btn_fav).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.bottom_layout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.btn_profile).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.btn_search).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_lanjut_payment).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.btn_lain).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_refresh).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.meditation_button).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.lelap_button).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.info_meditation).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.btn_reminder).setOnClickListener(this)
        (requireView().findViewById<View>(R.id.btn_extend) as Button).setOnClickListener(this)
        (activity as MainActivity?)!!.setFragmentRefreshListener(object : MainActivity.FragmentRefreshListener {
            override fun onRefresh() {
                val f: Fragment? = requireActivity().supportFragmentManager
                    .findFragmentById(R.id.rv_content)
                // Refresh only acts when the fragment currently in R.id.rv_content is a
                // MeditationFragment.
                if (f is MeditationFragment) {
                    loadRefresh()
                    setReminderButton()
                    if (Helper.isLog()) Log.e("tag", "======== noted: masuk sini refresh meditasi ")
                    // bottom_layout is hidden before paymentDetail runs again, so it reappears
                    // only if setupPaymentDetail finds a pending meditation payment.
                    requireView().findViewById<RelativeLayout>(R.id.bottom_layout)
                        .visibility = View.GONE
                    meditationPresenter.paymentDetail()
                }
            }
        })
        if (Helper.isLog()) Log.e(
            "tag",
            "======== value meditasi " + Prefs.getBoolean(
                "tooltip_home",
                false
            ) + "===" + Prefs.getBoolean(
                "tooltip_meditasi",
                false
            ) + "===" + Prefs.getBoolean(
                "tooltip_konseling",
                false
            ) + "===" + Prefs.getBoolean(
                "tooltip_profile",
                false
            ) + "===" + Prefs.getBoolean(
                "tooltip_reward",
                false
            ) + "===" + Prefs.getBoolean(
                "tooltip_journal",
                false
            ) + "===" + Prefs.getBoolean("tooltip_journey", false)
        )
        requireView().findViewById<TextView>(R.id.tv_meditasi).setText("Mindful")
        // Network state sets only the first visibility. Any later setupCategories response shows
        // the scroll view and hides the refresh panel.
        if (Helper.isNetworkAvailable(activity!!.applicationContext)) {
            requireView().findViewById<LinearLayout>(R.id.ln_refresh).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.ns_meditation).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ln_refresh).visibility = View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.ns_meditation).visibility =
                View.GONE
        }
        // Order of the startup calls: categories are requested, stored finish records are synced,
        // then the theme is applied. isLoading is still true at that point, so the themed shimmer
        // shows.
        loadRefresh()
        lemparMeditasi()
        setDarkMode()
    }

    /**
     * Uses requireView, so it can only run once the fragment's view exists.
     */
    private fun init() {
        meditationList = ArrayList()
        meditationAdapter = TopikAdapter(meditationList, context, activity as Activity, this)
        // Helper sets up the RecyclerView's layout before the adapter is attached.
        Helper.setRecycleViewVertical(requireView().findViewById(R.id.recycle_meditation), context)
        requireView().findViewById<RecyclerView>(R.id.recycle_meditation).adapter =
            meditationAdapter
    }

    fun loadRefresh() {
        // Non-premium users see the upgrade layout. Premium users see the extend layout only when
        // they have neither a subscription nor a pending subscription.
        if (!GlobalVar.getInstance().isPremium) {
            requireView().findViewById<LinearLayout>(R.id.upgradeLayout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lay_extend).visibility = View.GONE
        } else {
            if (Helper.isLog()) Log.e(
                "tag",
                "========== noted: loadrefresh " + GlobalVar.getInstance()
                    .isSubscription + "======" + GlobalVar.getInstance().isPendingSubcription
            )
            requireView().findViewById<LinearLayout>(R.id.upgradeLayout).visibility = View.GONE
            if (!GlobalVar.getInstance().isSubscription && !GlobalVar.getInstance()
                    .isPendingSubcription
            ) {
                requireView().findViewById<LinearLayout>(R.id.lay_extend).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.lay_extend).visibility = View.GONE
            }
        }
        // The categories arrive asynchronously in setupCategories. The badge refresh on
        // MainActivity is started here as well.
        meditationPresenter.getDataKategori()
        MainActivity.getInstance().refreshBadge(false)
    }

    override fun onClickTopik(v: View, data: CategoryMeditation, position: Int) {
        // A topic with a null name throws here. The name "Meditasi Favorit" opens the favorites
        // screen instead of a category.
        if (data.name!! == "Meditasi Favorit") {
            Helper.sendAmplitude(
                requireContext(),
                "click_category_meditasi",
                "category_type",
                "meditasi_favorit"
            )
            val intent = Intent(
                activity,
                MeditationFavoriteActivity::class.java
            )
            intent.putExtra("kategori", "Favorit")
            requireActivity().startActivityForResult(intent, 9)
        } else {
            // Builds the analytics value by lowercasing the name and turning spaces into
            // underscores. For example, "Self Love" becomes "self_love".
            Helper.sendAmplitude(
                requireContext(),
                "click_category_meditasi",
                "category_type",
                data.name!!.lowercase(Locale.getDefault()).replace(" ", "_")
            )
            val intent = Intent(context, DetailCategoryMeditationActivity::class.java)
            intent.putExtra("kategori", data)
            // Ids are sent as strings, the same form onMain reads them in. After this tap they are
            // reset, so later taps open the category with no preselection.
            if (selectedMeditationId != -1) intent.putExtra("meditasiId", "" + selectedMeditationId)
            if (selectedCategoryId != -1) intent.putExtra("categoryId", "" + selectedCategoryId)
            if (selectedSesiId != -1) intent.putExtra("meditationSessionId", "" + selectedSesiId)
            if (sourceFrom != null) intent.putExtra("source", sourceFrom)
            // Started through the activity, so the result for request code 9 goes to the host
            // activity's onActivityResult, not to this fragment.
            requireActivity().startActivityForResult(intent, 9)
            selectedMeditationId = -1
            selectedCategoryId = -1

            //reset jadi nilai default
            selectedSesiId = -1
        }
    }

    override fun onBuyMeditation(v: View) {
        Helper.logFirebaseEvent(requireContext(), "click_upgrade_library", "Click Upgrade Library")
        // The analytics event is "click_extend" for premium users and "click_buy" otherwise. Both
        // use type "list_meditasi3".
        if (GlobalVar.getInstance().isPremium) {
            sendEvent2("click_extend", "menu_meditasi", "list_meditasi3")
        } else {
            sendEvent2("click_buy", "menu_meditasi", "list_meditasi3")
        }
        val intent = Intent(activity, BuyMeditationActivity::class.java)
        intent.putExtra("source", "menu_meditasi")
        requireActivity().startActivityForResult(intent, 9)
        Helper.sendAmplitude(requireContext(),
            "click_lihat_semua_paket", "pricing_type", "source", "meditasi", "menu meditast")
    }

    override fun setupCategories(listKategori: List<MeditationAll.MeditationData>) {
        try {
            // Both lists are cleared first so that repeated refreshes do not duplicate items.
            lelapList.clear()
            topikList.clear()
            requireView().findViewById<LinearLayout>(R.id.ln_refresh).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.ns_meditation).visibility = View.VISIBLE
            // An empty response only hides the shimmer. meditationList is left unchanged, no deep
            // link is opened and nothing is saved to the database.
            if (listKategori.isEmpty()) {
                isLoading = false
                requireView().findViewById<RecyclerView>(R.id.recycle_meditation).visibility =
                    View.VISIBLE
                //shimmer
                requireView().findViewById<LinearLayout>(R.id.shimmer_category_meditation_light).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.shimmer_category_meditation_dark).visibility = View.GONE
            } else {
                isLoading = false

                //shimmer
                requireView().findViewById<LinearLayout>(R.id.shimmer_category_meditation_light).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.shimmer_category_meditation_dark).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recycle_meditation).visibility = View.VISIBLE
                // Groups are sorted by ascending id, which fixes the order in which their items
                // join topikList.
                val list = listKategori.sortedWith(compareBy { it.id })
                for (listData in list) {
                    if (listData.name == "Lelap") {
                        lelapList.addAll(listData.meditationCategories)
                        // Each pass sets type "lelap" on the whole lelapList, including items
                        // added earlier.
                        for (item in lelapList) item.type = "lelap"
                    } else {
                        // Premium path. An "extendAkses" entry is added only when access ends
                        // within seven days and there is neither a pending meditation purchase nor
                        // a subscription.
                        if (GlobalVar.getInstance().isPremium) {
                            var beforeMeditasi2 = false
                            // An empty stored expiry leaves beforeMeditasi2 false. The decrypted
                            // value must not be null, or the !! throws.
                            if (Helper.getDecrypt("package_meditasi2")!! != "") {
                                val dateExpired = Helper.getDecrypt("package_meditasi2")
                                val diffInMillis = Helper.getDateServer(dateExpired!!).time - Date().time
                                //days
                                val diff = TimeUnit.DAYS.convert(diffInMillis, TimeUnit.MILLISECONDS).toInt()
                                if (Helper.isLog()) Log.e(
                                    "tag",
                                    "============== noted: diff millis meditasi $diff"
                                )
                                beforeMeditasi2 = diff <= 7
                            }
                            // indexData restarts for each group. A group with five items a to e
                            // becomes a, b, c, extendAkses, d, e, and a group of three or fewer
                            // gets no entry.
                            var indexData = 0
                            for (item in listData.meditationCategories) {
                                item.type = "meditasi"
                                if (Helper.isLog()) Log.e(
                                    "tag", "============== noted: indexData " + indexData + "======" + beforeMeditasi2 +
                                            "=====" + GlobalVar.getInstance()
                                        .isPendingMeditasi + "=====" + GlobalVar.getInstance()
                                        .isSubscription
                                )
                                if (indexData == 3 && beforeMeditasi2 && !GlobalVar.getInstance()
                                        .isPendingMeditasi && !GlobalVar.getInstance().isSubscription
                                ) {
                                    // The placeholder has only its name set: no id, no type.
                                    val meditationExtend = CategoryMeditation()
                                    meditationExtend.name = "extendAkses"
                                    topikList.add(meditationExtend)
                                }
                                topikList.add(item)
                                indexData++
                            }
                        } else {
                            // Non-premium path. A "freeAkses" entry always goes before the fourth
                            // item of each group that has at least four items.
                            var indexData = 0
                            for (item in listData.meditationCategories) {
                                item.type = "meditasi"
                                if (indexData == 3) {
                                    val meditationFree = CategoryMeditation()
                                    meditationFree.name = "freeAkses"
                                    topikList.add(meditationFree)
                                }
                                topikList.add(item)
                                indexData++
                            }
                        }
                    }
                }
                meditationList.clear()
                val calendar = Calendar.getInstance()
                val timeServer = Helper.getHourFromDate(calendar.time)
                // The text before the first ':' is parsed as the hour. For example, "23:15" gives
                // 23.
                val time = timeServer!!.split(":").toTypedArray()[0].toInt()
                // Hours 22 to 23 and 0 to 4 open on Lelap, and the Lelap button moves to the left.
                // Any other hour, such as 5 or 21, opens on the topic list with the meditation
                // button first.
                if (time in 22..23 || time in 0..4) {
                    val paramsLelap = requireView().findViewById<Button>(R.id.lelap_button).layoutParams as RelativeLayout.LayoutParams
                    // Each button's opposite placement rule is removed before the new one is
                    // added, so neither button carries both RIGHT_OF and ALIGN_PARENT_LEFT.
                    paramsLelap.removeRule(RelativeLayout.RIGHT_OF)
                    paramsLelap.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    requireView().findViewById<Button>(R.id.lelap_button)
                        .setLayoutParams(paramsLelap)
                    val paramsMeditasi = requireView().findViewById<Button>(R.id.meditation_button).layoutParams as RelativeLayout.LayoutParams
                    paramsMeditasi.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    paramsMeditasi.addRule(RelativeLayout.RIGHT_OF, R.id.lelap_button)
                    requireView().findViewById<Button>(R.id.meditation_button)
                        .setLayoutParams(paramsMeditasi)
                    meditationList.addAll(lelapList)
                    isLelap = true
                } else {
                    val paramsMeditasi = requireView().findViewById<Button>(R.id.meditation_button).layoutParams as RelativeLayout.LayoutParams
                    paramsMeditasi.removeRule(RelativeLayout.RIGHT_OF)
                    paramsMeditasi.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    requireView().findViewById<Button>(R.id.meditation_button)
                        .setLayoutParams(paramsMeditasi)
                    val paramsLelap = requireView().findViewById<Button>(R.id.lelap_button).layoutParams as RelativeLayout.LayoutParams
                    paramsLelap.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    paramsLelap.addRule(RelativeLayout.RIGHT_OF, R.id.meditation_button)
                    requireView().findViewById<Button>(R.id.lelap_button)
                        .setLayoutParams(paramsLelap)
                    meditationList.addAll(topikList)
                    isLelap = false
                }
                // The adapter is notified before setDarkMode, which must run again because isLelap
                // may have just changed.
                meditationAdapter.notifyDataSetChanged()
                setDarkMode()

                // Searches every group, Lelap included, for the preselected category id; the last
                // match wins. If one is found, its meditations are requested and then open through
                // setupMeditationById. If none is found, the ids stay set until the next category
                // tap.
                if (selectedCategoryId != -1) {
                    var meditation: CategoryMeditation? = null
                    for (listData in list) {
                        for (item in listData.meditationCategories) {
                            if (item.id != selectedCategoryId) continue else meditation = item
                        }
                    }
                    if (meditation != null) meditationPresenter.getDataMeditationByCategory(meditation)
                }
                // Saves the response in its original, unsorted order.
                saveToDb(listKategori)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Called by the presenter after a deep-link category lookup. It passes the fetched meditation
     * list as the "class" extra, along with the same one-shot ids as onClickTopik.
     */
    override fun setupMeditationById(list: ArrayList<DetailMeditation>, item: CategoryMeditation) {
        if (Helper.isLog()) Log.e("tag", "========= noted: category item " + item.type)
        val intent = Intent(context, DetailCategoryMeditationActivity::class.java)
        intent.putExtra("kategori", item)
        intent.putExtra("class", list)
        if (selectedMeditationId != -1) intent.putExtra("meditasiId", "" + selectedMeditationId)
        if (selectedCategoryId != -1) intent.putExtra("categoryId", "" + selectedCategoryId)
        if (selectedSesiId != -1) intent.putExtra("meditationSessionId", "" + selectedSesiId)
        if (sourceFrom != null) intent.putExtra("source", sourceFrom)
        requireActivity().startActivityForResult(intent, 9)
        selectedMeditationId = -1
        selectedCategoryId = -1

        //reset jadi nilai default
        selectedSesiId = -1
    }

    /**
     * The presenter calls this when a request cannot reach the network.
     */
    override fun showInternetDialog() {
        showConnectionFailedMeditationDialog()
    }

    override fun onClick(v: View) {
        val id = v.id
        // The upgrade button repeats onBuyMeditation but logs type "meditasi".
        if (id == R.id.btn_next) {
            Helper.logFirebaseEvent(
                requireContext(),
                "click_upgrade_library",
                "Click Upgrade Library"
            )
            if (GlobalVar.getInstance().isPremium) {
                sendEvent2("click_extend", "menu_meditasi", "meditasi")
            } else {
                sendEvent2("click_buy", "menu_meditasi", "meditasi")
            }
            val intent = Intent(activity, BuyMeditationActivity::class.java)
            intent.putExtra("source", "menu_meditasi")
            // Request codes group the screens: 9 for purchases and details, 1 for reminder and
            // search, 99 for profile and 10 for the popup pages. All go to the host activity.
            requireActivity().startActivityForResult(intent, 9)

            //event untuk amplitude
            Helper.sendAmplitude(
                requireContext(),
                "click_lihat_semua_paket",
                "pricing_type",
                "source",
                "meditasi",
                "menu meditast"
            )
        } else if (id == R.id.btn_fav) {
            val intent = Intent(
                activity,
                MeditationFavoriteActivity::class.java
            )
            intent.putExtra("kategori", "Favorit")
            requireActivity().startActivityForResult(intent, 9)
        } else if (id == R.id.btn_reminder) {
            val intent = Intent(
                activity,
                ReminderActivity::class.java
            )
            requireActivity().startActivityForResult(intent, 1)
        } else if (id == R.id.btn_search) {
            val intent = Intent(
                activity,
                SearchMeditationActivity::class.java
            )
            requireActivity().startActivityForResult(intent, 1)
        } else if (id == R.id.btn_profile) {
            val intent = Intent(
                activity,
                ProfileActivity::class.java
            )
            requireActivity().startActivityForResult(intent, 99)
        } else if (id == R.id.btn_lanjut_payment) {
            goWaiting()
        } else if (id == R.id.btn_lain) {
            // A popup menu with three entries. Each opens its page with "class" set to "mitra",
            // and the menu is anchored to btn_lain.
            val lain = popupMenu {
                section {
                    item {
                        labelRes = R.string.cs_kebijakan
                        labelColor = Color.BLACK
                        callback = {
                            val intent = Intent(activity, KebijakanActivity2::class.java)
                            intent.putExtra("class", "mitra")
                            requireActivity().startActivityForResult(intent, 10)
                        }
                    }
                    item {
                        labelRes = R.string.privacy
                        labelColor = Color.BLACK
                        callback = {
                            val intent = Intent(activity, PrivacyActivity::class.java)
                            intent.putExtra("class", "mitra")
                            requireActivity().startActivityForResult(intent, 10)
                        }
                    }
                    item {
                        labelRes = R.string.syarat_ketentuan
                        labelColor = Color.BLACK
                        callback = {
                            val intent = Intent(activity, SyaratKetentuanActivity::class.java)
                            intent.putExtra("class", "mitra")
                            requireActivity().startActivityForResult(intent, 10)
                        }
                    }
                }
            }
            lain.show(requireContext(), requireView().findViewById(R.id.btn_lain))
        } else if (id == R.id.btn_refresh) {
            // Only requests the categories again. It does not recheck the network or restyle the
            // screen.
            loadRefresh()
        } else if (id == R.id.meditation_button) {
            // Switches to the topic list already held in memory, without a new request.
            // setDarkMode follows so that the theme, title and reminder card match.
            meditationList.clear()
            meditationList.addAll(topikList)
            meditationAdapter.notifyDataSetChanged()
            isLelap = false
            setDarkMode()
        } else if (id == R.id.lelap_button) {
            // Shows the Lelap list from memory. This forces the dark styling even in light mode.
            meditationList.clear()
            meditationList.addAll(lelapList)
            meditationAdapter.notifyDataSetChanged()
            isLelap = true
            setDarkMode()
        } else if (id == R.id.info_meditation) {
            try {
                // The tooltip opens only when the host activity is not finishing and the anchor
                // view exists. Its text depends on which list is shown.
                if (!(context as Activity).isFinishing && requireActivity().findViewById<ImageView>(
                        R.id.info_meditation
                    ) != null
                ) {
                    val tooltip = SimpleTooltip.Builder(activity)
                        .anchorView(requireActivity().findViewById(R.id.info_meditation))
                        .text(
                            if (isLelap) """
     Kumpulan cerita dan suara yang menghadirkan suasana tenang menjelang tidur. Ucapkan selamat tinggal pada insomnia dan gangguan tidur lainnya.

     Berbaringlah dan tutup matamu saat mendengarkan Kalma Lelap untuk mendapatkan tidur yang lebih berkualitas.
     """.trimIndent() else """
     Kumpulan audio berbahasa Indonesia yang akan memandumu mengontrol emosi, menenangkan pikiran, dan mengurangi stres.

     Kamu dapat memilih berbagai topik meditasi yang sesuai dengan kondisimu saat ini.
     """.trimIndent()
                        )
                        .backgroundColor(resources.getColor(R.color.colorPrimary))
                        .arrowColor(resources.getColor(R.color.colorPrimary))
                        .textColor(Color.WHITE).gravity(Gravity.BOTTOM)
                        .contentView(R.layout.tooltip_custom, R.id.tv_tooltip_meditasi)
                        .highlightShape(1).animated(true)
                        .transparentOverlay(false).dismissOnOutsideTouch(false)
                        .dismissOnInsideTouch(false).focusable(true).build()
                    tooltip.findViewById<Button>(R.id.btn_tooltip).setOnClickListener {
                        if (tooltip.isShowing) {
                            tooltip.dismiss()
                        }
                    }
                    tooltip.show()
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (id == R.id.btn_extend) {
            // Extend path, with source and event type both "click_extend_meditasi".
            Helper.logFirebaseEvent(requireContext(), "click_extend_meditasi", "Click Extend")
            sendEvent2("click_extend", "click_extend_meditasi", "meditasi")
            val intent = Intent(activity, BuyMeditationActivity::class.java)
            intent.putExtra("source", "click_extend_meditasi")
            requireActivity().startActivityForResult(intent, 9)

            //event untuk amplitude
            Helper.sendAmplitude(
                requireContext(),
                "click_lihat_semua_paket",
                "pricing_type",
                "source",
                "meditasi",
                "menu meditast"
            )
        }
    }

    /**
     * The subscription screen returns under request code 9.
     */
    override fun goToBerlangganan() {
        requireActivity().startActivityForResult(
            Intent(
                activity,
                LanggananActivity::class.java
            ), 9
        )
    }

    override fun gotoPayment(url: String, code: String, expiredDate: String) {
        // Sets a payment alarm three hours before the payment expires. An expiry at 21:00 gives
        // 18:00, and one at 01:00 gives 22:00 the day before, because Calendar.add also moves the
        // date.
        val c = Calendar.getInstance()
        // Set the date
        c.time = Helper.getDateServer2(expiredDate!!)
        // Subtract three hours
        c.add(Calendar.HOUR, -3)
        val receiver = AlarmReceiver()
        receiver.setPaymentAlarm(
            requireContext(),
            Helper.getFullDateFromDate3(c.time)!!,
            Helper.getHourFromDate6(c.time)!!, "payment"
        )
        // The voucher code goes into the analytics event before the payment page opens with the
        // given url.
        sendEvent("web_view_payment", "promo_meditasi", code)
        val intent = Intent(
            activity,
            WebViewActivity::class.java
        )
        intent.putExtra("url", url)
        requireActivity().startActivityForResult(intent, 9)
    }

    override fun showDialogFailPayment() {
        // Passes this fragment as the listener, so the positive button leads to goWaiting.
        Helper.showDialogPaymentContext(activity as Activity, this)
    }

    override fun onClickPositive() {
        goWaiting()
    }

    override fun onClickNegative() {}
    /**
     * Reached from the payment button and from the dialog's positive button. It needs a
     * pendingPayment from setupPaymentDetail; without one it only shows a toast.
     */
    fun goWaiting() {
        if (pendingPayment != null) {
            // The job starts before the waiting screen opens, whichever screen that is.
            startThankYouService()
            // The screen depends on midtransUrl: null opens WaitingActivity, which is asked to
            // return home, and any other value opens WaitingMeditationActivity.
            if (pendingPayment!!.midtransUrl == null) {
                val intent = Intent(activity, WaitingActivity::class.java)
                intent.putExtra("type", "meditasi")
                intent.putExtra("wantHome", true)
                requireActivity().startActivityForResult(intent, 9)
            } else {
                val intent = Intent(context, WaitingMeditationActivity::class.java)
                requireActivity().startActivityForResult(intent, 9)
            }
        } else {
            Helper.showToast(requireContext(), "Tidak ada pembayaran pending")
        }
    }

    /**
     * Keys and values are matched by position. package_type is always "voucher".
     */
    fun sendEvent(event: String, source: String, code: String) {
        val listKey = ArrayList<String>()
        listKey.add("source")
        listKey.add("package_name")
        listKey.add("package_type")
        val listValue = ArrayList<String>()
        listValue.add(source)
        listValue.add(code)
        listValue.add("voucher")
        Helper.sendAmplitude(requireContext(), event, listKey, listValue)
    }

    /**
     * Sends a two-pair event: the source and the given type.
     */
    fun sendEvent2(event: String, source: String, type: String) {
        val listKey = ArrayList<String>()
        listKey.add("source")
        listKey.add("package_type")
        val listValue = ArrayList<String>()
        listValue.add(source)
        listValue.add(type)
        Helper.sendAmplitude(requireContext(), event, listKey, listValue)
    }

    /**
     * The "tooltip_meditasi" flag means the tour is still due. It is cleared before the first page
     * shows, so the tour runs at most once, even though onResume calls this every time.
     */
    fun showTooltip() {
        try {
            if (!(context as Activity).isFinishing && Prefs.getBoolean("tooltip_meditasi", false)) {
                Prefs.putBoolean("tooltip_meditasi", false)
                showTooltipPage(0)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both branches look up the same anchor. If the anchor is missing, this page is skipped and
     * the rest of the tour stops with it.
     */
    private fun showTooltipPage(tooltipId: Int) {
        try {
            val anchor: View? = if (tooltipId == 0) {
                requireActivity().findViewById(viewTooltip[tooltipId])
            } else {
                requireActivity().findViewById(viewTooltip[tooltipId])
            }
            if (!(context as Activity).isFinishing && anchor != null) {
                val tooltip = SimpleTooltip.Builder(activity)
                    .anchorView(anchor)
                    .text(tooltipText[tooltipId])
                    .backgroundColor(resources.getColor(R.color.colorWhite))
                    .arrowColor(resources.getColor(R.color.colorWhite))
                    .textColor(resources.getColor(R.color.textColor))
                    .gravity(Gravity.BOTTOM)
                    .contentView(R.layout.tooltip_custom, R.id.tv_tooltip_meditasi)
                    .highlightShape(1)
                    .animated(true)
                    .transparentOverlay(false).dismissOnOutsideTouch(false)
                    .dismissOnInsideTouch(false).focusable(true)
                    .build()
                // The dot indicator shows one dot per page and marks the current index.
                tooltip.findViewById<CircleIndicator>(R.id.indicator_tooltip)
                    .createIndicators(viewTooltip.size, tooltipId)
                // The last page, index 2, relabels its button "Selesai".
                if (tooltipId == viewTooltip.size - 1) {
                    (tooltip.findViewById<View>(R.id.btn_tooltip) as Button).text = "Selesai"
                }
                tooltip.findViewById<Button>(R.id.btn_tooltip).setOnClickListener {
                    if (tooltip.isShowing) {
                        tooltip.dismiss()
                    }
                    // The button dismisses this page and opens the next one by recursion until the
                    // last index.
                    if (tooltipId + 1 < viewTooltip.size) showTooltipPage(tooltipId + 1)
                }
                tooltip.show()
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setupPaymentDetail(list: List<PaymentDetail.PaymentData>) {
        // An empty list changes nothing, so an earlier pendingPayment stays as it was.
        if (list.isNotEmpty()) {
            pendingPayment = null
            var packageName = ""
            var cancel = false
            for (data in list) {
                // Only payments expiring after now are considered. The rest are sent to the
                // presenter to cancel, one call per payment id.
                if (Helper.getDateServer(data.expiredPayment).time - Date().time > 0) {
                    if (data.packagePayment != null) {
                        // A single meditasi package counts unless its purpose is "chsubscribe".
                        // For bundles, any detail of type meditasi counts. The last qualifying
                        // payment in the list wins.
                        if (data.packagePayment.packageType == "meditasi" && data.purpose != "chsubscribe") {
                            pendingPayment = data
                            cancel = true
                        }
                    } else if (data.detailPackage != null) {
                        for (detail in data.detailPackage) {
                            if (detail.packageDetail!!.packageType == "meditasi") {
                                pendingPayment = data
                                cancel = true
                            }
                        }
                    }
                } else {
                    if (Helper.isLog()) Log.e(
                        "tag",
                        "======== noted: cancel payment " + data.id
                    )
                    meditationPresenter.cancelPayment("" + data.id)
                }
            }
            // With no qualifying payment, bottom_layout keeps its current visibility. The refresh
            // path hides it before asking again.
            if (cancel) {
                requireView().findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ln_lanjut).visibility = View.VISIBLE
                // The label uses the single package name, or else the name of the last meditasi
                // detail in the bundle.
                if (pendingPayment!!.packagePayment != null) {
                    packageName = pendingPayment!!.packagePayment.name
                } else if (pendingPayment!!.detailPackage != null) {
                    for (detail in pendingPayment!!.detailPackage) {
                        if (detail.packageDetail!!.packageType == "meditasi") {
                            packageName = detail.packageDetail.name
                        }
                    }
                }
                requireView().findViewById<TextView>(R.id.tv_lanjut).text =
                    "Paket $packageName"
            }
        }
    }

    /**
     * Runs on the disk executor. Every item of every group, Lelap included, is inserted or updated
     * by its id against the categories already stored.
     */
    fun saveToDb(listKategoriHome: List<MeditationAll.MeditationData>) {
        val mDb = AppDatabase.getInstance(context)
        AppExecutors.getInstance().diskIO().execute {
            val listCategory = mDb!!.categoryDao().loadAllCategory()
            if (Helper.isLog()) Log.e(
                "tag",
                "======== noted: category " + listCategory!!.size
            )
            for (category in listKategoriHome) {
                for (item in category.meditationCategories) {
                    // categoryNew stays null when no stored row has this item's id, which marks
                    // the item as new.
                    var categoryNew: CategoryMeditation? = null
                    for (savedCategory in listCategory!!) {
                        if (item!!.id == savedCategory.categoryId) {
                            categoryNew = item
                        }
                    }
                    if (categoryNew == null) {
                        // With no attached activity, the image cannot be fetched through Glide, so
                        // the category is inserted with an empty image string.
                        if (activity == null) {
                            val category1 = Category(
                                item?.name,
                                item?.description,
                                item?.statusActive!!,
                                "",
                                item.color,
                                item.id!!
                            )
                            val runnable =
                                Runnable {
                                    mDb.categoryDao().insertCategory(category1)
                                    if (Helper.isLog()) Log.e(
                                        "tag",
                                        "======== noted: category activity null " + category1.id
                                    )
                                }
                            val thread = Thread(runnable)
                            thread.start()
                        } else {
                            // Glide downloads the cover from item.link. Nothing is inserted if the
                            // load fails, because only onResourceReady writes.
                            Glide.with(requireActivity().applicationContext).asBitmap()
                                .load(item!!.link).into(
                                    object : CustomTarget<Bitmap>() {
                                        override fun onResourceReady(
                                            resource: Bitmap,
                                            transition: Transition<in Bitmap>?
                                        ) {
                                            // store the cover image as a Base64 string
                                            val stream = ByteArrayOutputStream()
                                            // PNG ignores the quality value because it is
                                            // lossless. The bytes are stored as Base64 text.
                                            resource.compress(Bitmap.CompressFormat.PNG, 100, stream)
                                            val newCategory = Category(
                                                item.name,
                                                item.description,
                                                item.statusActive!!,
                                                Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT),
                                                item.color,
                                                item.id!!
                                            )
                                            // Glide delivers onResourceReady on the main thread,
                                            // so the insert runs on a new thread.
                                            Thread { mDb.categoryDao().insertCategory(newCategory) }.start()
                                        }

                                        override fun onLoadCleared(placeholder: Drawable?) {}
                                    }
                                )
                        }
                    } else {
                        // A null row here means the category was deleted since the list was
                        // loaded. In that case nothing is updated.
                        val category = mDb.categoryDao()
                            .loadCategoryById(categoryNew.id!!)
                        if (category != null) {
                            category.name = categoryNew.name
                            category.description = categoryNew.description
                            category.statusActive = categoryNew.statusActive!!
                            category.color = categoryNew.color
                            // The image is downloaded only when the stored one is empty and an
                            // activity is attached. Otherwise the text fields are updated and the
                            // saved image is kept.
                            if (category.playImage == "" && activity != null) {
                                val finalCategoryNew = categoryNew
                                val finalCategory = category
                                Glide.with(
                                    requireActivity().applicationContext
                                )
                                    .asBitmap().load(finalCategoryNew.link)
                                    .into(
                                        object : CustomTarget<Bitmap>() {
                                            override fun onResourceReady(
                                                resource: Bitmap,
                                                transition: Transition<in Bitmap>?
                                            ) {
                                                // store the cover image as a Base64 string
                                                val stream = ByteArrayOutputStream()
                                                resource.compress(Bitmap.CompressFormat.PNG, 100, stream)
                                                finalCategory.playImage =
                                                    Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
                                                // As with inserts, the write after the image
                                                // callback runs on a new thread.
                                                Thread { mDb.categoryDao().updateCategory(finalCategory) }.start()
                                            }

                                            override fun onLoadCleared(placeholder: Drawable?) {}
                                        }
                                    )
                            } else {
                                // Writes only the refreshed name, description, status and color.
                                val runnable = Runnable {
                                    mDb.categoryDao().updateCategory(category)
                                    if (Helper.isLog()) Log.e(
                                        "tag",
                                        "======== noted: category $category"
                                    )
                                }
                                Thread(runnable).start()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the user's finish records on the disk executor. With none, nothing is posted.
     */
    fun lemparMeditasi() {
        val mDb = AppDatabase.getInstance(context)
        AppExecutors.getInstance().diskIO().execute {
            val listFinish = mDb!!.finishDao().loadFinishByUserId(Helper.getDecrypt("user_id"))
            if (listFinish.size > 0) {
                // Payload shape: {"timezone": id, "meditationData": [{classId, sessionId, status,
                // duration, createdAt}]}. Two stored records give an array of two objects.
                val jsonRead = JSONObject()
                jsonRead.put("timezone", TimeZone.getDefault().id)
                val jsonArray = JSONArray()
                for (finish in listFinish) {
                    val jsonRead2 = JSONObject()
                    jsonRead2.put("classId", finish.classId)
                    jsonRead2.put("sessionId", finish.sessionId)
                    jsonRead2.put("status", finish.status)
                    jsonRead2.put("duration", finish.duration)
                    jsonRead2.put("createdAt", finish.createdAt)
                    jsonArray.put(jsonRead2)
                }
                jsonRead.put("meditationData", jsonArray)
                // The presenter call moves to the UI thread. The org.json object is turned into
                // text and parsed back as a Gson JsonObject for postSync.
                requireActivity().runOnUiThread {
                    val jsonElement = JsonParser().parse(
                        jsonRead.toString()
                    ) as JsonObject
                    // The field is set just before posting, so setSync later deletes exactly the
                    // records in this payload.
                    listFinishSent = listFinish
                    meditationPresenter.postSync(jsonElement)
                }
            }
        }
    }

    /**
     * The finish records that the sync sent are deleted, each on its own thread. A record stored
     * since then stays for the next sync.
     */
    override fun setSync() {
        // The list is copied to a local before the executor runs, so a newer sync replacing the
        // field cannot change which rows are deleted.
        val mDb = AppDatabase.getInstance(context)
        val listFinish = listFinishSent
        AppExecutors.getInstance().diskIO().execute {
            for (finish in listFinish) {
                val thread = Thread {
                    mDb.finishDao().delete(finish)
                    if (Helper.isLog()) Log.e(
                        "tag",
                        "======== noted: finish delete " + finish.userId
                    )
                }
                thread.start()
            }
        }
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    private fun setDarkMode() {
        if (isLelap || isDark) {
            //shimmer
            if (isLoading) {
                requireView().findViewById<LinearLayout>(R.id.shimmer_category_meditation_dark).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.shimmer_category_meditation_light).visibility = View.GONE
            }
            requireView().findViewById<RelativeLayout>(R.id.topLayout)
                .setBackgroundColor(resources.getColor(R.color.top_dark))
            requireView().findViewById<RelativeLayout>(R.id.ln_top)
                .setBackgroundColor(resources.getColor(R.color.top_dark))
            requireView().findViewById<ImageView>(R.id.img_profile).setImageTintList(
                ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.icon_dark
                )
            )
            requireView().findViewById<ImageView>(R.id.img_fav).setImageTintList(
                ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.icon_dark
                )
            )
            requireView().findViewById<TextView>(R.id.tv_meditasi)
                .setTextColor(resources.getColor(R.color.colorWhite))
            requireView().findViewById<ImageView>(R.id.img_search).setImageTintList(
                ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.icon_dark
                )
            )
            requireView().findViewById<ImageView>(R.id.img_more).setImageTintList(
                ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.icon_dark
                )
            )
            requireView().findViewById<View>(R.id.view_divider).setBackgroundColor(
                resources.getColor(
                    R.color.divider_dark
                )
            )
            requireView().findViewById<View>(R.id.view_divider2)
                .setBackgroundColor(resources.getColor(R.color.bg_dark))
            requireView().findViewById<NestedScrollView>(R.id.ns_meditation)
                .setBackgroundColor(resources.getColor(R.color.bg_dark))
            requireView().findViewById<TextView>(R.id.tv_title)
                .setTextColor(resources.getColor(R.color.colorWhite))
            requireView().findViewById<TextView>(R.id.tv_akses)
                .setTextColor(resources.getColor(R.color.colorWhite))
            (requireView().findViewById<View>(R.id.btn_next) as Button).backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.unbutton_dark)
            requireView().findViewById<LinearLayout>(R.id.upgradeLayout)
                .setBackgroundResource(R.drawable.ic_meditasi_buka_dark)

            //mainactivity
            MainActivity.getInstance().setDarkMode(true)
            requireView().findViewById<LinearLayout>(R.id.ln_reminder)
                .setBackgroundColor(resources.getColor(R.color.button_dark))
            requireView().findViewById<ImageView>(R.id.img_reminder).setImageTintList(
                ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.nav_dark
                )
            )
            requireView().findViewById<TextView>(R.id.tv_reminder)
                .setTextColor(resources.getColor(R.color.icon_dark))
            requireView().findViewById<ImageView>(R.id.next_reminder).setImageTintList(
                ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.nav_dark
                )
            )
            // Within the dark styling, isLelap decides the title text and which of the two buttons
            // looks selected.
            if (isLelap) {
                requireView().findViewById<TextView>(R.id.tv_title)
                    .setText("Topik Lelap Kalma")
                requireView().findViewById<Button>(R.id.meditation_button).backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.button_dark)
                requireView().findViewById<Button>(R.id.meditation_button)
                    .setTextColor(resources.getColor(R.color.icon_dark))
                requireView().findViewById<Button>(R.id.lelap_button).backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.unbutton_dark)
                requireView().findViewById<Button>(R.id.lelap_button)
                    .setTextColor(resources.getColor(R.color.colorWhite))
            } else {
                requireView().findViewById<TextView>(R.id.tv_title)
                    .setText("Topik Meditasi Kalma")
                requireView().findViewById<Button>(R.id.meditation_button).backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.unbutton_dark)
                requireView().findViewById<Button>(R.id.meditation_button)
                    .setTextColor(resources.getColor(R.color.colorWhite))
                requireView().findViewById<Button>(R.id.lelap_button).backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.button_dark)
                requireView().findViewById<Button>(R.id.lelap_button)
                    .setTextColor(resources.getColor(R.color.icon_dark))
            }
            requireView().findViewById<View>(R.id.view_line)
                .setBackgroundColor(resources.getColor(R.color.unbutton_dark2))
            // The extend card uses a fixed color value instead of a color resource.
            requireView().findViewById<CardView>(R.id.card_extend).setCardBackgroundColor(
                Color.parseColor("#08488A")
            )
            requireView().findViewById<ImageView>(R.id.img_extend)
                .setImageDrawable(resources.getDrawable(R.drawable.ic_extend2))
            requireView().findViewById<TextView>(R.id.tv_extend)
                .setTextColor(resources.getColor(R.color.colorWhite))
            requireView().findViewById<ImageView>(R.id.img_extend1).setImageTintList(
                ContextCompat.getColorStateList(requireContext(), R.color.nav_dark)
            )
            requireView().findViewById<TextView>(R.id.tv_extend1)
                .setTextColor(resources.getColor(R.color.colorWhite))
            requireView().findViewById<ImageView>(R.id.img_extend2).setImageTintList(
                ContextCompat.getColorStateList(requireContext(), R.color.nav_dark)
            )
            requireView().findViewById<TextView>(R.id.tv_extend2)
                .setTextColor(resources.getColor(R.color.colorWhite))
            requireView().findViewById<ImageView>(R.id.img_extend3).setImageTintList(
                ContextCompat.getColorStateList(requireContext(), R.color.nav_dark)
            )
            requireView().findViewById<TextView>(R.id.tv_extend3)
                .setTextColor(resources.getColor(R.color.colorWhite))
            (requireView().findViewById<View>(R.id.btn_extend) as Button).backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.unbutton_dark)

            //layout refresh
            requireView().findViewById<LinearLayout>(R.id.ln_refresh)
                .setBackgroundColor(resources.getColor(R.color.bg_dark))
            requireView().findViewById<TextView>(R.id.tv_message)
                .setTextColor(resources.getColor(R.color.colorWhite))
            requireView().findViewById<TextView>(R.id.tv_error)
                .setTextColor(resources.getColor(R.color.colorWhite))
            (requireView().findViewById<View>(R.id.btn_refresh) as Button).backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), R.color.unbutton_dark)
        } else {
            //shimmer
            if (isLoading) {
                requireView().findViewById<LinearLayout>(R.id.shimmer_category_meditation_dark).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.shimmer_category_meditation_light).visibility = View.VISIBLE
            }
            requireView().findViewById<RelativeLayout>(R.id.topLayout).setBackgroundColor(resources.getColor(R.color.colorWhite))
            requireView().findViewById<RelativeLayout>(R.id.ln_top).setBackgroundColor(resources.getColor(R.color.colorWhite))
            requireView().findViewById<ImageView>(R.id.img_profile).imageTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorGray2)
            requireView().findViewById<ImageView>(R.id.img_fav).imageTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorGray2)
            requireView().findViewById<TextView>(R.id.tv_meditasi).setTextColor(resources.getColor(R.color.colorGray5))
            requireView().findViewById<ImageView>(R.id.img_search).imageTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorGray2)
            requireView().findViewById<ImageView>(R.id.img_more).imageTintList = ContextCompat.getColorStateList(requireContext(), R.color.colorGray2)
            requireView().findViewById<View>(R.id.view_divider).setBackgroundColor(resources.getColor(R.color.graycard))
            requireView().findViewById<View>(R.id.view_divider2).setBackgroundColor(resources.getColor(R.color.graycard))
            // Setting the tint to null restores the button's own background from the layout.
            requireView().findViewById<Button>(R.id.meditation_button).backgroundTintList = null
            requireView().findViewById<Button>(R.id.meditation_button).setTextColor(resources.getColor(R.color.colorWhite))
            requireView().findViewById<Button>(R.id.lelap_button).backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.orange2)
            requireView().findViewById<Button>(R.id.lelap_button).setTextColor(resources.getColor(R.color.colorOrange))
            requireView().findViewById<NestedScrollView>(R.id.ns_meditation).setBackgroundColor(resources.getColor(R.color.colorWhite))
            requireView().findViewById<TextView>(R.id.tv_title).text = "Topik Meditasi Kalma"
            requireView().findViewById<TextView>(R.id.tv_title).setTextColor(resources.getColor(R.color.colorGray5))
            requireView().findViewById<TextView>(R.id.tv_akses).setTextColor(resources.getColor(R.color.colorGray5))
            (requireView().findViewById<View>(R.id.btn_next) as Button).backgroundTintList = null
            requireView().findViewById<LinearLayout>(R.id.upgradeLayout)
                .setBackgroundResource(R.drawable.ic_meditasi_buka)

            //mainactivity
            MainActivity.getInstance().setDarkMode(false)
            requireView().findViewById<LinearLayout>(R.id.ln_reminder).setBackgroundColor(resources.getColor(R.color.background))
            requireView().findViewById<ImageView>(R.id.img_reminder).imageTintList = null
            requireView().findViewById<TextView>(R.id.tv_reminder).setTextColor(resources.getColor(R.color.colorGray5))
            requireView().findViewById<ImageView>(R.id.next_reminder).imageTintList = null
            requireView().findViewById<View>(R.id.view_line).setBackgroundColor(resources.getColor(R.color.line))
            requireView().findViewById<CardView>(R.id.card_extend).setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
            requireView().findViewById<ImageView>(R.id.img_extend).setImageDrawable(resources.getDrawable(R.drawable.ic_extend))
            requireView().findViewById<TextView>(R.id.tv_extend).setTextColor(resources.getColor(R.color.colorGray5))
            requireView().findViewById<ImageView>(R.id.img_extend1).imageTintList = null
            requireView().findViewById<TextView>(R.id.tv_extend1).setTextColor(resources.getColor(R.color.colorGray5))
            requireView().findViewById<ImageView>(R.id.img_extend2).imageTintList = null
            requireView().findViewById<TextView>(R.id.tv_extend2).setTextColor(resources.getColor(R.color.colorGray5))
            requireView().findViewById<ImageView>(R.id.img_extend3).imageTintList = null
            requireView().findViewById<TextView>(R.id.tv_extend3).setTextColor(resources.getColor(R.color.colorGray5))
            (requireView().findViewById<View>(R.id.btn_extend) as Button).backgroundTintList = null

            //layout refresh
            requireView().findViewById<LinearLayout>(R.id.ln_refresh)
                .setBackgroundColor(resources.getColor(R.color.colorWhite))
            requireView().findViewById<TextView>(R.id.tv_message)
                .setTextColor(resources.getColor(R.color.colorGray5))
            requireView().findViewById<TextView>(R.id.tv_error)
                .setTextColor(resources.getColor(R.color.colorGray5))

            //layout refresh
            (requireView().findViewById<View>(R.id.btn_refresh) as Button).backgroundTintList =
                null
        }
        // The reminder card is updated after every restyle, because its visibility depends on
        // isLelap.
        setReminderButton()
    }

    private fun setReminderButton() {
        // The reminder card is hidden on Lelap. On the topic list it shows only while no
        // "reminder_time" preference is stored.
        if (isLelap) {
            requireView().findViewById<CardView>(R.id.btn_reminder).visibility = View.GONE
        } else {
            if (Prefs.getString("reminder_time", null) == null) {
                requireView().findViewById<CardView>(R.id.btn_reminder).visibility = View.VISIBLE
            } else {
                requireView().findViewById<CardView>(R.id.btn_reminder).visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. The preference flag in showTooltip keeps the tour to one showing.
        showTooltip()
    }

    fun startThankYouService() {
        // Marks the payment as pending in GlobalVar even when the job already exists.
        GlobalVar.getInstance().setPending(true)
        val jobScheduler = requireActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Job id 1 is scheduled only if Helper reports it is not already active, so repeated taps
        // do not queue duplicates.
        if (!Helper.isJobServiceOn(requireContext(), 1)) {
            val componentName = ComponentName(requireContext(), ThankYouService::class.java)
            // With a 1 ms minimum latency and a 1 ms override deadline, the scheduler runs the job
            // almost at once, even before the network constraint is met.
            val info = JobInfo.Builder(1, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .build()
            // The schedule result is only logged. A failure is not retried.
            val resultCode = jobScheduler.schedule(info)
            if (resultCode == JobScheduler.RESULT_SUCCESS) {
                if (Helper.isLog()) Log.e("tag", "Job scheduled!")
            } else {
                if (Helper.isLog()) Log.e("tag", "Job not scheduled")
            }
        }
    }

    /**
     * Left empty, so presenter loading requests show nothing on this screen.
     */
    override fun showProgressDialog(loading: Boolean) {}
}
