package nozero.apps1.ui.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.pixplicity.easyprefs.library.Prefs
import java.util.Date
import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.meditation.MeditationTime
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.ui.assessment.BridgingAssessmentActivity
import nozero.apps1.ui.bubble.BubbleDurationActivity
import nozero.apps1.ui.counseling.HistoryUserActivity
import nozero.apps1.ui.home.adapter.JournalAdapter
import nozero.apps1.ui.home.adapter.LatihanAdapter
import nozero.apps1.ui.home.adapter.RecentAdapter
import nozero.apps1.ui.home.adapter.RekomAdapter
import nozero.apps1.ui.home.adapter.TimeAdapter
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.mood.MoodTrackerActivity
import nozero.apps1.ui.mood.adapter.CounselingPagerAdapter
import nozero.apps1.ui.onboarding.OnboardingEmotionalActivity
import nozero.apps1.ui.payment.VoucherActivity
import nozero.apps1.ui.profil.LuckySpinActivity
import nozero.apps1.ui.profil.ProfileActivity
import nozero.apps1.ui.reward.RewardActivity
import nozero.apps1.ui.setting.FeedbackActivity
import nozero.apps1.utils.DialogClickListener
import nozero.apps1.utils.DialogVoucherClickListener
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

/**
 * Home screen fragment. It routes view clicks and callbacks from the home adapters and dialog
 * listeners into navigation and analytics events.
 */
