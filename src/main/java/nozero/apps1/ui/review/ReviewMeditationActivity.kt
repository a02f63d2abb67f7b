/*
 * Collects a star rating, optional tag chips and free-text feedback for a meditation session, a
 * journal or a journey, picking the mode from which extra the launching intent carries. onMain
 * fills the header from intent extras and asks the presenter for the last review of that type. It
 * then builds the tag chips and wires the rating and text listeners. The send button submits
 * through the presenter, and setupId, showProgressDialog and finishReview implement the contract's
 * View side. Every exit goes through onBackPressed, which returns RESULT_OK with a flag telling
 * the caller which section to show.
 */
package nozero.apps1.ui.review

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.RadioButton

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.flexbox.FlexboxLayout

import java.util.Locale

import kotlinx.android.synthetic.main.activity_review_meditation.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.utils.Helper

class ReviewMeditationActivity : BaseActivity(), ReviewMeditationContract.View, View.OnClickListener {

    private lateinit var reviewPresenter : ReviewMeditationPresenter
    /**
     * Chip labels shown in meditation mode; the label text itself is what lands in selectedArr and
     * is sent.
     */
    private val meditasiArr = arrayOf(
        "Kualitas Audio",
        "Kualitas Narator",
        "Konten/Isi",
        "Lainnya"
    )
    /**
     * Chip labels shown in journey mode; these replace meditasiArr whenever the "journey" extra is
     * present.
     */
    private val journeyArr = arrayOf(
        "Kualitas Program",
        "Durasi",
        "Manfaat",
        "Lainnya"
    )
    /**
     * Labels the user has picked, in tap order and without duplicates. On send they are joined
     * with ";", e.g. "Durasi;Manfaat".
     */
    private var selectedArr: ArrayList<String> = arrayListOf()

    override fun getLayout(): Int {
        return R.layout.activity_review_meditation
    }
    /**
     * Set to "mindfull", "journal" or "journey" in onMain. It stays empty if no recognised extra
     * is present, and is sent as the review type and used in finishReview's event name.
     */
    private var type = ""
    /**
     * Filled only by setupId; until that callback runs, a send submits an empty id.
     */
    private var idProgram = ""

