/*
 * Shows one past assessment, read from the "history" intent extra, together with the profile from
 * the "user" extra. onMain fills the header with the date, result image and a coloured result
 * phrase, then the user's name, photo, age, gender and domicile. It then splits the session
 * entries into four category lists, each sorted by question id, and binds each list to its own
 * RecyclerView. The track, ghq and preference sections fold open and shut on tapping their header
 * rows. The bio list has no toggle.
 */
package nozero.apps1.ui.assessment

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.assessment.DataAssessmentResult
import nozero.apps1.data.model.assessment.DetailAssessment
import nozero.apps1.data.model.auth.User
import nozero.apps1.ui.assessment.adapter.LastAssessmentAdapter
import nozero.apps1.utils.Helper

class LastAssessmentActivity : BaseActivity(), View.OnClickListener {

    /**
     * The four category lists are filled from historyAssessment in onMain before the adapters are
     * built.
     */
    private var trackList: List<DetailAssessment> = arrayListOf()
    private var bioList: List<DetailAssessment> = arrayListOf()
    private var ghqList: List<DetailAssessment> = arrayListOf()
    private var preferenceList: List<DetailAssessment> = arrayListOf()

    private var historyAssessment: DataAssessmentResult? = null

    /**
     * Each open flag starts false, so the first tap on its header always takes the branch that
     * shows the list.
     */
    private var isOpenTrack: Boolean = false
    private var isOpenGhq: Boolean = false
    private var isOpenPreference: Boolean = false

    private lateinit var bioAdapter: LastAssessmentAdapter
    private lateinit var trackAdapter: LastAssessmentAdapter
    private lateinit var ghqAdapter: LastAssessmentAdapter
    private lateinit var preferenceAdapter: LastAssessmentAdapter

    override fun getLayout(): Int {
        return R.layout.activity_assessment_user
    }

