/*
 * Binds a list of PsychologistProfile entries into recommendation cards in a RecyclerView, one
 * card per entry, all inflated from a single layout. Each bind fills the name, photo, SIPP label,
 * up to five expertise chips and a pageable review area. It then wires taps to analytics events,
 * three in-adapter dialogs and the Onclick listener supplied by the host. The review position
 * indexReview and the one-time setJenis flag live on the adapter, not on the holder, so every card
 * reads and changes the same values. onclickListener has to be assigned before the first card
 * binds, because bind dereferences it with !!.
 */
package nozero.apps1.ui.counseling.adapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import de.hdodenhof.circleimageview.CircleImageView
import nozero.apps1.R
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.utils.Helper

class PsychologistPagerAdapter(val activity: Activity) : RecyclerView.Adapter<PsychologistPagerAdapter.RecyclerViewHolder>() {

    /**
     * Backing data read by getItemCount and by every bind and click handler. Callers fill or
     * replace it from outside, and the handlers index it by the position captured at bind time.
     */
    var listPsychologist = ArrayList<PsychologistProfile>()
    /**
     * Current review page, one value for the whole adapter. changeReview clamps it to whichever
     * list it is given, so paging on one card changes the page other cards start on when they
     * bind.
     */
    private var indexReview = 0
    var onclickListener: Onclick? = null
    /**
     * Becomes true after the first bind reports its type through setSelectedJenis, so the host
     * hears only the first bound card's type.
     */
    private var setJenis = false

    /**
     * Callbacks for the host: OnClickPsikolog fires from the select button, OnClickProfile from
     * the profile row, and setSelectedJenis at most once for the adapter's lifetime, since
     * setJenis is never reset.
     */
    interface Onclick {
        fun OnClickPsikolog(psikolog: PsychologistProfile)
        fun OnClickProfile(psikolog: PsychologistProfile)
        fun setSelectedJenis(jenis: String)
    }

