package nozero.apps1.ui.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.amplitude.api.Amplitude
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.pixplicity.easyprefs.library.Prefs
import com.qiscus.sdk.chat.core.event.QiscusCommentReceivedEvent

import me.leolin.shortcutbadger.ShortcutBadger

import nozero.apps1.MyApplication
import nozero.apps1.R
import nozero.apps1.alarm.AlarmReceiver
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.view.UserRating
import nozero.apps1.ui.counseling.CounselingFragment
import nozero.apps1.ui.counseling.FinishCounselingActivity
import nozero.apps1.ui.counseling.HistoryRoomChatActivity
import nozero.apps1.ui.counseling.PsychologistFragment
import nozero.apps1.ui.home.HomeClientFragment
import nozero.apps1.ui.home.HomeOfflineFragment
import nozero.apps1.ui.home.HomePsychologistFragment
import nozero.apps1.ui.journal.JournalFragment
import nozero.apps1.ui.journey.JourneyFragment
import nozero.apps1.ui.meditation.MeditationFragment
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Parallel to textIconMenu: index i is tab number i+1 in changeIconMenuColor (1 home, 2
     * meditation, 3 counseling, 4 journal, 5 journey). Both arrays must keep the same order and
     * length.
     */
    private val viewIconMenu = arrayOf(
        R.id.iv_home,
        R.id.iv_mediasi,
        R.id.iv_konseling,
        R.id.iv_journal,
        R.id.iv_journey2
    )
    private val textIconMenu = arrayOf(
        R.id.tv_home,
        R.id.tv_mediasi,
        R.id.tv_konseling,
        R.id.tv_journal2,
        R.id.tv_journey
    )

    /**
     * Launch intent extras, handed to the first fragment.
     */
    var bundle: Bundle? = null
    /**
     * Unread total from the latest refreshBadge run.
     */
    var totalBadge: Int = 0
    private var fragmentRefreshListener: FragmentRefreshListener? = null

    fun getFragmentRefreshListener(): FragmentRefreshListener? {
        return fragmentRefreshListener
    }

    fun setFragmentRefreshListener(fragmentRefreshListener: FragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener
    }

    companion object {
        /**
         * Holds the most recently created MainActivity, assigned in onCreate.
         */
        private var instance: MainActivity? = null

        fun getInstance(): MainActivity {
            if (instance == null)
                instance = MainActivity()
            return instance!!
        }
    }

    private fun initHome() {
        if (Helper.isLog()) Log.e("tag", "==== deferred link bundle home $bundle")
        gotoHomeFragment(bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Set before any fragment is shown, so getInstance returns this activity from here on.
        instance = this

        // The permission outcome is ignored, so startup goes on whether or not access is granted.
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    // Continuing the request shows the system prompt again without a custom
                    // rationale.
                    token?.continuePermissionRequest()
                }
            })
            .check()

        // the topic is the e-mail without '@'
        val s = Helper.getDecrypt("email")?.replace("@", "")

        // If no email is stored, s is null, and toString() gives the topic "null".
        FirebaseMessaging.getInstance().subscribeToTopic(s.toString())
            .addOnCompleteListener { task: Task<Void?> ->
                var msg = s + " Subscribed"
                if (!task.isSuccessful) {
                    msg = s + " Subscribe failed"
                }
                Log.d("FirebaseMessaging", msg)
            }

        setOnClick()

        // Launch extras decide the first screen. A Qiscus notification opens the counseling tab, a
        // room id opens CounselingFragment, and anything else opens home with the extras passed
        // along.
        bundle = intent.extras
        if (bundle != null) {
            if (bundle!!.containsKey("qiscus_notif")) {
                if (Helper.isLog()) Log.e("qiscus_notif_main", "" + bundle!!.getLong("extra_room_id"))
                changeIconMenuColor(3)
                if (Prefs.getBoolean("is_member", false)) {
                    Helper.changeFragment(CounselingFragment(), bundle)
                }else {
                    Helper.changeFragment(PsychologistFragment(), bundle)
                }
            } else {
                if (bundle!!.containsKey("qisqusRoomId")) {
                    Helper.changeFragment(CounselingFragment(), bundle)
                } else {
                    initHome()
                }
            }
        } else {
            initHome()
        }

        Amplitude.getInstance().setUserId(Helper.getDecrypt("user_id"))
        Amplitude.getInstance().regenerateDeviceId()

        val ivMeditasi = findViewById<ImageView>(R.id.iv_mediasi)
        ivMeditasi.setImageDrawable(resources.getDrawable(R.drawable.ic_bottom_nav_meditation))
        val tvMeditasi = findViewById<TextView>(R.id.tv_mediasi)
        tvMeditasi.text = "Meditasi"

        // This runs once: the flag is stored before the alarm is scheduled. If scheduling fails,
        // it is not retried on later launches.
        if (!Prefs.getBoolean("set_alarm_sleep", false)) {
            if (Helper.isLog()) Log.e("tag", "======== noted: set reminder sleep")
            Prefs.putBoolean("set_alarm_sleep", true)
            val sleepAlarm = AlarmReceiver()
            sleepAlarm.setSleepAlarm(applicationContext)
        }

    }


    private fun setOnClick() {
        findViewById<LinearLayout>(R.id.btn_home)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_mediasi)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_konseling)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_journal)!!.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_journey)!!.setOnClickListener(this)
    }

    /**
     * tipe is 1-based. The matching tab gets the primary colour and semibold text, and all others
     * are greyed. A value outside 1..5 greys every tab. The bar background is also reset to white,
     * undoing setDarkMode(true).
     */
    private fun changeIconMenuColor(tipe: Int) {
        Log.e("tag", "======== tipe $tipe")
        findViewById<LinearLayout>(R.id.ln_menu_bottom)!!.setBackgroundColor(resources.getColor(R.color.colorWhite))
        for (i in viewIconMenu.indices) {
            val iv = findViewById<ImageView>(viewIconMenu[i])
            val tv = findViewById<TextView>(textIconMenu[i])
            if (tipe == i + 1) {
                iv.setColorFilter(ContextCompat.getColor(applicationContext, R.color.primary_main))
                tv.setTextAppearance(this, R.style.TextViewVerySmallOpenSemiBold)
                tv.setTextColor(ContextCompat.getColor(applicationContext, R.color.primary_main))
            } else {
                iv.setColorFilter(ContextCompat.getColor(applicationContext, R.color.neutral_level4))
                tv.setTextAppearance(this, R.style.TextViewVerySmallOpenRegular)
                tv.setTextColor(ContextCompat.getColor(applicationContext, R.color.neutral_level4))
            }
        }
    }


    /**
     * Sets the status bar and tab highlight for the given fragment. A null or unlisted fragment
     * changes nothing. Below API 23 only the tab highlight changes.
     */
    fun updateStatusBar(fragment: Fragment?) {

        when (fragment) {
            is HomeClientFragment, is HomePsychologistFragment, is HomeOfflineFragment -> {
                val hbColor: String = if (GlobalVar.getInstance().appInfoResponse != null
                    && GlobalVar.getInstance().appInfoResponse.hbColor != null) {
                    GlobalVar.getInstance().appInfoResponse.hbColor!!
                } else {
                    "#02BBDD"
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // This is an exact, case-sensitive match. Only "#FFFFFF" turns on dark
                    // status-bar icons.
                    if (hbColor == "#FFFFFF") {
                        val flags = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        window.decorView.systemUiVisibility = flags
                    } else {
                        var flags = window.decorView.systemUiVisibility
                        // drop the light status bar flag when it is the only one set
                        if (flags == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                            flags = flags xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        }
                        window.decorView.systemUiVisibility = flags
                    }
                    // parseColor throws IllegalArgumentException if hbColor is not a valid colour
                    // string.
                    window.statusBarColor = Color.parseColor(hbColor)
                }
                changeIconMenuColor(1)
            }
            is MeditationFragment -> {
                setLightStatusBar(this)
                changeIconMenuColor(2)
            }
            is PsychologistFragment -> {
                setLightStatusBar(this)
                changeIconMenuColor(3)
            }
            is CounselingFragment -> {
                setLightStatusBar(this)
                changeIconMenuColor(3)
            }
            is JournalFragment -> {
                setLightStatusBar(this)
                changeIconMenuColor(4)
            }
            is JourneyFragment -> {
                setLightStatusBar(this)
                changeIconMenuColor(5)
            }
        }
    }

    /**
     * "is_member" true picks the client home, or the offline home when there is no network. A
     * false or missing value picks the psychologist home.
     */
    fun gotoHomeFragment(bundle: Bundle?) {
        changeIconMenuColor(1)
        if (Prefs.getBoolean("is_member", false)) {
            if (Helper.isNetworkAvailable(applicationContext)) {
                Helper.changeFragment(HomeClientFragment(), bundle)
            }else {
                Helper.changeFragment(HomeOfflineFragment(), bundle)
            }
        }else {
            Helper.changeFragment(HomePsychologistFragment(), bundle)
        }
    }

    fun gotoMeditationFragment(bundle: Bundle?) {
        changeIconMenuColor(2)
        if (bundle == null) {
            Helper.changeFragment(MeditationFragment(), null)
        }else {
            Helper.changeFragment(MeditationFragment(), bundle)
        }
    }

    fun gotoCounselingFragment(bundle: Bundle?) {
        changeIconMenuColor(3)
        // Non-members always open the psychologist list without the bundle.
        if (!Prefs.getBoolean("is_member", false)) {
            Helper.changeFragment(PsychologistFragment(), null)
        } else {
            Helper.changeFragment(CounselingFragment(), bundle)
        }
    }

    fun gotoJournalFragment(bundle: Bundle?) {
        changeIconMenuColor(4)
        Helper.changeFragment(JournalFragment(), bundle)
    }

    fun gotoJourneyFragment(bundle: Bundle?) {
        changeIconMenuColor(5)
        Helper.changeFragment(JourneyFragment(), bundle)
    }

    private fun setLightStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var flags = activity.window.decorView.systemUiVisibility // get current flag
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // add LIGHT_STATUS_BAR to flag
            activity.window.decorView.systemUiVisibility = flags
            activity.window.statusBarColor = Color.WHITE
        }
    }

    private fun setDarkStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var flags = activity.window.decorView.systemUiVisibility // get current flag
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // add LIGHT_STATUS_BAR to flag
            activity.window.decorView.systemUiVisibility = flags
            activity.window.statusBarColor = resources.getColor(R.color.top_dark)
        }
    }

    /**
     * Tapping the tab already shown in rv_content only shows a toast. The fragment is not
     * recreated.
     */
    override fun onClick(v: View) {
        val fragment = supportFragmentManager.findFragmentById(R.id.rv_content)
        when (v.id) {
            R.id.btn_home -> {
                if (fragment is HomeClientFragment || fragment is HomePsychologistFragment || fragment is HomeOfflineFragment) {
                    Helper.showToast(this, "Anda sudah berada di halaman Home")
                } else {
                    // setDarkMode(false) runs before the highlight, because it selects the
                    // meditation tab. gotoHomeFragment then re-highlights home.
                    setDarkMode(false)
                    gotoHomeFragment(null)
                }
            }
            R.id.btn_mediasi -> {
                if (fragment is MeditationFragment) {
                    Helper.showToast(this, "Anda sudah berada di halaman Meditasi")
                } else {
                    // Unlike the other tabs, this path does not call setDarkMode(false), so the
                    // bar colours come only from changeIconMenuColor.
                    gotoMeditationFragment(null)
                }
            }
            R.id.btn_konseling -> {
                if (fragment is PsychologistFragment || fragment is CounselingFragment) {
                    Helper.showToast(this, "Anda sudah berada di halaman Konseling")
                } else {
                    setDarkMode(false)
                    changeIconMenuColor(3)
                    if (!Prefs.getBoolean("is_member", false)) {
                        Helper.changeFragment(PsychologistFragment(), null)
                    } else {
                        Helper.changeFragment(CounselingFragment(), null)
                    }
                }
            }
            R.id.btn_journal -> {
                if (fragment is JournalFragment) {
                    Helper.showToast(this, "Anda sudah berada di halaman Journal")
                } else {
                    setDarkMode(false)
                    changeIconMenuColor(4)
                    Helper.changeFragment(JournalFragment(), null)
                }
            }
            R.id.btn_journey -> {
                if (fragment is JourneyFragment) {
                    Helper.showToast(this, "Anda sudah berada di halaman Journey")
                } else {
                    setDarkMode(false)
                    changeIconMenuColor(5)
                    Helper.changeFragment(JourneyFragment(), null)
                }
            }
        }
    }

    /**
     * On a home fragment, back asks before leaving. finishAndRemoveTask also removes the task from
     * recents.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.rv_content)

        if (fragment is HomeClientFragment || fragment is HomePsychologistFragment || fragment is HomeOfflineFragment) {
            MaterialDialog.Builder(this)
                .title("Keluar Aplikasi")
                .content("Apakah Anda mau keluar dari aplikasi?")
                .cancelable(false)
                .positiveText("Ya")
                .onPositive { _, _ ->
                    finishAndRemoveTask()
                }
                .negativeText("Tidak")
                .onNegative { dialog, _ -> dialog.dismiss() }.show()
        } else {
            try {
                super.onBackPressed()
            } catch (e: Exception) {
            }
        }

        // The fragment is looked up again after the back step, so the status bar and tab highlight
        // follow what is now shown.
        updateStatusBar(supportFragmentManager.findFragmentById(R.id.rv_content))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Helper.isLog()) Log.e("tag", "====== onActivityResult" + requestCode + "====" + data)
        super.onActivityResult(requestCode, resultCode, data)

        // Each result code is handled only by its own branch.
        when(requestCode) {
            77 -> {
                // This throws if no FragmentRefreshListener has been set. The refresh runs even
                // when the result is not RESULT_OK.
                getFragmentRefreshListener()!!.onRefresh()
                if (resultCode == RESULT_OK && data != null && data.extras != null) {
                    if (data.hasExtra("wantInstant")) {
                        val bundle = Bundle()
                        bundle.putBoolean("wantInstant", data.getBooleanExtra("wantInstant", false))
                        gotoCounselingFragment(bundle)
                    }
                    // If both wantInstant and wantPlus come back, the counseling fragment is
                    // replaced twice, and the wantPlus bundle is the one left shown.
                    if (data.hasExtra("wantPlus")) {
                        val bundle = Bundle()
                        bundle.putBoolean("wantPlus", data.getBooleanExtra("wantPlus", false))
                        gotoCounselingFragment(bundle)
                    }
                }
            }
            88 -> {
                if (resultCode == RESULT_OK && data != null && data.extras != null) {
                    val fragment = supportFragmentManager.findFragmentById(R.id.rv_content)

                    // Journey extras are used only while JourneyFragment is the current fragment.
                    // Otherwise they are dropped.
                    if (data.hasExtra("wantMulaiJourney") && fragment is JourneyFragment) {
                        fragment.showDialogStartJourney()
                    }

                    if (data.hasExtra("wantShowDone") && fragment is JourneyFragment)
                        fragment.wantShowDone = true
                }
            }
            99 -> {
                // The flags are checked in this order and each may navigate. When several are set,
                // the last navigation (wantKonseling) is what stays on screen.
                if (resultCode == RESULT_OK && data != null && data.extras != null) {
                    if (data.hasExtra("wantMood")) {
                        val fragment = supportFragmentManager.findFragmentById(R.id.rv_content)

                        if (fragment is HomeClientFragment)
                            fragment.refreshMood()
                        if (fragment is HomePsychologistFragment)
                            fragment.refreshMood()

                        if (data.hasExtra("meditasiId")) {
                            val bundle = Bundle()
                            bundle.putString("meditasiId", data.getStringExtra("meditasiId"))
                            bundle.putString("categoryId", data.getStringExtra("categoryId"))
                            bundle.putString("source", data.getStringExtra("source"))
                            gotoMeditationFragment(bundle)
                        }
                    }

                    if (data.hasExtra("wantMeditasi")) {
                        if (data.hasExtra("meditasiId")) {
                            val bundle = Bundle()
                            bundle.putString("meditasiId", data.getStringExtra("meditasiId"))
                            bundle.putString("categoryId", data.getStringExtra("categoryId"))
                            bundle.putString("source", data.getStringExtra("source"))
                            gotoMeditationFragment(bundle)
                        } else {
                            if (data.hasExtra("fromProfil")) {
                                gotoMeditationFragment(null)
                            } else {
                                gotoMeditationFragment(null)
                            }
                        }
                    }

                    if (data.hasExtra("wantJournal")) {
                        if (data.hasExtra("id")) {
                            val bundle = Bundle()
                            bundle.putString("id", data.getStringExtra("id"))
                            bundle.putString("categoryId", data.getStringExtra("categoryId"))
                            bundle.putString("source", "rekomendasi_journal_mood")

                            gotoJournalFragment(bundle)
                        }
                    }
                    if (data.hasExtra("wantKonseling")) {
                        gotoCounselingFragment(null)
                    }
                }
            }
            else -> {
                // Any other request code just asks the listener to refresh. A missing listener is
                // caught and printed.
                try {
                    getFragmentRefreshListener()!!.onRefresh()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // EventBus throws if a subscriber registers twice, so registration is checked first.
            // It is paired with unregister in onPause.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this)

            val iv = findViewById<ImageView>(R.id.iv_journal)
            iv.setImageDrawable(resources.getDrawable(R.drawable.ic_bottom_nav_journal))
            val tv = findViewById<TextView>(R.id.tv_journal2)
            tv.text = "Journal"

            // Opening the app clears both the stored badge count and the launcher icon badge.
            Prefs.putInt("riliv_badge", 0)
            ShortcutBadger.removeCount(applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Other code reads this flag to know whether this activity is in front. onPause sets it
        // back to false.
        GlobalVar.getInstance().isAppForeground = true
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        GlobalVar.getInstance().isAppForeground = false
    }

    /**
     * Sticky means the last posted event is delivered again on register in onResume. So a comment
     * that arrived while paused still refreshes the badge.
     */
    @Subscribe(sticky = true)
    fun onCommentReceivedEvent(event: QiscusCommentReceivedEvent) {
        if (Helper.isLog()) Log.e("tag", "========== noted: hmmm onCommentReceivedEvent main " + event.qiscusComment)
        refreshBadge(false)
    }
        
    /**
     * Recounts unread messages for the bottom-bar badge. totalBadge is reset to 0 first, and each
     * branch below fills it from the chat rooms it gets back. clearUser is not read here.
     */
    fun refreshBadge(clearUser: Boolean) {
        if (Helper.isLog()) Log.e("tag", "===== noted: masuk sini refreshBadge " + GlobalVar.getInstance().roomMember + "======" + GlobalVar.getInstance().roomClient)

        totalBadge = 0
        if (GlobalVar.getInstance().roomMember != null && Prefs.getBoolean("is_member", false)) {
            val chatRoomRepository = MyApplication.getInstance().getComponent().chatRoomRepository
            chatRoomRepository!!.getChatRooms({ chatRooms ->
                for (room in chatRooms) {
                    if (Helper.isLog()) Log.e("tag", "===== noted: refreshBadge " + room.id + "===" + room.unreadCount)
                    // The member branch acts only when the room list holds roomMember's room. If
                    // it is absent, neither the badge nor the counseling fragment is touched.
                    if (GlobalVar.getInstance().roomMember != null && room.id == GlobalVar.getInstance().roomMember) {
                        totalBadge = room.unreadCount
                        val fragment = supportFragmentManager.findFragmentById(R.id.rv_content)
                        // While the counseling fragment is shown, the bottom badge is hidden and
                        // that fragment gets the raw room list to mark its own badges.
                        if (fragment is CounselingFragment) {
                            findViewById<ImageView>(R.id.badge).visibility = View.GONE

                            fragment.setChatRoomBadge(chatRooms)
                        } else {
                            // This overwrites the unread count just taken from the member room.
                            // The badge shows the sum over roomClient ids. For example, client
                            // rooms 10 and 12 with 2 and 3 unread give 5, and the badge is shown.
                            totalBadge = 0
                            for (member in chatRooms) {
                                // The loops nest over rooms and client ids, so an id listed twice
                                // in roomClient has its unread count added twice.
                                for (clientId in GlobalVar.getInstance().roomClient) {
                                    if (clientId == member.id) {
                                        if (Helper.isLog()) Log.e("tag", "===== noted: refreshBadge " + member.id + "===" + member.unreadCount)
                                        totalBadge += member.unreadCount
                                    }
                                }
                            }
                            if (totalBadge > 0)
                                findViewById<ImageView>(R.id.badge).visibility = View.VISIBLE
                            else
                                findViewById<ImageView>(R.id.badge).visibility = View.GONE
                        }
                    }
                }
            }, { throwable ->
                if (Helper.isLog()) Log.e("tag", "===== noted: " + throwable.message)
            })

            val member: MutableList<Long> = ArrayList()
            member.add(GlobalVar.getInstance().roomMember)
        }

        // Non-member path: it runs only when roomClient is set, and it sums unread counts over all
        // client rooms with no member-room check.
        if (!Prefs.getBoolean("is_member", false) && GlobalVar.getInstance().roomClient != null) {
            val chatRoomRepository = MyApplication.getInstance().getComponent().chatRoomRepository
            chatRoomRepository!!.getChatRooms({ chatRooms ->
                val fragment = supportFragmentManager.findFragmentById(R.id.rv_content)
                // The psychologist fragment shows per-room badges itself, so the bottom badge is
                // hidden and no total is computed.
                if (fragment is PsychologistFragment) {
                    findViewById<ImageView>(R.id.badge).visibility = View.GONE
                    fragment.setChatRoomBadge(chatRooms)
                } else {
                    totalBadge = 0
                    for (member in chatRooms) {
                        for (clientId in GlobalVar.getInstance().roomClient) {
                            if (clientId == member.id) {
                                if (Helper.isLog()) Log.e("tag", "===== noted: refreshBadge " + member.id + "===" + member.unreadCount)
                                totalBadge += member.unreadCount
                            }
                        }
                    }
                    // The psychologist home also gets the total, so it can show the count inside
                    // its own view.
                    if (fragment is HomePsychologistFragment) {
                        fragment.refreshView(totalBadge)
                    }
                    if (totalBadge > 0)
                        findViewById<ImageView>(R.id.badge).visibility = View.VISIBLE
                    else
                        findViewById<ImageView>(R.id.badge).visibility = View.GONE
                }
            }, { throwable ->
                if (Helper.isLog()) Log.e("tag", "===== noted: " + throwable.message)
            })
        }
    }


    /**
     * A Qiscus login needs the stored qiscus_password. If it is null or empty, the user profile is
     * fetched first to obtain it. Otherwise the login starts at once.
     */
    fun loginQiscus(session: SessionHistory?,user:User?,duration:Int?,psi:String?,psikologData: PsychologistProfile?,nama:String?, image:String?, from: String) {
        val qiscus_password = Helper.getDecrypt("qiscus_password")

        if (qiscus_password==null){
            getDataUser(session,user, duration, psi, psikologData,nama,image,from)
        }else {
            if (qiscus_password != ""){
                loginQiscusChat(session, duration, psi, psikologData,nama,image,from)
            }else{
                getDataUser(session,user, duration, psi, psikologData,nama,image,from)
            }
        }

    }

    /**
     * Only an HTTP 200 response goes on to log in. Other codes and network failures end here, and
     * the login is not attempted.
     */
    fun getDataUser(session: SessionHistory?,user:User?,duration:Int?,psi:String?,psikologData:PsychologistProfile?,nama:String?,image:String?,from: String){

        val api = ApiUrl.getApi(applicationContext)
        val token = Prefs.getString("token", "")
        api.getCurrentUser(token).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful && response.code() == 200) {
                    val body = response.body()
                    val gson = Gson()

                    try {
                        val jsonRESULTS = JSONObject(body?.string().toString())
                        val data = gson.fromJson(
                            jsonRESULTS.get("data").toString(),
                            UserRating::class.java
                        )

                        // A null qiscusSecret keeps the old stored value, and login is still
                        // attempted with whatever is stored.
                        if (data.qiscusSecret!=null){
                            Helper.saveEncrypt("qiscus_password",data.qiscusSecret)
                        }

                        loginQiscusChat(session, duration, psi, psikologData,nama,image,from)


                    } catch (e: Exception) {
                        if (Helper.isLog()) Log.e("Error Message", "${e.message}")
                    }

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (Helper.isLog()) Log.e("Error Message", "${t.message}")
                call.cancel()
            }
        })
    }

    /**
     * On success the Qiscus-login flag is set, and the result is routed by from. "finish" and
     * "room" go to those activities, but only when duration and psi are both non-null. "psikolog"
     * and "member" reach the current fragment only if it is the matching type. A null session only
     * sets the flag.
     */
    fun loginQiscusChat(session: SessionHistory?,duration:Int?,psi:String?,psikologData:PsychologistProfile?,nama:String?, image:String?, from: String) {
        val email = Helper.getDecrypt("email")
        val user_name = Helper.getDecrypt("user")
        val qiscus_password = Helper.getDecrypt("qiscus_password")

        MyApplication.getInstance().getComponent().userRepository.login(email,qiscus_password,user_name,
            { user ->
                GlobalVar.getInstance().setQiscusLogin(true)
                if (session !=null){
                    if (from == "finish"){
                        if (duration != null && psi !=null) {
                            FinishCounselingActivity.getInstance()
                                .getQiscusRoomInfo(session, user, duration, psi, psikologData)
                        }
                    }else if (from == "room"){
                        if (duration != null && psi !=null) {
                            HistoryRoomChatActivity.getInstance()
                            .getQiscusRoomInfo(session, nama.toString(), image, duration, psi, psikologData)
                        }
                    } else {
                        val fragment = supportFragmentManager.findFragmentById(R.id.rv_content)
                        if (from == "psikolog") {
                            if (fragment is PsychologistFragment && duration != null && psi != null) fragment.getQiscusRoomInfo(session, user, duration, psi)
                        } else if (from == "member") {
                            if (fragment is CounselingFragment) fragment.getQiscusRoomInfo(session)
                        }
                    }
                }

            },
            { throwable ->
                if (Helper.isLog()) Log.e("Throwable", "" + throwable.message)
                // Failure clears the flag, so later checks see the user as not logged in to
                // Qiscus.
                GlobalVar.getInstance().setQiscusLogin(false)
            })
    }

    /**
     * Both modes colour the meditation tab as selected. Callers that want another tab highlighted
     * call changeIconMenuColor after this.
     */
    fun setDarkMode(isDark: Boolean) {
        if (isDark) {
            setDarkStatusBar(this)
            findViewById<LinearLayout>(R.id.ln_menu_bottom)!!.setBackgroundColor(resources.getColor(R.color.top_dark))

            findViewById<ImageView>(R.id.iv_home).setColorFilter(ContextCompat.getColor(applicationContext, R.color.unnav_dark))
            findViewById<ImageView>(R.id.iv_mediasi).setColorFilter(ContextCompat.getColor(applicationContext, R.color.nav_dark))
            findViewById<ImageView>(R.id.iv_konseling).setColorFilter(ContextCompat.getColor(applicationContext, R.color.unnav_dark))
            findViewById<ImageView>(R.id.iv_journal).setColorFilter(ContextCompat.getColor(applicationContext, R.color.unnav_dark))
            findViewById<ImageView>(R.id.iv_journey2).setColorFilter(ContextCompat.getColor(applicationContext, R.color.unnav_dark))

            findViewById<TextView>(R.id.tv_home).setTextColor(ContextCompat.getColor(applicationContext, R.color.unnav_dark))
            findViewById<TextView>(R.id.tv_mediasi).setTextColor(ContextCompat.getColor(applicationContext, R.color.nav_dark))
            findViewById<TextView>(R.id.tv_konseling).setTextColor(ContextCompat.getColor(applicationContext, R.color.unnav_dark))
            findViewById<TextView>(R.id.tv_journal2).setTextColor(ContextCompat.getColor(applicationContext, R.color.unnav_dark))
            findViewById<TextView>(R.id.tv_journey).setTextColor(ContextCompat.getColor(applicationContext, R.color.unnav_dark))
        } else {
            setLightStatusBar(this)
            findViewById<LinearLayout>(R.id.ln_menu_bottom)!!.setBackgroundColor(resources.getColor(R.color.colorWhite))

            findViewById<ImageView>(R.id.iv_home).setColorFilter(ContextCompat.getColor(applicationContext, R.color.neutral_level4))
            findViewById<ImageView>(R.id.iv_mediasi).setColorFilter(ContextCompat.getColor(applicationContext, R.color.primary_main))
            findViewById<ImageView>(R.id.iv_konseling).setColorFilter(ContextCompat.getColor(applicationContext, R.color.neutral_level4))
            findViewById<ImageView>(R.id.iv_journal).setColorFilter(ContextCompat.getColor(applicationContext, R.color.neutral_level4))
            findViewById<ImageView>(R.id.iv_journey2).setColorFilter(ContextCompat.getColor(applicationContext, R.color.neutral_level4))

            findViewById<TextView>(R.id.tv_home).setTextColor(ContextCompat.getColor(applicationContext, R.color.neutral_level4))
            findViewById<TextView>(R.id.tv_mediasi).setTextColor(ContextCompat.getColor(applicationContext, R.color.primary_main))
            findViewById<TextView>(R.id.tv_konseling).setTextColor(ContextCompat.getColor(applicationContext, R.color.neutral_level4))
            findViewById<TextView>(R.id.tv_journal2).setTextColor(ContextCompat.getColor(applicationContext, R.color.neutral_level4))
            findViewById<TextView>(R.id.tv_journey).setTextColor(ContextCompat.getColor(applicationContext, R.color.neutral_level4))
        }
    }

    /**
     * Implemented by the current fragment so this activity can ask it to reload after a returned
     * result.
     */
    interface FragmentRefreshListener {
        fun onRefresh()
    }
}
