/*
 * Shows a review form for a finished counseling session, filled from intent extras, with four star
 * ratings and one shared free-text review. Submit sends the "response" aspect through the
 * presenter. Each finishReview callback then uses the totalReview counter to send communication,
 * aim and appropriate in turn. After the fourth success, a dialog asks the user to rate the app:
 * low ratings open FeedbackActivity and higher ones open the store. Every exit path goes through
 * onBackPressed, which returns RESULT_OK with wantBack set.
 */
package nozero.apps1.ui.review

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.ui.setting.FeedbackActivity
import nozero.apps1.utils.Helper

/**
 * Acts as the presenter's view, receiving progress and completion callbacks, and handles clicks
 * for the close and submit buttons.
 */
class ReviewCounselingActivity : BaseActivity(), ReviewMeditationContract.View, View.OnClickListener {

    override fun getLayout(): Int {
        return R.layout.activity_review_counseling
    }

    /**
     * Created in onMain, so any click or callback that uses it must come after onMain has run.
     */
    private lateinit var reviewPresenter: ReviewMeditationPresenter
    /**
     * type, idReview and selectedTypePackageCounseling are filled from extras via toString(), so a
     * missing extra becomes the text "null", not an empty string.
     */
    private var type = ""
    private var idReview = ""
    /**
     * Counts successful aspect submissions in the current chain. It is reset to 0 on submit and
     * reaches 4 after the last aspect.
     */
    private var totalReview = 0
    private var selectedTypePackageCounseling = ""
    /**
     * Used only to build the store URIs in launchMarket.
     */
    private var appPackageName = "nozero.apps1"

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))

        findViewById<ImageButton>(R.id.btn_close).setOnClickListener(this)
        findViewById<Button>(R.id.btn_kirim).setOnClickListener(this)
        reviewPresenter = ReviewMeditationPresenter(applicationContext, this, this)
        // type and idReview are passed unchanged to every sendReview call.
        type = intent.getStringExtra("type").toString()
        idReview = intent.getStringExtra("id_program").toString()
        selectedTypePackageCounseling = intent.getStringExtra("selectedTypePackageCounseling").toString()

        Glide.with(applicationContext).load(intent.getStringExtra("cover")).into(findViewById<CircleImageView>(R.id.iv_logo))
        findViewById<TextView>(R.id.tv_sesi_namakelas).text = intent.getStringExtra("title")

        findViewById<TextView>(R.id.tv_kategori).text = intent.getStringExtra("desc")
        findViewById<TextView>(R.id.tv_date).text = Helper.formatDate2(intent.getStringExtra("date").toString())

        // Read back from the view, so an absent "desc" extra yields an empty string, because a
        // TextView shows null as empty.
        val desc = findViewById<TextView>(R.id.tv_kategori).text.toString()
        val title = "Review $desc"
        // Example: desc "Konselor" gives title "Review Konselor" and event name "review_konselor".
        var eventParam = title.lowercase(Locale.getDefault()).replace(" ", "_")
        Helper.logFirebaseEvent(applicationContext, eventParam, title)

        findViewById<TextView>(R.id.tv_title).text = title

        findViewById<TextView>(R.id.tv_title1).text = "Respon $desc"
        findViewById<TextView>(R.id.tv_desc1).text = "Seberapa tanggap $desc merespon Anda?"
        findViewById<TextView>(R.id.tv_title2).text = "Komunikasi $desc"
        findViewById<TextView>(R.id.tv_desc2).text = "Seberapa nyaman cara $desc berkomunikasi?"
        findViewById<TextView>(R.id.tv_title3).text = "Peran $desc"
        findViewById<TextView>(R.id.tv_desc3).text = "Seberapa baik peran $desc dalam membantu Anda menyelesaikan masalah?"
        findViewById<TextView>(R.id.tv_title4).text = "Ketepatan Waktu $desc"
        findViewById<TextView>(R.id.tv_desc4).text = "Seberapa tepat waktu $desc dalam memulai dan mengakhiri sesi Anda?"
        findViewById<TextView>(R.id.tv_input_response).text = "Ulasan untuk $desc"

        // The comparison is case-insensitive. A counselor session uses fixed instant-chat labels,
        // while any other desc uses the package extras.
        if (desc.lowercase(Locale.getDefault()) == "konselor") {
            findViewById<TextView>(R.id.tv_title_type).text = "Konseling Instan"
            findViewById<TextView>(R.id.tv_session).text = "Sesi Chat"
            findViewById<ImageView>(R.id.iv_ic_type_counseling).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_counseling_instant_rounded))
        } else {
            // Values other than "plus" and "couple" leave tv_title_type at its layout default.
            when (selectedTypePackageCounseling) {
                "plus" -> findViewById<TextView>(R.id.tv_title_type).text = "Konseling Plus"
                "couple" -> findViewById<TextView>(R.id.tv_title_type).text = "Konseling Pasangan"
            }
            findViewById<TextView>(R.id.tv_session).text = intent.getStringExtra("sesi")
            findViewById<TextView>(R.id.tv_category).visibility = View.VISIBLE
            // Capitalises only the first character, so "anxiety" becomes "Anxiety". A null extra
            // stays null through the safe call.
            findViewById<TextView>(R.id.tv_category).text = intent.getStringExtra("category")?.replaceFirstChar { it.uppercase() }
            // An unknown or missing packageType leaves the icon as defined in the layout.
            when (intent.getStringExtra("packageType")) {
                "konseling" -> findViewById<ImageView>(R.id.iv_ic_type_counseling).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_counseling_text_rounded))
                "call" -> findViewById<ImageView>(R.id.iv_ic_type_counseling).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_counseling_call_rounded))
                "video" -> findViewById<ImageView>(R.id.iv_ic_type_counseling).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_counseling_video_rounded))
            }
        }

        // Each of the four listeners combines its own new rating with the current ratings of the
        // other three bars. Any zero applies the disabled tint, and a null tint restores the
        // default look. This changes only appearance; the button stays clickable.
        findViewById<SimpleRatingBar>(R.id.iv_respon).setOnRatingBarChangeListener { simpleRatingBar, rating, fromUser ->
            if (rating != 0.0f && findViewById<SimpleRatingBar>(R.id.iv_komunikasi).rating != 0.0f && findViewById<SimpleRatingBar>(R.id.iv_peran).rating != 0.0f && findViewById<SimpleRatingBar>(R.id.iv_waktu).rating != 0.0f) {
                findViewById<Button>(R.id.btn_kirim).backgroundTintList = null
            } else {
                findViewById<Button>(R.id.btn_kirim).backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
            }
        }
        // Same rule as the iv_respon listener, with this bar's rating taking the place of the one
        // being changed.
        findViewById<SimpleRatingBar>(R.id.iv_komunikasi).setOnRatingBarChangeListener { simpleRatingBar, rating, fromUser ->
            if (rating != 0.0f && findViewById<SimpleRatingBar>(R.id.iv_respon).rating != 0.0f && findViewById<SimpleRatingBar>(R.id.iv_peran).rating != 0.0f && findViewById<SimpleRatingBar>(R.id.iv_waktu).rating != 0.0f) {
                findViewById<Button>(R.id.btn_kirim).backgroundTintList = null
            } else {
                findViewById<Button>(R.id.btn_kirim).backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
            }
        }
        findViewById<SimpleRatingBar>(R.id.iv_peran).setOnRatingBarChangeListener { simpleRatingBar, rating, fromUser ->
            if (rating != 0.0f && findViewById<SimpleRatingBar>(R.id.iv_komunikasi).rating != 0.0f && findViewById<SimpleRatingBar>(R.id.iv_respon).rating != 0.0f && findViewById<SimpleRatingBar>(R.id.iv_waktu).rating != 0.0f) {
                findViewById<Button>(R.id.btn_kirim).backgroundTintList = null
            } else {
                findViewById<Button>(R.id.btn_kirim).backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
            }
        }
        findViewById<SimpleRatingBar>(R.id.iv_waktu).setOnRatingBarChangeListener { simpleRatingBar, rating, fromUser ->
            if (rating != 0.0f && findViewById<SimpleRatingBar>(R.id.iv_komunikasi).rating != 0.0f && findViewById<SimpleRatingBar>(R.id.iv_peran).rating != 0.0f && findViewById<SimpleRatingBar>(R.id.iv_respon).rating != 0.0f) {
                findViewById<Button>(R.id.btn_kirim).backgroundTintList = null
            } else {
                findViewById<Button>(R.id.btn_kirim).backgroundTintList = ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
            }
        }

        // Shows the current character count, e.g. 12 characters gives "12/2500". The watcher only
        // displays the count and does not enforce the limit.
        findViewById<EditText>(R.id.et_saran).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                findViewById<TextView>(R.id.tv_length).text = s.toString().length.toString() + "/2500"
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // The session title is lowercased and spaces become underscores, e.g. "Couple Session"
        // gives "couple_session".
        var event = intent.getStringExtra("title").toString().lowercase(Locale.getDefault())
        Helper.sendAmplitude(this, "view_review_konseling", "name", event.replace(" ", "_"))
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Closing goes through onBackPressed so that the wantBack result is set before
            // finishing.
            R.id.btn_close -> onBackPressed()
            R.id.btn_kirim -> {
                // All four ratings are re-checked here because the tint alone does not block taps.
                if (findViewById<SimpleRatingBar>(R.id.iv_respon).rating != 0.0f && findViewById<SimpleRatingBar>(R.id.iv_komunikasi).rating != 0.0f && findViewById<SimpleRatingBar>(R.id.iv_peran).rating != 0.0f && findViewById<SimpleRatingBar>(R.id.iv_waktu).rating != 0.0f) {
                    if (Helper.isNetworkAvailable(applicationContext)) {
                        // Resetting the counter makes the next finishReview call send the
                        // communication aspect first.
                        totalReview = 0
                        // Only the response aspect is sent here; the others follow from
                        // finishReview. The float rating is truncated by toInt, so 4.5 is sent as
                        // 4. The same trimmed review text goes with every aspect.
                        reviewPresenter.sendReview(type, idReview, findViewById<SimpleRatingBar>(R.id.iv_respon).rating.toInt(), findViewById<EditText>(R.id.et_saran).text.toString().trim(), null, "response")
                    } else {
                        // When offline, nothing is sent and the counter is left unchanged.
                        Helper.showToast(applicationContext, "Anda sedang offline")
                    }
                }
                // This event is logged on every tap of the submit button, whether or not a review
                // was sent.
                var event = intent.getStringExtra("title").toString().lowercase(Locale.getDefault())
                Helper.sendAmplitude(this, "submit_review_konseling", "name", event.replace(" ", "_"))
            }
        }
    }

    override fun setupId(idReview: String) {
    }

    /**
     * Delegates to the BaseActivity dialog helpers so the presenter can toggle progress.
     */
    override fun showProgressDialog(show: Boolean) {
        if (show) {
            showDialog()
        } else {
            hideDialog()
        }
    }

    // Each aspect is sent as its own review; every success triggers the next one.
    override fun finishReview() {
        // Shown after every successful aspect, so a full submission shows this toast four times.
        Helper.showToast(applicationContext, "Success add review")
        // Trace: success of response gives 1 and sends communication, 2 sends aim, 3 sends
        // appropriate, and 4 opens the rating dialog. Any higher value does nothing.
        totalReview += 1
        when (totalReview) {
            1 -> reviewPresenter.sendReview(type, idReview, findViewById<SimpleRatingBar>(R.id.iv_komunikasi).rating.toInt(), findViewById<EditText>(R.id.et_saran).text.toString().trim(), null, "communication")
            2 -> reviewPresenter.sendReview(type, idReview, findViewById<SimpleRatingBar>(R.id.iv_peran).rating.toInt(), findViewById<EditText>(R.id.et_saran).text.toString().trim(), null, "aim")
            3 -> reviewPresenter.sendReview(type, idReview, findViewById<SimpleRatingBar>(R.id.iv_waktu).rating.toInt(), findViewById<EditText>(R.id.et_saran).text.toString().trim(), null, "appropriate")
            4 -> {
                // With type "konseling", this logs the event "send_review_konseling".
                val title = "Send Review $type"
                val eventParam = title.lowercase(Locale.getDefault()).replace(" ", "_")
                Helper.logFirebaseEvent(applicationContext, eventParam, title)
                showRatingDialog()
            }
        }
    }

    /**
     * Every way out of this screen ends here, returning RESULT_OK with wantBack=true and finishing
     * the activity.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra("wantBack", true)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Asks the user to rate the app once all four aspects have been submitted.
     */
    private fun showRatingDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog cannot be cancelled, so it closes only through one of its two buttons.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_pop_up_rating_konseling)
        // A transparent window background lets the layout's own shape show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnKirim: Button = dialog.findViewById(R.id.btn_beri_rating)
        val btnNanti: Button = dialog.findViewById(R.id.btn_ingatkan_nanti)
        // This is looked up in the dialog's layout, not in the activity's bar with the same id.
        val ratingBar: SimpleRatingBar = dialog.findViewById(R.id.iv_respon)

        // Only the tint changes; the click handler applies its own check that the rating is above
        // zero.
        ratingBar.setOnRatingBarChangeListener { simpleRatingBar, rating, fromUser ->
            if (rating > 0) btnKirim.backgroundTintList = null
            else btnKirim.backgroundTintList = ContextCompat.getColorStateList(this, R.color.disableColor)
        }

        btnNanti.setOnClickListener {
            dialog.dismiss()
            onBackPressed()
        }

        btnKirim.setOnClickListener {
            val rating = ratingBar.rating
            // A zero rating is ignored. Ratings up to 3 go to feedback, so 3.0 opens
            // FeedbackActivity and 3.5 opens the store.
            if (rating > 0) {
                if (rating <= 3) {
                    Helper.logFirebaseEvent(this, "rating_under_3", "Rating Under 3")
                    dialog.dismiss()
                    onBackPressed()
                    val bundle = Bundle()
                    // The star value travels to FeedbackActivity as the float extra "rating".
                    bundle.putFloat("rating", rating)
                    val intent = Intent(this@ReviewCounselingActivity, FeedbackActivity::class.java)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, 9)
                } else {
                    Helper.logFirebaseEvent(this, "rating_up_3", "Rating Up 3")
                    // Records the app rating through the presenter with an empty second argument.
                    reviewPresenter.sendRating(rating, "")
                    dialog.dismiss()
                    onBackPressed()
                    launchMarket()
                }
            }
        }
        dialog.show()
    }

    /**
     * Opens this app's store page via the market: scheme.
     */
    private fun launchMarket() {
        try {
            val uri = Uri.parse("market://details?id=$appPackageName")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            startActivityForResult(goToMarket, 9)
        } catch (e: Exception) {
            val url = "http://play.google.com/store/apps/details?id=$appPackageName"
            startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse(url)), 9)
        }
    }
}
