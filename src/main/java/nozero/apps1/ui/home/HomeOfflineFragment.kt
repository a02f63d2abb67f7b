/*
 * Home screen shown while offline: it greets the user by time of day, lists meditation classes
 * whose downloaded sessions are all still present, and sends argument keys on to other screens.
 * onMain handles the arguments once, guarded by goTo, then scans the local database on the disk
 * executor and rebuilds listOffline on the UI thread for an OfflineAdapter. While resumed, a Timer
 * posts a connectivity check every 3 s through handler2 and calls MainActivity.gotoHomeFragment
 * once the network returns. onPause and onDestroy stop that timer, and clicks start activities
 * through the host activity with fixed request codes.
 */
package nozero.apps1.ui.home

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.onesignal.OneSignal
import com.pixplicity.easyprefs.library.Prefs

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.meditation.DownloadMeditation
import nozero.apps1.data.model.view.DetailMeditation
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.AppExecutors
import nozero.apps1.sqlite.ClassMeditasi
import nozero.apps1.ui.bubble.BubbleDurationActivity
import nozero.apps1.ui.home.adapter.OfflineAdapter
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.meditation.BuyMeditationActivity
import nozero.apps1.ui.offline.OfflineMeditasiActivity
import nozero.apps1.ui.payment.VoucherActivity
import nozero.apps1.ui.profil.ProfileActivity
import nozero.apps1.ui.reward.RewardActivity
import nozero.apps1.ui.setting.DownloadActivity
import nozero.apps1.utils.CalendarHelper
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

class HomeOfflineFragment : BaseFragment(), View.OnClickListener, OfflineAdapter.Onclick {

    /**
     * Null means no poll is running; onResume checks this before starting one, and onPause and
     * onDestroy set it back to null after cancelling.
     */
    var timer2: Timer? = null
    /**
     * Counts how many times the arguments were handled; onMain acts on them only while this is 0,
     * so a second onMain on the same instance does not open the same screens again.
     */
    var goTo = 0

    /**
     * Backs the adapter built in onMain; it is replaced only on the main thread, after the
     * background scan has finished.
     */
    private val listOffline = ArrayList<DownloadMeditation.DataResult>()

    override fun getLayout() = R.layout.fragment_home_offline

