/*
 * Shows, for one month and year, the factors recorded behind each of five mood levels in a
 * swipeable pager, and can render one level's factors into a hidden card and share it as an image.
 * onMain reads the month, year, per-feeling counts and starting slide from the intent, then asks
 * the presenter once per feeling label. Each answer comes back through setupData, which stores the
 * list in the slot matching that label. After the fifth answer the pager is built and opened at
 * the starting slide, and every page change refills the adapter through swipeViewPager. The share
 * button copies the current slide's data into card_mood, waits, snapshots it to a PNG and hands it
 * to a send intent.
 */
package nozero.apps1.ui.mood

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_mood_factor.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.mood.MoodFrekuensi
import nozero.apps1.data.model.mood.MoodInsight
import nozero.apps1.ui.mood.adapter.InsightPagerAdapter
import nozero.apps1.ui.mood.adapter.MoodFactorAdapter
import nozero.apps1.utils.Helper

class MoodFactorActivity : BaseActivity(), View.OnClickListener, MoodFaktorContract.View {

    /**
     * Month as a 1-based numeric string from the "month" extra, used to index monthString and
     * passed to the presenter.
     */
    private var selectedMonth: String? = null
    private lateinit var monthString: Array<String>
    /**
     * Per-feeling totals from the intent, looked up by matching CountMood.feeling against a label
     * in emoName.
     */
    private var count: List<MoodInsight.CountMood>? = null
    /**
     * Icons in the same order as emoName, so index 0 pairs with emoName[0] through index 4 with
     * emoName[4].
     */
    private val imageEmoticon = arrayOf(R.drawable.ic_mood_emoji_very_sad, R.drawable.ic_mood_emoji_sad,
        R.drawable.ic_mood_emoji_neutral, R.drawable.ic_mood_emoji_happy,
        R.drawable.ic_mood_emoji_very_happy)
    private var selectedYear: String? = null
    private lateinit var faktorPresenter :MoodFaktorPresenter
    /**
     * Factor lists for emoName[0] through emoName[4]; they start empty and are replaced only by
     * non-empty results in setupData.
     */
    private var faktorList1 = ArrayList<MoodFrekuensi.DataResult>()
    private var faktorList2 = ArrayList<MoodFrekuensi.DataResult>()
    private var faktorList3 = ArrayList<MoodFrekuensi.DataResult>()
    private var faktorList4 = ArrayList<MoodFrekuensi.DataResult>()
    private var faktorList5 = ArrayList<MoodFrekuensi.DataResult>()
    /**
     * Feeling labels in slide order; they are sent to the presenter and compared with both the
     * feeling returned to setupData and CountMood.feeling, so all three must use the same text.
     */
    private val emoName  = arrayOf("Sangat Buruk", "Buruk", "Biasa", "Baik", "Sangat Baik")
    /**
     * Slide index 0-4 from the intent, then kept in step with the pager by onPageSelected; it
     * picks which list the share button uses.
     */
    private var selectedSlide = 0
    override fun getLayout(): Int {
        return R.layout.activity_mood_factor
    }

    private val recyclerPagerAdapter by lazy {
        InsightPagerAdapter(this)
    }
    override fun onMain(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.primary_main)

        setOnClick()
        monthString = resources.getStringArray(R.array.array_bulan)
        // All four extras are required: the !! calls throw if the intent has no extras, and
        // selectedMonth must parse as an Int.
        selectedMonth = intent.extras!!.getString("month")
        selectedYear = intent.extras!!.getString("year")
        count = intent.extras!!.getParcelableArrayList("count")
        selectedSlide = intent.extras!!.getInt("slide")
        // Example: month "3" shows monthString[2] followed by the year.
        tv_range.text = "${monthString[selectedMonth!!.toInt() - 1]} $selectedYear"
        faktorPresenter = MoodFaktorPresenter(applicationContext,this,this)
        // One request per label; setupData counts the five replies before building the pager.
        for (i in emoName) {
            faktorPresenter.getStatistika(selectedMonth!!, selectedYear!!, i)
        }
        img_bg.setBackgroundColor(resources.getColor(R.color.primary_main))
        setStatusBarColor(R.color.primary_main)
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_share.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.btn_back -> onBackPressed()

