/*
 * Shows a swipeable intro for one meditation session before playback, then hands the same session
 * data on to PlayMeditationActivity. onMain reads the launching intent's extras into fields,
 * colours the screen with the category colour and cover, and logs intro analytics. It then builds
 * two index-aligned lists, one of texts and one of image links, from the chosen session's
 * descriptions, and only then calls setupSlider. The next button and the skip link both start the
 * player for a result with request code 1. onActivityResult passes a wantJourney or wantMeditasi
 * answer back to this screen's caller and closes it.
 */
package nozero.apps1.ui.meditation

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide

import java.util.Locale

import kotlinx.android.synthetic.main.activity_intro_meditation.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.view.MeditationSession
import nozero.apps1.ui.meditation.adapter.IntroMeditationAdapter
import nozero.apps1.utils.Helper

import org.json.JSONException
import org.json.JSONObject

class IntroMeditationActivity : BaseActivity(), View.OnClickListener {

    /**
     * Page texts and image links stay index-aligned: entry i of each list belongs to the same
     * slider page, with an empty string where a page has no image.
     */
    private lateinit var introSliderList: ArrayList<String>
    private lateinit var introImageList: ArrayList<String>
    private lateinit var introSliderAdapter: IntroMeditationAdapter
    /**
     * Sessions of the meditation; sesiIndex picks the one whose descriptions fill the slider, and
     * the whole list is forwarded unchanged to the player.
     */
    private lateinit var sesiList: ArrayList<MeditationSession>

    private var sesiIndex = 0
    private lateinit var category: String
    /**
     * Next page the Update runnable will show; it wraps back to 0 after the last page.
     */
    private var currentPage = 0
    private var categoryId = 0
    private var meditationId = 0
    private var meditationName: String? = null
    private var categoryColor: String? = null
    private var categoryCover: String? = null
    private var sourceFrom: String? = null
    private var storeId: String? = null
    private var contentType: String? = null
    /**
     * Stays null unless the launching intent carries journey_day, so onClick forwards this extra
     * only when it was given here.
     */
    private var journeyDay: Int? = null
    private var journeyName: String? = null
    private var productType: String? = null

    override fun getLayout(): Int {
        return R.layout.activity_intro_meditation
    }

    private val handler = Handler()
    /**
     * Auto-advance step built in setupSlider; each run shows page currentPage and then increments
     * it.
     */
    private var Update: Runnable? = null


