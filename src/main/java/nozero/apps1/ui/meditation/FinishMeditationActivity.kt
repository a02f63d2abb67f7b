/*
 * Shows the screen that follows a finished meditation session. It reads the session details from
 * the launching intent, logs completion events to Firebase and Amplitude, and starts the presenter
 * chain with claim(). When badges arrive through getBadge, it fills the share slider list and asks
 * for a quote, taking it from the GlobalVar cache when present, then requests statistics.
 * setupQuote appends one random active quote as the last slider page and builds the pager, and
 * setStatistic swaps the default layout for the streak view. Share taps reveal a hidden card,
 * capture it as a PNG in the public Pictures folder and open the system share sheet; closing
 * returns a flag telling the caller where to go next.
 */
package nozero.apps1.ui.meditation

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager

import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

import kotlin.random.Random

import me.relex.circleindicator.CircleIndicator

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.finishmeditation.BadgeClaim
import nozero.apps1.data.model.finishmeditation.DataItem
import nozero.apps1.data.model.finishmeditation.ImageSlider
import nozero.apps1.data.model.view.MeditationSession
import nozero.apps1.ui.meditation.adapter.ImageSliderAdapter2
import nozero.apps1.ui.profil.LuckyInfoActivity
import nozero.apps1.ui.profil.LuckySpinActivity
import nozero.apps1.ui.review.ReviewMeditationActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the presenter's view, as the click listener for every button wired in setClick, and as
 * the slider adapter's callback for share buttons on individual pages.
 */
