package nozero.apps1.ui.home

import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.play.core.install.InstallStateUpdatedListener
import java.util.Date
import java.util.Locale
import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.OnboardingMeditation
import nozero.apps1.data.model.Promotion
import nozero.apps1.data.model.mood.Mood
import nozero.apps1.data.model.mood.MoodToday2
import nozero.apps1.data.model.view.Meditation
import nozero.apps1.ui.home.adapter.JournalAdapter
import nozero.apps1.ui.home.adapter.LatihanAdapter
import nozero.apps1.ui.home.adapter.RecentAdapter
import nozero.apps1.ui.home.adapter.RekomAdapter
import nozero.apps1.ui.home.adapter.TimeAdapter
import nozero.apps1.ui.mood.adapter.CounselingPagerAdapter
import nozero.apps1.utils.DialogClickListener
import nozero.apps1.utils.DialogVoucherClickListener
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

/**
 * Home screen view; the HomeContract.View setup callbacks below fill the mood, recommendation and
 * promo sections, and each one reads views through view!!.
 */
class HomeClientFragment : BaseFragment(), HomeContract.View, View.OnClickListener,
    RekomAdapter.Onclick, RecentAdapter.Onclick, DialogClickListener,
    DialogVoucherClickListener, TimeAdapter.Onclick,
    LatihanAdapter.Onclick, JournalAdapter.Onclick, CounselingPagerAdapter.OnClick {

    private var timer: CountDownTimer? = null
    private lateinit var homePresenter: HomePresenter

    private lateinit var scrollListener3: RecyclerView.OnScrollListener

    private lateinit var rekomList: ArrayList<OnboardingMeditation>
    private lateinit var rekomAdapter: RekomAdapter

    private lateinit var lelapList: ArrayList<OnboardingMeditation>
    private lateinit var lelapAdapter: RekomAdapter

    private var listener: InstallStateUpdatedListener? = null


    /**
     * Logs a begin event on the first scroll-state change of the time list, and an end event once
     * its last item is visible. After the end event the listener removes itself.
     */
    private fun setRecyclerViewScrollListener4() {
        // Captured by the listener, so the begin event fires once per listener instance.
        var isScroll = false
        scrollListener3 = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                try {
                    val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager
                    val totalItemCount: Int? = layoutManager?.itemCount
                    // A position is zero-based, so the last item is visible when position + 1
                    // equals the count. With 8 items, the last position is 7 and 7 + 1 = 8. A null
                    // item count never matches.
                    val lastVisibleItemPosition: Int = getLastVisibleItemPosition3() + 1
                    if (totalItemCount == lastVisibleItemPosition) {
                        val category = "End Scroll Meditasi " + getStageJam()
                        Helper.logFirebaseEvent(
                            requireContext(),
                            category.lowercase(Locale.getDefault()).replace(" ", "_"),
                            category
                        )
                        // Detaching here keeps the end event from repeating on later scrolls.
                        if (view!!.findViewById<RecyclerView>(R.id.recycle_time)!=null) view!!.findViewById<RecyclerView>(R.id.recycle_time).removeOnScrollListener(
                            scrollListener3
                        )
                    }

                    if (!isScroll) {
                        val category = "Begin Scroll Meditasi " + getStageJam()
                        Helper.logFirebaseEvent(
                            requireContext(),
                            category.lowercase(Locale.getDefault()).replace(" ", "_"),
                            category
                        )
                        isScroll = true
                        Helper.sendAmplitude(requireContext(), "scroll_meditasi_waktu", "waktu", getStageJam())
                    }
                } catch (e: Exception) {
                }
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recycle_time).addOnScrollListener(scrollListener3)
    }

    override fun setupMood(mood: MoodToday2) {
        // No mood recorded yet: show the mood entry prompt and hide the result card.
        if (mood.data==null) {
            view!!.findViewById<ShimmerFrameLayout>(R.id.shimmer_mood).visibility= GONE
            view!!.findViewById<LinearLayout>(R.id.ll_mood).visibility= VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.layout_mood).visibility= VISIBLE

            view!!.findViewById<LinearLayout>(R.id.mood_result).visibility= GONE
        } else {
            view!!.findViewById<ShimmerFrameLayout>(R.id.shimmer_mood).visibility= GONE
            view!!.findViewById<LinearLayout>(R.id.ll_mood).visibility= GONE
            view!!.findViewById<RelativeLayout>(R.id.layout_mood).visibility= GONE
            view!!.findViewById<LinearLayout>(R.id.mood_result).visibility= VISIBLE

            val feel = mood.data.feeling
            view!!.findViewById<TextView>(R.id.tv_perasaan).text = feel
            // A feeling outside these five labels leaves the image as it was.
            when(feel){
                "Sangat Buruk"->{
                    view!!.findViewById<ImageView>(R.id.iv_mood).setImageDrawable(resources.getDrawable(R.drawable.ic_mood_emoji_very_sad))
                }
                "Buruk"->{
                    view!!.findViewById<ImageView>(R.id.iv_mood).setImageDrawable(resources.getDrawable(R.drawable.ic_mood_emoji_sad))
                }
                "Biasa"->{
                    view!!.findViewById<ImageView>(R.id.iv_mood).setImageDrawable(resources.getDrawable(R.drawable.ic_mood_emoji_neutral))
                }
                "Baik"->{
                    view!!.findViewById<ImageView>(R.id.iv_mood).setImageDrawable(resources.getDrawable(R.drawable.ic_mood_emoji_happy))
                }
                "Sangat Baik"->{
                    view!!.findViewById<ImageView>(R.id.iv_mood).setImageDrawable(resources.getDrawable(R.drawable.ic_mood_emoji_very_happy))
                }
            }

            var detail = ""
            for (i in 0 until mood.data.details.size){
                detail +=  (mood.data.details.get(i) as MoodToday2.MoodDetails).moodName.name
                if (i != mood.data.details.size-1){
                    detail += ", "
                }
            }
            // Keeps the first 17 characters and adds "...". Names of 6, 6 and 4 characters join to
            // 20 characters with ", ", so the text is cut to 17 and shown as 20.
            if (detail.length > 17) {
                detail = detail.substring(0, 17)
                detail += "..."
            }
            view!!.findViewById<TextView>(R.id.tv_emosi).text = "Emosi : $detail"
            // The mood and journal data reload only once a mood for today exists.
            homePresenter.getDataMood(false)
            homePresenter.getDataMood(true)
            homePresenter.getDataJournal()
        }
    }

    override fun setupMoodAll(list: List<Mood>) {
        if (list.isNotEmpty()){
            // The first non-empty list is kept globally; later lists never replace it.
            if (GlobalVar.getInstance().moodList==null){
                GlobalVar.getInstance().moodList = list
            }
        }
    }

    override fun setupRekomMood(data: List<Meditation>, sleep: Boolean) {
        if (data.isNotEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.shimmer_rekom).visibility=
                View.GONE
            // The sleep flag picks which list is filled: recommendations or the lelap list.
            // Neither list is touched when data is empty.
            if (!sleep){
                val temp = ArrayList<OnboardingMeditation>()
                for (i in 0 until data.size) {
                    val model = OnboardingMeditation()
                    model.class2 = data.get(i)
                    temp.add(model)
                }

                rekomList.clear()
                view!!.findViewById<LinearLayout>(R.id.ln_rekomdasi).visibility=
                    View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.recycle_rekom).visibility=
                    View.VISIBLE
                // At most two items are shown. With exactly one, the list is sized to wrap its
                // content.
                if (temp.size < 2) {
                    if (temp.size == 0) {
                        view!!.findViewById<RecyclerView>(R.id.recycle_rekom).visibility=
                            View.GONE
                    } else {
                        Helper.setRecycleViewHorizontal3(
                            view!!.findViewById<RecyclerView>(R.id.recycle_rekom),
                            context
                        )
                        rekomList.addAll(temp)
                        val layoutParam =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                0.0f
                            )
                        view!!.findViewById<RecyclerView>(R.id.recycle_rekom)
                            .layoutParams = layoutParam
                    }
                } else {
                    rekomList.addAll(temp.slice(0..1))
                }

                rekomAdapter.notifyDataSetChanged()
                if (rekomList.size > 2) {
                    setRecyclerViewScrollListener2()
                }
            }else{
                val temp = ArrayList<OnboardingMeditation>()
                for (i in 0 until data.size) {
                    val model = OnboardingMeditation()
                    model.class2 = data.get(i)
                    temp.add(model)
                }
                lelapList.clear()
                view!!.findViewById<RecyclerView>(R.id.recycle_lelap).visibility= VISIBLE
                // At most two items are shown. With exactly one, the list is sized to fill its
                // parent.
                if (temp.size < 2) {
                    if (temp.size == 0) {
                        view!!.findViewById<RecyclerView>(R.id.recycle_lelap).visibility= GONE
                    } else {
                        lelapList.addAll(temp)
                        val layoutParam =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                0.0f
                            )
                        view!!.findViewById<RecyclerView>(R.id.recycle_lelap)
                            .layoutParams = layoutParam
                    }
                } else {
                    lelapList.addAll(temp.slice(0..1))
                }

                if (Helper.isLog()) Log.e("tag", "========== noted: lelap size ${lelapList.size}")

                lelapAdapter.notifyDataSetChanged()
            }
        }

        // This runs for both lists and for empty data, so the recommendation section is hidden
        // whenever its list is empty.
        if (rekomList.size == 0) {
            view!!.findViewById<LinearLayout>(R.id.ln_rekomdasi).visibility=
                View.GONE

        }
    }

    override fun setupPromo(data: Promotion.DataPromo) {
        // Only the first promo received is stored globally.
        if (GlobalVar.getInstance().dataPromo ==null)
            GlobalVar.getInstance().dataPromo = data
        // Milliseconds left until the promo ends. Zero or less hides the banner.
        val cDiff = Helper.getDateServer(data.until).time - Date().time
        if (cDiff > 0) {
            var title: String = ""
            // discount of the previous package; a repeated percentage is not shown again
            var lastDiscount: Int = -1
            var isAlready = false
            // Builds the banner title. Discounts 0 and 100 read as free, 1 to 99 as a percentage,
            // and any other value as a price. Discounts [0, 50] on packages A and B give "Gratis A
            // dan 50% B". Discounts [30, 30] give "Diskon 30% A dan B".
            for (i in 0 until data.detail.size) {
                if (data.detail.get(i).discountValue == 100 || data.detail.get(i).discountValue == 0) {
                    if (i == 0) {
                        title += "Gratis "
                    }
                } else if (data.detail.get(i).discountValue in 1..99) {
                    title += if (i == 0) "Diskon " else ""
                    title += if (data.detail.get(i).discountValue == lastDiscount) {
                        ""
                    } else {
                        data.detail.get(i).discountValue.toString() + "% "
                    }
                } else {
                    title += if (i == 0) "Diskon " else ""
                    title += Helper.getFormatPrice(data.detail.get(i).discountValue) + " "
                }

                title += data.detail.get(i).packageData.name
                if (data.detail.size > 1 && i == 0) {
                    title += " dan "
                }

                var isIso: Boolean
                // Meditation packages are checked against premium status, and other packages
                // against active status.
                isIso = if (data.detail.get(i).packageData.packageType == "meditasi") {
                    GlobalVar.getInstance().isPremium()
                } else {
                    GlobalVar.getInstance().isActive()
                }

                if (isIso) {
                    isAlready = true
                }
                lastDiscount = data.detail.get(i).discountValue
            }
            // If the user already holds any promoted package, the banner is hidden.
            if (isAlready) {
                view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility=
                    View.GONE
            } else {
                view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility=
                    View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_promo).text = title
                // The countdown runs for the time left until the promo ends.
                timer = SetupPromoTimer(cDiff, this)
                timer!!.start()
            }
        } else {
            view!!.findViewById<RelativeLayout>(R.id.bottom_layout).visibility=
                View.GONE
        }
        // Called on every path, whether or not the banner is shown.
        homePresenter.paymentDetail()
    }

}