    override fun onMain(savedInstanceState: Bundle?) {

        // onMain expects the launching intent to carry extras: sesiList and category are assigned
        // only inside this block, and both are read later.
        intent.extras?.let { it ->
            sesiList = arrayListOf()
            category = it.getString("kategori").toString()
            sesiIndex = it.getInt("index")
            if (it.containsKey("data")) {
                // The data extra must hold an ArrayList of MeditationSession; any other type makes
                // this cast throw ClassCastException.
                sesiList = it.get("data") as ArrayList<MeditationSession>
            } else {
                if (sesiList == null) {
                    sesiList = arrayListOf()
                }
            }
            categoryId = it.getInt("id_kategori")
            meditationId = it.getInt("id_meditasi")
            meditationName = it.getString("name_meditasi")
            categoryColor = it.getString("color_kategori")
            categoryCover = it.getString("cover_kategori")

            if (intent.hasExtra("source")) {
                sourceFrom = it.getString("source")
            }

            // color_kategori must be present: the !! throws before setStatusBarColor's own catch
            // can apply.
            setStatusBarColor(categoryColor!!)

            if (Helper.isLog()) {
                Log.e("tag", "=========== bglink $categoryCover")
            }

            Glide.with(applicationContext).load(categoryCover).into(iv_meditation)

            if (intent.hasExtra("store"))
                storeId = it.getString("store")
            if (intent.hasExtra("content_type"))
                contentType = intent.extras!!.getString("content_type")
            if (intent.hasExtra("journey_day"))
                journeyDay = intent.extras!!.getInt("journey_day")
            if (intent.hasExtra("journey_name"))
                journeyName = intent.extras!!.getString("journey_name")

            if (intent.hasExtra("product_type"))
                productType = it.getString("product_type")

            // With meditationName "Focus" the event name becomes "intro_screen_focus" and the
            // label "Intro Screen Focus"; lowercasing uses the device locale.
            Helper.logFirebaseEvent(
                applicationContext, "Intro Screen $meditationName".lowercase(
                    Locale.getDefault()
                ).replace(" ", "_"), "Intro Screen $meditationName"
            )

            // The session number shown is sesiIndex + 1, so index 0 logs as "Sesi 1".
            Helper.logFirebaseEvent(
                applicationContext, "Intro Screen $meditationName Sesi ${sesiIndex + 1}".lowercase(
                    Locale.getDefault()
                ).replace(" ", "_"), "Intro Screen $meditationName Sesi ${sesiIndex + 1}"
            )

            val sesi = "$meditationName Sesi ${sesiIndex + 1}"
            var propertiesObject = JSONObject()

            try {

                propertiesObject.put(
                    "sesi_type", sesi.lowercase(
                        Locale.getDefault()
                    ).replace(" ", "_")
                )
                if (contentType != null)
                    propertiesObject.put("content_type", contentType)
                if (productType != null)
                    propertiesObject.put("product_type", productType)

                // org.json removes the key when put is given null, so the object has no source
                // entry when sourceFrom is null.
                propertiesObject.put("source", sourceFrom)

                if (Helper.isLog()) {
                    Log.e("tag", "========= noted: amplitude intro_screen_meditasi $propertiesObject")
                }

            } catch (e: JSONException) {
            }

            // This call sits outside the try, so after a JSONException the event is still sent
            // with whatever properties were added before the failure.
            Amplitude.getInstance()
                .logEvent("intro_screen_meditasi", propertiesObject)


            // Carries the same properties as the Amplitude event, in a Bundle for
            // Helper.logFirebaseEvent; unlike the JSON object, a null source is stored here as a
            // null value.
            val bundle = Bundle()

            bundle.putString(
                "sesi_type", sesi.lowercase(
                    Locale.getDefault()
                ).replace(" ", "_")
            )

            if (contentType != null)
                bundle.putString("content_type", contentType)
            if (productType != null)
                bundle.putString("product_type", productType)

            bundle.putString("source", sourceFrom)

            Helper.logFirebaseEvent(
                applicationContext,
                "intro_screen_meditasi",
                bundle
            )

            if (Helper.isLog()) {
                Log.e("tag", "========== send source $sourceFrom")
            }
        }

        setOnClick()

        introSliderList = arrayListOf<String>()
        introImageList = arrayListOf<String>()
        var introSlider: ArrayList<String> = ArrayList()
        var introListImage: ArrayList<String> = ArrayList()
        // When the list is non-empty, sesiIndex must be a valid index into it; an empty list
        // yields no descriptions.
        var itemSesi: ArrayList<MeditationSession.Description> =
            if (sesiList.size == 0) {
                ArrayList()
            } else sesiList.get(sesiIndex).description as ArrayList<MeditationSession.Description>
        // With no descriptions, a single default text page with no image is used, so the slider
        // still has a page.
        if (itemSesi.size == 0) {
            introSlider.add("Selamat meditasi, bersiaplah untuk #heningsejenak")
            introListImage.add("")
        } else {
            itemSesi.forEach {
                // A description without text is dropped together with its image, which keeps the
                // two lists aligned.
                if (it.description != null) {
                    introSlider.add(it.description!!)
                    if (it.linkImage != null) {
                        introListImage.add(it.linkImage!!)
                    } else {
                        introListImage.add("")
                    }
                }
            }
        }

        introSliderList.addAll(introSlider)
        introImageList.addAll(introListImage)
        setupSlider()
    }

