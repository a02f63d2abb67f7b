/*
 * Shows one month of a user's mood history as a hand-drawn line chart with per-mood totals. It
 * also lets the user step between months, open a detail screen for each mood, and share the card
 * as an image. onMain picks the current month, and each month change or refresh asks
 * MoodInsightPresenter for that month's statistics. The presenter answers through setupData, which
 * rebuilds the date-keyed events map that drawGrafik reads a second later. The month is held as
 * the strings selectedBulan and selectedYear, bounded below by beforeLast and above by afterLast,
 * and sharing hides and restores layout parts around a delayed bitmap capture.
 */
package nozero.apps1.ui.mood

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import com.pixplicity.easyprefs.library.Prefs

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.mood.MoodInsight
import nozero.apps1.utils.Helper

/**
 * Acts as its own click listener for the month arrows, the share button and the five mood cards,
 * and as the view side of MoodInsightContract for the presenter callbacks.
 */
class MoodInsightFragment : BaseFragment(), View.OnClickListener, MoodInsightContract.View {
    private lateinit var insightPresenter: MoodInsightPresenter
    /**
     * Month names indexed from 0, so month "01" reads element 0; they are loaded in onMain before
     * any label is set.
     */
    private lateinit var monthString: Array<String>
    /**
     * Earliest month the arrows may reach, written as month and year joined by a dash. gantiBulan
     * splits it with the month first and hides btn_before once the selected month equals it
     * exactly.
     */
    private var beforeLast = "02-2020"
    /**
     * Latest month, set in onMain to the month the screen opened on; gantiBulan hides btn_after
     * once the selected month reaches it.
     */
    private var afterLast = ""
    /**
     * Selected month as a two-digit, 1-based string such as "05", with selectedYear beside it.
     * Both are empty until onMain runs and are passed as they are to the presenter and to
     * MoodFactorActivity.
     */
    private var selectedBulan = ""
    private var selectedYear = ""
    /**
     * Keyed by each history's parsed day. LinkedHashMap keeps the order the histories arrived in,
     * and drawGrafik joins points in that order. A repeated day keeps its first position but takes
     * the later history.
     */
    private var events: LinkedHashMap<Date, MoodInsight.MoodHistory> = LinkedHashMap()
    /**
     * Per-mood totals from the last setupData; null until the first response, which the mood card
     * clicks check before navigating.
     */
    private var arrCount: List<MoodInsight.CountMood>? = null
    override fun getLayout(): Int {
        return R.layout.fragment_mood_insights
    }

    /**
     * Every step reads views through requireView, so this must run after the view exists. The
     * click wiring, labels and presenter are set up before the first fetch is sent.
     */
    override fun onMain(view: View, savedInstanceState: Bundle?) {
        setOnClick()
        requireView().findViewById<TextView>(R.id.tv_nama).text = Helper.getDecrypt("user")
        monthString = resources.getStringArray(R.array.array_bulan)

        // The first dash-separated part is taken as the year and the second as the month; the !!
        // throws if the helper returns null.
        var tgl = Helper.getFullDateFromDate3(Date())!!
        var split = tgl.split("-")
        selectedYear = split[0]
        selectedBulan = split[1]

        // The opening month is the latest allowed one, so the forward arrow starts hidden;
        // gantiBulan controls its visibility afterwards.
        requireView().findViewById<ImageButton>(R.id.btn_after).visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tv_range).text = "${monthString[selectedBulan.toInt() - 1]} $selectedYear"
        requireView().findViewById<TextView>(R.id.tv_range2).text = requireView().findViewById<TextView>(R.id.tv_range).text
        // Stored in the same month-year order as beforeLast, which gantiBulan relies on when it
        // splits both.
        afterLast = "$selectedBulan-$selectedYear"
        insightPresenter = MoodInsightPresenter(context, this, requireActivity())
        insightPresenter.getStatistika(selectedBulan, selectedYear)
        Helper.sendAmplitude(requireContext(), "view_insights")
        // This initial "begin" event matches the one detectScroll sends when the list returns to
        // the top.
        Helper.sendAmplitude(requireContext(), "scroll_mood_statistik", "source", "begin")
        detectScroll()

