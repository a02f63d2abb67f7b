/*
 * Review screen for a journal or journey item. onMain reads the intent extras to pick the review
 * type, fills in the header and cover, and asks the presenter for the last review. The presenter
 * answers through the view callbacks: setupId supplies the id that save later sends, and
 * finishReview closes the screen. The rating listener turns the save button on and off. Every exit
 * goes through onBackPressed, which returns RESULT_OK with one flag extra telling the caller where
 * to go next.
 */
package nozero.apps1.ui.review

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.willy.ratingbar.BaseRatingBar
import java.util.Locale
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.utils.Helper

class ReviewJournalActivity : BaseActivity(), ReviewJournalContract.View, View.OnClickListener {


    /**
     * Joined with semicolons into the pills argument on save, so a list holding a and b is sent as
     * a;b.
     */
    private var selectedArr: ArrayList<String> = ArrayList()
    private lateinit var reviewPresenter: ReviewJournalPresenter
    /**
     * Holds either journal or journey once onMain has run, and that value picks the texts, the
     * presenter calls and the analytics event name.
     */
    private var type = ""
    /**
     * Filled by setupId from the presenter and sent as the review id when the user saves.
     */
    private var idProgram = ""

    override fun getLayout(): Int {
        return R.layout.activity_review_journal
    }

    override fun onMain(savedInstanceState: Bundle?) {

        Helper.setStatusBar(this, resources.getColor(R.color.colorWhite))

        findViewById<RelativeLayout>(R.id.btn_close).setOnClickListener(this)
        findViewById<Button>(R.id.btn_save).setOnClickListener(this)

        reviewPresenter = ReviewJournalPresenter(applicationContext, this, this)

        // This default holds unless the intent carries a journey extra, which overrides the type
        // and the texts just below.
        type = "journal"
        findViewById<TextView>(R.id.tv_title).text = "Review Journal"
        findViewById<TextView>(R.id.tv_tanya).text = "Bagaimana kualitas konten Journal kali ini?"

        if (intent.hasExtra("journey")){
            type = "journey"
            findViewById<TextView>(R.id.tv_title).text = "Review Journey"
            findViewById<TextView>(R.id.tv_tanya).text = "Bagaimana kualitas konten Journey kali ini?"

            findViewById<TextView>(R.id.tv_kategori).text = "Journey"
        }

        // With total_pages set to 12 on a journey, the label reads Journey • 12 Halaman, because
        // the page count is inserted exactly as given.
        if (intent.hasExtra("total_pages"))
            findViewById<TextView>(R.id.tv_kategori).text =(if (type == "journey") "Journey" else "Journal")+" \u2022 "+intent.getStringExtra("total_pages")+" Halaman"
        else
            findViewById<TextView>(R.id.tv_kategori).text = if (type == "journey") "Journey" else "Journal"

        // Called only after type is final, so the presenter looks up the last review for the right
        // kind of item.
        reviewPresenter.getLastReview(type)
        findViewById<TextView>(R.id.tv_sesi_namakelas).text = intent.getStringExtra("title")
        Glide.with(applicationContext)
                .asBitmap()
                .load(intent.getStringExtra("cover"))
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                            resource: Bitmap, transition: Transition<in Bitmap>?
                    ) {

                        // Show only the right half of the cover image
                        try {
                            // For an 801-pixel-wide cover, x starts at 400 and the width is 400,
                            // so columns 400 to 799 are kept and the last odd column is dropped.
                            // On OutOfMemoryError the view keeps whatever image it already had.
                            val halfImage: Bitmap = Bitmap.createBitmap(resource, resource.width / 2, 0, resource.width / 2, resource.height)
                            findViewById<com.google.android.material.imageview.ShapeableImageView>(R.id.iv_logo).setImageBitmap(halfImage)

                        } catch (e: OutOfMemoryError) {
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                })