    inner class RecyclerViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        /**
         * Sets every view and listener on each call, because a recycled holder still carries the
         * text, chips, tints and listeners of the card it showed before.
         */
        fun bind(position: Int) {

            if (Helper.isLog()) {
                Log.e("tag", "====== noted: psikolog ${listPsychologist[position]}")
            }

            val data = listPsychologist[position]
            val profileImage = item.findViewById<CircleImageView>(R.id.img_profile)
            Glide.with(item.context)
                    .load(data.link)
                    .into(profileImage)
            item.findViewById<TextView>(R.id.tv_name).text = data.name
            val tvSIPP = item.findViewById<TextView>(R.id.tv_sipp)
            tvSIPP.text = "SIPP : "
            // The type defaults to "s2" when details or type are missing. Any other string takes
            // the s1 branches below for analytics, button text and the SIPP label.
            var selectedJenis = "s2"
            if (data.psikologDetail != null) {
                if (data.psikologDetail?.noSIPP != null) {

                    tvSIPP.text = "SIPP : ${data.psikologDetail?.noSIPP}"
                }
                if (data.psikologDetail?.type != null) {
                    selectedJenis = data.psikologDetail?.type!!
                }
            }
            // Limit on shown chips; also the start index of the hidden names listed in the
            // expertise dialog.
            val maksExpertise = 5
            val list = ArrayList<String>()
            var totalExpertice = data.psikologCategory!!.size

            for (i in 0 until totalExpertice) {
                val data1 = data.psikologCategory!![i]
                try {
                    // A null category name is interpolated, so the chip reads the literal text
                    // "null" rather than being skipped.
                    list.add("${data1.konselingCategory?.name}")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Count after collecting, capped at maksExpertise chips.
            totalExpertice = list.size
            if (totalExpertice > maksExpertise) {
                totalExpertice = maksExpertise
            }

            val flExpertise = item.findViewById<FlexboxLayout>(R.id.fl_expertise)
            // Clears chips left from a previous bind of this recycled view.
            flExpertise.removeAllViews()
            for (i in 0 until totalExpertice) {
                addFlexLayout(item.context, list[i], flExpertise)

                // After the last shown chip, a summary chip counts the hidden ones: with eight
                // names, five chips appear and then "+3 Lainnya".
                if (i == totalExpertice - 1) {
                    if (list.size > maksExpertise) {
                        val moreItem = "+${list.size - maksExpertise} Lainnya"
                        addFlexLayout(item.context, moreItem, flExpertise)
                    }

                }
            }

            // A null review list is treated as empty.
            val listReview = data.psychologReviews.orEmpty()

            val btnPrev = item.findViewById<View>(R.id.img_before)
            val btnAfter = item.findViewById<View>(R.id.img_after)
            val tvReviewer = item.findViewById<View>(R.id.tv_reviewer)
            val tvDesc = item.findViewById<View>(R.id.tv_desc)
            val btnPrevLn = item.findViewById<LinearLayout>(R.id.btn_before)
            val btnAfterLn = item.findViewById<LinearLayout>(R.id.btn_after)

            // psikologCategory (above) must be non-null; the !! throws otherwise. With two or more
            // reviews, the arrows page through them; with one, both arrows are greyed and that
            // review is shown; with none (or no list), the review text is left as bound.
            if (listReview.size > 1) {
                btnPrevLn.setOnClickListener {
                    if (indexReview > 0) {
                        indexReview--
                        changeReview(item.context, btnPrev as ImageView, btnAfter as ImageView, listReview, tvReviewer as TextView, tvDesc as TextView)
                    }
                }

                btnAfterLn.setOnClickListener {
                    if (indexReview < listReview.size - 1) {
                        indexReview++
                        changeReview(item.context, btnPrev as ImageView, btnAfter as ImageView, listReview, tvReviewer as TextView, tvDesc as TextView)
                    }
                }

                // Shows the current page right away, clamping an index that another card may have
                // left too high for this list.
                changeReview(item.context, btnPrev as ImageView, btnAfter as ImageView, listReview, tvReviewer as TextView, tvDesc as TextView)
            } else {
                // Clears listeners that a recycled holder may still hold from a card with several
                // reviews, then greys both arrows.
                btnPrevLn.setOnClickListener(null)
                btnAfterLn.setOnClickListener(null)
                btnPrev.setBackgroundTintList(ContextCompat.getColorStateList(item.context, R.color.disableColor))
                btnAfter.setBackgroundTintList(ContextCompat.getColorStateList(item.context, R.color.disableColor))
                if (listReview.size == 1) {
                    changeReview(item.context, btnPrev as ImageView, btnAfter as ImageView, listReview, tvReviewer as TextView, tvDesc as TextView)
                }
            }

            flExpertise.setOnClickListener {
                // The dialog opens only when names were hidden; with eight names it lists the
                // sixth to the eighth.
                if (list.size > maksExpertise) {
                    val listOther = ArrayList<String>()
                    for (i in maksExpertise until list.size) {
                        listOther.add(list[i])
                    }

                    // Each analytics call in this class sends the same fields except the last
                    // value, which is "s2" or "s1" from the card's type.
                    if (selectedJenis == "s2") {
                        Helper.sendAmplitude(activity, "click_expertise", "source", "psikolog_type", "rekomendasi_utama", "s2")
                    } else {
                        Helper.sendAmplitude(activity, "click_expertise", "source", "psikolog_type", "rekomendasi_utama", "s1")
                    }
                    onExpertisePressed(item.context, listOther)
                }
            }

            item.findViewById<LinearLayout>(R.id.ln_review).setOnClickListener {
                // This guard is needed because indexReview is shared and may point past this
                // card's shorter list; without it the lookup below would throw.
                if (indexReview < listReview.size && listReview.size > 0) {
                    if (selectedJenis == "s2") {
                        Helper.sendAmplitude(activity, "click_review", "source", "psikolog_type", "rekomendasi_utama", "s2")
                    } else {
                        Helper.sendAmplitude(activity, "click_review", "source", "psikolog_type", "rekomendasi_utama", "s1")
                    }
                    val reviewer = listReview[indexReview]
                    onReviewPressed(item.context, "${reviewer.name}, ${reviewer.age} tahun", reviewer.review.toString())
                }
            }

            //==== berjumpa lagi label, hidden unless reviews exist
            val imgRepeat = item.findViewById<ImageView>(R.id.img_repeat)
            // Reset first so that a recycled view from a card with reviews does not keep the
            // label.
            imgRepeat.visibility = View.GONE
            if (!data.psychologReviews.isNullOrEmpty()) {
                imgRepeat.visibility = View.VISIBLE
            }

            imgRepeat.setOnClickListener {
                if (selectedJenis == "s2") {
                    Helper.sendAmplitude(activity, "view_label_berjumpa_lagi", "source", "psikolog_type", "rekomendasi_utama", "s2")
                } else {
                    Helper.sendAmplitude(activity, "view_label_berjumpa_lagi", "source", "psikolog_type", "rekomendasi_utama", "s1")
                }
                onBerjumpaPressed(item.context)
            }

            item.findViewById<LinearLayout>(R.id.ln_psikolog).setOnClickListener {
                // position is the value captured at bind; the click reads whatever
                // listPsychologist holds at that index when tapped.
                onclickListener!!.OnClickProfile(listPsychologist[position])
            }

            val idBtnSelect = item.findViewById<Button>(R.id.btn_lanjut)
            if (selectedJenis == "s2") {
                idBtnSelect.text = "Pilih Psikolog"
            } else {
                idBtnSelect.text = "Pilih Konselor"
                // For counselors, the SIPP number set earlier is overwritten with a plain label.
                tvSIPP.text = "Konselor"
            }

            // Runs on the first bind only and uses !! on the listener, so a null listener throws
            // here.
            if (!setJenis) {
                onclickListener!!.setSelectedJenis(selectedJenis)
                setJenis = true
            }
            idBtnSelect.setOnClickListener {
                onclickListener!!.OnClickPsikolog(listPsychologist[position])
            }
        }
    }

    /**
     * Repaints both arrows for the current page. It resets them to the primary tint, clamps
     * indexReview into the list, greys the back arrow on the first page and the forward arrow on
     * the last, then shows that review's name, age and text. With three reviews and index 2, only
     * the forward arrow is greyed. An empty list clamps the index to 0 and leaves the texts
     * unchanged.
     */
    private fun changeReview(context: Context, prevView: ImageView, afterView: ImageView, list: List<PsychologistProfile.PsychologReview>, tvReview: TextView, tvDesc: TextView) {
        prevView.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPrimary))
        afterView.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.colorPrimary))

        if (this.indexReview > list.size - 1) {
            this.indexReview = maxOf(list.size - 1, 0)
        }
        if (this.indexReview == 0) {
            prevView.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.disableColor))
        }
        if (this.indexReview == list.size - 1) {
            afterView.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.disableColor))
        }

        if (list.size > 0) {
            val reviewer = list[this.indexReview]
            tvReview.text = "${reviewer.name}, ${reviewer.age} tahun"
            tvDesc.text = reviewer.review
        }
    }

    /**
     * Builds one chip TextView with the bg_emosi background, primary text color and small text
     * style. It gets a margin_very_small gap to its right and below and the same padding on all
     * sides, then is appended to the flex layout.
     */
    private fun addFlexLayout(context: Context, name: String, layout: FlexboxLayout) {
        val tvEmosi = TextView(context)
        tvEmosi.text = name
        tvEmosi.background = context.resources?.getDrawable(R.drawable.bg_emosi)
        tvEmosi.setTextColor(context.resources?.getColor(R.color.colorPrimary)!!)
        // setTextAppearance(int) exists only from API 23, so older devices use the overload that
        // takes a Context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tvEmosi.setTextAppearance(context, R.style.TextViewSmallOpenRegular)
        } else {
            tvEmosi.setTextAppearance(R.style.TextViewSmallOpenRegular)
        }


        val param = FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT
        )
        param.setMargins(0, 0, context.resources.getDimension(R.dimen.margin_very_small).toInt(), context.resources.getDimension(R.dimen.margin_very_small).toInt())

        tvEmosi.layoutParams = param
        tvEmosi.setPadding(
                context.resources.getDimension(R.dimen.margin_very_small).toInt(),
                context.resources.getDimension(R.dimen.margin_very_small).toInt(),
                context.resources.getDimension(R.dimen.margin_very_small).toInt(),
                context.resources.getDimension(R.dimen.margin_very_small).toInt()
        )
        layout.addView(tvEmosi)
    }

    /**
     * Shows the expertise names that did not fit as chips, one item_kota row each, in the shared
     * custom_psikolog dialog.
     */
    private fun onExpertisePressed(context: Context, listData: ArrayList<String>) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside taps do not close the dialog; only backButton dismisses it. The
        // transparent window background replaces the default dialog window background behind the
        // layout.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_psikolog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "Expertise Lainnya"
        dialog.findViewById<LinearLayout>(R.id.backButton).setOnClickListener {
            dialog.dismiss()
        }

        val lnBody = dialog.findViewById<LinearLayout>(R.id.ln_body)
        for (i in 0 until listData.size) {
            // Inflating with a null parent means the row root's layout_ attributes are not applied
            // inside ln_body.
            val view = LayoutInflater.from(context).inflate(R.layout.item_kota, null)
            val tvName = view.findViewById<TextView>(R.id.tv_nama)
            tvName.text = listData[i]
            lnBody.addView(view)
        }
        dialog.show()
    }

    /**
     * Shows one review in full, using the same dialog setup as onExpertisePressed, with the title
     * and description passed in by the caller.
     */
    private fun onReviewPressed(context: Context, title: String, desc: String) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_psikolog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "Review Psikolog"
        dialog.findViewById<LinearLayout>(R.id.backButton).setOnClickListener {
            dialog.dismiss()
        }

        val tvReviewer = dialog.findViewById<TextView>(R.id.tv_reviewer)
        tvReviewer.visibility = View.VISIBLE
        tvReviewer.text = title
        val tvDesc = dialog.findViewById<TextView>(R.id.tv_desc)
        tvDesc.visibility = View.VISIBLE
        tvDesc.text = desc
        dialog.show()
    }

    /**
     * Explains the repeat-visit label shown on cards that have reviews; only tv_desc is made
     * visible here.
     */
    private fun onBerjumpaPressed(context: Context) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_psikolog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "Berjumpa lagi"
        dialog.findViewById<LinearLayout>(R.id.backButton).setOnClickListener {
            dialog.dismiss()
        }


        val tvDesc = dialog.findViewById<TextView>(R.id.tv_desc)
        tvDesc.visibility = View.VISIBLE
        tvDesc.text = "Psikolog ini pernah membantumu pada sesi konseling beberapa waktu sebelumnya."
        dialog.show()
    }

    override fun getItemCount(): Int {
        return listPsychologist.size
    }

    override fun getItemViewType(position: Int): Int {
        // The layout id doubles as the view type, so onCreateViewHolder can inflate it directly
        // from viewType.
        return R.layout.item_recom_psychologist
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        // attachToRoot is false because the RecyclerView adds the view itself.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return RecyclerViewHolder(view)
    }
}
