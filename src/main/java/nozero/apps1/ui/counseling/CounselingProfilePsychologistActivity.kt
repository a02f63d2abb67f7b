/*
 * Shows a psychologist's profile, filled from one of two parcelable intent extras: a schedule
 * entry under "dataPsychologist", or else a profile under "profilePsychologist". onMain runs one
 * of two parallel branches. Each branch loads the header image and fills in the name, rating,
 * intro, licence number, specialization, expertise chips, years of experience and a review pager.
 * The pager keeps its position in the shared field indexReview; the arrow listeners change that
 * index and then redraw through changeReview or changeReviewProfile. setOnClick runs last and
 * routes the back, more-specialist and expand/collapse views to onClick.
 */
package nozero.apps1.ui.counseling

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_counseling_profile_psychologist.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.counseling.CounselingPsychologistResponse
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.utils.Helper

class CounselingProfilePsychologistActivity : BaseActivity(), View.OnClickListener {

    /**
     * Only one of these two lateinit fields gets set, chosen by which extra is present. Reading
     * the other one throws UninitializedPropertyAccessException.
     */
    private lateinit var dataPsychologist: CounselingPsychologistResponse.Data.DataSchedule
    private lateinit var profilePsychologist: PsychologistProfile
    /**
     * Position of the shown review in whichever review list is active. It starts at 0, and the
     * arrow listeners keep it within 0..size-1.
     */
    private var indexReview = 0
    override fun getLayout(): Int {
        return R.layout.activity_counseling_profile_psychologist
    }

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))

        // The branch depends only on whether this extra exists. The else branch assumes
        // "profilePsychologist" is present, and its !! throws otherwise.
        if (intent.hasExtra("dataPsychologist")) {
            dataPsychologist =
                intent.getParcelableExtra("dataPsychologist")!!
            Helper.sendAmplitude(this, "view_profil_psikolog", "psikolog_id", "${dataPsychologist.psychologId}")

            Glide.with(this)
                .load(dataPsychologist.psycholog?.psikologDetail?.imageHeaderLink).placeholder(R.mipmap.heroimage_rilieved)
                .into(iv_psychologist)
            tv_profile.text = dataPsychologist.psycholog?.name
            if (dataPsychologist.psycholog?.rating == null) {
                tv_rating.text = "-"
            } else {
                // Formats with the default locale to one decimal place, so a rating of 4.25 shows
                // as "4.3", or "4,3" in locales that use a decimal comma.
                tv_rating.text = "%.1f".format(dataPsychologist.psycholog?.rating?.toDouble())
            }
            tv_description.text = dataPsychologist.psycholog?.psikologDetail?.intro
            // Deferred with post because lineCount is only known after layout. If the text runs
            // past 4 lines, it is clipped to 4 with an ellipsis, and the toggle gets the label
            // that onClick later compares against.
            tv_description.post {
                if (tv_description.lineCount > 4) {
                    tv_expanded_text.visibility = View.VISIBLE
                    tv_expanded_text.text = "Lihat Lebih Banyak"
                    tv_description.maxLines = 4
                    tv_description.ellipsize = TextUtils.TruncateAt.END
                } else {
                    tv_expanded_text.visibility = View.GONE
                    tv_description.maxLines = Integer.MAX_VALUE
                    tv_description.ellipsize = null
                }
            }
            if (dataPsychologist.psycholog?.psikologDetail?.noSIPP == null) {
                tv_license_number.text = "SIPP : -"
            } else {
                tv_license_number.text = "SIPP : " + dataPsychologist.psycholog?.psikologDetail?.noSIPP
            }
            tv_specialist.text = dataPsychologist.psycholog?.psikologDetail?.specialization
            // The !! on size throws NullPointerException if psycholog or counselingCategory is
            // null. Each category name becomes one chip in fl_expertise.
            for (i in 0 until dataPsychologist.psycholog?.counselingCategory?.size!!) {
                addFlexLayout(
                    this,
                    "${dataPsychologist.psycholog?.counselingCategory?.get(i)?.name}",
                    fl_expertise
                )
            }
            val calendar = Calendar.getInstance()
            // The 'Z' is quoted as a literal, so the timestamp is read in the device's default
            // time zone. If officialDate is null or malformed, parse throws and the catch shows
            // "-".
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            try {
                calendar.time = sdf.parse(dataPsychologist.psycholog?.psikologDetail?.officialDate)
                val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                val dataYear = calendar.get(Calendar.YEAR)
                // Only calendar years are subtracted. An official date in December of one year,
                // viewed in January of the next, gives "1 Tahun".
                val year = currentYear - dataYear
                tv_year_of_experience.text = "$year Tahun"
            } catch (e: Exception) {
                tv_year_of_experience.text = "-"
            }

            // The unchecked cast throws if psychologReviews is null, before any review UI is set
            // up.
            val arrReview =
                dataPsychologist.psycholog?.psychologReviews as MutableList<CounselingPsychologistResponse.Data.DataSchedule.Psycholog.PsychologReview>
            // With two or more reviews, the arrows step indexReview. The bounds checks make taps
            // past either end do nothing, and the first draw shows index 0 with the "before" arrow
            // greyed.
            if (arrReview.size > 1) {
                btn_before.setOnClickListener {
                    if (indexReview > 0) {
                        indexReview--
                        changeReview(this, img_before, img_after, arrReview, tv_reviewer, tv_desc)
                    }
                }

                btn_after.setOnClickListener {
                    if (indexReview < arrReview.size - 1) {
                        indexReview++
                        changeReview(this, img_before, img_after, arrReview, tv_reviewer, tv_desc)
                    }
                }

                changeReview(this, img_before, img_after, arrReview, tv_reviewer, tv_desc)
            } else {
                // With zero or one review, no arrow listeners are attached and both arrows are
                // greyed. A single review is still drawn, and changeReview greys both arrows again
                // because index 0 is also the last index.
                img_before.backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.disableColor)
                img_after.backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.disableColor)
                if (arrReview.size == 1) {
                    changeReview(this, img_before, img_after, arrReview, tv_reviewer, tv_desc)
                }
            }

        } else {
            // Mirrors the first branch for a PsychologistProfile. The main difference is that
            // category names are read through konselingCategory.
            profilePsychologist = intent.getParcelableExtra("profilePsychologist")!!
            Helper.sendAmplitude(this, "view_profil_psikolog", "psikolog_id", "${profilePsychologist.id}")

            Glide.with(this)
                .load(profilePsychologist.psikologDetail?.imageHeaderLink)
                .placeholder(R.mipmap.heroimage_rilieved)
                .into(iv_psychologist)

            tv_profile.text = profilePsychologist.name
            if (profilePsychologist.rating == null) {
                tv_rating.text = "-"
            } else {
                tv_rating.text = "%.1f".format(profilePsychologist.rating?.toDouble())
            }
            val calendar = Calendar.getInstance()
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            try {
                calendar.time = sdf.parse(profilePsychologist.psikologDetail?.officialDate)
                val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                val dataYear = calendar.get(Calendar.YEAR)
                val year = currentYear - dataYear
                tv_year_of_experience.text = "$year Tahun"
            } catch (e: Exception) {
                tv_year_of_experience.text = "-"
            }
            tv_description.text = profilePsychologist.psikologDetail?.intro
            tv_description.post {
                if (tv_description.lineCount > 4) {
                    tv_expanded_text.visibility = View.VISIBLE
                    tv_expanded_text.text = "Lihat Lebih Banyak"
                    tv_description.maxLines = 4
                    tv_description.ellipsize = TextUtils.TruncateAt.END
                } else {
                    tv_expanded_text.visibility = View.GONE
                    tv_description.maxLines = Integer.MAX_VALUE
                    tv_description.ellipsize = null
                }
            }
            if (profilePsychologist.psikologDetail?.noSIPP == null) {
                tv_license_number.text = "SIPP : -"
            } else {
                tv_license_number.text = "SIPP : " + profilePsychologist.psikologDetail?.noSIPP
            }
            tv_specialist.text = profilePsychologist.psikologDetail?.specialization
            // This !! throws if psikologCategory is null.
            for (i in 0 until profilePsychologist.psikologCategory!!.size) {
                addFlexLayout(
                    this,
                    "${profilePsychologist.psikologCategory?.get(i)?.konselingCategory?.name}",
                    fl_expertise
                )
            }

            // As in the first branch, the cast throws if psychologReviews is null.
            val arrReview =
                profilePsychologist.psychologReviews as MutableList<PsychologistProfile.PsychologReview>
            if (arrReview.size > 1) {
                btn_before.setOnClickListener {
                    if (indexReview > 0) {
                        indexReview--
                        changeReviewProfile(
                            this,
                            img_before,
                            img_after,
                            arrReview,
                            tv_reviewer,
                            tv_desc
                        )
                    }
                }

                btn_after.setOnClickListener {
                    if (indexReview < arrReview.size - 1) {
                        indexReview++
                        changeReviewProfile(
                            this,
                            img_before,
                            img_after,
                            arrReview,
                            tv_reviewer,
                            tv_desc
                        )
                    }
                }
                changeReviewProfile(this, img_before, img_after, arrReview, tv_reviewer, tv_desc)
            } else {
                img_before.backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.disableColor)
                img_after.backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.disableColor)
                if (arrReview.size == 1) {
                    changeReviewProfile(this, img_before, img_after, arrReview, tv_reviewer, tv_desc)
                }
            }
        }


        setOnClick()
    }

    /**
     * Redraws the review card for a PsychologistProfile list at indexReview. Both arrows are reset
     * to colorPrimary, and then each end is greyed. For example, with 3 reviews at index 2,
     * "before" stays primary and "after" turns grey. The text shows as "name, age Tahun" with the
     * review inside curly quotes.
     */
    private fun changeReviewProfile(
        context: Context,
        before: ImageView,
        after: ImageView,
        reviewArr: MutableList<PsychologistProfile.PsychologReview>,
        tvReviewer: TextView,
        tvDesc: TextView
    ) {
        before.backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorPrimary)
        after.backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorPrimary)

        if (indexReview == 0) {
            before.backgroundTintList = ContextCompat.getColorStateList(context, R.color.disableColor)
        }

        if (indexReview == reviewArr.size - 1) {
            after.backgroundTintList = ContextCompat.getColorStateList(context, R.color.disableColor)
        }

        // The guard skips indexing an empty list. With no reviews, size-1 is -1, so only the
        // "before" arrow is greyed above.
        if (reviewArr.isNotEmpty()) {
            tvReviewer.text = "${reviewArr[indexReview].name}, ${reviewArr[indexReview].age} Tahun"
            tvDesc.text = "\u201c" + reviewArr[indexReview].review + "\u201d"
        }
    }

    /**
     * Does the same as changeReviewProfile for the schedule response's review type, reading and
     * tinting the same way based on the shared indexReview.
     */
    private fun changeReview(
        context: Context,
        before: ImageView,
        after: ImageView,
        reviewArr: MutableList<CounselingPsychologistResponse.Data.DataSchedule.Psycholog.PsychologReview>,
        tvReviewer: TextView,
        tvDesc: TextView
    ) {
        before.backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorPrimary)
        after.backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorPrimary)

        if (indexReview == 0) {
            before.backgroundTintList = ContextCompat.getColorStateList(context, R.color.disableColor)
        }

        if (indexReview == reviewArr.size - 1) {
            after.backgroundTintList = ContextCompat.getColorStateList(context, R.color.disableColor)
        }

        if (reviewArr.isNotEmpty()) {
            tvReviewer.text = "${reviewArr[indexReview].name}, ${reviewArr[indexReview].age} Tahun"
            tvDesc.text = "\u201c" + reviewArr[indexReview].review + "\u201d"
        }
    }

    /**
     * Builds one chip-style TextView showing expert and appends it to fl. isBold defaults to
     * false, and no call here passes it.
     */
    private fun addFlexLayout(
        context: Context,
        expert: String?,
        fl: FlexboxLayout,
        isBold: Boolean = false
    ) {
        val tv = TextView(context)
        tv.text = expert
        if (isBold) {
            tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }
        tv.background = context.resources.getDrawable(R.drawable.unselected_rb)
        // setTextAppearance runs after this line, so a text colour defined in that style would
        // replace this one.
        tv.setTextColor(context.resources.getColor(R.color.textColor))
        // Below API 23 (M), only the overload that takes a Context exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tv.setTextAppearance(context, R.style.TextViewVerySmallOpenRegular)
        } else {
            tv.setTextAppearance(R.style.TextViewVerySmallOpenRegular)
        }
        val lp = FlexboxLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Margins are added only on the right and bottom, which spaces chips apart both along a
        // row and between wrapped rows.
        lp.setMargins(
            0,
            0,
            context.resources.getDimension(R.dimen.margin_small).toInt(),
            context.resources.getDimension(R.dimen.margin_very_small).toInt()
        )
        tv.layoutParams = lp
        tv.setPadding(
            context.resources.getDimension(R.dimen.margin_small).toInt(),
            context.resources.getDimension(R.dimen.margin_very_small).toInt(),
            context.resources.getDimension(R.dimen.margin_small).toInt(),
            context.resources.getDimension(R.dimen.margin_very_small).toInt()
        )
        fl.addView(tv)
    }

    /**
     * Must run after the views are inflated. onMain calls it last, after either branch finishes.
     */
    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        tv_more_specialist.setOnClickListener(this)
        tv_expanded_text.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.btn_back -> onBackPressed()

            R.id.tv_more_specialist -> {
                val intent = Intent(this, MoreRuleCounselingActivity::class.java)
                intent.putExtra("type", "typePsychologist")
                // Opens MoreRuleCounselingActivity with type "typePsychologist" and request code
                // 9.
                startActivityForResult(intent, 9)
            }

            R.id.tv_expanded_text -> {
                // The toggle's current label is its only state, so these strings must match the
                // ones set in onMain exactly. Any other label leaves the description unchanged.
                if (tv_expanded_text.text == "Lihat Lebih Banyak") {
                    tv_expanded_text.text = "Lihat Lebih Sedikit"
                    tv_description.maxLines = Integer.MAX_VALUE
                    tv_description.ellipsize = null
                } else if (tv_expanded_text.text == "Lihat Lebih Sedikit") {
                    tv_expanded_text.text = "Lihat Lebih Banyak"
                    tv_description.maxLines = 4
                    tv_description.ellipsize = TextUtils.TruncateAt.END
                }
            }
        }
    }
}