    override fun onMain(savedInstanceState: Bundle?) {
        btn_close_meditasi.setOnClickListener(this)
        btn_kirim.setOnClickListener(this)
        reviewPresenter = ReviewMeditationPresenter(applicationContext, this, this)
        if (intent.hasExtra("meditasi")){
            type = "mindfull"
            tv_title.text = "Review Meditasi"
            tv_tanya.text = "Apakah kamu menyukai sesi meditasi ini?"
            tv_sesi_namakelas.text = intent.getStringExtra("name_meditasi")
            // The "index" extra is zero-based, so index 2 with kategori "X" shows "Sesi 3 . X".
            tv_kategori.text = "Sesi " + (intent.getIntExtra("index", 0) + 1) + " . " + intent.getStringExtra("kategori")
            Glide.with(applicationContext)
                .load(intent.getStringExtra("cover_kategori")).into(iv_logo)
            reviewPresenter.getLastReview("meditasi")
        }
        // This is a separate if, not else-if, so when both meditation and journal/journey extras
        // are present this branch overwrites type and the texts. Inside it, journey wins over
        // journal.
        if (intent.hasExtra("journal") || intent.hasExtra("journey") || intent.hasExtra("journeytojournal")){
            type = "journal"
            tv_title.text = "Review Journal"
            tv_tanya.text = "Apakah kamu menyukai Journal ini?"
            tv_kategori.text = "Journal"
            if (intent.hasExtra("journey")){
                type = "journey"
                tv_title.text = "Review Journey"
                tv_tanya.text = "Apakah kamu menyukai Journey ini?"
                tv_kategori.text = "Journey"
            }
            // Called only after type is settled, so journey mode requests "journey" rather than
            // "journal".
            reviewPresenter.getLastReview(type)

            tv_sesi_namakelas.text = intent.getStringExtra("title")

            Glide.with(applicationContext).asBitmap().load(intent.getStringExtra("cover"))
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(object : CustomTarget<Bitmap>(){
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        if (Helper.isLog()) Log.e("tag", "========= noted: bitmap length ${resource.width}=======${resource.height}")
                        // A 800x400 cover is cropped to x 400..799, giving 400x400. With an odd
                        // width such as 801, x starts at 400 with width 400, so the last column is
                        // dropped. An OutOfMemoryError is swallowed and leaves iv_logo without
                        // this image.
                        try {
                            // Only the right half of the cover is shown
                            val realImage = Bitmap.createBitmap(resource, resource.width / 2, 0, resource.width / 2, resource.height)
                            iv_logo.setImageBitmap(realImage)
                        } catch (e: OutOfMemoryError){

                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                })
        }
        // The event name is derived from the final title, e.g. "Review Journey" gives
        // "review_journey". It runs after both branches so it reflects whichever title was set
        // last.
        Helper.logFirebaseEvent(applicationContext, tv_title.text.toString().lowercase(Locale.getDefault()).replace(" ", "_"), tv_title.text.toString())
        // Journal mode gets no chips; if both extras are present, journey labels are used.
        if (intent.hasExtra("meditasi") || intent.hasExtra("journey")){
            val flexboxLayout = findViewById<FlexboxLayout>(R.id.fl_layout)
            for (i in if (intent.hasExtra("journey")) journeyArr else meditasiArr){
                val radioButton = RadioButton(applicationContext)
                radioButton.text = i
                // A transparent button drawable hides the radio circle, so only the background
                // shows the state.
                radioButton.setButtonDrawable(resources.getDrawable(R.color.transparent))
                radioButton.background = resources.getDrawable(R.drawable.review_radio_button)
                radioButton.setTextColor(resources.getColor(R.color.textColor))
                // The context-taking setTextAppearance is the only form below API 23.
                if (Build.VERSION.SDK_INT < 23){
                    radioButton.setTextAppearance(applicationContext, R.style.TextViewVerySmallOpenRegular)
                } else {
                    radioButton.setTextAppearance(R.style.TextViewVerySmallOpenRegular)
                }

                val lp = FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT
                )
                lp.setMargins(
                    0, 0,
                    resources.getDimension(R.dimen.margin_very_small).toInt(),
                    resources.getDimension(R.dimen.margin_very_small).toInt()
                )


                radioButton.layoutParams = lp
                radioButton.setPadding(
                    resources.getDimension(R.dimen.margin_normal).toInt(),
                    resources.getDimension(R.dimen.margin_small).toInt(),
                    resources.getDimension(R.dimen.margin_normal).toInt(),
                    resources.getDimension(R.dimen.margin_small).toInt()
                )
                // isSelected holds the real toggle state. A RadioButton click can check itself but
                // never uncheck, so a second tap relies on isSelected and explicitly sets
                // isChecked false to deselect.
                radioButton.setOnClickListener {
                    if (!radioButton.isSelected){
                        if (!selectedArr.contains(i)){
                            selectedArr.add(i)
                        }
                        radioButton.isChecked = true
                        radioButton.isSelected = true
                    } else {
                        selectedArr.remove(i)
                        radioButton.isChecked = false
                        radioButton.isSelected = false
                    }
                }
                // Appearance follows the checked state. The initial review_radio_button background
                // is replaced by selected_rb or unselected_rb on the first change.
                radioButton.setOnCheckedChangeListener { compoundButton, b ->
                    if (b){
                        radioButton.setTextColor(resources.getColor(R.color.colorWhite))
                        radioButton.background = resources.getDrawable(R.drawable.selected_rb)
                    } else {
                        radioButton.setTextColor(resources.getColor(R.color.textColor))
                        radioButton.background = resources.getDrawable(R.drawable.unselected_rb)
                    }
                }
                flexboxLayout.addView(radioButton)
            }
        }

        // Ratings 0 and 1 share the strongest dislike label. Ratings 1–3 ask what was disliked and
        // 4–5 what was liked. A fractional rating such as 2.5 matches no branch and leaves both
        // texts unchanged.
        iv_rating.setOnRatingChangeListener { ratingBar, rating, fromUser ->
            if (rating.toFloat() == 0f || rating.toFloat() == 1f){
                tv_keterangan_review.text = "Sangat Tidak Suka"

                text_suka.text = "Apa yang tidak kamu suka?"
            } else if (rating.toFloat() == 2f){
                tv_keterangan_review.text = "Tidak Suka"

                text_suka.text = "Apa yang tidak kamu suka?"
            } else if (rating.toFloat() == 3f){
                tv_keterangan_review.text = "Biasa"
                text_suka.text = "Apa yang tidak kamu suka?"
            } else if (rating.toFloat() == 4f){
                tv_keterangan_review.text = "Suka"
                text_suka.text = "Apa yang kamu suka?"
            } else if (rating.toFloat() == 5f){
                tv_keterangan_review.text = "Sangat Suka"
                text_suka.text = "Apa yang kamu suka?"
            }

            if (rating.toFloat() == 0f){
                // The grey tint is only visual; the button stays clickable, and onClick does its
                // own rating check.
                btn_kirim.setBackgroundTintList(
                    ContextCompat.getColorStateList(
                        applicationContext,
                        R.color.disableColor
                    )
                )
            } else {
                btn_kirim.backgroundTintList = null
            }

        }

        et_saran.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                // Shows the current length against 2500, e.g. 12 characters gives "12/2500".
                // Nothing here limits the length.
                tv_length.text = s.toString().length.toString() + "/2500"
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btn_close_meditasi -> {
                onBackPressed()
            }
            R.id.btn_kirim -> {
                // toInt truncates, so 0.5 counts as 0 and nothing happens, while 4.5 is sent as 4.
                if (iv_rating.rating.toInt() > 0){
                    if (Helper.isNetworkAvailable(applicationContext)){
                        // The comment is trimmed, chips are joined with ";" and the counseling
                        // category is always null from this screen.
                        reviewPresenter.sendReview(type, idProgram, iv_rating.rating.toInt(), et_saran.text.toString().trim(), selectedArr.joinToString(separator = ";"), null)
                    } else {
                        Helper.showToast(applicationContext, "Anda sedang offline")
                    }
                }
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    /**
     * For type "journey" this logs "send_review_journey", then leaves through the same result path
     * as the close button.
     */
    override fun finishReview() {
        Helper.showToast(applicationContext, "Success add review")
        Helper.logFirebaseEvent(applicationContext, "Send Review $type".lowercase(Locale.getDefault()).replace(" ", "_"), "Send Review $type")
        onBackPressed()
    }

    /**
     * A "source" extra takes precedence: any value other than journey or journal maps to
     * wantMeditasi. Without it, journal is checked before journey, "journeytojournal" returns
     * wantJourney, and no known extra gives wantHome. Every path sets RESULT_OK and finishes
     * without calling the base implementation.
     */
    override fun onBackPressed() {
        if (intent.hasExtra("source")){
            if (intent.extras!!.getString("source")=="journey"){
                val i = Intent()
                i.putExtra("wantJourney", true)
                setResult(Activity.RESULT_OK , i)
                finish()
            } else if (intent.extras!!.getString("source")=="journal"){
                val i = Intent()
                i.putExtra("wantJournal", true)
                setResult(Activity.RESULT_OK , i)
                finish()
            } else {
                val i = Intent()
                i.putExtra("wantMeditasi", true)
                setResult(Activity.RESULT_OK , i)
                finish()
            }
        } else {
            if (intent.hasExtra("journal")) {
                val i = Intent()
                i.putExtra("wantJournal", true)
                setResult(Activity.RESULT_OK, i)
                finish()
            } else if (intent.hasExtra("journey") || intent.hasExtra("journeytojournal")) {
                val i = Intent()
                i.putExtra("wantJourney", true)
                setResult(Activity.RESULT_OK, i)
                finish()
            } else if (intent.hasExtra("meditasi")) {
                val i = Intent()
                i.putExtra("wantMeditasi", true)
                setResult(Activity.RESULT_OK, i)
                finish()
            } else {
                val i = Intent()
                i.putExtra("wantHome", true)
                setResult(Activity.RESULT_OK, i)
                finish()
            }
        }
    }

    /**
     * Stores the received id as idProgram, which the next send uses.
     */
    override fun setupId(idReview: String) {
        if (Helper.isLog()) Log.e("tag", "=========== noted: setupid $idReview")
        this.idProgram = idReview
    }
}
