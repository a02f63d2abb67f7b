/*
 * Shows one journey received as a Parcelable "journey" extra and lets the user start or cancel it
 * through ListJourneyPresenter. onMain fills the views from selectedJourney, and the "batal" and
 * "lihat" extras switch the buttons and set state. Starting calls postJourney. The
 * setupMulaiJourney callback then builds one date per day and opens ReminderJourneyActivity with
 * request code 1. onActivityResult passes that screen's "wantMulaiJourney" flag back as this
 * activity's result. Cancelling goes through a confirm dialog, then deleteJourney, and
 * setupDeleteJourney returns "wantJourney" to the caller.
 */
package nozero.apps1.ui.journey

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Calendar
import java.util.Date
import java.util.Locale

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.journey.JourneyDetail
import nozero.apps1.utils.Helper

class DetailJourneyActivity : BaseActivity(), View.OnClickListener, ListJourneyContract.View {

    private lateinit var journeyPresenter: ListJourneyPresenter
    /**
     * Set once in onMain from the intent. It stays null if the extra is missing, which is why the
     * click handlers check it before use.
     */
    private var selectedJourney: JourneyDetail.DataResult? = null
    /**
     * 0 by default, 1 when the intent has "batal" and 2 when it has "lihat". If both are present,
     * 2 wins because "lihat" is checked last. Only the value 2 changes click behaviour.
     */
    private var state: Int =   0

