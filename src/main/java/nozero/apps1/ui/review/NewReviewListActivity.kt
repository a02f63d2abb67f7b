/*
 * Shows a queue of counseling sessions, passed in the "review" intent extra, one at a time, and
 * collects four star ratings plus a shared text note for each. setAllValue fills the screen from
 * listReview[itemIndex] and zeroes the bars. Listeners set up in onMain grey out the send button
 * until all four bars are nonzero. Sending is a chain: onClick sends the "response" aspect, then
 * each finishReview callback from the presenter sends the next aspect, counted by totalReview. The
 * fourth success moves to the next session or, after the last one, opens an app-rating dialog;
 * every exit goes through onBackPressed.
 */
package nozero.apps1.ui.review

import android.app.Activity
import android.app.Dialog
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
import androidx.core.widget.NestedScrollView

import com.bumptech.glide.Glide
import com.iarcuschin.simpleratingbar.SimpleRatingBar

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.counseling.ReviewCounseling
import nozero.apps1.ui.setting.FeedbackActivity
import nozero.apps1.utils.Helper

/**
 * Acts as the presenter's view: the presenter reports progress through showProgressDialog and each
 * successful send through finishReview, which drives the rest of the flow.
 */
class NewReviewListActivity : BaseActivity(), ReviewMeditationContract.View,
    View.OnClickListener {

    /**
     * Used only by launchMarket to build both store URIs.
     */
    private val appPackageName = "nozero.apps1"
    private lateinit var reviewPresenter: ReviewMeditationPresenter
    private var listReview = listOf<ReviewCounseling.Data>()
    /**
     * Position in listReview of the session on screen; only finishReview increases it, after all
     * four aspects of the current session succeed.
     */
    private var itemIndex = 0
    /**
     * Endpoint type sent with each aspect, set by setAllValue from the current session's
     * packageType; it also becomes part of the send analytics event name.
     */
    private var packageType = ""
    private var idReview = ""
    /**
     * Successful aspect sends for the current session, from 0 to 4; onClick resets it to 0 before
     * the first send.
     */
    private var totalReview = 0

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))

        findViewById<ImageButton>(R.id.btn_close).setOnClickListener(this)
        findViewById<Button>(R.id.btn_kirim).setOnClickListener(this)

        reviewPresenter = ReviewMeditationPresenter(applicationContext, this, this)

        // The `!!` throws if the extra is absent; an empty list is handled by setAllValue instead.
        listReview = intent.getParcelableArrayListExtra("review")!!
        setAllValue()

        // Each of the four bar listeners uses the new rating for its own bar and reads the other
        // three, so the button looks enabled only when all four are nonzero. A null tint restores
        // the default look; this only changes colour, and onClick repeats the check itself.
        findViewById<SimpleRatingBar>(R.id.iv_respon).setOnRatingBarChangeListener { _, rating, _ ->
            if (rating != 0f && findViewById<SimpleRatingBar>(R.id.iv_komunikasi).rating != 0f && findViewById<SimpleRatingBar>(R.id.iv_peran).rating != 0f && findViewById<SimpleRatingBar>(
                    R.id.iv_waktu
                ).rating != 0f
            ) {
                findViewById<Button>(R.id.btn_kirim).backgroundTintList = null
            } else {
                findViewById<Button>(R.id.btn_kirim).backgroundTintList =
                    ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
            }
        }
        // Same rule as the iv_respon listener, with iv_komunikasi's new rating taking the place of
        // its current value.
        findViewById<SimpleRatingBar>(R.id.iv_komunikasi).setOnRatingBarChangeListener { _, rating, _ ->
            if (rating != 0f && findViewById<SimpleRatingBar>(R.id.iv_respon).rating != 0f && findViewById<SimpleRatingBar>(R.id.iv_peran).rating != 0f && findViewById<SimpleRatingBar>(
                    R.id.iv_waktu
                ).rating != 0f
            ) {
                findViewById<Button>(R.id.btn_kirim).backgroundTintList = null
            } else {
                findViewById<Button>(R.id.btn_kirim).backgroundTintList =
                    ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
            }
        }

        findViewById<SimpleRatingBar>(R.id.iv_peran).setOnRatingBarChangeListener { _, rating, _ ->
            if (rating != 0f && findViewById<SimpleRatingBar>(R.id.iv_komunikasi).rating != 0f && findViewById<SimpleRatingBar>(R.id.iv_respon).rating != 0f && findViewById<SimpleRatingBar>(
                    R.id.iv_waktu
                ).rating != 0f
            ) {
                findViewById<Button>(R.id.btn_kirim).backgroundTintList = null
            } else {
                findViewById<Button>(R.id.btn_kirim).backgroundTintList =
                    ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
            }
        }

        findViewById<SimpleRatingBar>(R.id.iv_waktu).setOnRatingBarChangeListener { _, rating, _ ->
            if (rating != 0f && findViewById<SimpleRatingBar>(R.id.iv_komunikasi).rating != 0f && findViewById<SimpleRatingBar>(R.id.iv_peran).rating != 0f && findViewById<SimpleRatingBar>(
                    R.id.iv_respon
                ).rating != 0f
            ) {
                findViewById<Button>(R.id.btn_kirim).backgroundTintList = null
            } else {
                findViewById<Button>(R.id.btn_kirim).backgroundTintList =
                    ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
            }
        }


        // Refreshes the counter after every edit, so for example 12 typed characters show
        // "12/2500".
        findViewById<EditText>(R.id.et_saran).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                findViewById<TextView>(R.id.tv_length).text =
                    "${s.toString().length}/2500"
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Fills every view from the session at itemIndex. With an empty list it shows a toast and
     * leaves through onBackPressed, so no other field is set.
     */
    private fun setAllValue() {
        if (listReview.isEmpty()) {
            Helper.showToast(
                applicationContext,
                "Tidak ditemukan sesi konseling yang akan direview"
            )
            onBackPressed()
        } else {
            idReview = listReview[itemIndex].id.toString()
            // Maps "call" to "cscall" and "video" to "csvideo"; any other value, including
            // "konseling" or null, keeps "cstext".
            packageType = "cstext"

            if (listReview[itemIndex].packageType == "call") {
                packageType = "cscall"
            } else if (listReview[itemIndex].packageType == "video") {
                packageType = "csvideo"
            }

            // Clearing the view when there is no link keeps the previous session's photo from
            // staying visible after finishReview advances.
            if (listReview[itemIndex].psikolog?.link != null) {
                Glide.with(applicationContext).load(listReview[itemIndex].psikolog?.link)
                    .into(findViewById<CircleImageView>(R.id.iv_logo))
            } else {
                Glide.with(applicationContext).clear(findViewById<CircleImageView>(R.id.iv_logo))
            }
            findViewById<TextView>(R.id.tv_sesi_namakelas).text = listReview[itemIndex].psikolog?.name
            val kategori: String

            // Only a detail type of "s1" selects the instant chat layout and "Konselor".
            // Everything else, including a null psikolog (the safe-call chain yields null),
            // selects "Psikolog".
            if (listReview[itemIndex].psikolog?.psikologDetail?.type == "s1") {
                findViewById<TextView>(R.id.tv_title_type).text = "Konseling Instan"
                findViewById<TextView>(R.id.tv_session).text = "Sesi Chat"
                findViewById<TextView>(R.id.tv_category).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_ic_type_counseling).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_counseling_instant_rounded
                    )
                )
                kategori = "Konselor"
            } else {
                kategori = "Psikolog"

                // If counselingType is neither "plus" nor "couple", tv_title_type keeps whatever
                // text it already had.
                if (listReview[itemIndex].`package`?.cluster?.counselingType == "plus") {
                    findViewById<TextView>(R.id.tv_title_type).text = "Konseling Plus"
                } else if (listReview[itemIndex].`package`?.cluster?.counselingType == "couple") {
                    findViewById<TextView>(R.id.tv_title_type).text = "Konseling Pasangan"
                }

                findViewById<TextView>(R.id.tv_session).text = listReview[itemIndex].title
                findViewById<TextView>(R.id.tv_category).visibility = View.VISIBLE
                // Capitalises only the first character, e.g. "abc" becomes "Abc"; a null package
                // or category sets the text to null.
                findViewById<TextView>(R.id.tv_category).text =
                    listReview[itemIndex].`package`?.category?.replaceFirstChar {
                        it.uppercase(Locale.ROOT)
                    }

                // A packageType matching none of these branches leaves the icon unchanged.
                when (listReview[itemIndex].packageType) {
                    "konseling" -> {
                        findViewById<ImageView>(R.id.iv_ic_type_counseling).setImageDrawable(
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_counseling_text_rounded
                            )
                        )
                    }
                    "call" -> {
                        findViewById<ImageView>(R.id.iv_ic_type_counseling).setImageDrawable(
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_counseling_call_rounded
                            )
                        )
                    }
                    "video" -> {
                        findViewById<ImageView>(R.id.iv_ic_type_counseling).setImageDrawable(
                            ContextCompat.getDrawable(
                                this,
                                R.drawable.ic_counseling_video_rounded
                            )
                        )
                    }
                }
            }

            findViewById<TextView>(R.id.tv_kategori).text = kategori

            // Clears the date when endDate is null, so an earlier session's date does not remain.
            if (listReview[itemIndex].endDate != null) {
                findViewById<TextView>(R.id.tv_date).text = Helper.formatDate2(
                    listReview[itemIndex].endDate.toString()
                )
            } else {
                findViewById<TextView>(R.id.tv_date).text = ""
            }

            // The event name is the lowercased title with spaces turned into underscores, e.g.
            // "Review Psikolog" gives "review_psikolog".
            val titleLog = "Review $kategori"
            Helper.logFirebaseEvent(
                applicationContext,
                titleLog.lowercase(Locale.getDefault()).replace(" ", "_"), titleLog)
            findViewById<TextView>(R.id.tv_title).text = titleLog

            // Reads back the text just set, so it equals kategori.
            val kategoriText = findViewById<TextView>(R.id.tv_kategori).text
            findViewById<TextView>(R.id.tv_title1).text = "Respon $kategoriText"
            findViewById<TextView>(R.id.tv_desc1).text = "Seberapa tanggap $kategoriText " + "merespon Anda?"
            findViewById<TextView>(R.id.tv_title2).text = "Komunikasi $kategoriText"
            findViewById<TextView>(R.id.tv_desc2).text = "Seberapa nyaman cara $kategoriText " + "berkomunikasi?"
            findViewById<TextView>(R.id.tv_title3).text = "Peran $kategoriText"
            findViewById<TextView>(R.id.tv_desc3).text = "Seberapa baik peran $kategoriText " + "dalam membantu Anda menyelesaikan masalah?"
            findViewById<TextView>(R.id.tv_title4).text = "Ketepatan Waktu $kategoriText"
            findViewById<TextView>(R.id.tv_desc4).text = "Seberapa tepat waktu $kategoriText " + "dalam memulai dan mengakhiri sesi Anda?"
            findViewById<TextView>(R.id.tv_input_response).text = "Ulasan untuk $kategoriText"

            // Zeroes the bars for each newly shown session, so the user must rate all four again
            // before onClick will send.
            findViewById<SimpleRatingBar>(R.id.iv_komunikasi).rating = 0f
            findViewById<SimpleRatingBar>(R.id.iv_respon).rating = 0f
            findViewById<SimpleRatingBar>(R.id.iv_peran).rating = 0f
            findViewById<SimpleRatingBar>(R.id.iv_waktu).rating = 0f
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_review_counseling
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_close -> {
                onBackPressed()
            }
            R.id.btn_kirim -> {
                // If any bar is still zero, the tap does nothing and shows no message.
                if (findViewById<SimpleRatingBar>(R.id.iv_respon).rating != 0f && findViewById<SimpleRatingBar>(
                        R.id.iv_komunikasi
                    ).rating != 0f && findViewById<SimpleRatingBar>(R.id.iv_peran).rating != 0f && findViewById<SimpleRatingBar>(
                        R.id.iv_waktu
                    ).rating != 0f
                ) {
                    if (Helper.isNetworkAvailable(applicationContext)) {
                        // Resetting here lets finishReview count from this first send: after it
                        // succeeds totalReview becomes 1 and "communication" follows.
                        totalReview = 0
                        // toInt drops any fraction, e.g. a rating of 3.5 is sent as 3. The same
                        // trimmed note text goes with all four aspects.
                        reviewPresenter.sendReview(
                            packageType,
                            idReview,
                            findViewById<SimpleRatingBar>(R.id.iv_respon).rating.toInt(),
                            findViewById<EditText>(R.id.et_saran).text.toString().trim(),
                            null,
                            "response"
                        )
                    } else {
                        Helper.showToast(applicationContext, "Anda sedang offline")
                    }
                }
            }
        }
    }

    /**
     * Called by the presenter around its requests; showDialog and hideDialog come from
     * BaseActivity.
     */
    override fun showProgressDialog(show: Boolean) {
        if (show) {
            showDialog()
        } else {
            hideDialog()
        }
    }

    // The four aspects are sent one after another; each success sends the next one.
    override fun finishReview() {
        // The toast appears once for each of the four successful aspect sends, not once per
        // session.
        Helper.showToast(applicationContext, "Success add review")
        totalReview++
        if (totalReview == 4) {
            // For example, packageType "cscall" gives the event "send_review_cscall".
            val titleLog = "Send Review $packageType"
            Helper.logFirebaseEvent(
                applicationContext,
                titleLog.lowercase(Locale.getDefault()).replace(" ", "_"), titleLog
            )
            // With three sessions, successes on index 0 and index 1 advance the screen, and the
            // success on index 2 opens the rating dialog.
            if (itemIndex != listReview.size - 1) {
                // Scrolls back to the top before the next session's values are shown.
                findViewById<NestedScrollView>(R.id.ns_review).smoothScrollTo(0, 0)
                itemIndex++
                setAllValue()
            } else {
                showRatingDialog()
            }
        } else if (totalReview == 1) {
            reviewPresenter.sendReview(
                packageType,
                idReview,
                findViewById<SimpleRatingBar>(R.id.iv_komunikasi).rating.toInt(),
                findViewById<EditText>(R.id.et_saran).text.toString().trim(),
                null,
                "communication"
            )
        } else if (totalReview == 2) {
            reviewPresenter.sendReview(
                packageType,
                idReview,
                findViewById<SimpleRatingBar>(R.id.iv_peran).rating.toInt(),
                findViewById<EditText>(R.id.et_saran).text.toString().trim(),
                null,
                "aim"
            )
        } else if (totalReview == 3) {
            reviewPresenter.sendReview(
                packageType,
                idReview,
                findViewById<SimpleRatingBar>(R.id.iv_waktu).rating.toInt(),
                findViewById<EditText>(R.id.et_saran).text.toString().trim(),
                null,
                "appropriate"
            )
        }
    }

    /**
     * Every exit path (close button, empty list, dialog buttons) ends here, returning RESULT_OK
     * with "wantBack" set to true.
     */
    override fun onBackPressed() {
        val i = Intent()
        i.putExtra("wantBack", true)
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    /**
     * Non-cancelable, so only its two buttons close it; both finish the activity through
     * onBackPressed.
     */
    private fun showRatingDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_pop_up_rating_konseling)

        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btn = dialog.findViewById<Button>(R.id.btn_beri_rating)
        val btnBack = dialog.findViewById<Button>(R.id.btn_ingatkan_nanti)
        // This iv_respon lives in the dialog layout and is separate from the activity's bar with
        // the same id.
        val iv = dialog.findViewById<SimpleRatingBar>(R.id.iv_respon)
        // As on the main screen, the button only looks disabled at zero; its click handler checks
        // the rating again.
        iv.setOnRatingBarChangeListener { _, v, _ ->
            if (v > 0f) {
                btn.backgroundTintList = null
            } else {
                btn.backgroundTintList = ContextCompat.getColorStateList(this, R.color.disableColor)
            }
        }

        btnBack.setOnClickListener {
            dialog.dismiss()
            onBackPressed()
        }

        btn.setOnClickListener {
            if (iv.rating > 0f) {
                // A rating of 3 or less logs "rating_under_3" and opens FeedbackActivity with the
                // rating in a Bundle under "rating". A higher rating logs "rating_up_3", sends it
                // through the presenter with an empty string, and opens the store page.
                if (iv.rating <= 3f) {
                    Helper.logFirebaseEvent(this,"rating_under_3", "Rating Under 3")
                    dialog.dismiss()
                    onBackPressed()
                    val b = Bundle().apply { putFloat("rating", iv.rating) }
                    val intent = Intent(this, FeedbackActivity::class.java)
                    intent.putExtras(b)
                    startActivityForResult(intent, 9)
                } else {
                    Helper.logFirebaseEvent(this,"rating_up_3", "Rating Up 3")
                    reviewPresenter.sendRating(iv.rating, "")
                    dialog.dismiss()
                    onBackPressed()
                    launchMarket()
                }
            }
        }
        dialog.show()
    }

    /**
     * Tries the market scheme first. If starting it throws, for example when no installed app
     * handles that scheme, it opens the web store page instead, using the same request code 9.
     */
    private fun launchMarket() {
        try {
            startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")), 9)
        } catch (e: Exception) {
            startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")), 9)
        }
    }

    /**
     * Empty body; this contract callback has no effect on this screen.
     */
    override fun setupId(idReview: String) {
    }
}
