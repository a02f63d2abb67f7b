/*
 * Shows the detail screen for one meditation class and manages its offline download state. onMain
 * reads the intent extras and picks the theme flag. init builds the session grid and the
 * related-class list, then asks the presenter for class data. The presenter answers through
 * setupSesi, which fills the views, mirrors the class and its sessions into the local database
 * (saveToDb) and rebuilds the download section (setDownload). Download progress comes from local
 * broadcasts, and each one triggers a fresh count of downloaded session rows. meditationId,
 * sesiList, isProgressDownload and the class id kept in GlobalVar are the state that clicks,
 * broadcasts and presenter callbacks share.
 */
package nozero.apps1.ui.meditation

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.exoplayer2.offline.DownloadService
import java.util.Locale
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.view.DetailMeditation
import nozero.apps1.data.model.view.MeditationSession
import nozero.apps1.service.AudioDownloadService
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.AppExecutors
import nozero.apps1.sqlite.ClassMeditasi
import nozero.apps1.sqlite.Session
import nozero.apps1.ui.meditation.adapter.MeditationByCategoryAdapter
import nozero.apps1.ui.meditation.adapter.SesiAdapter
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as the presenter's view, handles the four header and download clicks itself, and receives
 * session taps from SesiAdapter through onClickSession.
 */
