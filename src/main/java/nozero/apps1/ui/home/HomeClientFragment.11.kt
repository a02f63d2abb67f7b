package nozero.apps1.ui.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.assessment.AssessmentCheckModel
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.data.model.packages.DataPackageAll
import nozero.apps1.data.model.payment.Voucher
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.AppExecutors
import nozero.apps1.ui.counseling.CounselingInstantPsychologistActivity
import nozero.apps1.ui.counseling.FormTopicCounselingActivity
import nozero.apps1.ui.home.adapter.JournalAdapter
import nozero.apps1.ui.home.adapter.LatihanAdapter
import nozero.apps1.ui.home.adapter.RecentAdapter
import nozero.apps1.ui.home.adapter.RekomAdapter
import nozero.apps1.ui.home.adapter.TimeAdapter
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.mood.adapter.CounselingPagerAdapter
import nozero.apps1.ui.payment.PricingMethodActivity
import nozero.apps1.utils.CalendarHelper
import nozero.apps1.utils.DialogClickListener
import nozero.apps1.utils.DialogVoucherClickListener
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

class HomeClientFragment : BaseFragment(), HomeContract.View, View.OnClickListener,
    RekomAdapter.Onclick,
    RecentAdapter.Onclick, DialogClickListener, DialogVoucherClickListener,
    TimeAdapter.Onclick,
    LatihanAdapter.Onclick, JournalAdapter.Onclick,
    CounselingPagerAdapter.OnClick {

    private lateinit var journalList: ArrayList<JournalIndex.DataResult>
    private lateinit var homePresenter: HomePresenter

    private lateinit var journalAdapter: JournalAdapter

    private var isAssessmentTest = false

    private var isHaveRecentCounselingInstant = false

    override fun setSync() {
        val mDb = AppDatabase.getInstance(context)

        AppExecutors.getInstance().diskIO().execute {
            // The query runs on the disk executor. Each delete then runs on its own thread, so the
            // rows can be removed in any order.
            mDb.finishDao().loadFinishByUserId(Helper.getDecrypt("user_id")).forEach { data ->
                Thread {
                    mDb.finishDao().delete(data)
                    if (Helper.isLog()) {
                        Log.e("tag", "======== noted: finish delete ${data.userId}")
                    }
                }.start()
            }

        }
    }

    /**
     * Keys and values are paired by index, so both lists must keep the same order. The package
     * type is always "voucher".
     */
    fun sendEvent(event: String, source: String, code: String) {
        val keyMessage = ArrayList<String>()
        keyMessage.add("source")
        keyMessage.add("package_name")
        keyMessage.add("package_type")
        val valueMessage = ArrayList<String>()
        valueMessage.add(source)
        valueMessage.add(code)
        valueMessage.add("voucher")
        Helper.sendAmplitude(requireContext(), event, keyMessage, valueMessage)
    }

    /**
     * Keys and values are paired by index: source, then package type.
     */
    fun sendEvent2(event: String, source: String, type: String) {
        val keyMessage = ArrayList<String>()
        keyMessage.add("source")
        keyMessage.add("package_type")
        val valueMessage = ArrayList<String>()
        valueMessage.add(source)
        valueMessage.add(type)
        Helper.sendAmplitude(requireContext(), event, keyMessage, valueMessage)
    }


    override fun setupMoodJournal(filter: List<JournalIndex.DataResult>) {
        // An empty list returns early, leaving the previous journal items and the list's
        // visibility as they were.
        if (filter.isNotEmpty()) {

            val data = ArrayList<JournalIndex.DataResult>()
            filter.forEach {
                data.add(it)
            }

            // The backing list is cleared before it is refilled, so the adapter never shows stale
            // and new entries together.
            journalList.clear()
            // This requires the fragment's view to exist; it throws if called after the view is
            // destroyed.
            view!!.findViewById<RecyclerView>(R.id.recycle_journal).visibility = View.VISIBLE

            if (data.size < 2){

                if (data.size == 0){
                    view!!.findViewById<RecyclerView>(R.id.recycle_journal).visibility = View.GONE
                }else{
                    journalList.addAll(data)
                    // With a single entry, the list is given MATCH_PARENT for both width and
                    // height and a weight of 0.
                    view!!.findViewById<RecyclerView>(R.id.recycle_journal).layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0F)
                }


            }else{
                // Only the first two entries are kept, so the home card never shows more than two
                // journals.
                journalList.addAll(data.slice(0..1))
            }

            journalAdapter.notifyDataSetChanged()
        }


    }

    override fun OnClick(data: JournalIndex.DataResult, tag: View) {
        val bundle = Bundle()
        bundle.putString("id", data.id)
        bundle.putString("categoryId", data.categoryId)
                bundle.putString("source", "rekomendasi_journal")
        MainActivity.getInstance().gotoJournalFragment(bundle)
    }

    override fun goVoucher(data: Voucher) {

        var meditasiObj: DataPackageAll? = null
        // The loop does not stop at the first match, so if several promo packages have type
        // "meditasi", the last one is sent.
        GlobalVar.getInstance().dataPromo.detail.forEach {
            if (it.packageData.packageType == "meditasi") {
                meditasiObj =
                    it.packageData
            }
        }

        val intent = Intent(activity, PricingMethodActivity::class.java)
        intent.putExtra("voucher", data)
        intent.putExtra("source", "voucher")
        if (meditasiObj != null)
            intent.putExtra("meditasi", meditasiObj)
        // The activity starts the request, so the result with code 9 goes to the host activity's
        // onActivityResult, not to this fragment's.
        requireActivity().startActivityForResult(intent, 9)
    }

    override fun goVoucherKonseling(data: Voucher, isFree: Boolean) {
        val intent = Intent(activity, FormTopicCounselingActivity::class.java)
        intent.putExtra("redeem", data.voucher)
        intent.putExtra("source", "home")
        intent.putExtra("free", isFree)
        intent.putExtra("voucher", data)

        // This throws if the voucher has no contents. When several counseling, call or video
        // packages match, the last one sets the extras.
        data.contents!!.forEach {
            if (it.`package`.packageType.toString() == "konseling"
                || it.`package`.packageType.toString() == "call"
                || it.`package`.packageType.toString() == "video"
            ) {
                intent.putExtra("selectedPackage", it.`package`)
                intent.putExtra("jenis", it.`package`.psychologType)
                intent.putExtra("counselingType", it.`package`.cluster?.counselingType)
            }
        }

        requireActivity().startActivityForResult(intent, 9)
    }

    override fun setupAssessment(data: AssessmentCheckModel?) {
        // The flag and stored date are set only when a creation date exists, but the tooltip is
        // shown in every case.
        if (data != null && data.data.createdAt != null) {
            isAssessmentTest = true
            GlobalVar.getInstance().dateAssessmentTest = data.data.createdAt
        }

        showTooltip()
    }

    fun showDialogExpired(day: String, ivDrawable: Int, isExpired: Boolean) {

        // This cast throws if the fragment is not attached to an activity.
        val mContext = activity as Activity

        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is not cancelable, so back presses and outside taps leave it open. Only its
        // buttons close it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val dialogYesBtn = dialog.findViewById(R.id.btn_next) as Button
        val dialogNoBtn = dialog.findViewById(R.id.btn_cancel) as Button
        val dialogDetail = dialog.findViewById(R.id.tv_detail) as TextView
        val dialogIv = dialog.findViewById(R.id.iv_dialog) as ImageView
        val dialogTv = dialog.findViewById(R.id.tv_title) as TextView
        val dialogXBtn = dialog.findViewById(R.id.btn_close) as ImageButton
        dialogIv.setImageDrawable(ContextCompat.getDrawable(activity as Activity, ivDrawable))
        var source = ""

        if (isExpired) {
            source = "dialog_expired"

            dialogTv.text = "Masa berlaku paket meditasimu telah habis"
            dialogDetail.text =
                "Berlangganan lagi untuk mendapatkan akses dan benefit premium lebih lama"

            dialogYesBtn.text = "Berlangganan Sekarang"
            dialogNoBtn.text = "Lain Kali"
        } else {
            dialogTv.text =
                "Masa berlaku paket akan habis dalam $day hari"
            dialogDetail.text =
                "Segera perpanjang paket meditasimu untuk mendapatkan akses dan benefit premium lebih lama"

            dialogYesBtn.text = "Perpanjang Paket"
            dialogNoBtn.text = "Cek Status Paket"
            source = "dialog_expired"


        }

        dialogYesBtn.setOnClickListener {
            dialog.dismiss()
            gotoMeditasi(source)
        }

        dialogNoBtn.setOnClickListener {
            dialog.dismiss()

            // In the expired case this button only dismisses the dialog. Otherwise it opens the
            // package status screen.
            if (!isExpired) {
                goToBerlangganan()
            }
        }

        dialogXBtn.visibility = View.VISIBLE
        dialogXBtn.setOnClickListener { dialog.dismiss() }


        dialog.show()

    }

    override fun onClickCounseling(position: Int) {
        // For positions 0 to 2, an existing recent instant counseling always routes to the
        // counseling screen without extras. Position 3 only shows the coming-soon dialog.
        when (position) {
            0 -> {

                if (isHaveRecentCounselingInstant) {
                    MainActivity.getInstance().gotoCounselingFragment(null)
                }else{
                    Helper.sendAmplitude(requireContext(), "click_jadwalkan_sekarang", "type", "konseling_instan")
                    val intent = Intent(activity, CounselingInstantPsychologistActivity::class.java)
                    intent.putExtra("source", "menu_konseling")
                    // This starts with request code 77 on the host activity, so the activity
                    // receives the result.
                    requireActivity().startActivityForResult(intent, 77)
                }
            }
            1 -> {
                if (isHaveRecentCounselingInstant) {
                    MainActivity.getInstance().gotoCounselingFragment(null)
                }else{
                    val bundle = Bundle()
                    bundle.putBoolean("counselingPlusFromHome", true)
                    MainActivity.getInstance().gotoCounselingFragment(bundle)
                }
            }
            2 -> {
                if (isHaveRecentCounselingInstant) {
                    MainActivity.getInstance().gotoCounselingFragment(null)
                }else{
                    val bundle = Bundle()
                    bundle.putBoolean("counselingCoupleFromHome", true)
                    MainActivity.getInstance().gotoCounselingFragment(bundle)
                }
            }
            3 -> {
                Helper.sendAmplitude(requireContext(), "click_jadwalkan_sekarang", "type", "konseling_offline")
                Helper.showDialogComingSoon(requireContext(), "konseling offline")
                Helper.sendAmplitude(requireContext(), "view_coming_soon")
            }

        }
    }

    override fun setupCounselingClient(
        data: List<UserPackage>,
        currentPage: Int,
        totalPage: Int
    ) {

    }

    private fun saveCalendar(title: String, start: String, end: String) {
        try {
            // Start and end must match "yyyy-MM-dd HH:mm:ss" and are read as UTC before being
            // turned into epoch milliseconds.
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            df.timeZone = TimeZone.getTimeZone("UTC")
            val startInMillis = df.parse(start) as Date
            val endInMillis = df.parse(end) as Date

            CalendarHelper.makeNewCalendar(
                activity,
                "Reminder Konseling", "Lanjutkan konseling mu!",
                startInMillis.time, endInMillis.time,
                Helper.getFullDateFromDate6(startInMillis),
                0
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }

        showDialog()
        Helper.showToast(requireContext(), "Mohon tunggu, sedang mengatur kalender Anda")

        // After 5000 ms the loading dialog is hidden and success is reported, whatever the
        // calendar call did.
        Handler().postDelayed({
            hideDialog()
            Helper.showToast(requireContext(), "Berhasil mengupdate reminder")
        }, 5000)
    }

    private fun getAppInfo() {}

    override fun onClickNegative() {}

    override fun onClickNegativeVoucher() {}
}
