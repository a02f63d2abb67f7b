package nozero.apps1.ui.home

import android.util.Log
import android.view.View
import com.pixplicity.easyprefs.library.Prefs
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.Locale
import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.Promotion
import nozero.apps1.data.model.story.Story
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.ui.home.adapter.JournalAdapter
import nozero.apps1.ui.home.adapter.LatihanAdapter
import nozero.apps1.ui.home.adapter.RecentAdapter
import nozero.apps1.ui.home.adapter.RekomAdapter
import nozero.apps1.ui.home.adapter.StoryAdapter
import nozero.apps1.ui.home.adapter.TimeAdapter
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.mood.adapter.CounselingPagerAdapter
import nozero.apps1.utils.DialogClickListener
import nozero.apps1.utils.DialogVoucherClickListener
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

class HomeClientFragment : BaseFragment(), HomeContract.View, View.OnClickListener,
        RekomAdapter.Onclick, RecentAdapter.Onclick, DialogClickListener,
        DialogVoucherClickListener, TimeAdapter.Onclick,
        LatihanAdapter.Onclick, JournalAdapter.Onclick, CounselingPagerAdapter.OnClick {

    private var isHaveRecentCounseling = false
    private var isHaveRecentCounselingInstant = false
    private lateinit var storyList: ArrayList<Story>
    private lateinit var storyAdapter: StoryAdapter
    private lateinit var homePresenter: HomePresenter
    private var indexKonseling = 0
    private var indexMeditasi = 0

    override fun setupUserPackage(data: List<UserPackage>) {
        if(data.isNotEmpty()) {
            indexKonseling = 0
            indexMeditasi = 0
            // Each flag is computed from the whole list, so package order does not matter here.
            // isPendingMeditasi is true for any pending package, whatever its type.
            GlobalVar.getInstance().isSubscription = data.filter { up-> up.status == "active" && up.payment?.subscriptionId != null && (up.payment?.subscriptionStatus == "active" || up.payment?.subscriptionStatus == "change")}.run { isNotEmpty()}
            GlobalVar.getInstance().isPendingSubcription = data.filter { up-> up.status == "pending" && up.payment?.subscriptionId != null && (up.payment?.subscriptionStatus == "active" || up.payment?.subscriptionStatus == "change" || up.payment?.subscriptionId == "xyz") }.run { isNotEmpty()}
            GlobalVar.getInstance().isPendingMeditasi = data.filter { up-> up.status == "pending" }.run { isNotEmpty()}

            if(Helper.isLog()){
                Log.e("tag", "====== noted: setuppackage ${GlobalVar.getInstance().isSubscription}" + "=====" + GlobalVar.getInstance().isPendingSubcription )
            }

            val size = data.size-1
            var buildExp = ""
            if(size >= 0) {
                for (i in 0..size) {
                    if(Helper.isLog()){
                        Log.e("tag", "============== noted: userpackage status ${data[i].status}")
                    }
                    if(data[i].status == "active"){
                        // role_id is written only while still 0. The !! throws if an active
                        // package has no user or roleId.
                        if(Prefs.getInt("role_id", 0) == 0) Prefs.putInt("role_id", data[i].user?.roleId!!)
                        if(data[i].packageType == "konseling" || data[i].packageType == "call" || data[i].packageType == "video")
                        {
                            indexKonseling += 1
                            layout_recent.visibility = View.VISIBLE
                            ln_lanjutkan_konseling.visibility = View.VISIBLE
                            isHaveRecentCounseling = true
                            // A null counseling type reaches the else branch, so sub becomes "".
                            val sub = data[i].konselingCategory?.counselingType.let {
                                when(it){
                                    "plus" -> "Plus"
                                    "couple" -> "Pasangan"
                                    else -> ""
                                } }
                            val title = if(data[i].`package` != null) {
                                val cat = data[i].`package`?.category?.replaceFirstChar { it.uppercase() }
                                if(data[i].`package`?.isInstant == true) {
                                    isHaveRecentCounselingInstant = true
                                    "Konseling Instan"
                                }
                                else "Konseling ${sub} ${cat}"
                            } else "Konseling"
                            tv_next_counseling.text = title
                            GlobalVar.getInstance().isActive = true
                            // The property value is the lowercased name with spaces replaced by
                            // underscores, so "Paket A" becomes "paket_a".
                            Helper.sendUserProperty(requireContext(), "paket_konseling", "${data[i].`package`?.name?.lowercase(Locale.getDefault())?.replace(" ", "_")}")
                        }
                        if(data[i].packageType == "meditasi"){
                            indexMeditasi += 1
                            // With several active meditation packages, the end date of the last
                            // one in list order is kept.
                            buildExp = data[i].endDate.toString()
                            Helper.sendUserProperty(requireContext(), "paket_meditasi","${data[i].`package`?.name?.lowercase(Locale.getDefault())?.replace(" ", "_")}")
                        }
                    }
                    if (i == size) break
                }
            }
            // Visibility is settled after the loop from the count, so any active counseling
            // package shows the recent section.
            if(indexKonseling==0){ln_lanjutkan_konseling.visibility = View.GONE; isHaveRecentCounseling = false;}
            else{
                layout_recent.visibility = View.VISIBLE; ln_lanjutkan_konseling.visibility = View.VISIBLE
                isHaveRecentCounseling = true
            }
            if(indexMeditasi > 0){
                GlobalVar.getInstance().isPremium = true
                Helper.saveEncrypt("package_meditasi2", buildExp)
            }
            else {
                GlobalVar.getInstance().isPremium = false
                Helper.saveEncrypt("package_meditasi2", "")
            }
            GlobalVar.getInstance().isPending = false
        } else { GlobalVar.getInstance().isPremium = false; GlobalVar.getInstance().isActive = false;
            if(Helper.isLog()){
                Log.e("tag", "============== noted: userpackage gak ada sama sekali")
            }
            Helper.saveEncrypt("package_meditasi2", "")
        }

        // Promo data is fetched once and reused from GlobalVar afterwards.
        if(GlobalVar.getInstance().dataPromo ==null) {
            homePresenter.getDataPromo()
        }else{
            setupPromo(GlobalVar.getInstance().dataPromo!!)
        }
        // Reads isActive, so it must run after the loop above has set it.
        cekRoomKonseling()
        Prefs.putBoolean("is_premium", GlobalVar.getInstance().isPremium)

        var diffInSec = 0
        if (Helper.getDecrypt("package_meditasi2") != ""){
            // Holds whole days left until the stored meditation end date, truncated toward zero:
            // 6.9 days gives 6, and a past date gives 0 or a negative number.
            diffInSec = TimeUnit.MILLISECONDS.toDays(Helper.getDateServer(Helper.getDecrypt("package_meditasi2")!!).time - Date().time).toInt()
            if(Helper.isLog()){
                Log.e("tag", "============== noted: diff millis meditasi ${diffInSec}"  )
            }
        }

        // diffInSec stays 0 when no end date is stored, so the day check alone passes. The premium
        // and subscription flags decide.
        if(diffInSec <= 7 && !GlobalVar.getInstance().isPendingMeditasi && GlobalVar.getInstance().isPremium && !GlobalVar.getInstance().isSubscription){
           if(Helper.isLog()){
                Log.e("tag", "============== noted: diff millis ${diffInSec}")
           }
            // the expiry reminder is shown at most once a day, on the 7th, 5th, 3rd and 1st day left
            if(diffInSec == 1 || diffInSec == 3 || diffInSec == 5 || diffInSec == 7){

                // last_expired holds today's formatted date once the dialog has shown, so
                // reopening the screen the same day shows nothing new.
                if(Prefs.getString("last_expired", "") != Helper.getFullDateFromDate3(Date())){
                    Prefs.putString("last_expired",  Helper.getFullDateFromDate3(Date()))
                    showDialogExpired(diffInSec.toString(), R.drawable.ic_expired,false)
                }

            }else{
                // Cleared on the days between reminder days, so the stored date only marks a
                // reminder day.
                Prefs.putString("last_expired", "")
            }

        }
       if(!GlobalVar.getInstance().isPremium) { homePresenter.getMeditasiExpired(); lay_meditasi1.visibility = View.VISIBLE; lay_extend.visibility = View.GONE }
       else {
          // The extend option shows only for premium users with neither an active nor a pending
          // subscription.
          lay_meditasi1.visibility = View.GONE; if(!GlobalVar.getInstance().isSubscription && !GlobalVar.getInstance().isPendingSubcription) lay_extend.visibility = View.VISIBLE;else lay_extend.visibility = View.GONE;
        }

        // User properties are cleared when there is neither counseling nor meditation.
        if(!GlobalVar.getInstance().isActive && !GlobalVar.getInstance().isPremium) {
            Helper.sendUserProperty(requireContext(), null, null)
        }
    }

    override fun setupMeditasiExpired(data: List<UserPackage>) {
        if(Helper.isLog()){
            Log.e("tag", "======= expired: " + data + "=======" + Prefs.getBoolean("is_expired",false))
        }
        // is_expired is set before the dialog and is never cleared here, so this dialog shows at
        // most once per install.
        if(data.isNotEmpty() && !GlobalVar.getInstance().isPremium  && !GlobalVar.getInstance().isPendingMeditasi && !Prefs.getBoolean("is_expired",false)) { Prefs.putBoolean("is_expired",true); showDialogExpired("0",R.drawable.ic_expired2, true) }
    }

    /**
     * Logs in to Qiscus and loads the current counseling room only for active users. Other users
     * have the cached room dropped.
     */
    fun cekRoomKonseling(){
        if(GlobalVar.getInstance().isActive) {
            if(!GlobalVar.getInstance().isQiscusLogin) MainActivity.getInstance().loginQiscus(null, null,null, null, null, null, null, "")
            if(GlobalVar.getInstance().roomMember == null) homePresenter.getDataCurrentCounseling(1)
            else {
                MainActivity.getInstance().refreshBadge(true)
            }
        } else {GlobalVar.getInstance().roomMember = null; MainActivity.getInstance().refreshBadge(true); }
    }

    override fun setupStory(list: List<Story>) {
        if(list.isNotEmpty()) {  shimmer_story.visibility = View.GONE
            if(GlobalVar.getInstance().storyList == null) GlobalVar.getInstance().storyList = list
            // Once storyList holds more than 3 stories, three more are appended per call.
            // Otherwise at most four are added: slice(0..3) takes indices 0 to 3.
            if(storyList.size > 3) (0..2).forEach { i -> storyList.add(list[i]) }
            else {
                if (list.size < 4) storyList.addAll(list) else storyList.addAll(list.slice(0..3)) }
            storyAdapter.notifyDataSetChanged()
        }

    }




}