    /**
     * Paints the status bar (API 23 and up) and rv_background with a colour string
     * Color.parseColor accepts, such as "#RRGGBB". Any exception is swallowed, so an unparsable
     * string leaves the earlier colours.
     */
    private fun setStatusBarColor(color: String) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decorView = window.decorView
                var flags = decorView.systemUiVisibility
                // The light-status-bar flag is cleared only when it is the sole flag set, where
                // xor gives 0; any other combination is written back unchanged.
                if (flags == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                    flags = flags xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                decorView.systemUiVisibility = flags
                window.statusBarColor = Color.parseColor(color)
            }
            rv_background.setBackgroundColor(Color.parseColor(color))
        } catch (ex: Exception) {
        }
    }

    private fun setOnClick() {
        // All three views route to onClick, which dispatches on the view id.
        btn_next.setOnClickListener(this)
        tv_skip.setOnClickListener(this)
        btn_close.setOnClickListener(this)
    }

    private fun setupSlider() {
        introSliderAdapter =
            IntroMeditationAdapter(this.applicationContext, introSliderList, introImageList)
        viewpager.adapter = introSliderAdapter
        dots.setupWithViewPager(viewpager, true)

        // A single page is already the last page, so the next button replaces the swipe hint right
        // away.
        if (introSliderList.size == 1) {
            btn_next.visibility = View.VISIBLE
            tv_geser.visibility = View.GONE
        }

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // With 3 pages, position 2 shows btn_next and hides tv_geser, and positions 0 and
                // 1 do the reverse.
                if (position == introSliderList.size - 1) {
                    btn_next.visibility = View.VISIBLE
                    tv_geser.visibility = View.GONE

                } else {
                    btn_next.visibility = View.GONE
                    tv_geser.visibility = View.VISIBLE
                }

                // This runs on every scroll callback, so one swipe can log the event several
                // times.
                Helper.logFirebaseEvent(
                    applicationContext,
                    "swipe_intro_meditasi".lowercase(
                        Locale.getDefault()
                    ).replace(" ", "_"),
                    "Swipe Intro Meditasi"
                )
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

        })

        // Moves the slider one page forward, wrapping back to the first page
        Update = Runnable {
            // With 3 pages, runs show pages 0, 1 and 2, leaving currentPage at 3; the next run
            // resets it to 0 and shows the first page again.
            if (currentPage == introSliderList.size) {
                currentPage = 0
            }

            // Reached only for an empty list: 0 equals the size and is reset to 0, then 0 >= 0
            // holds, and all pending handler callbacks are removed.
            if (currentPage >= introSliderList.size) {
                handler.removeCallbacksAndMessages(null)
            } else {
                try {
                    viewpager.setCurrentItem(currentPage++, true)
                } catch (e: Exception) {
                    if (Helper.isLog()) {
                        Log.d("errorMsg", e.message.toString())
                    }
                }

            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            btn_close.id -> {
                Helper.logFirebaseEvent(
                    applicationContext,
                    "back_intro_meditasi".lowercase(
                        Locale.getDefault()
                    ).replace(" ", "_"),
                    "Back Intro Meditasi"
                )
                onBackPressed()
            }
            btn_next.id -> {
                // The next and skip paths build the same extras; the optional ones are added only
                // when non-null, mirroring how onMain read them.
                val intent =
                    Intent(applicationContext, PlayMeditationActivity::class.java)
                intent.putExtra("kategori", category)
                intent.putExtra("index", sesiIndex)
                intent.putExtra("data", sesiList)
                intent.putExtra("id_meditasi", meditationId)
                intent.putExtra("name_meditasi", meditationName)
                intent.putExtra("id_kategori", categoryId)
                intent.putExtra("cover_kategori", categoryCover)
                intent.putExtra("color_kategori", categoryColor)
                intent.putExtra("source", sourceFrom)
                if (storeId != null)
                    intent.putExtra("store", storeId)
                contentType?.let {
                    intent.putExtra("content_type", contentType)
                }
                journeyDay?.let {
                    intent.putExtra("journey_day", it)
                }
                journeyName?.let {
                    intent.putExtra("journey_name", journeyName)
                }
                productType?.let {
                    intent.putExtra("product_type", productType)
                }
                // Request code 1 is the value onActivityResult matches.
                startActivityForResult(intent, 1)
            }
            tv_skip.id -> {
                // Skip differs from next only in logging skip_intro_meditasi first.
                Helper.logFirebaseEvent(
                    this.applicationContext,
                    "skip_intro_meditasi".lowercase(
                        Locale.getDefault()
                    ).replace(" ", "_"),
                    "Skip Intro Meditasi"
                )
                val intent =
                    Intent(applicationContext, PlayMeditationActivity::class.java)
                intent.putExtra("kategori", category)
                intent.putExtra("index", sesiIndex)
                intent.putExtra("data", sesiList)
                intent.putExtra("id_meditasi", meditationId)
                intent.putExtra("name_meditasi", meditationName)
                intent.putExtra("id_kategori", categoryId)
                intent.putExtra("cover_kategori", categoryCover)
                intent.putExtra("color_kategori", categoryColor)
                intent.putExtra("source", sourceFrom)
                if (storeId != null)
                    intent.putExtra("store", storeId)

                contentType?.let {
                    intent.putExtra("content_type", contentType)
                }
                journeyDay?.let {
                    intent.putExtra("journey_day", it)
                }
                journeyName?.let {
                    intent.putExtra("journey_name", journeyName)
                }
                productType?.let {
                    intent.putExtra("product_type", productType)
                }
                startActivityForResult(intent, 1)
            }
        }
    }

    /**
     * Handles only a RESULT_OK reply to request 1 that has extras. A wantJourney or wantMeditasi
     * key is re-sent as true to this activity's caller regardless of its value, and the screen
     * finishes; if both keys are present, the second setResult wins.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                data?.let {
                    if (it.extras != null) {
                        if (it.hasExtra("wantJourney")) {
                            val intent = Intent()
                            intent.putExtra("wantJourney", true)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                        if (it.hasExtra("wantMeditasi")) {
                            val intent = Intent()
                            intent.putExtra("wantMeditasi", true)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                }
            }
        }
    }
}