class FinishMeditationActivity() : BaseActivity(), FinishMeditationContract.View,
    View.OnClickListener, ImageSliderAdapter2.OnClickButton {

    private lateinit var category: String
    private lateinit var finishMeditationPresenter: FinishMeditationPresenter
    /**
     * Zero-based session position; every label built from it adds 1.
     */
    private var sesiIndex: Int = 0
    private var categoryId: Int = 0
    private var meditationId: Int = 0
    private var duration: Int = 0
    private var meditationName: String? = null
    private var categoryColor: String? = null
    private var categoryCover: String? = null
    private lateinit var shareSliderList: ArrayList<ImageSlider>
    private lateinit var shareSliderAdapter: ImageSliderAdapter2
    /**
     * Next page the auto-advance runnable moves to; it wraps back to 0 once it reaches the slider
     * size.
     */
    private var currentPage = 0
    private var sesiList : ArrayList<MeditationSession>? = null
    private val handler = Handler()
    private var Update: Runnable? = null
    /**
     * Read from the "source" extra; "journey" selects the result extra in onBackPressed, and the
     * value is forwarded to the review screen and analytics.
     */
    private var sourceFrom:String?=null

    override fun getLayout(): Int {
        return R.layout.activity_meditation_finish
    }

    override fun onMain(savedInstanceState: Bundle?) {
        setClick()
        finishMeditationPresenter = FinishMeditationPresenter(
            applicationContext,
            this, this
        )

        // Without extras every field keeps its default and category stays uninitialized, yet
        // forwardReview later reads it; with extras, "kategori" must be present because of the !!
        // assertion.
        val bundle = intent.extras
        if (bundle != null) {
            category = bundle.getString("kategori")!!
            sesiIndex = bundle.getInt("index")
            sesiList = bundle.get("data") as ArrayList<MeditationSession>
            categoryId = bundle.getInt("id_kategori")
            meditationId = bundle.getInt("id_meditasi")
            meditationName = bundle.getString("name_meditasi")
            categoryColor = bundle.getString("color_kategori")
            categoryCover = bundle.getString("cover_kategori")
            duration = bundle.getInt("duration")
            sourceFrom = bundle.getString("source")
        }

        // Runs only when a meditation name was passed. For example, with name "Deep Sleep" and
        // sesiIndex 0, it logs "Done Deep Sleep" under key "done_deep_sleep" and "Done Deep Sleep
        // Sesi 1" under key "done_deep_sleep_sesi_1".
        meditationName?.let{
            var param1 = "Done $it"
            Helper.logFirebaseEvent(applicationContext,param1.lowercase(Locale.getDefault()).replace(" ","_"),param1)
            var param2 = "Done $it Sesi ${sesiIndex+1}"
            Helper.logFirebaseEvent(applicationContext,param2.lowercase(Locale.getDefault()).replace(" ","_"),param2)

            // Reads the field rather than it, but the value is the same. With the example above,
            // sesi_type becomes "deep_sleep_sesi_1".
            var jsonParam = this@FinishMeditationActivity.meditationName + " Sesi " + (sesiIndex + 1)
            val eventProperties = JSONObject()
            // A JSONException is swallowed, so the event is still sent with whatever properties
            // were put before the failure.
            try {
                eventProperties.put("sesi_type", jsonParam.lowercase(Locale.getDefault()).replace(" ","_"))
                eventProperties.put("source",sourceFrom )
                if (bundle!=null){
                    if (bundle!!.containsKey("content_type")){
                        eventProperties.put("content_type",bundle.getString("content_type"))
                    }
                    if (bundle!!.containsKey("product_type")){
                        eventProperties.put("product_type",bundle.getString("product_type"))
                    }
                }
            } catch (ex: JSONException) {
            }
            // The same event name and the same set of properties go to Amplitude here and to
            // Firebase below, so both dashboards can be compared.
            var eventName = "done_meditasi"
            Amplitude.getInstance().logEvent(eventName, eventProperties)

            val param = Bundle()
            param.putString("sesi_type",jsonParam.lowercase(Locale.getDefault()).replace(" ","_"))
            param.putString("source",sourceFrom)
            if (bundle!=null){
                if (bundle!!.containsKey("content_type")){
                    param.putString("content_type",bundle.getString("content_type"))
                }
                if (bundle!!.containsKey("product_type")){
                    param.putString("product_type",bundle.getString("product_type"))
                }
            }
            Helper.logFirebaseEvent(applicationContext,eventName, param)
            if (Helper.isLog()){
                Log.e("tag","========== noted: $eventName"+" send source $sourceFrom"+"======="+jsonParam.lowercase(Locale.getDefault()).replace(" ","_")+"======"+param)
            }
        }

        shareSliderList = ArrayList()
        // Starts the chain of presenter calls whose results arrive in getBadge, setupQuote and
        // setStatistic.
        finishMeditationPresenter.claim()

        // Color.parseColor throws when categoryColor is null or not a valid color string, so the
        // "color_kategori" extra is effectively required.
        findViewById<ImageView>(R.id.cover_finish).setBackgroundColor(Color.parseColor(categoryColor))
        Glide.with(applicationContext)
            .load(categoryCover)
            .into(findViewById<View>(R.id.cover_finish) as ImageView)

        // The same user name, read through Helper.getDecrypt, is stamped on all three shareable
        // cards.
        findViewById<TextView>(R.id.tv_nama_streak).text = Helper.getDecrypt("user")
        findViewById<TextView>(R.id.tv_nama_quote).text = Helper.getDecrypt("user")
        findViewById<TextView>(R.id.tv_nama_badge).text = Helper.getDecrypt("user")

        // Tints and fills the backgrounds of the streak, badge and quote share cards.
        setBgShare(findViewById(R.id.bg_share))
        setBgShare(findViewById(R.id.bg_share2))
        setBgShare(findViewById(R.id.bg_share3))

        // When offline, the statistics cannot load, so the screen shows an error state. The review
        // button is relabelled, and onClick makes that button close the screen instead of opening
        // the review.
        if(!Helper.isNetworkAvailable(applicationContext)){
            findViewById<ImageView>(R.id.img_finish).setImageDrawable(resources.getDrawable(R.drawable.ic_error))
            findViewById<TextView>(R.id.tv_desc).text = "Statistik Meditasi akan otomatis terupdate \nsetelah internet kembali tersambung"
            findViewById<Button>(R.id.btn_review_meditation).text = "Oke"
        }

    }

    /**
     * Tints the view's existing background with the category color, then loads the cover as a
     * bitmap with disk caching disabled. The cropped result is set as the image on top of the
     * tint.
     */
    fun setBgShare(imageView:ImageView) {
        var background = imageView.background
        background.setColorFilter(Color.parseColor(categoryColor), PorterDuff.Mode.SRC_ATOP)
        Glide.with(applicationContext)
            .asBitmap()
            .load(categoryCover)
            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resourceB: Bitmap, transition: Transition<in Bitmap>?) {
                    // Crop the cover so it is at most margin_except pixels tall
                    var length = resourceB.width
                    // The cropped height is the smallest of the bitmap width, this dimension in
                    // pixels and the bitmap height. For a 1080x800 cover and a 600 px dimension,
                    // it keeps the top 1080x600 strip; for a 400-wide cover, it keeps only 400 px.
                    var height = resources.getDimension(R.dimen.margin_except).toInt()
                    if (length>height){
                        length = height
                    }
                    if (length>resourceB.height){
                        length = resourceB.height
                    }

                    if (Helper.isLog()){
                        Log.e("tag","========= noted: bitmap length "+resourceB.width+"======="+resourceB.height+"======="+imageView.width+"======="+imageView.height+"====="+height)
                    }

                    // On OutOfMemoryError no image is set, and the tinted background alone remains
                    // visible.
                    try{
                        var bitmap = Bitmap.createBitmap(resourceB,0,0,resourceB.width,length)
                        imageView.setImageBitmap(bitmap)
                    }catch (e:OutOfMemoryError){}
                }
            })
    }

    /**
     * Routes every button and tappable layout to onClick through this activity.
     */
    fun setClick() {
        val button = findViewById<ImageButton>(R.id.btn_close)
        val listener: View.OnClickListener = this
        button.setOnClickListener(listener)
        findViewById<Button>(R.id.btn_review_meditation).setOnClickListener(listener)
        findViewById<Button>(R.id.btn_selesai).setOnClickListener(listener)
        findViewById<Button>(R.id.btn_review).setOnClickListener(listener)
        findViewById<LinearLayout>(R.id.ln_share).setOnClickListener(listener)
        findViewById<LinearLayout>(R.id.btn_lucky).setOnClickListener(listener)
        findViewById<ImageView>(R.id.btn_info).setOnClickListener(listener)
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.btn_close) {
            onBackPressed()
        } else if (id == R.id.btn_selesai) {
            onBackPressed()
        }else if (id == R.id.btn_review_meditation) {
            // Matches the "Oke" label set in onMain when offline: the button then closes the
            // screen instead of opening the review.
            if(!Helper.isNetworkAvailable(applicationContext)) onBackPressed()
            else forwardReview()
        } else if (id == R.id.btn_review) {
            forwardReview()
        } else if (id == R.id.ln_share) {
            // The card must be visible before capture; the 500 ms delay gives it time to lay out
            // so the drawing cache is not empty.
            findViewById<LinearLayout>(R.id.share_streak).visibility = View.VISIBLE
            Handler().postDelayed({
                shareImageUri("streak")
            }, 500)

        } else if (id == R.id.btn_lucky) {
            Helper.sendAmplitude(applicationContext,"click_lucky_spin","source","meditasi")
            val intent = Intent(this@FinishMeditationActivity, LuckySpinActivity::class.java)
            // All child screens use request code 1, so onActivityResult treats a result from spin,
            // info or review the same way.
            startActivityForResult(intent, 1)
        } else if (id == R.id.btn_info) {
            val intent1 = Intent(this@FinishMeditationActivity, LuckyInfoActivity::class.java)
            startActivityForResult(intent1, 1)
        }
    }

    override fun showProgressBar(isLoading: Boolean) {
        if (isLoading) {
            showDialog()
        } else {
            hideDialog()
        }
    }

    /**
     * Rebuilds the slider list from scratch. The !! assertions mean that any badge lacking an
     * image link, name or description throws here.
     */
    override fun getBadge(list: ArrayList<BadgeClaim.Badge>) {
        shareSliderList = ArrayList()
        for (i in 0 until list.size) {
            val imageBadge = list[i].imageActiveLinkS3!!
            val levelBadge = list[i].name!!
            val levelDesc = list[i].description!!

            shareSliderList.add(ImageSlider(imageBadge, levelBadge, levelDesc))
        }

        // Uses the process-wide quote cache when filled; otherwise the presenter fetches the
        // quotes and delivers them through setupQuote.
        if (GlobalVar.getInstance().quoteData == null) finishMeditationPresenter.getDataQuote()
        else setupQuote(GlobalVar.getInstance().quoteData!!)

        finishMeditationPresenter.getStatistic()
    }

    override fun setupQuote(quotes: ArrayList<DataItem>) {
        // Only the first delivered list is cached; later calls reuse the cache without replacing
        // it.
        if (GlobalVar.getInstance().quoteData == null) {
            GlobalVar.getInstance().quoteData = quotes
        }
        System.out.println("tes quote random"+(0..quotes.size - 1).random(Random))
        // Keeps drawing random indexes until it hits a non-null quote with statusActive true.
        // quotes must be non-empty. When no entry is active, no quote is added.
        if (quotes.none { it?.statusActive == true }) return
        while (true){
            val randomIndex = (0..quotes.size - 1).random(Random)
            var randomQuote = quotes[randomIndex]
            if (randomQuote!=null){
                if (randomQuote.statusActive==true){
                    // A quote page has an empty image and name, and its text is wrapped in double
                    // quotes. Because it is appended after all badges, it is always the last page.
                    shareSliderList.add(ImageSlider("", "", "\""+randomQuote.content+"\""))
                    // The pager gets its adapter only here, so when no quote is active the slider
                    // is never built.
                    setupSlider()
                    break
                }
            }
        }
    }

    private fun setupSlider() {
        // Creates a fresh adapter over the shared list each time, and binds the dot indicator to
        // the same pager.
        shareSliderAdapter = ImageSliderAdapter2(applicationContext, shareSliderList, this)
        findViewById<ViewPager>(R.id.pager_share).setAdapter(shareSliderAdapter)
        findViewById<CircleIndicator>(R.id.indicator_share).setViewPager(findViewById<ViewPager>(R.id.pager_share))

        // With 3 pages and currentPage at 3, the counter wraps to 0; page 0 is shown and the
        // counter moves to 1, because of the post-increment.
        Update = Runnable {
            if (currentPage == shareSliderList.size) {
                currentPage = 0
            }
            if (currentPage >= shareSliderList.size) {
                handler.removeCallbacksAndMessages(null)
            } else {
                try {
                    findViewById<ViewPager>(R.id.pager_share).setCurrentItem(currentPage++, true)
                }catch (e: Exception){
                    if (Helper.isLog()) Log.d("errorMsg", e.message.toString())
                }
            }
        }
    }

    override fun setStatistic(obj: JSONObject) {
        // getInt throws JSONException when "day", "session", "minute" or "luckyPoint" is missing.
        // For day 5, the total label reads "5 Streak Harian".
        findViewById<TextView>(R.id.tv_streak_harian).text = obj.getInt("day").toString() + ""
        findViewById<TextView>(R.id.tv_total).text = "${obj.getInt("day")} Streak Harian"
        findViewById<TextView>(R.id.tv_streak_sesi).text = obj.getInt("session").toString() + ""
        findViewById<TextView>(R.id.tv_streak_menit).text = obj.getInt("minute").toString() + ""
        // Hides the placeholder and reveals the streak content once statistics arrive.
        findViewById<LinearLayout>(R.id.default_layout).visibility = View.GONE
        findViewById<NestedScrollView>(R.id.layout_streak).visibility = View.VISIBLE

        // The lucky spin button appears only when luckyPoint is exactly 3.
        if (obj.getInt("luckyPoint")==3){
            findViewById<LinearLayout>(R.id.btn_lucky).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.btn_lucky).visibility = View.GONE
        }
    }

    /**
     * Replaces the default back behaviour. It always finishes with RESULT_OK, carrying wantJourney
     * when the source is "journey" and wantMeditasi for every other source, including none.
     */
    override fun onBackPressed() {
        if (sourceFrom!=null){
            if (sourceFrom=="journey"){
                val intent = Intent()
                intent.putExtra("wantJourney",true)
                setResult(RESULT_OK, intent)
                finish()
            }else{
                val intent = Intent()
                intent.putExtra("wantMeditasi",true)
                setResult(RESULT_OK, intent)
                finish()
            }
        }else{
            val intent = Intent()
            intent.putExtra("wantMeditasi",true)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Passes on a subset of the incoming extras plus meditasi=true. Request code 1 lets a
     * wantMeditasi result from the review close this screen too.
     */
    private fun forwardReview() {
        val intent = Intent(applicationContext, ReviewMeditationActivity::class.java)
        intent.putExtra("kategori", category)
        intent.putExtra("index", sesiIndex)
        intent.putExtra("id_meditasi", meditationId)
        intent.putExtra("name_meditasi", meditationName)
        intent.putExtra("cover_kategori",categoryCover)
        intent.putExtra("source",sourceFrom)
        intent.putExtra("meditasi",true)
        startActivityForResult(intent, 1)
    }


    /**
     * The last position is the quote page appended by setupQuote, so its text goes to the quote
     * card; every other position is a badge, whose image, name and description fill the badge card
     * before capture.
     */
    override fun OnClickButton(view : View, position: Int) {
        if (position==shareSliderList.size-1){
            findViewById<TextView>(R.id.tv_share_quote).text = shareSliderList[position].badgeDescription
            findViewById<LinearLayout>(R.id.share_quotes).visibility = View.VISIBLE
            Handler().postDelayed({
                shareImageUri("quotes")
            }, 500)
        }else{
            findViewById<TextView>(R.id.tv_share_desc).text = shareSliderList[position].badgeDescription
            findViewById<TextView>(R.id.tv_share_badge).text = shareSliderList[position].badgeName
            Glide.with(applicationContext)
                .load(shareSliderList[position].imageString)
                .into(findViewById<View>(R.id.img_share) as ImageView)
            findViewById<LinearLayout>(R.id.share_meditation).visibility = View.VISIBLE
            Handler().postDelayed({
                shareImageUri("badge")
            }, 500)
        }
    }

    /**
     * "streak" and "badge" select their cards, and any other type string captures the quote card.
     */
    private fun shareImageUri(type:String) {
        try{
            Helper.sendAmplitude(applicationContext,"share_statistik","content",type)
            // Allows sharing a file:// URI with other apps
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

            val view: LinearLayout =
                if (type=="streak") findViewById(R.id.share_streak)
                else if (type=="badge") findViewById(R.id.share_meditation)
                else findViewById(R.id.share_quotes)

            // Captures the card as it is currently drawn on screen, which is why callers make it
            // visible and wait before calling.
            view.isDrawingCacheEnabled = true
            view.buildDrawingCache()
            val bitmap = view.drawingCache
            val bytes = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

            val root =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
            val myDir = File(root)
            myDir.mkdirs()
            // Picks a random number from 0 to 9999 for the file name and retries until it finds a
            // name not yet used in the folder.
            val fname = "IMG_" + java.util.Random().nextInt(10000) + ".png"
            var file = File(myDir, fname)
            while (file.exists()) {
                file = File(myDir, "IMG_" + java.util.Random().nextInt(10000) + ".png")
            }
            if (Helper.isLog()){
                Log.e("tag","======= noted: file name "+file.absolutePath)
            }
            if (file.exists()) {}else {
                try {
                    // Writes the same captured bitmap as PNG, matching the extension. A write
                    // failure shows a toast and stops before any share intent is sent.
                    FileOutputStream(file).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                        out.flush()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Helper.showToast(applicationContext, "File tidak ditemukan")
                    return
                }
            }
            try {
                val intent = Intent(Intent.ACTION_SEND)
                val pictureUri = Uri.fromFile(file)
                intent.putExtra(Intent.EXTRA_STREAM, pictureUri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.type = "image/*"
                startActivity(intent)

                // The card is hidden again only after the share sheet has started.
                view.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
                Helper.showToast(applicationContext, "File tidak ditemukan")
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any child screen using request code 1 that returns the wantMeditasi key closes this screen
     * as well and passes wantMeditasi up to its own caller. Only the key's presence is checked,
     * not its value.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.extras != null) {
                val bundle = data.extras
                if (bundle!!.containsKey("wantMeditasi")){
                    val intent = Intent()
                    intent.putExtra("wantMeditasi",true)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

}
