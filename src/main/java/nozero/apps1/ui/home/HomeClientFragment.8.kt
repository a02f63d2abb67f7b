package nozero.apps1.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.pixplicity.easyprefs.library.Prefs
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip
import java.text.ParseException
import java.util.Calendar
import java.util.Locale
import nozero.apps1.R
import nozero.apps1.alarm.AlarmReceiver
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.ui.home.adapter.JournalAdapter
import nozero.apps1.ui.home.adapter.LatihanAdapter
import nozero.apps1.ui.home.adapter.RecentAdapter
import nozero.apps1.ui.home.adapter.RekomAdapter
import nozero.apps1.ui.home.adapter.TimeAdapter
import nozero.apps1.ui.mood.adapter.CounselingPagerAdapter
import nozero.apps1.ui.payment.WaitingActivity
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.ui.setting.LanggananActivity
import nozero.apps1.ui.setting.WaitingMeditationActivity
import nozero.apps1.utils.DialogClickListener
import nozero.apps1.utils.DialogVoucherClickListener
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [HomeClientFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HomeClientFragment : BaseFragment(),  HomeContract.View, View.OnClickListener,
    RekomAdapter.Onclick, RecentAdapter.Onclick, DialogClickListener,
    DialogVoucherClickListener, TimeAdapter.Onclick, LatihanAdapter.Onclick,
        JournalAdapter.Onclick, CounselingPagerAdapter.OnClick {

    private var param1: String? = null
    private var param2: String? = null

    private lateinit var homePresenter: HomePresenter
    var popCounselee: Boolean = false
    private var isHaveRecentCounseling: Boolean = false
    private var isHaveRecentJournal: Boolean = false
    private lateinit var simpleTooltip: SimpleTooltip
    private lateinit var simpleTooltipQuestion: SimpleTooltip

    private var paymentDetail: PaymentDetail.PaymentData? = null

    /**
     * These ids pair with tooltipHomeTextWithActivity by index. Keep both lists in the same order
     * and length.
     */
    private val viewTooltipHomeWithActivity = mutableListOf(
            R.id.layout_top_bar,
            R.id.layout_mood,
            R.id.layout_assessment,
            R.id.layout_recent,
            R.id.layout_counseling,
            R.id.layout_story,
            R.id.layout_meditation)

    /**
     * Same as the list above without layout_recent. It pairs with tooltipHomeTextNoActivity.
     */
    private val viewTooltipHomeNoActivity = mutableListOf(
            R.id.layout_top_bar,
            R.id.layout_mood,
            R.id.layout_assessment,
            R.id.layout_counseling,
            R.id.layout_story,
            R.id.layout_meditation)

    private val tooltipHomeTextWithActivity = listOf(
            "Panduan: Yuk pake fitur Nozero! \nKamu bisa berkenalan dengan fitur-fitur nozero disini. Kamu bisa memilih langsung mau ngapain. Apakah tracking emosi harianmu atau mengecek hasil tes-mu terakhir.",
            "Fitur: Tracking emosi harian menggunakan checkin mood mu. Pada ceklis mood, kamu bisa memilih penyebab emosi hari ini kamu rasakan apa.",
            "Fitur: Info akun user menampilkan status langganan yang telah dipilih.",
            "Fitur: Aktivitas kamu di Nozero akan terekam di aktivitas terakhir kamu. Mulai dari hasil tes terakhir sampai percakapan terakhir kamu dengan psikolog.",
            "Fitur: Mulai konseling bersama psikolog pilihanmu dan bercerita tentang semua hal kapanpun kamu mau.",
            "Fitur: Healing Stories adalah kumpulan cerita positif untuk membantumu menjadi lebih baik, terbangun dari tidur, lalu beraktivitas dan berpikir positif. Yuk ikuti Story hari inimu untuk bisa bercerita bersama Coach Ino.",
            "Fitur: Kamu tau kalau meditasi itu banyak manfaatnya? Tunggu apalagi, yuk coba meditasi pertamamu dan dapatkan ketenangan.")

    private val tooltipHomeTextNoActivity = listOf(
            "Panduan: Yuk pake fitur Nozero! \nKamu bisa berkenalan dengan fitur-fitur nozero disini. Kamu bisa memilih langsung mau ngapain. Apakah tracking emosi harianmu atau mengecek hasil tes-mu terakhir.",
            "Fitur: Tracking emosi harian menggunakan checkin mood mu. Pada ceklis mood, kamu bisa memilih penyebab emosi hari ini kamu rasakan apa.",
            "Fitur: Info akun user menampilkan status langganan yang telah dipilih.",
            "Fitur: Mulai konseling bersama psikolog pilihanmu dan bercerita tentang semua hal kapanpun kamu mau.",
            "Fitur: Healing Stories adalah kumpulan cerita positif untuk membantumu menjadi lebih baik, terbangun dari tidur, lalu beraktivitas dan berpikir positif. Yuk ikuti Story hari inimu untuk bisa bercerita bersama Coach Ino.",
            "Fitur: Kamu tau kalau meditasi itu banyak manfaatnya? Tunggu apalagi, yuk coba meditasi pertamamu dan dapatkan ketenangan.")

    /**
     * Builds the promo dialog text and two totals from GlobalVar's dataPromo. totalBill sums every
     * package's priceTotal. totalDiscount sums what is left to pay after each package's discount.
     */
    private fun showPromo() {
        Helper.logFirebaseEvent(requireContext(), "click_floating_card", "Click Floating Card")

        var detailDiscount: String = ""
        var totalDiscount: Int = 0
        var totalBill: Int = 0
        var promo = GlobalVar.getInstance().dataPromo
        // discount of the previous package; an equal percentage is not repeated
        var discount = -1
        var stringPromo = "Yeay! Kamu mendapatkan "
        for (i in 0 until promo.detail.size) {
            totalBill += promo.detail[i].packageData.priceTotal!!
            // A discountValue of 100 or 0 adds nothing to totalDiscount. It adds "Gratis " and
            // sets "free" only for the first package, so a later free package leaves
            // detailDiscount as the earlier package set it.
            if (promo.detail[i].discountValue != null && promo.detail[i].discountValue == 100
                    || (promo.detail[i].discountValue != null && promo.detail[i].discountValue == 0)) {
                if (i == 0) {
                    stringPromo += "Gratis "
                    detailDiscount = "free"
                }
            } else if (promo.detail[i].discountValue!! in 1..99) {
                stringPromo += if (i == 0) "<b>Diskon " else ""
                stringPromo += if (discount != promo.detail[i].discountValue) "${promo.detail[i].discountValue}% " else ""
                // Multiplying before dividing keeps integer precision. For example, 25% of 200000
                // gives 200000 - 25*200000/100 = 150000. 33% of 10001 gives 330033/100 = 3300, so
                // 6701 is added.
                totalDiscount += promo.detail[i].packageData.priceTotal!! - (promo.detail[i].discountValue!!*promo.detail[i].packageData.priceTotal!!/100)
                detailDiscount = "percentage"
            } else {
                stringPromo += if (i == 0) "<b>Diskon " else ""
                stringPromo += "${Helper.getFormatPrice(promo.detail[i].discountValue)} "
                // A fixed discount is subtracted directly. For example, 200000 - 50000 adds
                // 150000.
                totalDiscount += promo.detail[i].packageData.priceTotal!! - promo.detail[i].discountValue!!
                detailDiscount = "fixed"
            }
            if (Helper.isLog()) Log.e("tag", "====== noted: totaldiskon $totalDiscount")

            stringPromo += "Paket ${promo.detail[i].packageData.totalSession} Sesi Konseling Plus ${
            promo.detail[i].packageData.category?.replaceFirstChar { it.uppercase() }} "

            var tempText = ""
            if (promo.detail[i].packageData.packageType != "meditasi") {
                // Capitalises the first letter of packageType for the label. "konseling" and
                // "video" are then replaced by "Chat" and "Vidcall". Meditation packages get no
                // "via ... selama ... Hari" suffix.
                tempText = promo.detail[i].packageData.packageType!!.replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(Locale.getDefault())
                    else it.toString()
                }
                if (promo.detail[i].packageData.packageType == "konseling") tempText = "Chat"
                if (promo.detail[i].packageData.packageType == "video") tempText = "Vidcall"
                stringPromo += " via $tempText selama ${promo.detail[i].packageData.expiredDays} Hari"
            }
            // " dan " is inserted only between the first and second packages.
            if (promo.detail.size > 1 && i == 0) {
                stringPromo += " dan "
            }
            discount = promo.detail[i].discountValue!!
        }
        // The dialog receives the text, then totalBill, then totalDiscount, each part separated by
        // the "***tagihan***" marker.
        stringPromo += "</b>***tagihan***$totalBill***tagihan***$totalDiscount"
        // detailDiscount holds the discount kind of the last package that set it.
        Helper.showDialogVoucher(stringPromo, requireActivity(), this, detailDiscount )
    }

    override fun onClickPositiveVoucher() {
        Helper.logFirebaseEvent(requireContext(), "click_lanjutkan_promo", "Click Lanjutkan Promo")
        // Redeems the voucher of the same global promo that showPromo described.
        homePresenter.redeemVoucher(GlobalVar.getInstance().dataPromo.voucher)
    }

    fun gotoWaiting() {
        // With no midtransUrl, the waiting screen needs a type. packagePayment decides directly.
        // If it is absent, detailPackage counts as "konseling" when any entry is not "meditasi".
        // With neither, the type is "meditasi".
        if (paymentDetail != null) {
            if (paymentDetail!!.midtransUrl == null) {
                if (Helper.isLog()) Log.e("tag", "======= noted: paymentDetail $paymentDetail")
                var type = "konseling"
                if (paymentDetail!!.packagePayment != null) {
                    if (paymentDetail!!.packagePayment.packageType == "meditasi") type = "meditasi"
                } else if (paymentDetail!!.detailPackage != null) {
                    type = "meditasi"
                    for (data in paymentDetail!!.detailPackage) {
                        if (data.packageDetail.packageType != "meditasi") type = "konseling"
                    }
                } else {
                    type = "meditasi"
                }

                val intent = Intent(activity, WaitingActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("wantHome", true)
                // Every launch from this fragment uses request code 9 on the activity, so results
                // arrive in the activity, not in this fragment.
                requireActivity().startActivityForResult(intent, 9)
            } else {
                val intent = Intent(activity, WaitingMeditationActivity::class.java)
                requireActivity().startActivityForResult(intent, 9)
            }
        } else {
            Helper.showToast(requireContext(), "Tidak ada pembayaran pending")
        }
    }

    override fun goToBerlangganan() {
        requireActivity().startActivityForResult(Intent(activity, LanggananActivity::class.java), 9)
    }

    @Throws(ParseException::class)
    override fun gotoPayment(url: String, code: String, expiredDate: String) {
        // Schedules a payment reminder three hours before the server expiry. For example, an
        // expiry at 15:00 sets the alarm for 12:00 on the same day.
        val cal = Calendar.getInstance()
        val tmpDate = Helper.getDateServer2(expiredDate)
        cal.time = tmpDate
        cal.add(Calendar.HOUR, -3)

        val alarm = AlarmReceiver()
        alarm.setPaymentAlarm(requireContext(), Helper.getFullDateFromDate3(cal.time)!!, Helper.getHourFromDate6(cal.time)!!, "payment")

        sendEvent("web_view_payment", "promo_home", code)

        // The pending flag is set before the payment web view opens. It stays set even if the user
        // leaves the page without paying.
        GlobalVar.getInstance().setPending(true)

        startThankYouService()

        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("url", url)
        requireActivity().startActivityForResult(intent, 9)
    }

    fun refreshMood() {
        if (Helper.isLog()) Log.e("tag", "============ refresh mood")
        homePresenter.getMoodToday()
        // Rating data is fetched only while "is_show_rating" is true.
        if (Prefs.getBoolean("is_show_rating", false)) {
            homePresenter.getDataRating()
        }
    }

    override fun showDialogFailPayment() {
        // The dialog's positive button calls onClickPositive, which opens the waiting screen.
        Helper.showDialogPaymentContext(activity as Activity, this)
    }

    override fun onClickPositive() {
        gotoWaiting()
    }

    private fun showTooltip() {
        try {
            // The tour runs only while "tooltip_home" is true. It is cleared before the first
            // tooltip shows, so the tour plays at most once even if it is later skipped or
            // interrupted.
            if (!(context as Activity).isFinishing && Prefs.getBoolean("tooltip_home", false)) {
                // Scrolls to the top so the first anchors are on screen. The first tooltip follows
                // 500 ms later.
                val scrollView = requireView().findViewById<NestedScrollView>(R.id.ns_home)
                scrollView.smoothScrollTo(0, 0)
                // The id list and the text list must come from the same condition. Without recent
                // activity, both drop the recent-activity entry.
                val targetView = if (!isHaveRecentCounseling && !isHaveRecentJournal) viewTooltipHomeNoActivity
                    else viewTooltipHomeWithActivity
                val tooltipText = if (!isHaveRecentCounseling && !isHaveRecentJournal) tooltipHomeTextNoActivity
                    else tooltipHomeTextWithActivity
                Prefs.putBoolean("tooltip_home", false)
                Prefs.putBoolean("popupmeditasi", true)
                Prefs.putBoolean("mood_tracker", true)
                val runnablePopOnboard = Runnable {
                    showTooltipMood(0, targetView, tooltipText)
                }

                val handler = Handler()
                handler.postDelayed(runnablePopOnboard, 500)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Shows tooltip number count, anchored to targetView[count]. targetView and tooltipText must
     * have the same length and order. If an anchor id is not found, nothing is shown and the tour
     * ends there.
     */
    private fun showTooltipMood(count: Int, targetView : List<Int>, tooltipText: List<String>) {
            try {
                val view: ViewGroup? = if (count == 0) {
                    requireActivity().findViewById(targetView[count])
                } else {
                    requireActivity().findViewById(targetView[count])
                }
                if (!(context as Activity).isFinishing && view != null) {
                    val simpleTooltipMood = SimpleTooltip.Builder(activity)
                            .anchorView(view)
                            .text(tooltipText[count])
                            .backgroundColor(resources.getColor(R.color.colorWhite))
                            .arrowColor(resources.getColor(R.color.colorWhite))
                            .textColor(resources.getColor(R.color.textColor))
                            .gravity(Gravity.BOTTOM)
                            .contentView(R.layout.tooltip_custom_new, R.id.tv_tooltip)
                            .highlightShape(1)
                            .animated(true)
                            .transparentOverlay(false)
                            .dismissOnOutsideTouch(false)
                            .dismissOnInsideTouch(false)
                            .focusable(true)
                            .build()
                    val simpleTooltipSkip = simpleTooltipMood.findViewById<TextView>(R.id.btn_skip)
                    val simpleTooltipNext = simpleTooltipMood.findViewById<Button>(R.id.btn_tooltip)
                    // Skip appears only on the first tooltip and ends the whole tour. The last
                    // tooltip uses "Oke, paham".
                    if (count == 0) {
                        simpleTooltipSkip.visibility = TextView.VISIBLE
                        simpleTooltipSkip.setOnClickListener{
                        simpleTooltipMood.dismiss()
                        }
                        simpleTooltipNext.text = "Lanjut"
                    } else if (count == targetView.size - 1) {
                        simpleTooltipNext.text = "Oke, paham"
                        simpleTooltipNext.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        simpleTooltipSkip.visibility = TextView.GONE

                    } else {
                        simpleTooltipNext.text = "Lanjut"
                        simpleTooltipNext.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        simpleTooltipSkip.visibility = TextView.GONE
                    }
                    // Next dismisses the current tooltip and shows the following one. On the last
                    // tooltip it only dismisses. "tooltip_mood" is written on every Next.
                    simpleTooltipNext.setOnClickListener { v: View? ->
                        simpleTooltipMood.dismiss()
                        if (count < targetView.size - 1) {
                            showTooltipMood(count + 1, targetView, tooltipText)
                        }
                        Prefs.putBoolean("tooltip_mood", true)
                    }
                    simpleTooltipMood.show()
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment HomeClientFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                HomeClientFragment().apply {
                    // Arguments go in the Bundle so they survive fragment recreation by the
                    // framework.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