            R.id.btn_share -> {
                // The event value is the label lowercased with spaces turned into underscores,
                // e.g. "Sangat Baik" becomes "sangat_baik".
                Helper.sendAmplitude(applicationContext, "share_insight_mood", "mood", emoName[selectedSlide].lowercase(Locale.getDefault()).replace(" ", "_"))
                var faktor : String
                var frek = "0"
                // Keeps the last matching total, and stays "0" if no count entry carries this
                // label.
                for (c in count!!) {
                    if (c.feeling == emoName[selectedSlide]) {
                        frek = c.totalFeeling
                    }
                }
                // Slides 0-3 map to lists 1-4, and any other index falls to faktorList5.
                when(selectedSlide) {
                    0 -> {
                        faktor = emoName[selectedSlide]
                        shareFaktor(faktor, frek, faktorList1)
                    }
                    1 -> {
                        faktor = emoName[selectedSlide]
                        shareFaktor(faktor, frek, faktorList2)
                    }
                    2 -> {
                        faktor = emoName[selectedSlide]
                        shareFaktor(faktor, frek, faktorList3)
                    }
                    3 -> {
                        faktor = emoName[selectedSlide]
                        shareFaktor(faktor, frek, faktorList4)
                    }
                    else -> {
                        faktor = emoName[selectedSlide]
                        shareFaktor(faktor, frek, faktorList5)
                    }
                }
            }

        }
    }

    /**
     * Exceptions from showing or hiding the dialog are printed and swallowed rather than thrown
     * back to the presenter.
     */
    override fun showProgressDialog(show: Boolean) {
        try {
            if (show)
                showDialog()
            else
                hideDialog()
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setupData(data:List<MoodFrekuensi.DataResult>, feeling : String) {
        // An empty reply leaves the slot's previous list (initially empty) in place but still
        // counts toward the five replies.
        if (data.isNotEmpty())
        {
            if (feeling == emoName[0])
                // Copies into a new ArrayList, so later changes to the list passed in don't reach
                // the stored slot.
                faktorList1 = ArrayList(data)
            if (feeling == emoName[1])
                faktorList2 = ArrayList(data)
            if (feeling == emoName[2])
                faktorList3 = ArrayList(data)
            if (feeling == emoName[3])
                faktorList4 = ArrayList(data)
            if (feeling == emoName[4])
                faktorList5 = ArrayList(data)
        }
        // Every reply is counted, and the pager is built only when the count equals exactly 5, so
        // a sixth reply doesn't rebuild it.
        temp++
        // all five feelings have answered
        if (temp == 5){
            pager_container.setSimpleSlider(0f, 0.5F, 0.76F)
            // The page callback is registered before the adapter is attached, so the page moves
            // made in initViewPager and below already reach swipeViewPager.
            setViewPager()
            initViewPager(selectedSlide)
            // Setting the page that is already current fires no onPageSelected, so for slide 0 the
            // pager moves to page 1 and back after 50 ms, making the callback end with
            // swipeViewPager(0).
            if (selectedSlide == 0) {
                view_pager.setCurrentItem(1, true)
                Handler().postDelayed({
                    view_pager.setCurrentItem(0, true)
                }, 50)
            }
            else {
                view_pager.setCurrentItem(selectedSlide, true)
            }
            view_pager.adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Loads the starting slide's list into the adapter, attaches it and moves to selectedSlide;
     * setupData then repeats the same page moves.
     */
    private fun initViewPager(position: Int) {
        val faktor : String
        var frek : String
        frek = "0"
        for (c in count!!) {
            if (c.feeling == emoName[position]) {
                frek = c.totalFeeling
            }
        }
        when(position) {
            0 -> {
                faktor = emoName[position]
                recyclerPagerAdapter.setData(faktorList1, frek, faktor, false)
            }
            1 -> {
                faktor = emoName[position]
                recyclerPagerAdapter.setData(faktorList2, frek, faktor, false)
            }
            2 -> {
                faktor = emoName[position]
                recyclerPagerAdapter.setData(faktorList3, frek, faktor, false)
            }
            3 -> {
                faktor = emoName[position]
                recyclerPagerAdapter.setData(faktorList4, frek, faktor, false)
            }
            else -> {
                faktor = emoName[position]
                recyclerPagerAdapter.setData(faktorList5, frek, faktor, false)
            }
        }

        view_pager.adapter = recyclerPagerAdapter
        // Keeps pages up to five positions either side of the current one attached.
        view_pager.offscreenPageLimit = 5
        if (selectedSlide == 0) {
            view_pager.setCurrentItem(1, true)
            Handler().postDelayed({
                view_pager.setCurrentItem(0, true)
            }, 50)
        }
        else {
            view_pager.setCurrentItem(selectedSlide, true)
        }
        view_pager.adapter!!.notifyDataSetChanged()
    }

    /**
     * Runs on every page selection: it replaces the adapter's data with the list, total and label
     * for that position and refreshes it. Position must be 0-4 because it indexes emoName.
     */
    fun swipeViewPager(position : Int) {
        val faktor : String
        var frek : String
        frek = "0"
        for (c in count!!) {
            if (c.feeling == emoName[position]) {
                frek = c.totalFeeling
            }
        }
        when(position) {
            0 -> {
                faktor = emoName[position]
                recyclerPagerAdapter.setData(faktorList1,frek, faktor, false)
            }
            1 -> {
                faktor = emoName[position]
                recyclerPagerAdapter.setData(faktorList2,frek, faktor, false)
            }
            2 -> {
                faktor = emoName[position]
                recyclerPagerAdapter.setData(faktorList3,frek, faktor, false)
            }
            3 -> {
                faktor = emoName[position]
                recyclerPagerAdapter.setData(faktorList4,frek, faktor, false)
            }
            else -> {
                faktor = emoName[position]
                recyclerPagerAdapter.setData(faktorList5,frek, faktor, false)
            }
        }

        recyclerPagerAdapter.notifyDataSetChanged()
        if (view_pager.adapter != null) {
            view_pager.adapter!!.notifyDataSetChanged()
        }
    }
    /**
     * Number of setupData replies received so far.
     */
    var temp = 0
    private fun setViewPager() {
        // Each selection logs an analytics event, refreshes the adapter for that page and records
        // it as selectedSlide for the share button.
        view_pager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                Helper.sendAmplitude(applicationContext, "swipe_insight_mood")
                if (Helper.isLog())
                    Log.e("tag", "========= noted: faktor faktor $faktorList1"+"====$faktorList2"+"====$faktorList3"+"====$faktorList4"+"====$faktorList5")
                swipeViewPager(position)
                selectedSlide = position
                super.onPageSelected(position)
            }
        })
    }

    /**
     * Only on API 23 and above, it clears the light-status-bar flag when that flag is the only one
     * set, then applies the colour; any exception is ignored.
     */
    private fun setStatusBarColor(barColor : Int) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val uiColor = window.decorView.systemUiVisibility
                    // Example: flags equal to SYSTEM_UI_FLAG_LIGHT_STATUS_BAR xor to 0, while a
                    // value with any other flag also set is left unchanged.
                    window.decorView.systemUiVisibility = if (uiColor == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) uiColor xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else uiColor
                    window.statusBarColor = resources.getColor(barColor)
            }
        }catch (e: Exception){
            //nothing to do
        }
    }

    /**
     * feeling must be one of emoName because its index picks the icon; indexOf returns -1 for any
     * other text and the array lookup then throws.
     */
    fun shareFaktor(feeling : String, frekuensi :String, arrShare : ArrayList<MoodFrekuensi.DataResult>) {
        val position = emoName.indexOf(feeling)
        card_mood.visibility = View.VISIBLE
        tv_nama.text = Helper.getDecrypt("user")
        img_mood2.setImageDrawable(resources.getDrawable(imageEmoticon[position]))
        tv_mood2.text = feeling
        tv_mood2.setTextColor(resources.getColor(R.color.primary_main))
        tv_frekuensi2.text = "Frekuensi : $frekuensi"
        tv_frekuensi2.setTextColor(resources.getColor(R.color.primary_main))
        val adapter = MoodFactorAdapter(arrShare, feeling, true)
        Helper.setRecycleViewVertical(rv_faktor2, applicationContext)
        rv_faktor2.adapter = adapter
        // The 500 ms delay gives the card, just made visible, and its RecyclerView time to lay out
        // before shareImageUri snapshots it.
        Handler().postDelayed({
            shareImageUri()
        }, 500)


    }

    private fun shareImageUri() {
        // Installs a VM policy built with no options, replacing any earlier one, before a file Uri
        // is passed out below.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        card_mood.isDrawingCacheEnabled = true
        card_mood.buildDrawingCache()
        val b = card_mood.drawingCache
        val baos = ByteArrayOutputStream()
        b.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val path: String =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .toString()
        val dir = File(path)
        dir.mkdirs()
        // The name comes from Helper.getDateSave(Date()), so a share that produces an existing
        // name reuses that file without rewriting it.
        val namePhoto = "IMG_RILIV_" + Helper.getDateSave(Date()) + ".png"
        val file = File(dir, namePhoto)
        if (!file.exists()) {
            try {
                // use closes the stream even if compress throws; on failure the partial file is
                // deleted, a toast is shown and nothing is shared.
                FileOutputStream(file).use { fOut ->
                    b.compress(Bitmap.CompressFormat.PNG, 100, fOut)
                    fOut.flush()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                file.delete()
                Helper.showToast(applicationContext, "File tidak ditemukan")
                return
            }
        }
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.type = "image/*"
            startActivity(shareIntent)
            // The card is hidden again only when startActivity returns normally; on an exception
            // it stays visible.
            card_mood.visibility = View.GONE
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Helper.showToast(applicationContext, "File tidak ditemukan")
        }
    }

}