    override fun getLayout(): Int {
        return R.layout.activity_detail_journey
    }

    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_mulai).setOnClickListener(this)
        findViewById<Button>(R.id.btn_batal).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btn_mulai -> {
                // In state 2 the start button only explains why the user cannot start, and nothing
                // is posted.
                if (state == 2) {
                    showDialogNonJourney()
                } else if (selectedJourney != null) {
                    var event = selectedJourney!!.title
                    // Builds the analytics value from the title: "Daily Walk" becomes
                    // "daily_walk". Only spaces are replaced; other characters are kept.
                    event = event.toLowerCase(Locale.getDefault())
                    Helper.sendAmplitude(
                        applicationContext, "click_mulai_journey", "topic_name",
                        event.replace(" ", "_")
                    )
                    // Sends the journey id and its duration in days. The reminder flow continues
                    // only when the view receives setupMulaiJourney.
                    journeyPresenter.postJourney(
                        selectedJourney!!.id,
                        selectedJourney!!.duration
                    )
                }
            }
            R.id.btn_batal -> {
                showDialogDelete()
            }
        }
    }

    /**
     * The dialog is not cancelable, so its single button is the only way to close it.
     */
    fun showDialogNonJourney() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog2)

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val img =
            dialog.findViewById<View>(R.id.iv_dialog) as ImageView
        val txtTitle =
            dialog.findViewById<View>(R.id.tv_title) as TextView
        val txtBody =
            dialog.findViewById<View>(R.id.tv_detail) as TextView
        val btn =
            dialog.findViewById<View>(R.id.btn_dialog) as Button

        img.setImageResource(R.drawable.no_journey)
        txtTitle.text = "Belum Bisa Memulai"
        txtBody.text =
            "Kamu sedang aktif dalam Journey lain. Silahkan batalkan terlebih dahulu sebelum memulai yang baru."

        btn.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    /**
     * The ids and labels are swapped on purpose: btn_next is labelled "Pertahankan" and only
     * closes the dialog, while btn_cancel is labelled "Batalkan" and performs the delete.
     */
    fun showDialogDelete() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_warning_payment)

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnSubmit =
            dialog.findViewById<View>(R.id.btn_next) as Button
        btnSubmit.background = resources.getDrawable(R.drawable.button_gradient_yellow_orange)
        btnSubmit.setTextColor(resources.getColor(R.color.colorWhite))
        btnSubmit.text = "Pertahankan"
        val btn =
            dialog.findViewById<View>(R.id.btn_cancel) as Button
        btn.background = resources.getDrawable(R.drawable.rounded_orange)
        btn.setTextColor(resources.getColor(R.color.colorAccentLight))
        btn.text = "Batalkan"
        val txtDetail =
            dialog.findViewById<View>(R.id.tv_detail) as TextView
        txtDetail.text = "Data progres akan dihapus, apakah kamu tetap ingin membatalkan Journey ini?"

        btnSubmit.setOnClickListener {
            dialog.dismiss()
        }
        btn.setOnClickListener {
            dialog.dismiss()
            // Without a loaded journey there is no id to delete, so a toast is shown instead.
            if (selectedJourney != null)
                journeyPresenter.deleteJourney(selectedJourney!!.id)
            else Helper.showToast(applicationContext, "Gagal membatalkan journey")
        }

        dialog.show()
    }

    @SuppressLint("SetTextI18n")
    override fun onMain(savedInstanceState: Bundle?) {
        // Wraps the whole setup, so any exception thrown part-way leaves the views filled up to
        // that point and is only printed.
        try {
            setOnClick()
            journeyPresenter = ListJourneyPresenter(applicationContext, this, this)

            findViewById<TextView>(R.id.tv_header).text = "Detail Journey"
            findViewById<TextView>(R.id.tv_tujuan).text = "Goals"

            findViewById<Button>(R.id.btn_mulai).text = "Mulai Journey"

            // Every use of selectedJourney below depends on this extra being a
            // JourneyDetail.DataResult.
            selectedJourney = intent.getParcelableExtra("journey")

            if (selectedJourney != null) {

                Glide.with(applicationContext)
                    .load(selectedJourney!!.thumbnailLink)
                    .into(findViewById<ImageView>(R.id.iv_jurnal))

                findViewById<TextView>(R.id.tv_title).text = selectedJourney!!.title
                findViewById<TextView>(R.id.tv_page).text = "Durasi ${selectedJourney!!.duration} Hari"
                findViewById<TextView>(R.id.tv_goal).text = selectedJourney!!.goal
                findViewById<TextView>(R.id.tv_motivation).text = selectedJourney!!.motivation

                Glide.with(applicationContext).load(selectedJourney!!.creatorImageLink)
                    .into(findViewById<CircleImageView>(R.id.pp_creator))

                findViewById<TextView>(R.id.tv_creator).text = selectedJourney!!.creator
                findViewById<TextView>(R.id.tv_role).text = selectedJourney!!.creatorRole

                val descr = selectedJourney!!.description
                // Removes line breaks so the description shows as one run of text: "a\nb" becomes
                // "ab".
                val cleanDescr = descr.replace("\n", "")
                findViewById<TextView>(R.id.tv_program).text = cleanDescr

                val allManfaat = selectedJourney!!.benefit
                var line = ""
                // Benefits are stored as one ";"-separated string. "A;B" becomes two <li> items.
                // An empty string or a trailing ";" yields an empty item.
                val spk = allManfaat.split(";")

                for (i in spk.indices) {
                    line += "<li>&ensp;${spk[i]}</li>"
                }

                // The assembled markup is parsed as HTML, so the &ensp; entity and list tags are
                // interpreted rather than shown literally.
                findViewById<TextView>(R.id.tv_manfaat).text = Html.fromHtml("<ol>$line</ol>")
            } else Helper.showToast(this, "Gagal menampilkan detail journey")

            // Cancel mode hides the start button and shows the cancel button.
            if (intent.hasExtra("batal")) {
                findViewById<Button>(R.id.btn_mulai).visibility = View.GONE
                findViewById<Button>(R.id.btn_batal).visibility = View.VISIBLE
                state = 1
            }

            // View mode keeps the start button visible but relabels it. Its click then shows the
            // blocking dialog because of state 2.
            if (intent.hasExtra("lihat")) {
                findViewById<TextView>(R.id.tv_belum).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_mulai).text = "Lihat detail penjelasan"
                state = 2
            }

            // This sits outside the null check above. With no journey, the !! throws and the catch
            // below ends onMain.
            var event = selectedJourney!!.title
            event = event.toLowerCase(Locale.getDefault())
            Helper.sendAmplitude(applicationContext, "view_detail_journey", "topic_name",
                event.replace(" ", "_"))

        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun showProgressDialog(show: Boolean) {
        if (show)
            showDialog()
        else
            hideDialog()
    }

    override fun setupDetailJourney(detail: JourneyDetail.DataResult) {
    }

    override fun setupDeleteJourney() {
        // Tells the calling screen, with RESULT_OK and "wantJourney" = true, that the journey was
        // deleted, then closes.
        val intent = Intent()
        intent.putExtra("wantJourney", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun setupMulaiJourney() {
        // one date per day of the journey, starting today
        val listDate: ArrayList<Date> = ArrayList()
        // Each pass starts from the current time and adds i days. With duration 3 the list holds
        // today, tomorrow and the day after. With duration 0 it is empty.
        for (i in 0 until selectedJourney!!.duration) {
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            calendar.add(Calendar.DATE, i)
            listDate.add(calendar.time)

            // Logging runs only when Helper.isLog() allows it.
            if (Helper.isLog()) Log.e(
                "tag",
                "================ noted: calendaer add ${Helper.getFullDateFromDate(
                    calendar.time
                )}"
            )
        }

        val i = Intent(this, ReminderJourneyActivity::class.java)
        i.putExtra("journey", selectedJourney!!.id)
        // ArrayList is Serializable, so the dates travel as a Serializable extra.
        i.putExtra("date", listDate)
        i.putExtra("journey_name", selectedJourney!!.title)
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(i,1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // This activity closes only when the reminder screen returns RESULT_OK with a
        // "wantMulaiJourney" extra. In every other case it stays open. The flag is passed on
        // unchanged to this activity's caller.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.extras != null) {
                        if (data.hasExtra("wantMulaiJourney")) {
                            val intent = Intent()
                            intent.putExtra("wantMulaiJourney", true)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                }
            }
        }
    }
}