class DetailMeditationActivity : BaseActivity(), DetailMeditationContract.View, View.OnClickListener,
    SesiAdapter.OnClick {
    /**
     * Created first in onMain, because every later setup step and callback goes through it.
     */
    private lateinit var detailMeditationPresenter: DetailMeditationPresenter
    private var category: String? = null
    /**
     * Stays 0 when the extra is missing; it is only forwarded to the next screen, to removal
     * requests and to new session rows.
     */
    private var categoryId: Int = 0
    /**
     * Key for every database lookup and server request about this class; the progress receiver
     * ignores broadcasts while it is 0.
     */
    private var meditationId: Int = 0
    /**
     * The same list object is handed to SesiAdapter, so setupSesi and onActivityResult change the
     * grid by clearing or refilling this list and then notifying the adapter.
     */
    private lateinit var sesiList: ArrayList<MeditationSession>
    private lateinit var sesiAdapter: SesiAdapter
    /**
     * Hex color string passed to Color.parseColor; init and the scroll listener dereference it
     * with !!, so onMain must set it first.
     */
    private var categoryColor: String? = null
    private lateinit var meditationAllList: ArrayList<DetailMeditation>
    private lateinit var meditationAllAdapter: MeditationByCategoryAdapter
    /**
     * -1 until sessions load; setupSesi sets it to 0 and a session tap sets it to the tapped
     * position.
     */
    private var sesiIndex: Int = -1
    /**
     * Classes passed in through the "listMeditasi" extra; init copies every entry except the
     * current class into the related list.
     */
    private lateinit var listMeditation: ArrayList<DetailMeditation>
    /**
     * Analytics source tag, forwarded unchanged to the next screen.
     */
    private var sourceFrom: String = "meditasi_category"
    private var storeId: String? = null
    private var contentType: String? = null
    /**
     * Only put into outgoing intents when non-null, so a missing extra is never forwarded as a
     * default 0.
     */
    private var journeyDay: Int? = null
    private var journeyName: String? = null
    private var isFavorite: Boolean = false
    /**
     * Id of the server favorite record, not of the class; removeFavoriteClass needs it, so it is
     * only meaningful while isFavorite is true.
     */
    private var favoriteId: Int = 0
    private var failedDialog: Dialog? = null
    private var categoryCover: String? = null
    /**
     * -1 means no session is highlighted; onActivityResult resets it to -1 so the highlight is
     * dropped after returning.
     */
    private var selectedSesiId: Int = -1
    /**
     * 1 while a download for this class is running; in that state the download button opens the
     * cancel dialog instead of starting again. removeClass sets it back to 0.
     */
    private var isProgressDownload: Int = 0
    /**
     * When the opener passes true, the download button skips the premium check.
     */
    private var isDownload: Boolean = false
    /**
     * Latest class data from the presenter; stays null until setupSesi runs, and goDownload,
     * saveToDb and the delete dialog read it with !!.
     */
    var dataClass: DetailMeditation? = null
    private var isDark: Boolean = false
    /**
     * The value "lelap" forces the dark theme no matter what the system night mode is.
     */
    private var productType: String? = null

    /**
     * Broadcast action used both for the receiver's IntentFilter and for the check inside
     * onReceive, so both always use the same string.
     */
    var MESSAGE_PROGRESS = "download_progress"
    /**
     * Set in onMain and used again in onDestroy to unregister the receiver.
     */
    var mBroadcaster: LocalBroadcastManager? = null
    /**
     * Handles download progress broadcasts. It takes only the class id from the broadcast and
     * counts progress from the rows the database has marked as downloaded.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {

            if (intent.action == this@DetailMeditationActivity.MESSAGE_PROGRESS) {
                val progressBar = findViewById<ProgressBar>(R.id.pb_download)
                // sesiList is lateinit, so a broadcast that arrives before init would throw
                // without this isInitialized check.
                if (progressBar != null && this@DetailMeditationActivity::sesiList.isInitialized) {
                    val idClass = intent.getIntExtra("id_meditasi", 0)
                    // An error extra opens the failure dialog before the class id is compared, so
                    // a failure for any class shows it here.
                    if (intent.hasExtra("error")) {
                        showDialogFailed()
                    } else {
                        // Broadcasts for other classes are ignored, so the screen of one class
                        // never shows the progress of another.
                        if (meditationId != 0 && meditationId == idClass) {
                            isProgressDownload = 1
                            val mDb: AppDatabase = AppDatabase.getInstance(getApplicationContext())

                            // The Room query runs on the disk executor, and the view updates are
                            // posted back with runOnUiThread.
                            AppExecutors.getInstance().diskIO().execute {
                                var doneDownload = 0
                                val listData = mDb.sessionDao().loadSessionByClassId(meditationId)

                                for (sesi in listData) {
                                    if (sesi.isDownload) doneDownload++
                                }

                                runOnUiThread {
                                    findViewById<ProgressBar>(R.id.pb_download).setProgress(doneDownload )
                                    findViewById<ImageView>(R.id.img_check).visibility = View.GONE
                                    findViewById<ImageView>(R.id.img_download)
                                        .setImageDrawable(resources.getDrawable(R.drawable.ic_stop))
                                    // The bar's maximum is the session count, so each downloaded
                                    // session moves it one step.
                                    findViewById<ProgressBar>(R.id.pb_download).max = sesiList.size
                                    // The class counts as complete only when every session row is
                                    // marked downloaded; for example, 3 of 3 swaps the download
                                    // button for the delete button.
                                    if (sesiList.size == doneDownload) {
                                        findViewById<TextView>(R.id.tv_download).text = "Tersedia Offline"
                                        findViewById<TextView>(R.id.tv_sesi_size).text = "" + sesiList.size + " sesi"
                                        findViewById<TextView>(R.id.tv_status).text = "Telah terdownload"
                                        if (isDark) findViewById<ImageView>(R.id.img_check).imageTintList =
                                            ContextCompat.getColorStateList(applicationContext, R.color.nav_dark)
                                        else findViewById<ImageView>(R.id.img_check).imageTintList =
                                            ContextCompat.getColorStateList(applicationContext, R.color.colorPrimary)
                                        findViewById<ImageView>(R.id.img_check).visibility = View.VISIBLE
                                        findViewById<RelativeLayout>(R.id.btn_download).visibility = View.GONE
                                        findViewById<RelativeLayout>(R.id.btn_delete).visibility = View.VISIBLE
                                    } else {
                                        // Single-session classes keep the status text that
                                        // goDownload set, because a percentage adds nothing there.
                                        if (sesiList.size > 1) {
                                            findViewById<TextView>(R.id.tv_sesi_size).text = "" + sesiList.size + " sesi"
                                            // Integer math gives whole percentages: 2 of 3
                                            // sessions gives 200 / 3 = 66%.
                                            findViewById<TextView>(R.id.tv_status).text = "Progress download " + doneDownload * 100 / sesiList.size + "%"
                                        }
                                    }
                                }
                            }


                        }
                    }
                }
            }
        }
    }

    /**
     * Supplies the layout resource for BaseActivity to use.
     */
    override fun getLayout(): Int {
        return R.layout.activity_detail_meditation
    }

    /**
     * Setup order matters: extras must be parsed before the theme and color are used, init must
     * create sesiList and sesiAdapter before getDataSesi can call back into setupSesi, and the
     * receiver is registered last.
     */
    override fun onMain(savedInstanceState: Bundle?) {
        detailMeditationPresenter = DetailMeditationPresenter(applicationContext, this, this)
        listMeditation = ArrayList()

        // When the activity starts with no extras, every field keeps its default, including a null
        // categoryColor.
        val extras = intent.extras
        if (extras != null) {
            category = extras.getString("kategori")
            categoryId = extras.getInt("id_kategori")
            meditationId = extras.getInt("id_meditasi")
            categoryColor = extras.getString("color_kategori")
            categoryCover = extras.getString("cover_kategori")

            // The list is asserted non-null once the key exists, so the extra must hold a
            // parcelable list of DetailMeditation.
            if (intent.hasExtra("listMeditasi")) {
                listMeditation =
                    extras.getParcelableArrayList<DetailMeditation>("listMeditasi")!!
            }
            if (categoryColor == null) {
                categoryColor = "#11cbe1"
            }
            // An unparsable color is swallowed inside setStatusBarColor, so a bad extra cannot
            // stop setup here.
            setStatusBarColor(categoryColor!!)

            if (intent.hasExtra("source")) sourceFrom = extras.getString("source").toString()
            if (intent.hasExtra("store")) storeId = extras.getString("store")
            if (intent.hasExtra("content_type")) {
                // This re-reads the same bundle under a shadowing name; the result equals the
                // outer extras.
                val extras = intent.extras
                contentType = extras!!.getString("content_type")
            }
            if (intent.hasExtra("journey_day")) {
                val extras = intent.extras
                journeyDay = extras!!.getInt("journey_day")
            }
            if (intent.hasExtra("journey_name")) {
                val extras = intent.extras
                journeyName = extras!!.getString("journey_name")
            }
            // The session id arrives as a string. "0" leaves selectedSesiId at -1, and a
            // non-numeric value throws NumberFormatException.
            if (extras.containsKey("meditationSessionId")) {
                if (extras.getString("meditationSessionId")!!.toInt() != 0) selectedSesiId =
                    extras.getString("meditationSessionId")!!.toInt()
            }

            if (extras.containsKey("is_download"))  isDownload = extras.getBoolean("is_download")
            if (extras.containsKey("product_type"))  productType = extras.getString("product_type")
        }
        if (Helper.isLog()) Log.e("tag", "======== noted: detail product_type $productType")

        // For example, productType "lelap" gives dark, while "meditasi" or a missing value follows
        // the system night mode.
        if (productType != null) {
            if (productType == "lelap") {
                isDark = true
            } else {
                setIsDark()
            }
        } else {
            setIsDark()
        }

        // Listeners are attached before data arrives, so the header buttons work while the shimmer
        // placeholders are still showing.
        setOnClick()
        init()
        // The result comes back asynchronously through setupSesi, or through showInternetDialog if
        // the connection fails.
        detailMeditationPresenter.getDataSesi(meditationId)
        if (Helper.isLog()) Log.e(
            "tag",
            "======== noted: download meditasi $isDownload===== " + GlobalVar.getInstance().isPremium
        )

        // Registered with the application-wide LocalBroadcastManager; onDestroy must unregister
        // it, or the manager keeps a reference to this activity.
        mBroadcaster = LocalBroadcastManager.getInstance(applicationContext)
        val filter = IntentFilter(MESSAGE_PROGRESS)
        mBroadcaster!!.registerReceiver(broadcastReceiver, filter)
        // Runs after init so that every view the theme touches is already set up.
        setDarkMode()
    }

    /**
     * Reads only the night bits of uiMode; UNDEFINED is treated like NO, which means light.
     */
    private fun setIsDark() {
        when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> isDark = true
            Configuration.UI_MODE_NIGHT_NO -> isDark = false
            Configuration.UI_MODE_NIGHT_UNDEFINED -> isDark = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Relies on onMain having set mBroadcaster; the !! would throw if onMain never ran.
        mBroadcaster!!.unregisterReceiver(broadcastReceiver)
    }

    /**
     * All four views route to onClick, which tells them apart by view id.
     */
    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_add_collection).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_download).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_delete).setOnClickListener(this)
    }

    /**
     * Builds the session grid and the related-class list from state that onMain prepared; the grid
     * starts empty and setupSesi fills it.
     */
    private fun init() {
        sesiList = ArrayList()
        sesiAdapter = SesiAdapter(sesiList, applicationContext, this, categoryColor!!, this)
        sesiAdapter.isDark = isDark
        // Lets the adapter highlight the session chosen by the opener, or none when the value is
        // -1.
        sesiAdapter.meditationSessionId = selectedSesiId
        if (Helper.isLog()) Log.e("tag", "=========== noted: selectedsesssionid init $selectedSesiId")
        // Five sessions per row; the spacing decoration uses the same column count so that its
        // gaps line up.
        findViewById<RecyclerView>(R.id.recycle_sesi).layoutManager =
            GridLayoutManager(applicationContext, 5)
        findViewById<RecyclerView>(R.id.recycle_sesi).addItemDecoration(Helper.GridSpacingItemDecoration(5, 20, false))
        findViewById<RecyclerView>(R.id.recycle_sesi).adapter = sesiAdapter

        meditationAllList = ArrayList()
        var isAdd = false
        // Filters out the current class. For example, ids [4, 7, null] with meditationId 7 give
        // [4, null], because entries with a null id are always kept.
        for (i in listMeditation.indices) {
            val idClass = listMeditation[i].id
            if (idClass == null || idClass != meditationId) {
                meditationAllList.add(listMeditation[i])
                isAdd = true
            }
        }

        // The related section is hidden only when no class was added, for example when the list is
        // empty or holds only the current class.
        if (!isAdd) findViewById<LinearLayout>(R.id.terkait_layout).visibility = View.GONE
        meditationAllAdapter = MeditationByCategoryAdapter(meditationAllList, this)
        meditationAllAdapter.isDark = isDark


        Helper.setRecycleViewHorizontal(findViewById<RecyclerView>(R.id.recycle_meditasi_terkait), applicationContext)
        findViewById<RecyclerView>(R.id.recycle_meditasi_terkait).adapter = meditationAllAdapter

        // The top bar is transparent only at scroll position 0 and takes the category color at any
        // other offset.
        findViewById<NestedScrollView>(R.id.ns_background).setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                if (scrollY == 0) {
                    findViewById<LinearLayout>(R.id.ln_top).setBackgroundColor(
                        resources.getColor(
                            R.color.transparent
                        )
                    )
                } else findViewById<LinearLayout>(R.id.ln_top).setBackgroundColor(Color.parseColor(categoryColor!!))
            })
    }

    /**
     * Colors the status bar (API 23 and up) and the header. Any exception is swallowed; an invalid
     * color string throws in parseColor, so the header background is then left unchanged as well.
     */
    private fun setStatusBarColor(barColor: String) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {    //23
                var systemUiVisibilityFlags = window.decorView.systemUiVisibility //get current flag
                // XOR removes the light-status-bar flag only when it is the only flag set; for
                // example, flags equal to SYSTEM_UI_FLAG_LIGHT_STATUS_BAR become 0, while flags
                // that combine it with others are left as they are.
                systemUiVisibilityFlags =
                    if (systemUiVisibilityFlags == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) systemUiVisibilityFlags xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR //use XOR here to remove LIGHT_STATUS_BAR from the current flags
                    else systemUiVisibilityFlags
                window.decorView.systemUiVisibility =
                    systemUiVisibilityFlags
                window.statusBarColor = Color.parseColor(barColor)
            }
            findViewById<RelativeLayout>(R.id.rv_header).setBackgroundColor(Color.parseColor(barColor))
        } catch (e: Exception) {
        }
    }

    /**
     * Opens the tapped session, or shows a toast when the adapter reports position -1.
     */
    override fun onClickSession(v: View, data: MeditationSession, position: Int) {
        sesiIndex = position
        if (position != -1) {
            // Picks the next screen: a null description list or a non-empty one goes to
            // IntroMeditationActivity, and only an empty list goes straight to
            // PlayMeditationActivity.
            val c: Class<*> = if (data.description != null)
                if (data.description!!.size == 0) PlayMeditationActivity::class.java
                else IntroMeditationActivity::class.java
            else IntroMeditationActivity::class.java
            val intent = Intent(applicationContext, c)
            intent.putExtra("kategori", category)
            intent.putExtra("index", position)
            // The whole sorted list goes along with the index, so the next screen gets every
            // session of the class together with the tapped position.
            intent.putExtra("data", sesiList)
            intent.putExtra("id_meditasi", meditationId)
            intent.putExtra("name_meditasi", findViewById<TextView>(R.id.tv_title).text.toString())
            intent.putExtra("id_kategori", categoryId)
            intent.putExtra("cover_kategori", categoryCover)
            intent.putExtra("color_kategori", categoryColor)
            intent.putExtra("source", sourceFrom)
            if (storeId != null) intent.putExtra("store", storeId)
            if (contentType != null) intent.putExtra("content_type", contentType)
            if (journeyDay != null) intent.putExtra("journey_day", journeyDay!!)
            if (journeyName != null) intent.putExtra("journey_name", journeyName)
            if (productType != null) intent.putExtra("product_type", productType)
            // Request code 1 is the one onActivityResult checks for the journey result.
            startActivityForResult(intent, 1)
        } else Helper.showToast(applicationContext, resources.getString(R.string.warning_audio_not_found))
    }

    /**
     * Passes the presenter's loading state to BaseActivity's dialog helpers.
     */
    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog()
        else hideDialog()
    }

    /**
     * Presenter callback with the loaded class. It replaces the shimmer placeholders with real
     * content, rebuilds the session list, logs view analytics, then writes the class to the local
     * database and refreshes the download section.
     */
    override fun setupSesi(data: DetailMeditation) {
        dataClass = data
        findViewById<ShimmerFrameLayout>(R.id.shimmer_title_detail_meditation).visibility = View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_duration_detail_meditation).visibility = View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_desc_detail_meditation).visibility = View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_sesi_detail_meditation).visibility = View.GONE

        findViewById<TextView>(R.id.tv_title).text = data.title

        val textSpanned: Spanned
        // The description is HTML; before API 24 the single-argument fromHtml is the only form
        // available.
        textSpanned = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            Html.fromHtml(data.description)
        else Html.fromHtml(data.description, Html.FROM_HTML_MODE_LEGACY)
        findViewById<TextView>(R.id.tv_description).text = textSpanned

        Glide.with(applicationContext).load(data.link).into(findViewById<ImageView>(R.id.iv_meditation))
        // minutes is asserted non-null, so class data without it throws here.
        findViewById<TextView>(R.id.tv_duration).text = data.minutes!!

        // Only the first favorite record counts; its id is kept so that removal can name that
        // record.
        if (data.userfavorits != null && data.userfavorits!!.isNotEmpty()) {
            findViewById<ImageView>(R.id.btn_add_collection)
                .setImageDrawable(resources.getDrawable(R.drawable.new_fav2))
            isFavorite = true
            favoriteId = data.userfavorits!![0].id!!
        } else {
            if (isDark) findViewById<ImageView>(R.id.btn_add_collection).setImageDrawable(
                resources.getDrawable(
                    R.drawable.ic_fav2
                )
            )
            else findViewById<ImageView>(R.id.btn_add_collection).setImageDrawable(resources.getDrawable(R.drawable.new_fav))
        }

        // The list is cleared first so a reload never duplicates sessions; if the class has no
        // sessions, the grid stays empty and the count and status texts are left unchanged.
        sesiList.clear()
        if (data.sessions!!.isNotEmpty()) {
            // Sessions are sorted by ascending id; for example, ids 12, 5 and 9 show as 5, 9, 12,
            // and this order defines the index passed to the next screen.
            val listTemp = data.sessions!!.sortedWith(compareBy<MeditationSession> { it.id })
            sesiList.addAll(listTemp)
            sesiAdapter.notifyDataSetChanged()
            sesiIndex = 0

            // A class with exactly one session hides the grid and shows a single start button
            // instead.
            if (sesiList.size == 1) {
                findViewById<TextView>(R.id.tab_sesi).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recycle_sesi).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.btn_mulai).visibility = View.VISIBLE
                // Non-premium users see a lock and the upgrade text when the only session is not
                // free; free sessions and premium users get the play state.
                if (!GlobalVar.getInstance().isPremium) {
                    if (sesiList[0].free!!) {
                        findViewById<ImageView>(R.id.play_image)
                            .background = resources.getDrawable(R.drawable.ic_play)
                        findViewById<TextView>(R.id.play_text).text = "Mulai Sekarang"
                    } else {
                        findViewById<ImageView>(R.id.play_image)
                            .background = resources.getDrawable(R.drawable.ic_lock)
                        findViewById<TextView>(R.id.play_text).text = "Upgrade Akun untuk Memutar"
                    }
                } else {
                    findViewById<ImageView>(R.id.play_image).background = resources.getDrawable(R.drawable.ic_play)
                    findViewById<TextView>(R.id.play_text).text = "Mulai Sekarang"
                }

                // Premium status is checked again at click time, so a purchase made after setup
                // takes effect without rebuilding the button.
                findViewById<RelativeLayout>(R.id.btn_mulai).setOnClickListener {
                    if (!GlobalVar.getInstance().isPremium) {
                        // A non-premium tap on a locked or missing session opens the purchase
                        // screen instead of playing.
                        if (sesiList.size > 0) {
                            if (sesiList[0].free!!) {
                                val c: Class<*> = if (sesiList[0].description != null)
                                    if (sesiList[0].description!!.size == 0) PlayMeditationActivity::class.java
                                    else IntroMeditationActivity::class.java
                                else IntroMeditationActivity::class.java
                                val intent = Intent(applicationContext, c)
                                intent.putExtra("kategori", category)
                                intent.putExtra("index", 0)
                                intent.putExtra("data", sesiList)
                                intent.putExtra("id_meditasi", meditationId)
                                intent.putExtra(
                                    "name_meditasi",
                                    findViewById<TextView>(R.id.tv_title).text.toString()
                                )
                                intent.putExtra("id_kategori", categoryId)
                                intent.putExtra("cover_kategori", categoryCover)
                                intent.putExtra("color_kategori", categoryColor)
                                intent.putExtra("source", sourceFrom)
                                if (storeId != null) intent.putExtra("store", storeId)
                                if (contentType != null) intent.putExtra("content_type", contentType)
                                if (journeyDay != null) intent.putExtra("journey_day", journeyDay!!)
                                if (journeyName != null) intent.putExtra("journey_name", journeyName)
                                if (productType != null) intent.putExtra("product_type", productType)
                                startActivityForResult(intent, 1)
                            } else gotoBuyMeditasi()
                        } else gotoBuyMeditasi()
                    } else {
                        // The premium path uses the same destination rule, with an explicit guard
                        // for an empty list.
                        val c: Class<*> = if (sesiList.size == 0) IntroMeditationActivity::class.java
                        else if (sesiList[0].description != null) {
                            if (sesiList[0].description!!.size == 0) PlayMeditationActivity::class.java
                            else IntroMeditationActivity::class.java
                        } else IntroMeditationActivity::class.java

                        val intent = Intent(applicationContext, c)
                        intent.putExtra("kategori", category)
                        intent.putExtra("index", 0)
                        intent.putExtra("data", sesiList)
                        intent.putExtra("id_meditasi", meditationId)
                        intent.putExtra("name_meditasi", findViewById<TextView>(R.id.tv_title).text.toString())
                        intent.putExtra("id_kategori", categoryId)
                        intent.putExtra("cover_kategori", categoryCover)
                        intent.putExtra("color_kategori", categoryColor)
                        intent.putExtra("source", sourceFrom)
                        if (storeId != null) intent.putExtra("store", storeId)
                        if (contentType != null) intent.putExtra("content_type", contentType)
                        if (journeyDay != null) intent.putExtra("journey_day", journeyDay!!)
                        if (journeyName != null) intent.putExtra("journey_name", journeyName)
                        if (productType != null) intent.putExtra("product_type", productType)
                        startActivityForResult(intent, 1)
                    }
                }
            }
            // Defaults before the database check; setDownload overwrites these texts once it has
            // counted the downloaded sessions.
            findViewById<TextView>(R.id.tv_sesi_size).text = "" + sesiList.size + " sesi"
            findViewById<TextView>(R.id.tv_status).text = "Belum didownload"
        }

        // The event name is lowercased and spaces become underscores; for example, "View Deep
        // Sleep" is logged as "view_deep_sleep".
        var event = "View " + data.title
        Helper.logFirebaseEvent(applicationContext, event.lowercase(Locale.getDefault()).replace(" ", "_"), event)
        var eventProperties = JSONObject()
        // A JSONException is swallowed, so whatever properties were added before it are still
        // sent.
        try {
            eventProperties.put("judul_type", data.title!!.lowercase(Locale.getDefault()).replace(" ", "_"))
            if (contentType != null) eventProperties.put("content_type", contentType)
            if (productType != null) eventProperties.put("product_type", productType)
            eventProperties.put("source", sourceFrom)

            if (Helper.isLog()) Log.e("tag", "========= noted: amplitude view_meditasi $eventProperties")
        } catch (e: JSONException) {
        }
        // Sent even if filling the properties failed part way through.
        Amplitude.getInstance().logEvent("view_meditasi", eventProperties)

        // The same properties are repeated as a Bundle for the second analytics call.
        val params = Bundle()
        params.putString("judul_type", data.title!!.lowercase(Locale.getDefault()).replace(" ", "_"))
        if (contentType != null) params.putString("content_type", contentType)
        if (productType != null) params.putString("product_type", productType)
        params.putString("source", sourceFrom)
        Helper.logFirebaseEvent(applicationContext, "view_meditasi", params)

        if (Helper.isLog()) Log.e("tag", "========== send source $sourceFrom")

        // Both calls work on the disk executor; saveToDb reads dataClass, which was set at the top
        // of this method.
        saveToDb()
        setDownload()
    }

    /**
     * Presenter callback after a favorite was added; the id it brings is the one
     * removeFavoriteClass will need later.
     */
    override fun setFavorite(id: Int) {
        findViewById<ImageView>(R.id.btn_add_collection).setImageDrawable(resources.getDrawable(R.drawable.new_fav2))
        isFavorite = true
        favoriteId = id
    }

    /**
     * favoriteId is kept here, but the next toggle goes down the add path because isFavorite is
     * false.
     */
    override fun setUnFavorite() {
        isFavorite = false
        if (isDark) findViewById<ImageView>(R.id.btn_add_collection).setImageDrawable(resources.getDrawable(R.drawable.ic_fav2))
        else findViewById<ImageView>(R.id.btn_add_collection).setImageDrawable(resources.getDrawable(R.drawable.new_fav))
    }

    /**
     * Dispatches the header and download-section clicks by view id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            // Toggles the favorite state using the current flag. The presenter answers with
            // setFavorite or setUnFavorite, and until then a second tap repeats the same request.
            R.id.btn_add_collection -> if (!isFavorite) {
                // The analytics event is skipped while the title is still empty, that is, before
                // setupSesi has run.
                if (!findViewById<TextView>(R.id.tv_title).text.toString().equals("")) {
                    val event = "Tambah Koleksi " + findViewById<TextView>(R.id.tv_title).text
                    Helper.logFirebaseEvent(applicationContext, event.lowercase(Locale.getDefault()).replace(" ", "_"), event)
                }
                detailMeditationPresenter.postFavoriteClass(meditationId.toString())
            } else {
                if (!findViewById<TextView>(R.id.tv_title).text.toString().equals("")) {
                    val event = "Hapus Koleksi " + findViewById<TextView>(R.id.tv_title).text
                    Helper.logFirebaseEvent(applicationContext, event.lowercase(Locale.getDefault()).replace(" ", "_"), event)
                }
                detailMeditationPresenter.removeFavoriteClass(
                    favoriteId.toString(),
                    meditationId.toString(),
                    categoryId.toString()
                )
            }
            // Downloading is allowed when the opener set is_download or the user is premium;
            // otherwise the user goes to the purchase screen.
            R.id.btn_download -> if (isDownload) goDownload()
            else if (GlobalVar.getInstance().isPremium) goDownload() else gotoBuyMeditasi()
            // true marks this as deleting a finished download, as opposed to cancelling one in
            // progress.
            R.id.btn_delete -> showDialogDelete(true)
            else -> {}
        }
    }

    /**
     * Starts downloading every session of the class, or opens the cancel dialog when a download is
     * already running. It refuses while AudioDownloadService is running, so only one class
     * downloads at a time.
     */
    fun goDownload() {
        if (isProgressDownload == 1) {
            showDialogDelete(false)
        } else {
            if (Helper.isServiceRunning(applicationContext, AudioDownloadService::class.java)) {
                Helper.showToast(applicationContext, "Sedang proses download class yang lain")
            } else {
                isProgressDownload = 1
                // Records which class is downloading; setDownload compares against this value to
                // bring the progress view back after the screen is reopened.
                GlobalVar.getInstance().setClassIdDownload(meditationId.toString())
                if (sesiList.size == 1) {
                    findViewById<TextView>(R.id.tv_download).text = "Dalam proses download"
                    findViewById<TextView>(R.id.tv_sesi_size).text = "" + sesiList.size + " sesi"
                    findViewById<TextView>(R.id.tv_status).text = "Sedang didownload"
                } else {
                    findViewById<TextView>(R.id.tv_download).text = "Sedang mendownload..."
                    findViewById<TextView>(R.id.tv_sesi_size).text = "" + sesiList.size + " sesi"
                    findViewById<TextView>(R.id.tv_status).text = "Progress download 0%"
                }
                findViewById<ImageView>(R.id.img_check).visibility = View.GONE
                findViewById<ImageView>(R.id.img_download)
                    .setImageDrawable(resources.getDrawable(R.drawable.ic_stop))
                findViewById<ProgressBar>(R.id.pb_download).max = sesiList.size
                // One analytics event and one download request go out per session; for example,
                // three sessions produce three start_download events.
                for (sesi in sesiList) {
                    Helper.sendAmplitude(
                        applicationContext,
                        "start_download",
                        "source",
                        "class_name",
                        "class_meditasi",
                        Helper.changeEventName(dataClass!!.title!!.lowercase(Locale.getDefault()).replace(" ", "_"))
                    )

                    // dataClass is asserted non-null, so the download button only works after
                    // setupSesi has run.
                    Helper.downloadMedia(
                        applicationContext, Uri.parse(sesi.linkAudio), categoryId,
                        meditationId, sesi.id!!, dataClass!!.title!!
                    )
                }
                // The presenter's answer arrives through setIdDownload, which stores the server id
                // that cancel and delete need later.
                detailMeditationPresenter.postDownloadClass(meditationId.toString())
            }
        }
    }

    /**
     * Presenter callback for a failed connection.
     */
    override fun showInternetDialog() {
        showConnectionFailedMeditationDialog()
    }

    /**
     * Premium users are logged as extending and others as buying; both open the same purchase
     * screen with request code 9.
     */
    fun gotoBuyMeditasi() {
        if (GlobalVar.getInstance().isPremium) {
            Helper.sendAmplitude(
                applicationContext,
                "click_extend",
                "source",
                "package_type",
                "detail_meditasi",
                "meditasi"
            )
        } else {
            Helper.sendAmplitude(
                applicationContext,
                "click_buy",
                "source",
                "package_type",
                "detail_meditasi",
                "meditasi"
            )
        }
        val intent = Intent(applicationContext, BuyMeditationActivity::class.java)
        intent.putExtra("source", "detail_meditasi")
        startActivityForResult(intent, 9)
    }

    /**
     * Any returning child activity, whether from request code 1 or 9, clears the list and reloads
     * it, so premium locks and session history are rebuilt from fresh data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        selectedSesiId = -1
        sesiAdapter.meditationSessionId = selectedSesiId
        sesiList.clear()
        sesiAdapter.notifyDataSetChanged()
        detailMeditationPresenter.getDataSesi(meditationId)

        // Only a successful session screen that sent wantJourney is forwarded: this activity
        // passes wantJourney and wantShowDone to its caller and closes.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.extras != null && data.hasExtra("wantJourney")) {
            val intent = Intent()
            intent.putExtra("wantJourney", true)
            intent.putExtra("wantShowDone", true)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Shows the download failure dialog at most once at a time. Continue only dismisses the
     * dialog; cancel looks up this class's server id and asks the presenter to remove the
     * download, with isTrash false.
     */
    fun showDialogFailed() {
        try {
            // Creates a dialog only so the isShowing check below has something to test; a new
            // dialog replaces it whenever none is visible.
            if (failedDialog == null) failedDialog = Dialog(this)

            // No dialog is shown once the activity is finishing.
            if (!isFinishing) {
                if (!failedDialog!!.isShowing) {
                    failedDialog = Dialog(this)
                    failedDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    failedDialog!!.setCancelable(false)
                    failedDialog!!.setContentView(R.layout.custom_dialog)
                    val window = failedDialog!!.window
                    window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val ivLeft = failedDialog!!.findViewById<ImageView>(R.id.iv_dialog)
                    val tvTitle = failedDialog!!.findViewById<TextView>(R.id.tv_title)
                    val tvMessage = failedDialog!!.findViewById<TextView>(R.id.tv_detail)
                    val btnYes = failedDialog!!.findViewById<Button>(R.id.btn_next)
                    val btnCancel = failedDialog!!.findViewById<Button>(R.id.btn_cancel)

                    ivLeft.setImageDrawable(resources.getDrawable(R.drawable.ic_dialog_failed))
                    tvTitle.text = "Gagal Mendownload"
                    tvMessage.text =
                        "Terjadi error saat sedang mendownload. Anda tetap dapat melanjutkan proses download atau membatalkannya."
                    btnYes.text = "Lanjutkan Download"
                    btnYes.setOnClickListener { failedDialog!!.dismiss() }

                    btnCancel.text = "Batalkan Download"
                    btnCancel.setOnClickListener {
                        failedDialog!!.dismiss()
                        val mDb: AppDatabase = AppDatabase.getInstance(getApplicationContext())
                        AppExecutors.getInstance().diskIO().execute {
                            // The class row is looked up on the disk executor; without a stored
                            // server id the removal cannot be requested, and a toast is shown
                            // instead.
                            val listMeditasi = mDb.classMeditasiDao().loadClassById(meditationId)
                            if (listMeditasi != null) {
                                if (listMeditasi.idServer != null) detailMeditationPresenter.removeMeditationDownload(listMeditasi.idServer!!, false)
                                else
                                    runOnUiThread {
                                        Helper.showToast(applicationContext, "Gagal memproses")
                                    }
                            }
                        }
                    }
                    failedDialog!!.show()
                }
            }
        } catch (e: Exception) {}
    }

    /**
     * Mirrors the loaded class and its sessions into the local tables, keyed by server ids. New
     * rows are inserted and existing rows have their text and flags refreshed; download flags are
     * never changed here.
     */
    fun saveToDb() {
        val mDb: AppDatabase = AppDatabase.getInstance(getApplicationContext())
        AppExecutors.getInstance().diskIO().execute {
            // Every stored class is scanned linearly to see whether this class id is already
            // present.
            val listClass: List<ClassMeditasi> = mDb.classMeditasiDao().loadAllClass()

            if (Helper.isLog()) Log.e("tag", "======== noted: classMeditasi " + listClass.size)

            if (dataClass != null) {
                var newClass: DetailMeditation? = null
                for (md in listClass) {
                    if (Helper.isLog()) Log.e("tag", "======== noted: newClass " + dataClass!!.id + "====" + md.classId)
                    if (dataClass!!.id != null && dataClass!!.id == md.classId) newClass = dataClass
                }
                // A new class is only inserted after its cover loads as a bitmap; if the image
                // fails, onLoadFailed does nothing and no class row is written.
                if (newClass == null) {
                    if (Helper.isLog()) Log.e("tag", "======== noted: newClass recommed " + dataClass!!.isRecommended.toString() + "====" + dataClass!!.isPremium.toString() + "========" + dataClass!!.isDownloadable)
                    Glide.with(applicationContext).asBitmap().load(dataClass!!.link).into(object : Target<Bitmap> {
                        override fun onLoadStarted(placeholder: Drawable?) {}
                        override fun onLoadFailed(errorDrawable: Drawable?) {}
                        override fun onLoadCleared(placeholder: Drawable?) {}
                        override fun onStart() {}
                        override fun onStop() {}
                        override fun onDestroy() {}
                        // Reporting SIZE_ORIGINAL makes Glide deliver the full-size image rather
                        // than one scaled to a view.
                        override fun getSize(cb: SizeReadyCallback) {
                            cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        }
                        override fun removeCallback(cb: SizeReadyCallback) {}
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                            // categoryId, id, type and the four flags are asserted non-null;
                            // server data missing any of them throws inside the image callback.
                            val meditasi = ClassMeditasi(
                                dataClass!!.categoryId!!,
                                dataClass!!.id!!,
                                dataClass!!.title,
                                dataClass!!.type!!,
                                dataClass!!.minutes,
                                dataClass!!.description,
                                dataClass!!.link,
                                resource,
                                dataClass!!.statusActive!!,
                                dataClass!!.newMeditasi!!,
                                dataClass!!.isRecommended!!,
                                dataClass!!.isPremium!!,
                                dataClass!!.isDownloadable!!,
                                dataClass!!.categoryColor
                            )
                            // Glide delivers the image on the main thread, so the insert runs on a
                            // separate thread.
                            Thread { mDb.classMeditasiDao().insertClass(meditasi) }.start()
                        }

                        override fun setRequest(request: Request?) {}
                        override fun getRequest(): Request? {
                            return null
                        }
                    })
                } else {
                    // Updates only text and flags; a missing flag becomes false, while the link,
                    // bitmap and color stored at insert time stay as they are.
                    val dataFromDb =
                        mDb.classMeditasiDao().loadClassById(newClass.id!!)

                    if (dataFromDb != null) {
                        dataFromDb.title = (newClass.title)
                        dataFromDb.type = (newClass.type)
                        dataFromDb.minutes = (newClass.minutes)
                        dataFromDb.description = (newClass.description)
                        dataFromDb.isStatusActive = (newClass.statusActive ?: false)
                        dataFromDb.isNewClass = (newClass.newMeditasi ?: false)
                        dataFromDb.isRecommended = (newClass.isRecommended ?: false)
                        dataFromDb.isPremium = (newClass.isPremium ?: false)
                        dataFromDb.isDownloadable = (newClass.isDownloadable ?: false)
                        Thread {
                            mDb.classMeditasiDao().updateClass(dataFromDb)
                            if (Helper.isLog()) Log.e("tag", "======== noted: updateClass $dataFromDb")
                        }.start()
                    }
                }
            }


            val listSession = mDb.sessionDao().loadAllSession()
            if (Helper.isLog()) Log.e("tag", "======== noted: sessionMeditasi " + listSession.size)

            if (dataClass != null) {
                // Each session from the server is matched against every stored session by its
                // server session id.
                for (sesi in dataClass!!.sessions!!) {
                    var newSesi: MeditationSession? = null
                    for (ms in listSession) {
                        if (sesi.id != null && sesi.id == ms.sessionId) {
                            newSesi = sesi
                        }
                    }

                    // Joins the description parts with "#####" and no trailing separator; for
                    // example, parts "a", "b" and "c" give "a#####b#####c", and a null list gives
                    // "".
                    var description = ""
                    if (newSesi == null) {
                        if (sesi.description != null) {
                            var n = 0;for (d in sesi.description!!) {
                                description += d.description
                                n++
                                if (n < sesi.description!!.size) description += "#####"
                            }
                        }
                        // New rows take this screen's categoryId and meditationId; isHistory is
                        // true when the server sent a history record.
                        val datas = Session(
                            categoryId,
                            meditationId,
                            sesi.id!!,
                            sesi.title,
                            description,
                            sesi.free!!,
                            sesi.historyMeditasi != null
                        )
                        Thread {
                            mDb.sessionDao().insertSession(datas)
                            if (Helper.isLog()) Log.e("tag", "======== noted: newSesi " + datas.id)
                        }.start()
                    } else {
                        val dataFromDb =
                            mDb.sessionDao().loadSessionById(newSesi.id!!)

                        if (dataFromDb != null) {
                            if (newSesi.description != null) {
                                var n = 0;for (d in newSesi.description!!) {
                                    description += d.description
                                    n++
                                    if (n < newSesi.description!!.size) description += "#####"
                                }
                            }
                            dataFromDb.title = (newSesi.title)
                            dataFromDb.description = (description)
                            // isDownload is not touched, so the download state of a session
                            // survives a data refresh.
                            dataFromDb.isFree = (newSesi.free!!)
                            dataFromDb.isHistory = (newSesi.historyMeditasi != null)
                            Thread {
                                mDb.sessionDao().updateSession(dataFromDb)
                                if (Helper.isLog()) Log.e(
                                    "tag",
                                    "======== noted: updateSession $dataFromDb"
                                )
                            }.start()
                        }
                    }
                }
            }
        }
    }

    /**
     * Confirms and then deletes (isTrash true) or cancels (isTrash false) this class's download.
     * Confirming needs the class row and its server id from setIdDownload: with no row nothing
     * happens, and with no id only a toast appears.
     */
    fun showDialogDelete(isTrash: Boolean) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_warning_payment)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val textHeader = dialog.findViewById<TextView>(R.id.tv_detail)
        val btnYes = dialog.findViewById<Button>(R.id.btn_next)
        btnYes.background = resources.getDrawable(R.drawable.button_gradient_yellow_orange)
        btnYes.setTextColor(resources.getColor(R.color.colorWhite))
        btnYes.text = if (isTrash) "Hapus" else "Batalkan"

        val btnCancel = dialog.findViewById<Button>(R.id.btn_cancel)
        btnCancel.background = resources.getDrawable(R.drawable.rounded_orange)
        btnCancel.setTextColor(resources.getColor(R.color.colorAccentLight))
        btnCancel.text = "Kembali"

        textHeader.text = "Apakah anda yakin ingin ${if (isTrash) "menghapus" else "membatalkan"} download ini?"

        btnYes.setOnClickListener {
            dialog.dismiss()

            val mDb: AppDatabase = AppDatabase.getInstance(getApplicationContext())
            AppExecutors.getInstance().diskIO().execute {
                val listMeditasi = mDb.classMeditasiDao().loadClassById(meditationId)
                if (listMeditasi != null) {
                    if (listMeditasi.idServer != null) {
                        // The remaining steps are posted to the main thread after the database
                        // lookup.
                        runOnUiThread {
                            // The global downloading id is cleared only when it belongs to this
                            // class, so a download of another class keeps its marker.
                            if (GlobalVar.getInstance().getClassIdDownload() ==
                                meditationId.toString()
                            ) GlobalVar.getInstance().setClassIdDownload(null)

                            for (sesi in sesiList) {
                                this.application?.let { it1 ->
                                    Helper.sendAmplitude(
                                        getApplicationContext(),
                                        "cancel_download",
                                        "source",
                                        "class_name",
                                        "class_meditasi",
                                        Helper.changeEventName(dataClass!!.title!!.lowercase(Locale.getDefault()).replace(" ", "_"))
                                    )

                                    // Each removal is keyed by the session id as a string, one
                                    // request per session.
                                    DownloadService.sendRemoveDownload(
                                        it1,
                                        AudioDownloadService::class.java,
                                        sesi.id!!.toString(),
                                        true
                                    )
                                }
                            }
                            // The presenter reports success through removeClass, which carries the
                            // same isTrash flag.
                            detailMeditationPresenter.removeMeditationDownload(
                                listMeditasi.idServer!!,
                                isTrash
                            )
                        }
                    } else runOnUiThread {
                        Helper.showToast(applicationContext, "Gagal memproses")
                    }
                }
            }
        }
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Presenter callback after the server removal. It clears the running flag, marks every session
     * row of this class as not downloaded, and puts the download section back to its empty state.
     */
    override fun removeClass(id: String, isTrash: Boolean) {
        isProgressDownload = 0
        val mDb: AppDatabase = AppDatabase.getInstance(getApplicationContext())
        AppExecutors.getInstance().diskIO().execute {
            val listSession = mDb.sessionDao().loadSessionByClassId(meditationId)
            // Each row is updated on its own thread, so the rows are not all written before the
            // view below changes.
            for (ses in listSession) {
                ses.isDownload = false
                Thread {
                    mDb.sessionDao().updateSession(ses)
                    if (Helper.isLog()) Log.e("tag", "======== noted: updateSession delete $ses")
                }.start()
            }
        }
        findViewById<TextView>(R.id.tv_download).text = "Belum tersedia Offline"
        findViewById<TextView>(R.id.tv_sesi_size).text = "" + sesiList.size + " sesi"
        findViewById<TextView>(R.id.tv_status).text = "Belum didownload"
        findViewById<ImageView>(R.id.img_download)
            .setImageDrawable(resources.getDrawable(R.drawable.ic_download))
        if (isDark) findViewById<ImageView>(R.id.img_check).imageTintList =
            ContextCompat.getColorStateList(applicationContext, R.color.divider_dark)
        else findViewById<ImageView>(R.id.img_check).imageTintList =
            ContextCompat.getColorStateList(applicationContext, R.color.colorGray)
        findViewById<ImageView>(R.id.img_check).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.btn_download).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.btn_delete).visibility = View.GONE
        findViewById<ProgressBar>(R.id.pb_download).progress = 0

        // A delete shows a confirmation toast; a cancel clears the global downloading id instead.
        if (isTrash) Helper.showToast(applicationContext, "Meditasi berhasil dihapus")
        else GlobalVar.getInstance().setClassIdDownload(null)
    }

    /**
     * Presenter callback carrying the server id for this class's download, stored on the local
     * class row. If the row does not exist yet, the id is not saved.
     */
    override fun setIdDownload(id: String) {
        if (Helper.isLog()) Log.e("tag", "========== noted: setIdDownload $id")

        val mDb: AppDatabase = AppDatabase.getInstance(getApplicationContext())
        AppExecutors.getInstance().diskIO().execute {
            val listClass = mDb.classMeditasiDao().loadClassById(meditationId)

            if (listClass != null) {
                listClass.idServer = id

                Thread {
                    mDb.classMeditasiDao().updateClass(listClass)
                    if (Helper.isLog()) Log.e(
                        "tag",
                        "======== noted: updateClass setIdDownload " + meditationId + "===" + listClass.idServer + "===" + listClass.title
                    )
                }.start()
            }
        }
    }

    /**
     * Counts the downloaded session rows for this class and compares the count with sesiList.size.
     * All downloaded gives the offline state. A partial count shows live progress only while the
     * download service is running for this class; otherwise the section is reset.
     */
    fun setDownload() {
        val mDb: AppDatabase = AppDatabase.getInstance(getApplicationContext())
        // Written on the disk thread and read in the posted UI block, which is queued after the
        // loop has finished.
        var doneDownload = 0
        AppExecutors.getInstance().diskIO().execute {
            val listData = mDb.sessionDao().loadSessionByClassId(meditationId)

            for (sesi in listData) {
                if (Helper.isLog()) Log.e(
                    "tag",
                    "======== noted: listMeditasi reset " + meditationId + "===" + sesi.isDownload + "===" + sesi.sessionId
                )
                if (sesi.isDownload) {
                    if (sesi.classId == meditationId) doneDownload++
                }
            }

            if (Helper.isLog()) Log.e(
                "tag",
                "======== noted: doneDownload reset $meditationId===$doneDownload"
            )
            runOnUiThread {
                if (doneDownload != sesiList.size) {
                    if (Helper.isServiceRunning(applicationContext, AudioDownloadService::class.java)) {
                        // A running service for another class falls through to the reset view, so
                        // this screen does not show another class's progress.
                        if (meditationId.toString() == GlobalVar.getInstance().getClassIdDownload()) {
                            isProgressDownload = 1
                            findViewById<ImageView>(R.id.img_check).visibility = View.GONE
                            findViewById<ImageView>(R.id.img_download)
                                .setImageDrawable(resources.getDrawable(R.drawable.ic_stop))
                            findViewById<ProgressBar>(R.id.pb_download).max = sesiList.size
                            findViewById<ProgressBar>(R.id.pb_download).progress = doneDownload

                            if (sesiList.size == 1) {
                                findViewById<TextView>(R.id.tv_download).text = "Dalam proses download"
                                findViewById<TextView>(R.id.tv_sesi_size).text = "" + sesiList.size + " sesi"
                                findViewById<TextView>(R.id.tv_status).text = "Sedang didownload"
                            } else {
                                findViewById<TextView>(R.id.tv_download).text = "Sedang mendownload..."
                                findViewById<TextView>(R.id.tv_sesi_size).text = "" + sesiList.size + " sesi"
                                // For example, 1 of 4 downloaded shows 100 / 4 = 25%.
                                findViewById<TextView>(R.id.tv_status).text = "Progress download " + doneDownload * 100 / sesiList.size + "%"
                            }
                        } else resetViewDownload()
                    } else resetViewDownload()
                } else {
                    findViewById<TextView>(R.id.tv_download).text = "Tersedia Offline"
                    findViewById<TextView>(R.id.tv_sesi_size).text = "" + sesiList.size + " sesi"
                    findViewById<TextView>(R.id.tv_status).text = "Telah terdownload"
                    if (isDark) findViewById<ImageView>(R.id.img_check).imageTintList =
                        ContextCompat.getColorStateList(applicationContext, R.color.nav_dark)
                    else findViewById<ImageView>(R.id.img_check).imageTintList =
                        ContextCompat.getColorStateList(applicationContext, R.color.colorPrimary)
                    findViewById<ImageView>(R.id.img_check).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.btn_download).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.btn_delete).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Puts the download section back to "not downloaded": download button shown, delete hidden,
     * gray check and zero progress. It has no database effects.
     */
    fun resetViewDownload() {
        findViewById<TextView>(R.id.tv_download).text = "Belum tersedia Offline"
        findViewById<TextView>(R.id.tv_sesi_size).text = "" + sesiList.size + " sesi"
        findViewById<TextView>(R.id.tv_status).text = "Belum didownload"
        findViewById<ImageView>(R.id.img_download)
            .setImageDrawable(resources.getDrawable(R.drawable.ic_download))
        if (isDark) findViewById<ImageView>(R.id.img_check).imageTintList =
            ContextCompat.getColorStateList(applicationContext, R.color.divider_dark)
        else findViewById<ImageView>(R.id.img_check).imageTintList =
            ContextCompat.getColorStateList(applicationContext, R.color.colorGray)
        findViewById<ImageView>(R.id.img_check).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.btn_download).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.btn_delete).visibility = View.GONE
        findViewById<ProgressBar>(R.id.pb_download).progress = 0
    }

    /**
     * Sets colors for both themes explicitly; the light branch sets tint lists to null so each
     * drawable falls back to its own colors.
     */
    private fun setDarkMode() {
        if (isDark) {
            findViewById<RelativeLayout>(R.id.rv_detail).setBackgroundColor(resources.getColor(R.color.bg_dark))
            findViewById<TextView>(R.id.tv_title).setTextColor(resources.getColor(R.color.colorWhite))

            findViewById<ImageView>(R.id.img_durasi).imageTintList =
                ContextCompat.getColorStateList(applicationContext, R.color.icon_dark)
            findViewById<TextView>(R.id.tv_duration).setTextColor(resources.getColor(R.color.icon_dark))

            findViewById<TextView>(R.id.tv_description).setTextColor(resources.getColor(R.color.icon_dark))
            findViewById<TextView>(R.id.tab_sesi).setTextColor(resources.getColor(R.color.colorWhite))

            findViewById<TextView>(R.id.tv_download).setTextColor(resources.getColor(R.color.colorWhite))
            findViewById<View>(R.id.view_dot).backgroundTintList =
                ContextCompat.getColorStateList(applicationContext, R.color.icon_dark)
            findViewById<ImageView>(R.id.img_download).imageTintList =
                ContextCompat.getColorStateList(applicationContext, R.color.nav_dark)
            findViewById<ImageView>(R.id.img_delete).imageTintList =
                ContextCompat.getColorStateList(applicationContext, R.color.nav_dark)

            findViewById<TextView>(R.id.tv_sesi_size).setTextColor(resources.getColor(R.color.icon_dark))
            findViewById<TextView>(R.id.tv_status).setTextColor(resources.getColor(R.color.icon_dark))

            findViewById<TextView>(R.id.tv_terkait).setTextColor(resources.getColor(R.color.colorWhite))

            findViewById<ProgressBar>(R.id.pb_download).backgroundTintList =
                ContextCompat.getColorStateList(applicationContext, R.color.divider_dark)

            findViewById<ImageView>(R.id.img_round).imageTintList =
                ContextCompat.getColorStateList(applicationContext, R.color.divider_dark)
            findViewById<LinearLayout>(R.id.ln_download).backgroundTintList =
                ContextCompat.getColorStateList(applicationContext, R.color.divider_dark)

            findViewById<View>(R.id.line).setBackgroundColor(resources.getColor(R.color.divider_dark))
            findViewById<RelativeLayout>(R.id.btn_mulai).backgroundTintList =
                ContextCompat.getColorStateList(applicationContext, R.color.button_dark2)
        } else {
            findViewById<RelativeLayout>(R.id.rv_detail).setBackgroundColor(resources.getColor(R.color.colorWhite))
            findViewById<TextView>(R.id.tv_title).setTextColor(resources.getColor(R.color.colorGray5))

            findViewById<ImageView>(R.id.img_durasi).imageTintList = null
            findViewById<TextView>(R.id.tv_duration).setTextColor(resources.getColor(R.color.colorGray2))

            findViewById<TextView>(R.id.tv_description).setTextColor(resources.getColor(R.color.colorGray5))
            findViewById<TextView>(R.id.tab_sesi).setTextColor(resources.getColor(R.color.colorGray5))

            findViewById<TextView>(R.id.tv_download).setTextColor(resources.getColor(R.color.colorGray5))
            findViewById<View>(R.id.view_dot).backgroundTintList =
                ContextCompat.getColorStateList(applicationContext, R.color.colorGray2)
            findViewById<ImageView>(R.id.img_download).imageTintList = null
            findViewById<ImageView>(R.id.img_delete).imageTintList = null

            findViewById<TextView>(R.id.tv_sesi_size).setTextColor(resources.getColor(R.color.colorGray2))
            findViewById<TextView>(R.id.tv_status).setTextColor(resources.getColor(R.color.colorGray2))

            findViewById<TextView>(R.id.tv_terkait).setTextColor(resources.getColor(R.color.colorGray5))
            findViewById<ProgressBar>(R.id.pb_download).backgroundTintList = null
            findViewById<ImageView>(R.id.img_round).imageTintList = null
            findViewById<LinearLayout>(R.id.ln_download).backgroundTintList = null
            findViewById<View>(R.id.line).setBackgroundColor(resources.getColor(R.color.line))
            findViewById<RelativeLayout>(R.id.btn_mulai).backgroundTintList = null
        }
    }

    companion object {
        private lateinit var instance: DetailMeditationActivity

        /**
         * Returns the same object on every call, creating it with the no-argument constructor the
         * first time.
         */
        fun getInstance(): DetailMeditationActivity {
            if (!::instance.isInitialized) {
                instance = DetailMeditationActivity()
            }
            return instance
        }
    }
}