        initUI()
    }

    /**
     * Picks the two header texts by the stored is_member flag, which defaults to false when not
     * stored.
     */
    private fun initUI(){
        if (Prefs.getBoolean("is_member", false)) {
            requireView().findViewById<TextView>(R.id.tv_header_mood_daily).text = "Mood Harianmu"
            requireView().findViewById<TextView>(R.id.tv_header_mood_frequently).text = "Emosi yang Sering Kamu Rasakan"
        } else {
            requireView().findViewById<TextView>(R.id.tv_header_mood_daily).text = "Mood Harian"
            requireView().findViewById<TextView>(R.id.tv_header_mood_frequently).text = "Emosi yang Sering Anda Rasakan"
        }
    }

    private fun setOnClick() {
        requireView().findViewById<ImageButton>(R.id.btn_before).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btn_after).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btn_share).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.card_very_happy).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.card_happy).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.card_neutral).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.card_sad).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.card_very_sad).setOnClickListener(this)
    }

    /**
     * The previous arrow passes true and the next arrow false to gantiBulan. Each mood card opens
     * MoodFactorActivity for the selected month with the same counts and a slide number, from 4
     * for very happy down to 0 for very sad.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_before -> {
                gantiBulan(true)
            }
            R.id.btn_after -> {

                gantiBulan(false)
            }
            R.id.btn_share -> {
                Helper.sendAmplitude(requireContext(), "share_mood")
                // Shows the top layout and hides the share button and bottom layout so the
                // captured card carries only the share content; shareImageUri or restoreShareViews
                // puts them back.
                requireView().findViewById<LinearLayout>(R.id.top_layout).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.btn_share).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.GONE
                // The half-second wait gives the new visibility a layout and draw pass before the
                // card is captured. The view check skips the capture if the fragment view is gone
                // by then.
                Handler().postDelayed({
                    if (view != null) shareImageUri()
                }, 500)

            }
            R.id.card_very_happy -> {
                // Before the first setupData there are no counts to hand over, so the click only
                // shows a toast.
                if (arrCount == null) {
                    Helper.showToast(requireContext(), "Gagal melanjutkan")
                    return
                }
                Helper.sendAmplitude(requireContext(), "click_insight_mood", "mood", "sangat_baik")
                val intent = Intent(activity, MoodFactorActivity::class.java)
                intent.putExtra("month", selectedBulan)
                intent.putExtra("year", selectedYear)
                // The list is copied into an ArrayList because putParcelableArrayListExtra takes
                // that type.
                intent.putParcelableArrayListExtra("count", ArrayList(arrCount!!))
                intent.putExtra("slide", 4)
                // Started from the hosting activity with request code 99, so the result is
                // delivered to the activity rather than to this fragment.
                requireActivity().startActivityForResult(intent, 99)
            }
            R.id.card_happy -> {
                if (arrCount == null) {
                    Helper.showToast(requireContext(), "Gagal melanjutkan")
                    return
                }
                Helper.sendAmplitude(requireContext(), "click_insight_mood", "mood", "baik")

                val intent = Intent(activity, MoodFactorActivity::class.java)
                intent.putExtra("month", selectedBulan)
                intent.putExtra("year", selectedYear)
                intent.putParcelableArrayListExtra("count", ArrayList(arrCount!!))
                intent.putExtra("slide", 3)
                requireActivity().startActivityForResult(intent, 99)
            }
            R.id.card_neutral -> {
                if (arrCount == null) {
                    Helper.showToast(requireContext(), "Gagal melanjutkan")
                    return
                }
                Helper.sendAmplitude(requireContext(), "click_insight_mood", "mood", "biasa")

                val intent = Intent(activity, MoodFactorActivity::class.java)
                intent.putExtra("month", selectedBulan)
                intent.putExtra("year", selectedYear)
                intent.putParcelableArrayListExtra("count", ArrayList(arrCount!!))
                intent.putExtra("slide", 2)
                requireActivity().startActivityForResult(intent, 99)
            }
            R.id.card_sad -> {
                if (arrCount == null) {
                    Helper.showToast(requireContext(), "Gagal melanjutkan")
                    return
                }
                Helper.sendAmplitude(requireContext(), "click_insight_mood", "mood", "buruk")

                val intent = Intent(activity, MoodFactorActivity::class.java)
                intent.putExtra("month", selectedBulan)
                intent.putExtra("year", selectedYear)
                intent.putParcelableArrayListExtra("count", ArrayList(arrCount!!))
                intent.putExtra("slide", 1)
                requireActivity().startActivityForResult(intent, 99)
            }
            R.id.card_very_sad -> {
                if (arrCount == null) {
                    Helper.showToast(requireContext(), "Gagal melanjutkan")
                    return
                }
                Helper.sendAmplitude(requireContext(), "click_insight_mood", "mood", "sangat_buruk")

                val intent = Intent(activity, MoodFactorActivity::class.java)
                intent.putExtra("month", selectedBulan)
                intent.putExtra("year", selectedYear)
                intent.putParcelableArrayListExtra("count", ArrayList(arrCount!!))
                intent.putExtra("slide", 0)
                requireActivity().startActivityForResult(intent, 99)
            }
        }
    }

    /**
     * Any exception from showing or hiding the dialog is printed and ignored, so a call that
     * arrives while the fragment cannot show a dialog does not crash.
     */
    override fun showProgressDialog(show: Boolean) {
        try {
            if (show) {
                showDialog()
            } else {
                hideDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * Called by the presenter with one month's data. The counts are kept for the mood cards, the
     * histories go into events, and the chart and the five totals are redrawn from them.
     */
    @Throws(ParseException::class)
    override fun setupData(data: MoodInsight.Data) {

        arrCount = data.count
        // A fresh map, so days from the previously shown month never appear in the new chart.
        events = LinkedHashMap()
        data.histories.forEach {
            if (Helper.isLog()) {
                Log.e("tag", "========== noted: data.histories ${it.actualDate}====${it.createdAt}")
            }
            // actualDate must be in yyyy-MM-dd form. A value that does not parse throws
            // ParseException out of this method before the chart or totals are updated.
            val date = SimpleDateFormat("yyyy-MM-dd", Locale("in", "ID")).parse(it.actualDate)
            events[date] = it
        }
        drawGrafik()
        // Every total is reset first, so a mood missing from data.count shows 0 instead of the
        // previous month's number.
        requireView().findViewById<TextView>(R.id.tv_frequency_very_happy).text = "0"
        requireView().findViewById<TextView>(R.id.tv_frequency_happy).text = "0"
        requireView().findViewById<TextView>(R.id.tv_frequency_neutral).text = "0"
        requireView().findViewById<TextView>(R.id.tv_frequency_sad).text = "0"
        requireView().findViewById<TextView>(R.id.tv_frequency_very_sad).text = "0"

        // Each count is matched by its exact feeling label. A label matching none of the five is
        // ignored, and for a repeated label the last one is shown.
        data.count.forEach {
            if (it.feeling == "Sangat Baik")
                requireView().findViewById<TextView>(R.id.tv_frequency_very_happy).text = it.totalFeeling
            if (it.feeling == "Baik")
                requireView().findViewById<TextView>(R.id.tv_frequency_happy).text = it.totalFeeling
            if (it.feeling == "Biasa")
                requireView().findViewById<TextView>(R.id.tv_frequency_neutral).text = it.totalFeeling
            if (it.feeling == "Buruk")
                requireView().findViewById<TextView>(R.id.tv_frequency_sad).text = it.totalFeeling
            if (it.feeling == "Sangat Buruk")
                requireView().findViewById<TextView>(R.id.tv_frequency_very_sad).text = it.totalFeeling
        }
    }

    /**
     * Draws into a bitmap sized like iv_chart after a one-second delay, so the image view has been
     * measured. With zero width or height nothing is drawn and the old image stays.
     */
    fun drawGrafik() {
        // membuat line chart menggunakan canvas
        try {
            Handler().postDelayed({
                if (view == null) return@postDelayed
                val mImageView = requireView().findViewById<ImageView>(R.id.iv_chart)
                var bitmap: Bitmap? = null
                //Membuat objek Canvas kosong dari bitmap
                if (mImageView != null && mImageView.width > 0 && mImageView.height > 0) {
                    bitmap = Bitmap.createBitmap(
                        mImageView.width,
                        mImageView.height,
                        Bitmap.Config.ARGB_8888
                    ) // create a bitmap same size as the imageView
                    val canvas = Canvas(bitmap) // put bitmap in a canvas
                    canvas.drawColor(Color.TRANSPARENT)
                    //Membuat paint brush untuk menggambar bentuk geometri canvas
                    val paint = Paint()
                    paint.color = resources.getColor(R.color.primary_main)
                    paint.style = Paint.Style.FILL
                    paint.strokeWidth = 7F
                    // Horizontal step per day of month; the integer division by 31 happens before
                    // the float conversion. With a width of 1000, (1000 - 10) / 31 is 31, so day
                    // 15 is drawn at x 465.
                    var pas = ((mImageView.width - 10) / 31).toFloat()
                    // Each row is a multiple of line1's y. With y = 20 the values named very_sad to
                    // very_happy are 20, 63, 105, 147 and 189. Canvas y grows downward.
                    val very_happy = requireView().findViewById<View>(R.id.line1).y * 9 + 9
                    val happy = requireView().findViewById<View>(R.id.line1).y * 7 + 7
                    val neutral = requireView().findViewById<View>(R.id.line1).y * 5 + 5
                    val sad = requireView().findViewById<View>(R.id.line1).y * 3 + 3
                    val very_sad = requireView().findViewById<View>(R.id.line1).y
                    // One event gets a single dot, and two or more get a segment between each
                    // consecutive pair. With no events the loop below runs zero times and a blank
                    // bitmap replaces the chart.
                    if (events.keys.size == 1) {
                        var hariFirst = SimpleDateFormat(
                            "dd",
                            Locale("in", "ID")
                        ).format(events.keys.elementAt(0)).toInt()
                        val feellingfirst = events[events.keys.elementAt(0)]
                        //very happy atau mood tidak ditemukan: the top row
                        var firstData = very_sad
                        // array_mood runs from very sad (index 0) to very happy (4). Canvas y grows
                        // downward, so the rows named very_happy to sad above lie from the bottom
                        // up: index 0, very sad, is drawn lowest. Index 4, or a feeling not found,
                        // keeps the top row.
                        when (resources.getStringArray(R.array.array_mood)
                            .indexOf(feellingfirst!!.feeling)) {
                            0 -> { //very sad
                                firstData = very_happy
                            }
                            1 -> { //sad
                                firstData = happy

                            }
                            2 -> { //neutral
                                firstData = neutral

                            }
                            3 -> { //happy
                                firstData = sad

                            }
                        }
                        //Membuat lingkaran dari bentuk geometri canvas
                        canvas.drawCircle(
                            hariFirst * pas,
                            firstData.toFloat(),
                            12F,
                            paint
                        )

                    } else {
                        //Membuat garis dari bentuk geometri canvas

                        for (i in 0 until events.keys.size - 1) {

                            // Only the day of month sets the x position; the month and year of
                            // each key play no part in placement.
                            var hariFirst = SimpleDateFormat(
                                "dd",
                                Locale("in", "ID")
                            ).format(events.keys.elementAt(i)).toInt()
                            var hariSecond = SimpleDateFormat(
                                "dd",
                                Locale("in", "ID")
                            ).format(events.keys.elementAt(i + 1)).toInt()

                            // The !! on these lookups cannot fail here, since each key comes from
                            // the map itself.
                            val feellingfirst = events[events.keys.elementAt(i)]
                            val feellingSecond = events[events.keys.elementAt(i + 1)]
                            //very happy atau mood tidak ditemukan: the top row
                            var firstData = very_sad
                            var secondData = very_sad

                            when (resources.getStringArray(R.array.array_mood)
                                .indexOf(feellingfirst!!.feeling)) {
                                0 -> { //very sad
                                    firstData = very_happy
                                }
                                1 -> { //sad
                                    firstData = happy

                                }
                                2 -> { //neutral
                                    firstData = neutral

                                }
                                3 -> { //happy
                                    firstData = sad

                                }
                            }

                            when (resources.getStringArray(R.array.array_mood)
                                .indexOf(feellingSecond!!.feeling)) {
                                0 -> { //very sad
                                    secondData = very_happy
                                }
                                1 -> { //sad
                                    secondData = happy

                                }
                                2 -> { //neutral
                                    secondData = neutral

                                }
                                3 -> { //happy
                                    secondData = sad

                                }
                            }
                            // Segments join events in map order, i to i + 1, so the line follows
                            // the order the histories were received in rather than a sort by day.
                            canvas.drawLine(
                                hariFirst * pas, firstData.toFloat(),
                                hariSecond * pas, secondData.toFloat(),
                                paint
                            )


                            // Dots mark only the two ends of the line: the first event on the
                            // first pass, and the last event on the pass where i is size - 2. With
                            // 3 events, i runs 0 and 1, and the end dot goes on event 2.
                            if (i == 0) {
                                //Membuat lingkaran dari bentuk geometri canvas
                                canvas.drawCircle(
                                    hariFirst * pas,
                                    firstData.toFloat(),
                                    12F,
                                    paint
                                )
                            }
                            if (i == events.keys.size - 2) {
                                //Membuat lingkaran dari bentuk geometri canvas
                                canvas.drawCircle(
                                    hariSecond * pas,
                                    secondData.toFloat(),
                                    12F,
                                    paint
                                )
                            }
                        }
                    }
                    // Set inside the size check, so the image is replaced only when a bitmap was
                    // created.
                    mImageView.setImageBitmap(bitmap)
                }
            }, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Captures card_mood from the activity's view tree, writes it as a PNG into the public
     * Pictures folder and hands it to another app through an ACTION_SEND intent.
     */
    private fun shareImageUri() {
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        val layout = requireActivity().findViewById<RelativeLayout>(R.id.card_mood)
        // Uses the view drawing cache, so the bitmap shows the layout as last drawn, including the
        // visibility changes made in onClick.
        layout.isDrawingCacheEnabled = true
        layout.buildDrawingCache()
        val bitmap = layout.drawingCache
        val bs = ByteArrayOutputStream()
        bitmap.compress(
            Bitmap.CompressFormat.JPEG,
            100,
            bs
        ) // bitmap is the Bitmap instance, which is the image
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            .toString()
        val myDir = File(path)
        myDir.mkdirs()
        // The name carries a date string from Helper.getDateSave. If a file with that name already
        // exists, writing is skipped and the existing file is shared.
        val fname = "IMG_RILIV_" + Helper.getDateSave(Date()) + ".png"
        val file = File(myDir, fname)
        if (!file.exists()) {
            try {
                // use closes the stream even if compress throws. A failed write restores the
                // hidden views, shows a toast and stops before sharing.
                FileOutputStream(file).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.flush()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                restoreShareViews()
                Helper.showToast(requireContext(), "File tidak ditemukan")
                return
            }
        }

        try {
            val share = Intent(Intent.ACTION_SEND)
            share.putExtra(
                Intent.EXTRA_STREAM,
                Uri.fromFile(file)
            )
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            share.type = "image/*"

            startActivity(share)
            // Visibility is restored here, or in the catch below when sharing fails.
            requireView().findViewById<LinearLayout>(R.id.top_layout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.btn_share).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
            restoreShareViews()
            Helper.showToast(requireContext(), "File tidak ditemukan")
        }
    }

    /**
     * Undoes the share layout from onClick by hiding the top layout and showing the share button
     * and bottom layout again.
     */
    private fun restoreShareViews() {
        requireView().findViewById<LinearLayout>(R.id.top_layout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.btn_share).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.VISIBLE
    }

    /**
     * Moves the selection one month back when isBefore is true, otherwise one month forward,
     * within beforeLast and afterLast. Calendar months are 0-based, but the code puts the 1-based
     * month number into MONTH, so each Calendar here sits one month ahead of the month it stands
     * for. MONTH 0 then means December of the year before, and if the target is earlier than
     * beforeLast nothing changes.
     */
    fun gantiBulan(isBefore: Boolean) {
        var cal = Calendar.getInstance()
        // Day 1 keeps the later MONTH changes from rolling over, as a 31st would when moved into a
        // shorter month.
        cal.set(Calendar.DAY_OF_MONTH, 1)
        if (Helper.isLog()) {
            Log.e(
                "tag",
                "========== noted: gantibulan get month ${selectedBulan.toInt()}====${selectedYear.toInt()}"
            )
        }

        when {
            // For January going back, MONTH 12 of the previous year rolls to MONTH 0 of the
            // current year, which the check below reads as December of the previous year. With
            // "01" of 2021, the year is set to 2020 and month 12 becomes MONTH 0 of 2021, giving
            // "12" and "2020".
            selectedBulan.toInt() == 1 && isBefore -> { //Januari, mundur ke tahun sebelumnya
                cal.set(Calendar.MONTH, 12)
                cal.set(Calendar.YEAR, selectedYear.toInt() - 1)
                if (Helper.isLog()) {
                    Log.e(
                        "tag",
                        "========== noted: gantibulan 1111 ${cal.get(Calendar.MONTH)}====${cal.get(
                            Calendar.YEAR
                        )}"
                    )
                }
            }
            // For December going forward, MONTH 1 of the next year is read back as "01" of that
            // year. With "12" of 2020 the result is "01" and "2021".
            selectedBulan.toInt() == 12 && !isBefore -> { //Desember, maju ke tahun berikutnya
                cal.set(Calendar.MONTH, 1)
                cal.set(Calendar.YEAR, selectedYear.toInt() + 1)
                if (Helper.isLog()) {
                    Log.e(
                        "tag",
                        "========== noted: gantibulan 2222 ${cal.get(Calendar.MONTH)}====${cal.get(
                            Calendar.YEAR
                        )}"
                    )
                }
            }
            else -> {
                // The 1-based month goes in as the Calendar month and is stepped by one. With "05"
                // of 2021 going back, MONTH 5 becomes 4 and the result is "04" of 2021. With "11"
                // going forward, MONTH 12 rolls to MONTH 0 of the next year, and the check below
                // gives "12" of the original year.
                cal.set(Calendar.MONTH, selectedBulan.toInt())
                cal.set(Calendar.YEAR, selectedYear.toInt())
                cal.add(Calendar.MONTH, if (isBefore) -1 else 1)
                if (Helper.isLog()) {
                    Log.e(
                        "tag",
                        "========== noted: gantibulan 3333 ${cal.get(Calendar.MONTH)}====${cal.get(
                            Calendar.YEAR
                        )}"
                    )
                }
            }
        }
        //Batas bulan paling awal
        val beforeLast = beforeLast.split("-")

        // Starts from cal's own time so the day and time of day match, then takes beforeLast's
        // month and year in the same shifted form. The comparison below therefore depends only on
        // month and year.
        var calBefore = Calendar.getInstance()
        calBefore.timeInMillis = cal.timeInMillis
        calBefore.set(Calendar.MONTH, beforeLast[0].toInt())
        calBefore.set(Calendar.YEAR, beforeLast[1].toInt())
        if (Helper.isLog()) {
            Log.e(
                "tag",
                "========== noted: gantibulan ${cal.time}====${cal.get(Calendar.MONTH)}====${cal.get(
                    Calendar.YEAR
                )}=======${cal.time>= calBefore.time}=======${calBefore.time}"
            )
        }

        // The selection, labels, arrows and fetch change only when the target is not earlier than
        // beforeLast; stepping back from beforeLast itself leaves everything as it was.
        if (cal.time/*Bulan yang akan ditampilkan*/ >= calBefore.time/*Batas bulan paling awal*/
        ) {
            if (cal.get(Calendar.MONTH) == 0) {//Bulan 0 berarti Desember tahun sebelumnya
                    selectedBulan = "12"
                    selectedYear = "${cal.get(Calendar.YEAR) - 1}"
            } else {
                // Two digits keep the format used by beforeLast and afterLast, so the string
                // comparison with beforeLast below can match.
                selectedBulan = String.format(Locale.getDefault(), "%02d", cal.get(Calendar.MONTH))
                selectedYear = "${cal.get(Calendar.YEAR)}"
            }
            requireView().findViewById<TextView>(R.id.tv_range).text =
                "${monthString[selectedBulan.toInt() - 1]} $selectedYear"
            requireView().findViewById<TextView>(R.id.tv_range2).text =
                requireView().findViewById<TextView>(R.id.tv_range).text


            val current = "$selectedBulan-$selectedYear"
            if (Helper.isLog()) {
                Log.e("tag", "========== noted: gantibulan $current====${this.beforeLast}")
            }

            //Ubah visibility button berdasarkan waktu
            //Button kiri
            requireView().findViewById<ImageButton>(R.id.btn_before).visibility =
                View.VISIBLE/*Button nampak*/
            // Exact string match: the back arrow hides only when the selected month is beforeLast
            // itself.
            if (current == this.beforeLast) requireView().findViewById<ImageButton>(R.id.btn_before).visibility =
                View.INVISIBLE//Jika sudah mencapai bulan paling awal

            //Button Kanan

            val afterLast = afterLast.split("-")
            // Both calendars start from the current time and take month and year in the shifted
            // form. calLast is built after calAfter, so when month and year are equal its time is
            // not earlier and the forward arrow hides.
            var calAfter = java.util.Calendar.getInstance()
            calAfter.set(Calendar.MONTH, afterLast[0].toInt())/*Month*/
            calAfter.set(Calendar.YEAR, afterLast[1].toInt())/*Year*/

            var calLast = java.util.Calendar.getInstance()
            calLast.set(Calendar.MONTH, selectedBulan.toInt())/*Month*/
            calLast.set(Calendar.YEAR, selectedYear.toInt())/*Year*/
            requireView().findViewById<ImageButton>(R.id.btn_after).visibility =
                View.VISIBLE/*Button nampak*/
            if (calLast.time >= calAfter.time) requireView().findViewById<ImageButton>(R.id.btn_after).visibility =
                View.INVISIBLE//Jika sudah mencapai bulan terakhir

            // Fetched only for an accepted month; the presenter answers through setupData.
            insightPresenter.getStatistika(selectedBulan, selectedYear)
        }
    }

    /**
     * Reloads the selected month and creates the presenter first if onMain has not. It returns
     * without doing anything when the fragment has no activity.
     */
    fun wantRefresh() {
        if (activity == null) return
        if (!this::insightPresenter.isInitialized) insightPresenter =
            MoodInsightPresenter(context, this, requireActivity())
        insightPresenter.getStatistika(selectedBulan, selectedYear)
    }

    /**
     * Sends scroll analytics: "begin" whenever the list is scrolled back to the top and "end"
     * whenever it reaches the bottom, so each event can fire many times.
     */
    fun detectScroll() {
        if (requireView().findViewById<NestedScrollView>(R.id.ns_insight) != null) {
            requireView().findViewById<NestedScrollView>(R.id.ns_insight)
                .setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                    if (Helper.isLog()) {

                        Log.e("tag", "============ noted: send event ns insight scroll $scrollY")
                    }

                    if (scrollY == 0) {
                        if (Helper.isLog()) {
                            Log.e("tag", "============ noted: send event scroll_mood_statistik begin")
                        }
                        Helper.sendAmplitude(requireContext(), "scroll_mood_statistik", "source", "begin")
                    }

                    // The bottom is where scrollY equals the content height minus the viewport
                    // height; with content of 2400 px and a viewport of 1600 px that is 800.
                    if (scrollY == (v as NestedScrollView).getChildAt(0).measuredHeight - v.measuredHeight) {
                        if (Helper.isLog()) {
                            Log.e("tag", "============ noted: send event scroll_mood_statistik end")
                        }
                        Helper.sendAmplitude(requireContext(), "scroll_mood_statistik", "source", "end")
                    }
                }
        }
    }

}