        findViewById<EditText>(R.id.et_saran).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Shows the current character count against 2500, so typing hello shows 5/2500.
                findViewById<TextView>(R.id.tv_length).text=s.toString().length.toString()+"/2500"
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        // The save button is enabled and restyled only while the rating is above zero, and it goes
        // back to the disabled style when the rating returns to zero.
        findViewById<BaseRatingBar>(R.id.iv_rating).setOnRatingChangeListener { _, rating, _ ->
            if (rating > 0) {
                findViewById<Button>(R.id.btn_save).isEnabled = true
                findViewById<Button>(R.id.btn_save).setBackgroundResource(R.drawable.bg_button_secondary)
            } else {
                findViewById<Button>(R.id.btn_save).isEnabled = false
                findViewById<Button>(R.id.btn_save).setBackgroundResource(R.drawable.bg_button_disable)
            }
        }
    }


    override fun showProgressDialog(show: Boolean) {
        if (show) {
            showDialog()
        } else {
            hideDialog()
        }
    }

    /**
     * The presenter calls this after a successful send. For type journey the Firebase event is
     * named send_review_journey, with Send Review journey as its second argument. The screen then
     * exits through onBackPressed, so the caller still gets its result.
     */
    override fun finishReview() {
        Helper.showToast(applicationContext, "Success add review")
        val n = "Send Review $type"
        Helper.logFirebaseEvent(applicationContext, n.lowercase(Locale.getDefault()).replace(" ", "_"), n)
        onBackPressed()
    }

    /**
     * Stores the id the presenter resolves, which the next save sends as the review id.
     */
    override fun setupId(idReview: String) {
        if (Helper.isLog()) Log.e("tag", "=========== noted: setupid $idReview")
        idProgram = idReview
    }

    /**
     * Extras are checked in a fixed order: source first, then journal, then journey or
     * journeytojournal, and otherwise wantHome. When source is present, only its values journey or
     * journal set a result and finish.
     */
    override fun onBackPressed() {
        if(intent.hasExtra("source")){
            if(intent.extras!!.getString("source") == "journey"){
                var textIntent = Intent()
                textIntent.putExtra("wantJourney",true)
                this.setResult(Activity.RESULT_OK, textIntent)
                this.finish()
            }else if(intent.extras!!.getString("source") == "journal"){
                var textIntent = Intent()
                textIntent.putExtra("wantJournal",true)
                this.setResult(Activity.RESULT_OK, textIntent)
                this.finish()
            }
        }else if(intent.hasExtra("journal")){
            var textIntent = Intent()
            textIntent.putExtra("wantJournal",true)
            this.setResult(Activity.RESULT_OK, textIntent)
            this.finish()
        }else if(intent.hasExtra("journey") || intent.hasExtra("journeytojournal")){
            var textIntent = Intent()
            textIntent.putExtra("wantJourney",true)
            this.setResult(Activity.RESULT_OK, textIntent)
            this.finish()
        }else{
            var textIntent = Intent()
            textIntent.putExtra("wantHome",true)

            this.setResult(Activity.RESULT_OK, textIntent)
            this.finish()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_close -> {
                onBackPressed()
            }
            R.id.btn_save -> {
                // rating is a float that toInt truncates, so 3.5 stars is sent as 3. This check
                // repeats the rating listener's guard at the moment of saving.
                if (findViewById<BaseRatingBar>(R.id.iv_rating).rating.toInt() > 0) {
                    if (Helper.isNetworkAvailable(applicationContext)) {
                        // The comment text is trimmed before sending, and counselingCategory is
                        // passed as null for this screen.
                        reviewPresenter.sendReview(
                                type,
                                idProgram,
                                findViewById<BaseRatingBar>(R.id.iv_rating).rating.toInt(),
                                findViewById<EditText>(R.id.et_saran).text.toString().trim(),
                                selectedArr.joinToString(";"),
                                null
                        )
                    } else {
                        // When offline, nothing is sent and the user only sees this toast.
                        Helper.showToast(applicationContext, "Anda sedang offline")
                    }
                }
            }
        }
    }

}
