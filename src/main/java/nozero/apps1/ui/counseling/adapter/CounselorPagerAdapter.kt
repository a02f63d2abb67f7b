/*
 * Binds a list of counselor schedules to pager cards, each card showing a photo, name, expertise
 * chips, a review carousel, a package price and an availability status. The caller must supply the
 * schedule list and the package through their setters before the adapter is laid out or bound,
 * because both are lateinit. The card's choose and profile taps are handed to an Onclick listener.
 * The review arrows step a single indexReview field that every card shares, and changeReview
 * redraws the arrows and text from it. Review and repeat-session taps open a non-cancelable dialog
 * built from the same custom_psikolog layout.
 */
package nozero.apps1.ui.counseling.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout

import nozero.apps1.R
import nozero.apps1.data.model.counseling.ListCounselorResponse
import nozero.apps1.utils.Helper

import kotlinx.android.synthetic.main.item_pager_counselor.view.*

class CounselorPagerAdapter(val activity: Activity) : RecyclerView.Adapter<CounselorPagerAdapter.RecyclerViewHolder>() {

    // getItemCount reads this list, so setListCounselor must run before the RecyclerView first
    // asks for the item count.
    private lateinit var listCounselor: List<ListCounselorResponse.Data.Schedule>
    fun setListCounselor(value: List<ListCounselorResponse.Data.Schedule>) {
        listCounselor = value
    }
    // bind reads priceTotal, priceCut and initialPrice from this package for every card, so it
    // must be set before the first bind.
    private lateinit var packageCounseling: ListCounselorResponse.Data.Package
    fun setPackageCounseling(value: ListCounselorResponse.Data.Package) {
        packageCounseling = value
    }
    // Position in the current card's review list. This single field is shared by every holder and
    // is reset to 0 on each bind.
    private var indexReview : Int = 0

    private var onclickListener: Onclick? = null

    fun setOnclickListener(value: Onclick?) {

        onclickListener = value

    }

    // OnChoosePsikolog fires only from the button of an "online" card. OnClickProfile receives the
    // counselor of the tapped card.
    interface Onclick{
        fun OnChoosePsikolog(data : ListCounselorResponse.Data.Schedule)
        fun OnClickProfile(profile : ListCounselorResponse.Data.Schedule.Counselor)
    }