    /**
     * Order matters: argument routing, greeting, analytics, refresh listener, one-time OneSignal
     * email, avatar, then the background scan whose result is bound last.
     */
    override fun onMain(v: View, savedInstanceState: Bundle?) {
        MainActivity.getInstance().updateStatusBar(this)
        setOnClick()
        val bundle = this.arguments
        if (Helper.isLog()) {
            Log.e("home", "home bundle" + bundle)
        }
        // Only feeds the analytics event below; it stays empty when the arguments lack
        // "source_type" or are not handled.
        var source = ""
        // Each key is tested on its own, so one Bundle carrying several keys starts several
        // screens one after another.
        if (bundle != null && goTo == 0) {
            if (bundle.containsKey("source_type")) {
                source = bundle.getString("source_type", "")
            }
            if (bundle.containsKey("paket")) {
                val paket = bundle.getString("paket")

                // The "paket" value is parsed as an integer: 1 goes to the meditation purchase,
                // any other number to the counseling path. Both fall back to "deeplink" as the
                // source.
                if (paket!!.toInt() == 1) {
                    val source = if (bundle.containsKey("source")) bundle.getString("source")!!
                    else "deeplink"
                    gotoMeditasi(source)
                } else {
                    val source = if (bundle.containsKey("source")) bundle.getString("source")!!
                    else "deeplink"
                    gotoKonseling(source)
                }
            }
            if (bundle.containsKey("voucher")) {
                val intent = Intent(activity, VoucherActivity::class.java)
                val source = if (bundle.containsKey("source")) bundle.getString("source")!!
                else "deeplink"
                intent.putExtra("source", source)
                if (bundle.containsKey("code")) {
                    intent.putExtra("code", bundle.getString("code"))
                }
                // Started through requireActivity(), so the result with request code 9 is
                // delivered to the host activity's onActivityResult, not this fragment's.
                requireActivity().startActivityForResult(intent, 9)
            }
            if (bundle.containsKey("meditasiId") && bundle.containsKey("categoryId")) {
                var source = "deeplink"
                if (bundle.containsKey("source")) {
                    source = bundle.getString("source")!!
                }
                // The resolved source is written back into the same Bundle handed to MainActivity,
                // so the meditation fragment receives "deeplink" when no source was supplied.
                bundle.putString("source", source)
                MainActivity.getInstance().gotoMeditationFragment(bundle)
            }
            if (bundle.containsKey("referral")) {
                val intent = Intent(activity, RewardActivity::class.java)
                requireActivity().startActivityForResult(intent, 7)
            }
            if (bundle.containsKey("konseling")) {
                MainActivity.getInstance().gotoCounselingFragment(null)

            }
            if (bundle.containsKey("profil")) {
                val intent = Intent(activity, ProfileActivity::class.java)
                requireActivity().startActivityForResult(intent, 99)
            }
            if (bundle.containsKey("journal")) {
                MainActivity.getInstance().gotoJournalFragment(bundle)
            }
            if (bundle.containsKey("bubbleBreath")) {
                val intent = Intent(activity, BubbleDurationActivity::class.java)
                intent.putExtra("source", "offline")
                requireActivity().startActivityForResult(intent, 7)
            }

            if (bundle.containsKey("journey")) {
                MainActivity.getInstance().gotoJourneyFragment(bundle)

            }

            // A missing key yields the text "null" through toString(); that fails to parse in
            // saveCalendar, which then returns without adding an entry or showing the dialog.
            if (bundle.containsKey("kalender")) {
                saveCalendar(
                    title = bundle.getString("title").toString(),
                    startDate = bundle.getString("startdate").toString(),
                    endDate = bundle.getString("enddate").toString()
                )
            }
            // Incremented only after every key has been checked, which closes the guard for later
            // onMain calls.
            goTo++
        }
        // GlobalVar's active flag is cleared both here and in onRefresh, before the greeting is
        // recomputed.
        GlobalVar.getInstance().setActive(false)
        cekDataMeditasiTime()

        Helper.logFirebaseEvent(requireContext(), "main_menu_home_offline", "Main Menu Home Offline")
        Helper.sendAmplitude(requireContext(), "main_menu_home_offline", "source", source)
        (activity as MainActivity).setFragmentRefreshListener(object :
            MainActivity.FragmentRefreshListener {
            // Acts only when the fragment in R.id.rv_content is this class. It refreshes the
            // greeting and avatar but does not rerun the offline scan, so the list keeps its
            // earlier contents.
            override fun onRefresh() {
                val fragment =
                    requireActivity().supportFragmentManager.findFragmentById(R.id.rv_content)
                if (fragment is HomeOfflineFragment) {
                    if (Helper.isLog()) {
                        Log.e("tag", "============ refresh home")
                    }
                    GlobalVar.getInstance().setActive(false)
                    cekDataMeditasiTime()
                    if (Helper.getDecrypt("avatar") != "") {
                        if (Helper.isLog()) {
                            Log.e("tag", "============ noted: getdecrypt avatar " + Helper.getDecrypt("avatar"))
                        }

                        Glide.with(requireContext()).load(Helper.getDecrypt("avatar"))
                            .into(requireView().findViewById<CircleImageView>(R.id.iv_profile))

                    }
                }
            }
        })


        try {
            // The flag is set even when the email is null, so the email is offered at most once.
            // If setEmail throws, the flag stays false and the next onMain tries again.
            val isSend = Prefs.getBoolean("is_send_onesignal", false)
            if (!isSend) {
                val email = Helper.getDecrypt("email")
                if (email != null) {
                    OneSignal.setEmail(email)
                }
                Prefs.putBoolean("is_send_onesignal", true)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (Helper.isLog()) {
            Log.e(
                "tag",
                "======== value home " + Prefs.getBoolean(
                    "tooltip_home",
                    false
                ) + "===" + Prefs.getBoolean("tooltip_meditasi", false) + "===" + Prefs.getBoolean(
                    "tooltip_konseling",
                    false
                ) + "===" + Prefs.getBoolean("tooltip_profile", false) + "===" + Prefs.getBoolean(
                    "tooltip_reward",
                    false
                ) + "===" + Prefs.getBoolean("tooltip_journal", false) + "===" + Prefs.getBoolean(
                    "tooltip_journey",
                    false
                )
            )
        }
        val profile = requireView().findViewById<CircleImageView>(R.id.iv_profile)
        // The avatar view is made visible even when no avatar URL is stored, so it shows its
        // layout default.
        profile.visibility = View.VISIBLE
        if (Helper.isLog()) {
            Log.e("tag", "============ noted: timzzon " + TimeZone.getDefault().id)
        }

        // The decrypted avatar URL is loaded only when it is non-empty; otherwise the image set by
        // the layout stays.
        if (Helper.getDecrypt("avatar") != "") {
            if (Helper.isLog()) {
                Log.e("tag", "============ noted: getdecrypt avatar " + Helper.getDecrypt("avatar"))
            }

            Glide.with(requireContext()).load(Helper.getDecrypt("avatar"))
                .into(requireView().findViewById<CircleImageView>(R.id.iv_profile))

        }

        try {
            // The database and context are taken on the main thread before the task is queued, so
            // the background scan never calls requireContext() after the fragment may have
            // detached.
            val db = AppDatabase.getInstance(context)
            val ctx = requireContext()
            AppExecutors.getInstance().diskIO().execute {


                // Every stored class is scanned on the disk executor thread; the list view is
                // touched only in the runOnUiThread block at the end.
                val classes: MutableList<ClassMeditasi> = db.classMeditasiDao().loadAllClass()


                // A class is listed offline only when every downloaded session still has its file
                val found = ArrayList<DownloadMeditation.DataResult>()
                for (c in classes) {
                    val sessions = db.sessionDao().loadSessionByClassId(c.classId)
                    val listDownload = Helper.getDownloadedItems(ctx)
                    // A class with no session rows is never listed, even though 0 == 0 would
                    // otherwise pass the final check.
                    if (sessions.size > 0) {
                        var sessionDownload = 0
                        for (s in sessions) {
                            // Sessions not flagged as downloaded are not counted, so their class
                            // fails the equality check. Example: 3 sessions, 2 flagged and
                            // present, gives 2 != 3, and the class is skipped.
                            if (s.isDownload) {
                                var isAvail = false
                                for (d in listDownload) {
                                    if (d.sessionId == s.sessionId) {
                                        isAvail = true
                                    }
                                }
                                if (isAvail) {
                                    sessionDownload+=1
                                } else {
                                    // The session is flagged as downloaded but absent from the
                                    // download list, so its audio and flag are cleared. The row is
                                    // persisted on a separate thread, and the class is left out of
                                    // this scan.
                                    s.audioData = null
                                    s.isDownload = false
                                    val r = Thread {
                                        db.sessionDao().updateSession(s)
                                        if (Helper.isLog()) {
                                            Log.e("tag", "======== noted: update session false ${s.isDownload}===${s.id}")
                                        }
                                    }
                                    r.start()

                                }
                            }
                        }
                        // Listed only when every session was both flagged and found among the
                        // downloaded items.
                        if (sessionDownload == sessions.size) {
                            val detail = DownloadMeditation.DataResult()
                            detail.classId = c.classId
                            val classMeditation = DetailMeditation()
                            classMeditation.newMeditasi = c.isNewClass
                            classMeditation.id = c.classId
                            classMeditation.categoryId = c.categoryId
                            classMeditation.title = c.title
                            classMeditation.type = c.type
                            classMeditation.minutes = c.minutes
                            classMeditation.description = c.description
                            classMeditation.statusActive = c.isStatusActive
                            classMeditation.isRecommended = c.isRecommended
                            classMeditation.isPremium = c.isPremium
                            classMeditation.isDownloadable = c.isDownloadable
                            classMeditation.link = c.imageData
                            // Always non-null. When no category row exists, name, color and link
                            // keep the defaults of DataCategory.
                            val categoryClass: DownloadMeditation.DataCategory? =
                                DownloadMeditation.DataCategory()
                            val category =
                                db.categoryDao().loadCategoryById(c.categoryId)
                            if (category != null) {
                                categoryClass !!.name = category.name
                                categoryClass.color = category.color
                                categoryClass.link = category.playImage
                            }
                            classMeditation.categoryDownload = categoryClass
                            detail.classMeditasi = classMeditation
                            // Items are collected here and replace the field list's contents on
                            // the main thread.
                            found.add(detail)

                        }
                    }
                }
                // If the fragment has detached, activity is null and the scan result is dropped
                // without touching the list.
                activity?.runOnUiThread {
                    listOffline.clear()
                    listOffline.addAll(found)
                    // requireView() throws once the view is gone; the catch turns that into a
                    // logged stack trace instead of a crash.
                    try {
                        val adapter1 = OfflineAdapter(listOffline, this)
                        Helper.setRecycleViewHorizontal(
                            requireView().findViewById<RecyclerView>(R.id.rv_download),
                            context
                        )
                        requireView().findViewById<RecyclerView>(R.id.rv_download).adapter = adapter1
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Needs the view to exist, so it runs from onMain. Every listener is this fragment, and
     * onClick dispatches by view id.
     */
    private fun setOnClick() {
        requireView().findViewById<LinearLayout>(R.id.btn_voucher).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ln_profile).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btn_reward).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.card_bubble).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_all_download).setOnClickListener(this)


    }

    /**
     * Request codes go through the host activity: voucher 9, profile and reward 99, bubble
     * breathing and the download list 7.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_voucher -> {
                val intent = Intent(activity, VoucherActivity::class.java)
                intent.putExtra("source", "voucher_home")
                requireActivity().startActivityForResult(intent, 9)
            }

            R.id.ln_profile -> {
                val intent = Intent(activity, ProfileActivity::class.java)
                requireActivity().startActivityForResult(intent, 99)
            }

            R.id.btn_reward -> {
                val intent = Intent(activity, RewardActivity::class.java)
                requireActivity().startActivityForResult(intent, 99)

            }
            R.id.card_bubble -> {
                Helper.logFirebaseEvent(
                    requireContext(),
                    "click_card_bubble_breath",
                    "Click Card Bubble Breath"
                )
                Helper.sendAmplitude(requireContext(), "click_bubble")
                val intent = Intent(activity, BubbleDurationActivity::class.java)
                intent.putExtra("source", "offline")
                requireActivity().startActivityForResult(intent, 7)
            }
            R.id.btn_all_download -> {
                val intent = Intent(activity, DownloadActivity::class.java)
                intent.putExtra("source", "home_offline")
                requireActivity().startActivityForResult(intent, 7)
            }


        }
    }

    /**
     * Called by OfflineAdapter with the tapped item, which is passed as a Parcelable "offline"
     * extra with request code 1.
     */
    override fun OnClick(data: DownloadMeditation.DataResult, view: View) {
        val intent = Intent(activity, OfflineMeditasiActivity::class.java)
        intent.putExtra("offline", data as Parcelable)
        requireActivity().startActivityForResult(intent, 1)
    }

    /**
     * Reassigned on each cekInet call; it is posted from the Timer thread and runs on handler2's
     * looper.
     */
    lateinit var runnable: Runnable
    /**
     * Handler() binds to the looper of the thread that constructs the fragment. The connectivity
     * check and the navigation it triggers run there rather than on the Timer thread.
     */
    var handler2 = Handler()

    // Polls connectivity and switches back to the online home once a connection is available
    fun cekInet() {
        try {
            runnable = Runnable {
                if (Helper.isNetworkAvailable(requireContext())) {
                    MainActivity.getInstance().gotoHomeFragment(null)

                }
            }
            timer2 = Timer()
            // The first check comes after 1000 ms, then one every 3000 ms. The Timer thread only
            // posts runnable and never reads views itself.
            timer2!!.schedule(object : TimerTask() {
                override fun run() {
                    if (Helper.isLog()) {
                        Log.e("tag", "============ noted:timer home offline")
                    }
                    handler2.post(runnable)
                }
            }, 1000, 3000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        // Cancelling here and setting the field to null lets onResume start a fresh timer, so at
        // most one timer polls at a time. A check the timer already posted is dropped too: it
        // would run after the fragment has left its activity.
        if (timer2 != null) {
            timer2 !!.cancel()
            timer2 = null
        }
        handler2.removeCallbacksAndMessages(null)
        super.onPause()
    }

    /**
     * Cancels the timer if it is still running. Unlike onPause, it leaves handler2's queue
     * untouched.
     */
    override fun onDestroy() {
        if (timer2 != null) {
            timer2 !!.cancel()
            timer2 = null
        }
        super.onDestroy()
    }

    /**
     * Premium users log "click_extend", others "click_buy", both with package_type "meditasi",
     * before the purchase screen opens with request code 9.
     */
    fun gotoMeditasi(source: String) {
        if (GlobalVar.getInstance().isPremium()) {
            sendEvent2("click_extend", source, "meditasi")
        } else {
            sendEvent2("click_buy", source, "meditasi")
        }
        val intent = Intent(activity, BuyMeditationActivity::class.java)
        intent.putExtra("source", source)
        requireActivity().startActivityForResult(intent, 9)
    }

    /**
     * Always logs "click_buy" with package_type "konseling", then switches MainActivity to the
     * counseling fragment instead of starting an activity.
     */
    fun gotoKonseling(source: String) {

        sendEvent2("click_buy", source, "konseling")

        MainActivity.getInstance().gotoCounselingFragment(null)
    }

    override fun onResume() {
        // The greeting is recomputed on every resume. A timer starts only when none exists, so
        // resuming twice without a pause never stacks two pollers.
        cekDataMeditasiTime()
        if (timer2 == null) {
            cekInet()
        }
        super.onResume()
    }

    /**
     * The text before the first colon of the formatted time is taken as the hour: 5–8 gives
     * "pagi", 9–14 "siang", 15–19 "sore", and anything else "malam". Example: 07 → pagi, 17 →
     * sore, 03 or 21 → malam. The name is the first space-separated word of the stored user, or
     * empty.
     */
    private fun cekDataMeditasiTime() {
        val c = Calendar.getInstance()
        var userName = ""
        if (Helper.getDecrypt("user") != null) {
            val userArray = Helper.getDecrypt("user")!!.split(" ")
            userName = userArray[0]
        }
        val time = Helper.getHourFromDate(c.time)!!
        val timeArr = time.split(":")
        if (Helper.isLog()) {
            Log.e("jam", "====== jam $timeArr")
        }
        if (timeArr[0].toInt() in 5..8) {
            requireView().findViewById<TextView>(R.id.tv_greeting).setText("Selamat pagi, $userName")
        } else if (timeArr[0].toInt() in 9..14) {
            requireView().findViewById<TextView>(R.id.tv_greeting).setText("Selamat siang, $userName")
        } else if (timeArr[0].toInt() in 15..19) {
            requireView().findViewById<TextView>(R.id.tv_greeting).setText("Selamat sore, $userName")
        } else {
            requireView().findViewById<TextView>(R.id.tv_greeting).setText("Selamat malam, $userName")

        }
    }

    /**
     * Keys and values are parallel lists: index 0 pairs "source" with source, and index 1 pairs
     * "package_type" with type.
     */
    fun sendEvent2(event: String, source: String, type: String) {
        val keys = ArrayList<String>()
        keys.add("source")
        keys.add("package_type")
        val values = ArrayList<String>()
        values.add(source)
        values.add(type)
        Helper.sendAmplitude(requireContext(), event, keys, values)
    }

    private fun saveCalendar(title: String, startDate: String, endDate: String) {
        try {
            // Both dates must match "yyyy-MM-dd HH:mm:ss" and are read as UTC, so start.time and
            // end.time are UTC epoch milliseconds. A parse failure skips the calendar entry, the
            // dialog and the toasts.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val start = sdf.parse(startDate)
            val end = sdf.parse(endDate)
           // The reminder always uses the fixed title and text below rather than the title
           // argument. A false return stops before the dialog and toasts.
           if (!CalendarHelper.makeNewCalendar(
                activity,
                "Reminder Konseling",
                "Lanjutkan konseling mu!",
                start.time,
                end.time,
                Helper.getFullDateFromDate6(start),
                0
            )) return
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        // The dialog is hidden after a fixed 5 s, not when the calendar work completes.
        showDialog()
        Helper.showToast(requireContext(), "Mohon tunggu, sedang mengatur kalender Anda")
        // The plain Handler() uses this thread's looper. After 5 s it always calls hideDialog, but
        // shows the success toast only if the fragment still has a context.
        Handler().postDelayed({
            hideDialog()
            context?.let { Helper.showToast(it, "Berhasil mengupdate reminder") }
        }, 5000)
    }
}