    override fun onMain(savedInstanceState: Bundle?) {
        // Every later historyAssessment!! throws if the "history" extra was not supplied.
        historyAssessment = intent.getParcelableExtra("history")
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))

        setOnClick()

        findViewById<TextView>(R.id.tv_date).text = "Dilakukan pada ".plus(Helper.getBuyDate2(historyAssessment!!.createdAt))
        Glide.with(applicationContext).load(historyAssessment!!.assessmentResult.imageLink).into(findViewById<ImageView>(R.id.img_result))

        var textDesc = "Kesehatan Mentalmu \n"
        val indicator = historyAssessment!!.assessmentResult.result.orEmpty()
        // orEmpty turns a null result into "", which falls to the else branch along with any label
        // not listed.
        val desc = when (indicator) {
            "Baik" -> "kondisi ${indicator.lowercase(Locale.getDefault())}!"
            "Cukup Baik" -> "kondisi ${indicator.lowercase(Locale.getDefault())}"
            "Biasa" -> "membutuhkan pemeriksaan profesional"
            "Buruk" -> "membutuhkan penanganan profesional"
            else -> "membutuhkan penanganan segera dari profesional"
        }
        // For "Baik", desc is "kondisi baik!" and the text reads "Kesehatan Mentalmu dalam
        // \nkondisi baik!". Every other label keeps the prefix without "dalam".
        if (desc == "kondisi baik!" || desc == "kondisi cukup baik") textDesc = "Kesehatan Mentalmu dalam \n"

        // The span only restyles the phrase; its onClick does nothing. Color.parseColor throws
        // IllegalArgumentException if the result colour string cannot be parsed.
        val clickableWeb = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
                ds.color = Color.parseColor(historyAssessment!!.assessmentResult.color)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {

            }
        }

        val ss = SpannableString(textDesc.plus(desc))
        // desc is appended last and cannot occur inside either prefix, so indexOf finds it right
        // after the prefix. For the 20-character prefix "Kesehatan Mentalmu \n", the span starts
        // at 20 and runs to the end.
        ss.setSpan(clickableWeb, ss.indexOf(desc), ss.indexOf(desc).plus(desc.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_desc).text = ss

        val user: User? = intent.getParcelableExtra("user")
        // user!! throws if the "user" extra is missing.
        user!!.let {
            findViewById<TextView>(R.id.tv_name).text = it.name
            it.link?.let {s ->
                Glide.with(applicationContext).load(s).into(findViewById<CircleImageView>(R.id.img_user))
            }
            it.bornDay?.let { born ->
                val cal = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                // parse throws ParseException when bornDay does not start with the yyyy-MM-dd
                // pattern.
                val bornDate = sdf.parse(born)
                cal.time = bornDate!!
                val today = Calendar.getInstance()
                today.add(Calendar.DATE,0)
                // Age is the difference of calendar years only. Someone born in December of one
                // year and viewed in January of the next is shown as 1.
                val year = today.get(Calendar.YEAR).minus(cal.get(Calendar.YEAR))
                findViewById<TextView>(R.id.tv_usia).text = "$year Tahun (".plus(Helper.getFullDateFromDate2(cal.time)).plus(")")
            }
            it.gender?.let { gender ->
                findViewById<TextView>(R.id.tv_gender).text = when (gender) {
                    "male" -> "Laki-laki"
                    "female" -> "Perempuan"
                    "" -> "Tidak ingin menyebutkan"
                    else -> gender
                }
            }
            it.address?.let { address ->
                val addressSplit = address.toString().split(";")
                findViewById<TextView>(R.id.tv_domisili).text = if (addressSplit[addressSplit.size-1] != "") {
                    addressSplit[addressSplit.size-1]
                } else {
                    addressSplit[0]
                }

            }
        }

        // Entries whose category is none of the four listed strings appear in no list. Sorting by
        // question id keeps each list in ascending question order.
        bioList = historyAssessment!!.assessmentsSession
                .filter {d -> d.question.category == "bio"}
                .sortedBy {d -> d.question.id}
        trackList = historyAssessment!!.assessmentsSession
                .filter {d -> d.question.category == "trackrecord"}
                .sortedBy {d -> d.question.id}
        ghqList = historyAssessment!!.assessmentsSession
                .filter {d -> d.question.category == "ghq12"}
                .sortedBy {d -> d.question.id}
        preferenceList = historyAssessment!!.assessmentsSession
                .filter {d -> d.question.category == "preference"}
                .sortedBy {d -> d.question.id}

        // Each section gets its own adapter over its own list. The vertical layout setup runs
        // before the adapter is attached.
        bioAdapter = LastAssessmentAdapter(bioList, applicationContext)
        Helper.setRecycleViewVertical(findViewById<RecyclerView>(R.id.recycle_bio), applicationContext)
        findViewById<RecyclerView>(R.id.recycle_bio).adapter = bioAdapter

        trackAdapter = LastAssessmentAdapter(trackList, applicationContext)
        Helper.setRecycleViewVertical(findViewById<RecyclerView>(R.id.recycle_track), applicationContext)
        findViewById<RecyclerView>(R.id.recycle_track).adapter = trackAdapter

        ghqAdapter = LastAssessmentAdapter(ghqList, applicationContext)
        Helper.setRecycleViewVertical(findViewById<RecyclerView>(R.id.recycle_ghq), applicationContext)
        findViewById<RecyclerView>(R.id.recycle_ghq).adapter = ghqAdapter

        preferenceAdapter = LastAssessmentAdapter(preferenceList, applicationContext)
        Helper.setRecycleViewVertical(findViewById<RecyclerView>(R.id.recycle_preferensi), applicationContext)
        findViewById<RecyclerView>(R.id.recycle_preferensi).adapter = preferenceAdapter

    }

    /**
     * Only the back button and the three collapsible headers are registered; the bio section has
     * no click handler.
     */
    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_track).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_ghq).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_preference).setOnClickListener(this)
    }

    /**
     * Each header flips its flag, switches its RecyclerView between VISIBLE and GONE, and swaps
     * the arrow icon. The flag stays in step with the view only while this method is the sole
     * place changing that visibility.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.ln_track -> if (!isOpenTrack) {
                isOpenTrack = true
                findViewById<RecyclerView>(R.id.recycle_track).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_track).setImageResource(R.drawable.ic_down)

            } else {
                isOpenTrack = false
                findViewById<RecyclerView>(R.id.recycle_track).visibility = View.GONE
                findViewById<ImageView>(R.id.img_track).setImageResource(R.drawable.ic_after)
            }

            R.id.ln_ghq -> if (!isOpenGhq) {
                isOpenGhq = true
                findViewById<RecyclerView>(R.id.recycle_ghq).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_ghq).setImageResource(R.drawable.ic_down)
            } else {
                isOpenGhq = false
                findViewById<RecyclerView>(R.id.recycle_ghq).visibility = View.GONE
                findViewById<ImageView>(R.id.img_ghq).setImageResource(R.drawable.ic_after)
            }

            R.id.ln_preference -> if (!isOpenPreference) {
                isOpenPreference = true
                findViewById<RecyclerView>(R.id.recycle_preferensi).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_preferensi).setImageResource(R.drawable.ic_down)
            } else {
                isOpenPreference = false
                findViewById<RecyclerView>(R.id.recycle_preferensi).visibility = View.GONE
                findViewById<ImageView>(R.id.img_preferensi).setImageResource(R.drawable.ic_after)
            }
        }
    }

}
