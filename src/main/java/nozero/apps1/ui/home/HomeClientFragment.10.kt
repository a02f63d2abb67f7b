package nozero.apps1.ui.home

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Dialog
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import com.pixplicity.easyprefs.library.Prefs
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone
import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.Promotion
import nozero.apps1.data.model.meditation.MeditationLatihan2
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.service.ThankYouService
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.AppExecutors
import nozero.apps1.sqlite.Finish
import nozero.apps1.ui.home.adapter.JournalAdapter
import nozero.apps1.ui.home.adapter.LatihanAdapter
import nozero.apps1.ui.home.adapter.RecentAdapter
import nozero.apps1.ui.home.adapter.RekomAdapter
import nozero.apps1.ui.home.adapter.TimeAdapter
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.mood.adapter.CounselingPagerAdapter
import nozero.apps1.utils.DialogClickListener
import nozero.apps1.utils.DialogVoucherClickListener
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper
import org.json.JSONArray
import org.json.JSONObject

/**
 * Home screen fragment. It renders streak, lucky banner, pending payment, exercise list and
 * meditation sync, and handles the clicks from the adapters and dialogs.
 */
class HomeClientFragment : BaseFragment(), HomeContract.View, View.OnClickListener,
    RekomAdapter.Onclick, RecentAdapter.Onclick,
    DialogClickListener, DialogVoucherClickListener, TimeAdapter.Onclick, LatihanAdapter.Onclick,
    JournalAdapter.Onclick, CounselingPagerAdapter.OnClick {


    private lateinit var homePresenter: HomePresenter

    private lateinit var latihanAdapter: LatihanAdapter
    private lateinit var latihanList: ArrayList<MeditationLatihan2.MeditationRows>

    private var paymentDetail: PaymentDetail.PaymentData? = null

    /**
     * The lucky banner appears only when luckyPoint is exactly 3 and the saved "lucky_date"
     * differs from today's date in the getFullDateFromDate3 format. Both catches only print, so a
     * missing JSON key or a detached view leaves the views as they were.
     */
    override fun setStatistic(data: JSONObject) {
        try {

            view!!.findViewById<TextView>(R.id.tv_streak).text = "" + data.getInt("day")
            var luckyPoint = data.getInt("luckyPoint")
            if (luckyPoint == 3) {

                var date : String? = Prefs.getString("lucky_date", "")
                if (date.equals(Helper.getFullDateFromDate3(Date()))) {
                    view!!.findViewById<RelativeLayout>(R.id.rv_lucky).visibility = View.GONE
                } else {
                    view!!.findViewById<RelativeLayout>(R.id.rv_lucky).visibility = View.VISIBLE

                    // Pulses the banner between 80% and 100% scale, 2000 ms each way, reversing
                    // indefinitely until the animator is cancelled.
                    val pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f, 1.0f)
                    val pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f, 1.0f)
                    val objectAnimator =
                        ObjectAnimator.ofPropertyValuesHolder(view!!.findViewById<RelativeLayout>(R.id.rv_lucky), pvhX, pvhY)

                    objectAnimator.duration = 2000
                    objectAnimator.interpolator = AccelerateDecelerateInterpolator()
                    objectAnimator.repeatCount = Animation.INFINITE
                    objectAnimator.repeatMode = ValueAnimator.REVERSE
                    objectAnimator.start()

                    view!!.findViewById<ImageView>(R.id.img_lucky).setOnClickListener(this)
                    view!!.findViewById<ImageView>(R.id.img_hide).setOnClickListener(this)
                }

            } else {
                view!!.findViewById<RelativeLayout>(R.id.rv_lucky).visibility = View.GONE
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun detectScroll()
    {
        view?.findViewById<NestedScrollView>(R.id.sv_home)?.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (scrollY == 0) {
                Helper.sendAmplitude(requireContext(), "begin_scroll_home")
            }
            if (scrollY == v.measuredHeight - v.getChildAt(0).measuredHeight) {
                Helper.sendAmplitude(requireContext(), "end_scroll_home")
            }
        }
    }

    /**
     * Uses job id 1. The isJobServiceOn check keeps an already pending job with that id from being
     * rescheduled.
     */
    fun startThankYouService() {
        val builder: JobInfo.Builder
        val componentName = ComponentName(requireContext(), ThankYouService::class.java)
        val mJobScheduler = requireActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        if (!Helper.isJobServiceOn(requireContext(), 1)) {
            builder = JobInfo.Builder(1, componentName)
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            // A 1 ms override deadline makes JobScheduler run the job almost immediately, even if
            // the network requirement is not yet met.
            builder.setMinimumLatency(1)
            builder.setOverrideDeadline(1)
            val jb = builder.build()
            if (mJobScheduler.schedule(jb) == JobScheduler.RESULT_SUCCESS) {
                if (Helper.isLog()) Log.e("tag", "Job scheduled!")

            } else {
                if (Helper.isLog()) Log.e("tag", "Job not scheduled")
            }
        }
    }

    /**
     * paymentDetail and isPending are reset first, so an empty or null list clears state left by a
     * previous load.
     */
    override fun setupPaymentDetail(list: List<PaymentDetail.PaymentData>) {
        val paymentPending = ArrayList<PaymentDetail.PaymentData>()
        paymentDetail = null
        GlobalVar.getInstance().isPending = false
        // Default banner state: the promo row is shown when a promo exists, otherwise the whole
        // bottom bar is hidden. A matching pending payment below can override this.
        if (GlobalVar.getInstance().dataPromo != null) {
            view!!.findViewById<LinearLayout>(R.id.ln_promo).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ln_lanjut).visibility = View.GONE
        } else {
            view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.GONE
        }
        if (!list.isNullOrEmpty()) {
            var haspending = false
            for (i in list.indices) {
                val expired = list.get(i).expiredPayment
                // A positive difference means the payment has not yet expired. For example, an
                // expiry of 10:30 at a current time of 10:00 gives 1,800,000 ms. Anything at or
                // past expiry is cancelled on the server during this same pass.
                val longDiff = Helper.getDateServer(expired).time - Date().time

                if (Helper.isLog()) Log.e(
                    "tag",
                    "=========== noted longdiff home $longDiff====" + Helper.getFullDateFromDate4(
                        Date()
                    )
                )
                if (longDiff > 0) {
                    haspending = true
                    paymentPending.add(list.get(i))
                } else {
                    if (Helper.isLog()) Log.e("tag", "======== noted: cancel payment ${list.get(i).id}")
                    homePresenter.cancelPayment("${list.get(i).id}")
                }
            }
            if (haspending) {
                GlobalVar.getInstance().isPending=true
                // paymentDetail ends up as the last pending entry with either packagePayment or
                // detailPackage, because later entries overwrite earlier ones.
                for (n in paymentPending.indices) {
                    if (paymentPending.get(n).packagePayment != null) {
                        if (Helper.isLog()) Log.e(
                            "tag",
                            "====== noted: ada pending packagePayment${paymentPending.get(
                                n
                            ).packagePayment.id}"
                        )
                        paymentDetail = paymentPending.get(n)
                        if (paymentPending.get(n)?.packagePayment?.id != null) {
                            if (GlobalVar.getInstance().dataPromo != null) {

                                // Only the first promo detail is compared. A match swaps the promo
                                // row for the "continue" row, labelled with the package name.
                                if ((GlobalVar.getInstance().dataPromo.detail.get(0) as Promotion.DataDetail).packageId == paymentPending.get(
                                        n
                                    )?.packagePayment?.id
                                ) {
                                    view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                                    view!!.findViewById<LinearLayout>(R.id.ln_promo).visibility = View.GONE
                                    view!!.findViewById<LinearLayout>(R.id.ln_lanjut).visibility = View.VISIBLE
                                    view!!.findViewById<TextView>(R.id.tv_lanjut).text = "Paket " + paymentDetail?.packagePayment?.name
                                }
                            } else {
                                view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.GONE
                            }
                        }
                    } else if (paymentPending.get(n).detailPackage != null) {
                        // Every package in the bundle is compared, and any of them matching the
                        // promo shows the "continue" row.
                        for ((index, value) in paymentPending.get(n).detailPackage.withIndex()) {
                            if (Helper.isLog()) Log.e(
                                "tag",
                                "====== noted: ada pending detail package ${value.packageId}"
                            )
                            paymentDetail = paymentPending.get(n)

                            if (GlobalVar.getInstance().dataPromo != null) {

                                if ((GlobalVar.getInstance().dataPromo.detail.get(0) as Promotion.DataDetail).packageId == value?.packageId
                                ) {
                                    view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                                    view!!.findViewById<LinearLayout>(R.id.ln_promo).visibility = View.GONE
                                    view!!.findViewById<LinearLayout>(R.id.ln_lanjut).visibility = View.VISIBLE
                                    view!!.findViewById<TextView>(R.id.tv_lanjut).text = "Paket " + value.packageDetail.name
                                }
                            } else {
                                view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility = View.GONE
                            }
                        }

                    }

                }
            }
        }
        // This runs on every call, even with an empty list. The job is only scheduled if it is not
        // already on.
        startThankYouService()
    }


    /**
     * New rows are appended to the existing list. On empty input only the section is hidden, and
     * the shimmer is left as is.
     */
    override fun setupDataLatihan(list: List<MeditationLatihan2.MeditationRows>) {
        if (!list.isNullOrEmpty()) {
            latihanList.addAll(list)
            latihanAdapter.notifyDataSetChanged()
            view!!.findViewById<LinearLayout>(R.id.shimmer_latihan).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ln_latihan).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(R.id.ln_latihan).visibility = View.GONE
        }
    }

    override fun OnClick(latihan: MeditationLatihan2.MeditationRows, view: View) {
        // Event names are lowercased with spaces turned into underscores. For example, "latihan
        // Deep Sleep" becomes "latihan_deep_sleep".
        Helper.logFirebaseEvent(requireContext(), "latihan ${latihan.title}".toLowerCase().replace(" ", "_"), "latihan ${latihan.title}")

        Helper.sendAmplitude(requireContext(), "click_meditasi_latihan", "title", latihan.title!!.toLowerCase().replace(" ", "_"))
        var bundle = Bundle()
        // Ids are passed as strings.
        bundle.putString("meditasiId", "${latihan.id}")
        bundle.putString("categoryId", "${latihan.category.id}")
        bundle.putString("source", "latihan")

        MainActivity.getInstance().gotoMeditationFragment(bundle)
    }

    /**
     * The dialog is not cancelable, so only its three buttons close it. "Redeem" requires
     * paymentDetail to have been set by setupPaymentDetail.
     */
    fun showPendingPromo() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val img = dialog.findViewById<ImageView>(R.id.iv_dialog)
        val title = dialog.findViewById<TextView>(R.id.tv_title)
        val txtDetail = dialog.findViewById<TextView>(R.id.tv_detail)
        val btnNext = dialog.findViewById<Button>(R.id.btn_next)
        val btnCancel = dialog.findViewById<Button>(R.id.btn_cancel)
        val btnClose = dialog.findViewById<ImageButton>(R.id.btn_close)

        img.setImageResource(R.drawable.popup_diskon)
        title.text = "Mau membeli paket ini?"
        txtDetail.text =
            "Dengan membeli Paket Promo ini, maka transaksi kamu yang sedang aktif akan digantikan dengan transaksi baru."


        btnNext.text = "Redeem Paket Promo Sekarang"
        btnNext.setOnClickListener {
            dialog.dismiss()
            // The current pending payment is cancelled and payment details are reloaded before the
            // promo is shown.
            homePresenter.cancelPayment("${paymentDetail!!.id}")
            homePresenter.paymentDetail()
            showPromo()
        }

        btnCancel.text = "Lanjutkan Transaksi Sebelumnya"
        btnCancel.setOnClickListener {
            dialog.dismiss()
            gotoWaiting()
        }


        btnClose.visibility = View.VISIBLE
        btnClose.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Reads finished sessions for the decrypted user id on the disk IO executor. Nothing is sent
     * when there are none.
     */
    fun lemparMeditasi() {
        val mDb: AppDatabase = AppDatabase.getInstance(context)
        AppExecutors.getInstance().diskIO().execute(
            Runnable {
                val finishList: List<Finish> =
                    mDb.finishDao().loadFinishByUserId(Helper.getDecrypt("user_id"))
                if (finishList.size > 0) {
                    val jsonFinish = JSONObject()
                    // The device time zone id, such as "Asia/Jakarta", is sent with the batch.
                    jsonFinish.put("timezone", TimeZone.getDefault().getID())
                    val jsArrayData = JSONArray()


                    for (i in finishList.indices) {
                        val jsonData = JSONObject()
                        jsonData.put("classId", finishList[i]?.classId)
                        jsonData.put("sessionId", finishList[i]?.sessionId)
                        jsonData.put("status", finishList[i]?.status)
                        jsonData.put("duration", finishList[i]?.duration)
                        jsonData.put("createdAt", finishList[i]?.createdAt)

                        jsArrayData.put(jsonData)
                    }

                    jsonFinish.put("meditationData", jsArrayData)

                    // The request is observed on the main thread. The observer is tied to the
                    // activity's lifecycle, not the fragment's.
                    requireActivity().runOnUiThread(Runnable {
                        helper.postMeditationSync(jsonFinish).observe(requireActivity(), Observer {
                            if (it.success) {
                                helper.showLog("MeditationSync success")
                            } else {
                                helper.showLog("MeditationSync gagal")
                            }
                        })

                    })

                }
            }
        )
    }

}