class HomeClientFragment : BaseFragment(), HomeContract.View, View.OnClickListener, RekomAdapter.Onclick,
    RecentAdapter.Onclick, DialogClickListener, DialogVoucherClickListener, TimeAdapter.Onclick, LatihanAdapter.Onclick, JournalAdapter.Onclick, CounselingPagerAdapter.OnClick {

    private lateinit var homePresenter: HomePresenter
    /**
     * Chooses whether the assessment button asks to repeat a finished test or starts one directly.
     */
    private var isAssessmentTest = false
    /**
     * A non-null value marks a pending payment and changes which promo the promo card opens.
     */
    private var paymentDetail: PaymentDetail.PaymentData? = null
    private var selectedCategoryJournalId: String? = null
    private var selectedJournalId: String? = null
    private lateinit var waktuList: ArrayList<MeditationTime.DataRecent>
    /**
     * Passed as the "time" extra to MeditationAllActivity. It stays empty until it is assigned.
     */
    private var stageJam = ""

    /**
     * Every launch goes through requireActivity().startActivityForResult, so results arrive in the
     * host activity's onActivityResult, not in this fragment's. Ids that match no branch are
     * ignored.
     */
    override fun onClick(v: View) {
        when {
            v.id == R.id.btn_all_time -> {
                val intent = Intent(activity, MeditationAllActivity::class.java)
                intent.putExtra("time", stageJam)
                intent.putExtra("isMeditationTime", true)
                // waktuList is lateinit, so this throws if the button is tapped before the list
                // has been assigned.
                intent.putExtra("timeList", waktuList)
                // SINGLE_TOP reuses an instance already on top of the task, which then receives
                // onNewIntent instead of a fresh onCreate.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                requireActivity().startActivityForResult(intent, 9)
            }
            v.id == R.id.btn_all_rekomendasi -> {
                val intent = Intent(activity, RecommendationAllActivity::class.java)
                requireActivity().startActivityForResult(intent, 99)
            }
            v.id == R.id.btn_voucher -> {
                val intent = Intent(activity, VoucherActivity::class.java)
                intent.putExtra("source", "voucher_home")
                requireActivity().startActivityForResult(intent, 9)
            }
            v.id == R.id.btn_buy_meditasi1 -> {
                Helper.logFirebaseEvent(requireContext(), "click_jadilah_premium", "Click Jadilah Premium")
                gotoMeditasi("home_bawah")
            }
            v.id == R.id.btn_view_all_story -> {
                Helper.sendAmplitude(requireContext(), "click_rilivstory", "title", "all")
                val intent = Intent(activity, WebViewNewActivity::class.java)
                intent.putExtra("url", "http://serene.example/story/")
                intent.putExtra("kode", 0)
                intent.putExtra("title", "Serene Story")
                requireActivity().startActivityForResult(intent, 9)
            }
            // The five mood branches differ only in the index into array_mood: 0 is very sad and 4
            // is very happy. That array must hold at least five entries.
            v.id == R.id.mood_very_sad -> {
                sendMood()
                val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
                intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[0])
                intent.putExtra("home", true)
                intent.putExtra("source", "home")
                requireActivity().startActivityForResult(intent, 99)
            }
            v.id == R.id.mood_sad -> {
                sendMood()
                val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
                intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[1])
                intent.putExtra("home", true)
                intent.putExtra("source", "home")
                requireActivity().startActivityForResult(intent, 99)
            }
            v.id == R.id.mood_neutral -> {
                sendMood()
                val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
                intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[2])
                intent.putExtra("home", true)
                intent.putExtra("source", "home")
                requireActivity().startActivityForResult(intent, 99)
            }
            v.id == R.id.mood_happy -> {
                sendMood()
                val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
                intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[3])
                intent.putExtra("home", true)
                intent.putExtra("source", "home")
                requireActivity().startActivityForResult(intent, 99)
            }
            v.id == R.id.mood_very_happy -> {
                sendMood()
                val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
                intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[4])
                intent.putExtra("home", true)
                intent.putExtra("source", "home")
                requireActivity().startActivityForResult(intent, 99)
            }
            v.id == R.id.mood_result -> {
                Helper.logFirebaseEvent(requireContext(), "click_statistika_mood", "Click Statistika Mood")
                Helper.sendAmplitude(requireContext(), "click_filled_mood")
                Helper.sendAmplitude(requireContext(), "view_entries", "source", "click_filled_mood")
                val intent = Intent(activity, MoodTrackerActivity::class.java)
                requireActivity().startActivityForResult(intent, 99)
            }
            v.id == R.id.ln_promo -> {
                // A null paymentDetail means there is no pending payment, so the regular promo is
                // shown. Otherwise the pending one is shown.
                if (paymentDetail == null) {
                    showPromo()
                } else {
                    showPendingPromo()
                }
            }
            v.id == R.id.ln_lanjutkan_konseling -> {
                Helper.sendAmplitude(
                    requireContext(),
                    "click_aktivitasmu",
                    "artikel_category",
                    "konseling"
                )
                // This switches the host MainActivity to its counseling screen instead of starting
                // a new activity.
                MainActivity.getInstance().gotoCounselingFragment(null)
            }
            v.id == R.id.ln_profile -> {
                val intent = Intent(activity, ProfileActivity::class.java)
                requireActivity().startActivityForResult(intent, 99)
            }
            v.id == R.id.ln_lanjutkan_journal -> {
                // The journal opens only when an id is selected. The category id may still be
                // null, which putString accepts.
                if (selectedJournalId != null) {
                    Helper.sendAmplitude(
                        requireContext(),
                        "click_aktivitasmu",
                        "artikel_category",
                        "journal"
                    )
                    val bundle = Bundle()
                    bundle.putString("categoryId", selectedCategoryJournalId)
                    bundle.putString("id", selectedJournalId)
                    MainActivity.getInstance().gotoJournalFragment(bundle)
                }
            }
            R.id.btn_referral == v.id -> {
                val intent = Intent(activity, RewardActivity::class.java)
                requireActivity().startActivityForResult(intent, 99)
            }
            R.id.card_bubble == v.id -> {
                Helper.logFirebaseEvent(requireContext(), "click_card_bubble_breath", "Click Card Bubble Breath")
                Helper.sendAmplitude(requireContext(), "click_bubble")
                val intent = Intent(activity, BubbleDurationActivity::class.java)
                requireActivity().startActivityForResult(intent, 7)
            }
            R.id.btn_all_aktivitas == v.id -> {
                val intent = Intent(activity, RecentAllActivity::class.java)
                requireActivity().startActivityForResult(intent, 99)
            }
            R.id.btn_all_latihan == v.id -> {
                val intent = Intent(activity, MeditationAllActivity::class.java)
                intent.putExtra("title", "Meditasi Singkat dan Ringan")
                requireActivity().startActivityForResult(intent, 99)
            }
            R.id.btn_lanjut_payment == v.id -> {
                gotoWaiting()
            }

            v.id == R.id.img_lucky -> {
                Helper.sendAmplitude(requireContext(), "click_lucky_spin", "source", "home")
                val intent = Intent(activity, LuckySpinActivity::class.java)
                requireActivity().startActivityForResult(intent, 7)
            }
            v.id == R.id.img_hide -> {
                // The view is only read inside a click handler, while it is attached, so the !!
                // holds here. The stored date records the day the lucky banner was hidden.
                view!!.findViewById<RelativeLayout>(R.id.rv_lucky).visibility = View.GONE
                Prefs.putString("lucky_date", Helper.getFullDateFromDate3(Date()))
            }
            v.id == R.id.btn_extend -> {
                Helper.logFirebaseEvent(requireContext(), "click_extend_home", "Click Extend Home")
                gotoMeditasi("click_extend_home")
            }

            v.id == R.id.btn_start_assessment -> {
                // A set isAssessmentTest shows the repeat-or-view-result dialog. Otherwise the
                // assessment starts directly with source "mainpage".
                if (isAssessmentTest) {
                    val dialog = Dialog(requireContext())
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    // Back presses and outside taps do not close this dialog, so the user must
                    // pick one of its two buttons.
                    dialog.setCancelable(false)
                    dialog.setContentView(R.layout.custom_dialog_yes_no_vertical)
                    // The transparent window background lets the layout's own shape show instead
                    // of the default dialog frame.
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val btnYes = dialog.findViewById<Button>(R.id.btn_yes)
                    val btnNo = dialog.findViewById<Button>(R.id.btn_no)
                    val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
                    val tvDesc = dialog.findViewById<TextView>(R.id.tv_desc)
                    val ivHeader = dialog.findViewById<ImageView>(R.id.iv_header)
                    ivHeader.visibility = View.VISIBLE
                    ivHeader.setImageResource(R.drawable.ic_repeat_assessment)
                    tvTitle.text = "Ingin mengulangi tes?"
                    // The stored date is in server format and is converted to a display date
                    // before it goes into the text.
                    val dateAssessmentTest = GlobalVar.getInstance().dateAssessmentTest
                    val desc =
                        "Kamu sudah melakukan tes pada ${Helper.getFullDateFromDate2(Helper.getDateServer(dateAssessmentTest))}. Jika dibutuhkan, kamu dapat mengulangi tes setiap <b>setiap 1-2 minggu</b> dari tes sebelumnya"
                    // The two-argument Html.fromHtml exists only from API 24 (N), so older devices
                    // fall back to the one-argument form. Either way the <b> tag renders as bold.
                    tvDesc.text =
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) Html.fromHtml(
                            desc,
                            Html.FROM_HTML_MODE_LEGACY
                        ) else Html.fromHtml(desc)
                    btnYes.text = "Ulangi Tes"
                    btnYes.setOnClickListener {
                        // Dismissing before the launch keeps the dialog from still showing when
                        // the user comes back.
                        dialog.dismiss()
                        val intent =
                            Intent(requireContext(), BridgingAssessmentActivity::class.java)
                        intent.putExtra("source", "konseling_page")
                        requireActivity().startActivityForResult(intent, 1)
                    }

                    btnNo.text = "Lihat Hasil Tes"
                    btnNo.setOnClickListener {
                        dialog.dismiss()
                        val intent = Intent(requireContext(), HistoryUserActivity::class.java)
                        intent.putExtra("tab", 1)
                        intent.putExtra("source", "card home konseling")
                        requireActivity().startActivityForResult(intent, 77)
                    }
                    dialog.show()
                } else {
                    val intent = Intent(activity, BridgingAssessmentActivity::class.java)
                    intent.putExtra("source", "mainpage")
                    requireActivity().startActivityForResult(intent, 1)
                }
            }
        }
    }

    /**
     * Shared analytics for all five mood buttons. It is sent before the emotional onboarding
     * screen opens.
     */
    private fun sendMood() {
        Helper.logFirebaseEvent(requireContext(), "click_mood_home", "Click Mood Home")
        Helper.sendAmplitude(requireContext(), "click_mood_home")
    }

    /**
     * Rating dialog. A zero rating is ignored, 1 to 3 leads to feedback, and above 3 is sent and
     * followed by launchMarket. "Ingatkan nanti" only closes the dialog.
     */
    private fun showRatingDialog() {
        val dialog = Dialog(activity as Activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_pop_up_rating_konseling)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnKirim = dialog.findViewById<Button>(R.id.btn_beri_rating)
        val btnIngatkanNanti = dialog.findViewById<Button>(R.id.btn_ingatkan_nanti)
        val ratingBar = dialog.findViewById<SimpleRatingBar>(R.id.iv_respon)
        // A null tint restores the button's own background once any star is chosen. Clearing the
        // rating back to 0 greys the button out again.
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            if (rating > 0) {
                btnKirim.backgroundTintList = null
            } else {
                btnKirim.backgroundTintList =
                    ContextCompat.getColorStateList(requireContext(), R.color.disableColor)
            }
        }

        btnIngatkanNanti.setOnClickListener {
            dialog.dismiss()
        }

        btnKirim.setOnClickListener {
            val rate = ratingBar.rating
            // A zero rating does nothing and leaves the dialog open. The button stays clickable,
            // and only its tint signals that it is disabled.
            if (rate > 0) {
                // A rating of exactly 3 goes to feedback. Anything above, such as 3.5 or 4, is
                // sent to the presenter and then launchMarket runs. Low ratings are not sent here;
                // they travel to FeedbackActivity in the "rating" extra.
                if (rate <= 3) {
                    Helper.logFirebaseEvent(requireContext(), "rating_under_3", "Rating Under 3")
                    dialog.dismiss()
                    val bundle = Bundle()
                    bundle.putFloat("rating", rate)
                    val intent = Intent(activity, FeedbackActivity::class.java)
                    intent.putExtras(bundle)
                    requireActivity().startActivityForResult(intent, 9)
                } else {
                    Helper.logFirebaseEvent(requireContext(), "rating_up_3", "Rating Up 3")
                    homePresenter.sendRating(rate, "")
                    dialog.dismiss()
                    launchMarket()
                }
            }
        }
        dialog.show()
    }
}