    inner class RecyclerViewHolder(val item: View) : RecyclerView.ViewHolder(item) {

        /**
         * Rebuilds every view of a recycled card, so each step either resets or overwrites
         * whatever the previous row left behind.
         */
        fun bind(position: Int) {
            if (Helper.isLog()) Log.e("tag", "====== noted: psikolog ${listCounselor[position]}")
            val data = listCounselor[position]
            Glide.with(item.context)
                .load(data.counselor?.link)
                .into(item.img_profile)
            item.tv_name.text = data.counselor?.name


            var reviews: List<ListCounselorResponse.Data.Schedule.Counselor.PsychologReview>? = null
            reviews = data.counselor?.psychologReviews

            // Holders are reused, so the old chips are cleared first; otherwise each rebind would
            // append another set of chips.
            item.fl_expertise.removeAllViews()
            if(data.counselor?.counselingCategory?.size != null){
                for (i in 0 until data.counselor?.counselingCategory?.size!!) {
                    addFlexLayout(item.context, data.counselor?.counselingCategory?.get(i)?.name.toString(), item.fl_expertise)
                }
            }

            // Listeners are cleared before any are attached, so a card with fewer than two reviews
            // cannot keep the arrow handlers of the row it replaced.
            indexReview = 0
            item.btn_before.setOnClickListener(null)
            item.btn_after.setOnClickListener(null)
            if (reviews != null) {
                // Arrows are wired only when there is something to page through. The bounds checks
                // keep indexReview within 0..size-1, for example 0..2 with three reviews.
                if(reviews.size > 1){
                    item.btn_before.setOnClickListener {
                        if (indexReview > 0) {
                            indexReview-= 1
                            changeReview(item.context, item.img_before, item.img_after, reviews, item.tv_reviewer, item.tv_desc)
                        }
                    }
                    item.btn_after.setOnClickListener {
                        if (indexReview < reviews.size - 1) {
                            indexReview+= 1
                            changeReview(item.context, item.img_before, item.img_after, reviews, item.tv_reviewer, item.tv_desc)
                        }
                    }
                    changeReview(item.context, item.img_before, item.img_after, reviews, item.tv_reviewer, item.tv_desc)
                } else {
                    // With one or no review, both arrows are tinted disabled and left without
                    // listeners. A single review is still shown through changeReview.
                    item.img_before.setBackgroundTintList(ContextCompat.getColorStateList(item.context, R.color.disableColor))
                    item.img_after.setBackgroundTintList(ContextCompat.getColorStateList(item.context, R.color.disableColor))
                    if(reviews.size == 1){
                        changeReview(item.context, item.img_before, item.img_after, reviews, item.tv_reviewer, item.tv_desc)
                    }
                }
            } else {
                item.img_before.setBackgroundTintList(ContextCompat.getColorStateList(item.context, R.color.disableColor))
                item.img_after.setBackgroundTintList(ContextCompat.getColorStateList(item.context, R.color.disableColor))
            }

            // The repeat icon is hidden first and shown only when the counselor has at least one
            // past counseling session; this reset matters for recycled cards.
            item.img_repeat.visibility = View.GONE
            var session : List<ListCounselorResponse.Data.Schedule.Counselor.SessionCounselings>? = null
            session = data.counselor?.sessionCounselings
            if (session != null && session.isNotEmpty()){
                item.img_repeat.visibility = View.VISIBLE
            }
            item.img_repeat.setOnClickListener {
                onBerjumpaPressed(item.context)
            }

            item.ln_review.setOnClickListener {
                if(reviews!=null){
                    // The index is checked against the current list because indexReview is shared
                    // and may have been moved on a different card.
                    if (indexReview < reviews.size) {
                        if (reviews.isNotEmpty()) {
                            Helper.sendAmplitude(activity, "click_review", "source", "psikolog_type", "rekomendasi_utama", "s1")
                            val data = reviews[indexReview]
                            onReviewPressed(item.context, "${data?.name}, ${data?.age} Tahun", "“${data?.review}”")
                        }
                    }
                }
            }

            item.ln_psikolog.setOnClickListener {
                // Requires setOnclickListener to have been called with a non-null listener before
                // a profile tap, because of the non-null assertion.
                onclickListener!!.OnClickProfile(listCounselor[position].counselor!!)
            }

            item.tv_real_price_tag.text = Helper.getFormatPrice(packageCounseling.priceTotal)
            val priceCut = packageCounseling.priceCut
            // The struck-through initial price is hidden only when priceCut is exactly 0. A null
            // or any non-zero cut, for example 50000, shows it.
            if(priceCut == null || priceCut != 0){
                item.tv_cut_price_tag.visibility = View.VISIBLE
                item.tv_cut_price_tag.text = Helper.getFormatPrice(packageCounseling.initialPrice)
                item.tv_cut_price_tag.paintFlags = item.tv_cut_price_tag.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else item.tv_cut_price_tag.visibility = View.GONE
            item.btn_lanjut.text = "Pilih Konselor"


            val circle = item.iv_status
            val text = item.tv_status
            val button = item.btn_lanjut
            val unwrappedDrawable = circle.background
            // mutate gives this view its own drawable state, so recoloring the status dot does not
            // change other views that share the same background resource.
            val wrappedDrawable = (unwrappedDrawable as GradientDrawable).mutate() as GradientDrawable

            // A status string matching none of these branches leaves the dot, label, button
            // background and button listener as the recycled view last had them.
            when(data.status) {
                "online" ->{
                    wrappedDrawable.setColor(Color.parseColor("#5FDB6B"))
                    text.text = "Online"
                    text.setTextColor(Color.parseColor("#5FDB6B"))
                    button.background = ContextCompat.getDrawable(item.context, R.drawable.button_gradient_yellow_orange)
                    button.setOnClickListener {
                        onclickListener!!.OnChoosePsikolog(listCounselor[position])
                    }
                }
                "onsession" ->{
                    wrappedDrawable.setColor(Color.parseColor("#F5A623"))
                    text.text = "On Session"
                    text.setTextColor(Color.parseColor("#F5A623"))
                    button.background = ContextCompat.getDrawable(item.context, R.drawable.button_card_gray)
                    // Busy and offline counselors get a gray button with no listener, so tapping
                    // it does nothing.
                    button.setOnClickListener(null)
                }
                "offline" -> {
                    wrappedDrawable.setColor(Color.parseColor("#AFAFAF"))
                    text.text = "Offline"
                    text.setTextColor(Color.parseColor("#AFAFAF"))
                    button.background = ContextCompat.getDrawable(item.context, R.drawable.button_card_gray)
                    button.setOnClickListener(null)
                }
            }

        }
    }


    // Both arrows start with the primary tint, then the ends are disabled. With three reviews,
    // index 0 disables only the before arrow and index 2 only the after arrow. With one review,
    // index 0 is both ends, so both arrows are disabled.
    private fun changeReview(context: Context, before: ImageView, after: ImageView, reviewArr: List<ListCounselorResponse.Data.Schedule.Counselor.PsychologReview>?, tvReviewer: TextView, tvDesc: TextView){
        before.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPrimary))
        after.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPrimary))
        if(indexReview == 0) {
            before.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.disableColor))
        }
        if(indexReview == reviewArr!!.size - 1){
            after.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.disableColor))
        }
        // The reviewer line combines name and age. An empty list leaves the previous text in
        // place.
        if(reviewArr.isNotEmpty()){
            val data = reviewArr[indexReview]
            tvReviewer.text = "${data?.name}, ${data?.age} Tahun"
            tvDesc.text = "“${data?.review}”"
        }
    }

    // Appends one wrap-content chip to the flexbox, with small right and bottom margins that space
    // the chips as they wrap.
    private fun addFlexLayout(
        mContext: Context,
        expert: String,
        fl: FlexboxLayout,
        isBold: Boolean = false
    ) {
        val textView = TextView(mContext)
        textView.text = expert
        if (isBold) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        }
        textView.background = mContext.resources.getDrawable(R.drawable.unselected_rb)
        textView.setTextColor(mContext.resources.getColor(R.color.textColor))
        // The context-taking setTextAppearance is the only variant available below API 23. Newer
        // versions use the single-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            textView.setTextAppearance(mContext, R.style.TextViewSmallOpenRegular)
        } else {
            textView.setTextAppearance(R.style.TextViewSmallOpenRegular)
        }
        val listLp = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)

        listLp.setMargins(0, 0, mContext.resources.getDimension(R.dimen.margin_small).toInt(), mContext.resources.getDimension(R.dimen.margin_very_small).toInt())
        textView.layoutParams = listLp
        textView.setPadding(
            mContext.resources.getDimension(R.dimen.margin_small).toInt(),
            mContext.resources.getDimension(R.dimen.margin_very_small).toInt(),
            mContext.resources.getDimension(R.dimen.margin_small).toInt(),
            mContext.resources.getDimension(R.dimen.margin_very_small).toInt()
        )
        fl.addView(textView)
    }

    private fun onReviewPressed(mContext: Context, title : String, desc: String) {
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back and outside touches are ignored, so the backButton listener is the only way to
        // close the dialog.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_psikolog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.findViewById<TextView>(R.id.tv_title).text = "Review Konselor"
        val yesBtn = dialog.findViewById<LinearLayout>(R.id.backButton)
        val tvReviewer = dialog.findViewById<TextView>(R.id.tv_reviewer)
        tvReviewer.visibility = View.VISIBLE
        tvReviewer.text = title
        val tvDesc= dialog.findViewById<TextView>(R.id.tv_desc)
        tvDesc.visibility = View.VISIBLE
        tvDesc.text = desc

        yesBtn.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    // Reuses the review dialog layout but only makes tv_desc visible; tv_reviewer keeps whatever
    // visibility the layout gives it.
    private fun onBerjumpaPressed(mContext: Context) {
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_psikolog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.findViewById<TextView>(R.id.tv_title).text = "Berjumpa lagi"
        val yesBtn = dialog.findViewById<LinearLayout>(R.id.backButton)
        val tvDesc= dialog.findViewById<TextView>(R.id.tv_desc)
        tvDesc.visibility = View.VISIBLE
        tvDesc.text = "Psikolog ini pernah membantumu pada sesi konseling beberapa waktu sebelumnya."

        yesBtn.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        // getItemViewType returns a layout resource id, so viewType can be inflated directly here.
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return RecyclerViewHolder(itemView)
    }
    override fun getItemCount(): Int = listCounselor.size

    override fun getItemViewType(position: Int): Int = R.layout.item_pager_counselor

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) = holder.bind(position)

}
