/*
 * Shows a read-only profile screen for either a psychologist or a counselor, choosing the source
 * from the launching Intent's extras. onMain reads one of two parcelable extras into one of two
 * nullable fields. It then fills the header image, name, title and SIPP line, adds one chip
 * TextView per expertise category to the flexbox, and inflates one review row per review into the
 * review container. The two branches repeat these steps but read from different model types and
 * style the chips differently, and afterwards only the back button reacts, through onClick.
 */
package nozero.apps1.ui.counseling

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout

import kotlinx.android.synthetic.main.activity_pilih_profile.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.counseling.ListCounselorResponse
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.utils.Helper

/**
 * The activity is its own click listener, and onClick dispatches by view id.
 */
class PsychologistProfileActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set only when the Intent carries a "profile" extra; whether it ends up non-null decides
     * which branch onMain renders.
     */
    private var psikologProfile: PsychologistProfile? = null
    /**
     * Read from the "profileCounselor" extra only when "profile" is absent, so at most one of the
     * two fields is filled.
     */
    private var counselorProfile: ListCounselorResponse.Data.Schedule.Counselor? = null
    override fun getLayout(): Int {
        return R.layout.activity_pilih_profile
    }

    /**
     * Fills the whole screen in one pass from the Intent; nothing in this class refreshes it
     * later.
     */
    @SuppressLint("SetTextI18n")
    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))
        btn_back.setOnClickListener(this)

        // hasExtra checks only for the key, so a "profile" key takes priority even if
        // "profileCounselor" is also present.
        if (intent.hasExtra("profile")){
            psikologProfile = intent.getParcelableExtra<PsychologistProfile>("profile") as PsychologistProfile?
        } else {
            counselorProfile = intent.getParcelableExtra<ListCounselorResponse.Data.Schedule.Counselor>("profileCounselor") as ListCounselorResponse.Data.Schedule.Counselor?
        }


        // The branch is chosen by whether psikologProfile is non-null after parceling, not by
        // which key was present.
        if(psikologProfile!=null) {
            Glide.with(applicationContext).load(psikologProfile!!.link).into(img_profile)

            tv_name.text = psikologProfile!!.name

            // The label starts as a bare prefix and is completed only when a SIPP number exists,
            // e.g. noSIPP "123" gives "SIPP : 123".
            tv_sipp.text = "SIPP : "
            if (psikologProfile!!.psikologDetail != null) {
                var spp: String? = psikologProfile!!.psikologDetail?.noSIPP

                if (spp != null) {
                    tv_sipp.text = "SIPP : $spp"
                }

                // When type is non-null, "s2" keeps the SIPP line and sets the psychologist title.
                // Any other value sets the counselor title and replaces the SIPP line, overriding
                // what was set above. A null type leaves tv_title as the layout defines it.
                if (psikologProfile!!.psikologDetail?.type != null) {
                    if (psikologProfile!!.psikologDetail?.type == "s2") {
                        tv_title.text = "Profil Psikolog"
                    } else {
                        tv_title.text = "Profil Konselor"
                        tv_sipp.text = "Konselor"
                    }
                }
            }


            // Names are collected first and turned into chips afterwards; a category with a null
            // konselingCategory adds the text "null", since toString is called on a nullable
            // value.
            var listExpertise = ArrayList<String>()
            if (psikologProfile!!.psikologCategory != null) {
                for (i in psikologProfile!!.psikologCategory!!) {

                    try {
                        var expertise = i.konselingCategory?.name
                        listExpertise.add(expertise.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Each chip is wrap-content with right and bottom margins, so wrapped rows in the
            // flexbox keep gaps between chips.
            for (i in listExpertise) {
                val params = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                var text = TextView(applicationContext)
                text.text = i
                text.background = resources.getDrawable(R.drawable.unselected_rb)
                text.setTextColor(resources.getColor(R.color.textColor))
                // The Context-taking setTextAppearance is used below API 23; the single-argument
                // form requires API 23 or later.
                if (Build.VERSION.SDK_INT < 23) {
                    text.setTextAppearance(applicationContext, R.style.TextViewSmallOpenRegular)
                } else {
                    text.setTextAppearance(R.style.TextViewSmallOpenRegular)
                }

                params.setMargins(
                    0,
                    0,
                    resources.getDimension(R.dimen.margin_small).toInt(),
                    resources.getDimension(R.dimen.margin_very_small).toInt()
                )

                text.layoutParams = params
                text.setPadding(
                    resources.getDimension(R.dimen.margin_small).toInt(),
                    resources.getDimension(R.dimen.margin_very_small).toInt(),
                    resources.getDimension(R.dimen.margin_small).toInt(),
                    resources.getDimension(R.dimen.margin_very_small).toInt()
                )
                fl_expertise.addView(text)
            }


            // orEmpty makes a null review list render no rows. Each row shows "name, age Tahun"
            // and the review text wrapped in curly quotes.
            for (i in psikologProfile!!.psychologReviews.orEmpty()) {
                var view = LayoutInflater.from(applicationContext).inflate(
                    R.layout.item_review,
                    null
                )

                // This local tv_name shadows the activity's synthetic tv_name, so the assignment
                // below writes to the review row, not the header.
                var tv_name: TextView = view.findViewById(R.id.tv_reviewer)
                tv_name.text = i.name + ", " + i.age + " Tahun"

                var tv_desc: TextView = view.findViewById(R.id.tv_desc)
                tv_desc.text = "“" + i.review + "”"

                ln_review.addView(view)
            }

        }else{
            // In the counselor branch the title is fixed and the SIPP line keeps its prefix, with
            // the number appended when present.
            Glide.with(applicationContext).load(counselorProfile!!.link).into(img_profile)

            tv_name.text = counselorProfile!!.name
            tv_title.text = "Profil Konselor"
            tv_sipp.text = "SIPP : "

            if (counselorProfile!!.psikologDetail != null) {
                var spp: String? = counselorProfile!!.psikologDetail?.noSIPP

                if (spp != null) {
                    tv_sipp.text = "SIPP : $spp"
                }
            }

            var listExpertise = ArrayList<String>()
            // Categories here are items that carry their own name, and a null list is treated as
            // empty.
            for (i in counselorProfile!!.counselingCategory.orEmpty()) {

                try {
                    var expertise = i.name
                    listExpertise.add(expertise.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            for (i in listExpertise) {
                val params = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                var text = TextView(applicationContext)
                text.text = i
                // These chips use bg_emosi with primary-colored text and use only the very-small
                // dimension for margins and padding, so they sit tighter than the psychologist
                // chips.
                text.background = resources.getDrawable(R.drawable.bg_emosi)
                text.setTextColor(resources.getColor(R.color.colorPrimary))
                if (Build.VERSION.SDK_INT < 23) {
                    text.setTextAppearance(applicationContext, R.style.TextViewSmallOpenRegular)
                } else {
                    text.setTextAppearance(R.style.TextViewSmallOpenRegular)
                }

                params.setMargins(
                    0,
                    0,
                    resources.getDimension(R.dimen.margin_very_small).toInt(),
                    resources.getDimension(R.dimen.margin_very_small).toInt()
                )

                text.layoutParams = params
                text.setPadding(
                    resources.getDimension(R.dimen.margin_very_small).toInt(),
                    resources.getDimension(R.dimen.margin_very_small).toInt(),
                    resources.getDimension(R.dimen.margin_very_small).toInt(),
                    resources.getDimension(R.dimen.margin_very_small).toInt()
                )
                fl_expertise.addView(text)
            }

            for (i in counselorProfile!!.psychologReviews.orEmpty()) {
                var view = LayoutInflater.from(applicationContext).inflate(
                    R.layout.item_review,
                    null
                )

                // The local tv_name shadows the header view here as well.
                var tv_name: TextView = view.findViewById(R.id.tv_reviewer)
                tv_name.text = i.name + ", " + i.age + " Tahun"

                var tv_desc: TextView = view.findViewById(R.id.tv_desc)
                tv_desc.text = "“" + i.review + "”"

                ln_review.addView(view)
            }
        }
    }


    /**
     * onMain registers only btn_back with this listener, and a tap on it maps to the standard back
     * action.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back->{
                onBackPressed()
            }
        }
    }
}
