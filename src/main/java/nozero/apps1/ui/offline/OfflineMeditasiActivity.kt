/*
 * Shows the detail page for a downloaded meditation class passed in the "offline" intent extra,
 * with its sessions loaded from the local database instead of the network. onMain picks the
 * category colour, works out premium status, builds the session grid in init and then fills it in
 * setupSesi. setupSesi reads the session rows on the disk IO executor and hands each one back to
 * the UI thread, so sesiList is only changed on the main thread. Tapping a session or the start
 * button opens the intro or play screen, or the purchase screen for locked sessions. Returning
 * from any of these screens reloads the list.
 */
package nozero.apps1.ui.offline

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.facebook.shimmer.ShimmerFrameLayout
import java.io.Serializable
import java.util.Date
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.meditation.DownloadMeditation
import nozero.apps1.data.model.view.MeditationSession
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.AppExecutors
import nozero.apps1.ui.meditation.BuyMeditationActivity
import nozero.apps1.ui.meditation.IntroMeditationActivity
import nozero.apps1.ui.meditation.PlayMeditationActivity
import nozero.apps1.ui.meditation.adapter.SesiAdapter
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper
import nozero.apps1.utils.Helper.Companion.isLog
import nozero.apps1.utils.Helper.Companion.logFirebaseEvent
import org.json.JSONException
import org.json.JSONObject

class OfflineMeditasiActivity : BaseActivity(), View.OnClickListener, SesiAdapter.OnClick {

    /**
     * Backing list for sesiAdapter and the list passed whole to the next screen in goToIntro; it
     * is only changed inside runOnUiThread blocks or on the main thread.
     */
    private var sesiList = ArrayList<MeditationSession>()
    private lateinit var sesiAdapter:SesiAdapter
    /**
     * Sent as the "source" value in analytics events and in the extras of every screen this
     * activity starts.
     */
    private var sourceFrom:String = "meditasi_offline"
    /**
     * Stays null if the extra is missing; init's scroll listener, setupSesi and goToIntro
     * dereference it with !!.
     */
    private var dataMeditation:DownloadMeditation.DataResult? = null

    /**
     * The order matters: dataMeditation must be read before init picks the adapter colour,
     * cekPaketMeditasi must set isPremium before setupSesi reads it, and init must create the
     * lateinit sesiAdapter before setupSesi uses it.
     */
    override fun onMain(savedInstanceState: Bundle?) {
        if(intent.extras != null){
            dataMeditation = (intent.extras!!.getParcelable<DownloadMeditation.DataResult>("offline"))
            // Any null link in the chain (data, class or category) or a null colour falls back to
            // "#11cbe1".
            val color = if(dataMeditation != null){
                if(dataMeditation!!.classMeditasi != null){
                    if(dataMeditation!!.classMeditasi.categoryDownload != null){
                        dataMeditation!!.classMeditasi.categoryDownload.color ?: "#11cbe1"
                    }else{
                        "#11cbe1"
                    }
                }else{
                    "#11cbe1"
                }
            }else{
                "#11cbe1"
            }
            setStatusBarColor(color)
        }

        cekPaketMeditasi()

        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)

        init()

        // Collection, download and related sections of the shared layout are hidden, and the
        // shimmer placeholders are turned off because the data is already local.
        findViewById<ImageView>(R.id.btn_add_collection).visibility = View.GONE

        findViewById<LinearLayout>(R.id.ln_download).visibility = View.GONE
        findViewById<LinearLayout>(R.id.terkait_layout).visibility = View.GONE

        findViewById<ShimmerFrameLayout>(R.id.shimmer_title_detail_meditation).visibility = View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_duration_detail_meditation).visibility = View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_desc_detail_meditation).visibility = View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_sesi_detail_meditation).visibility = View.GONE

        setupSesi()
    }

    private fun init(){
        // Replaces the list object, so the adapter created below gets this new instance and not
        // any earlier one.
        sesiList = ArrayList()

        val color = if(dataMeditation != null){
            if(dataMeditation!!.classMeditasi != null){
                if(dataMeditation!!.classMeditasi.categoryDownload != null){
                    dataMeditation!!.classMeditasi.categoryDownload.color ?: "#11cbe1"
                }else{
                    "#11cbe1"
                }
            }else{
                "#11cbe1"
            }
        }else{
            "#11cbe1"
        }

        sesiAdapter = SesiAdapter(sesiList, applicationContext, this, color, this)
        // Sessions are laid out five per row with 20 spacing between grid cells.
        findViewById<RecyclerView>(R.id.recycle_sesi).layoutManager = GridLayoutManager(applicationContext, 5)
        findViewById<RecyclerView>(R.id.recycle_sesi).addItemDecoration(Helper.GridSpacingItemDecoration(5, 20, false))
        findViewById<RecyclerView>(R.id.recycle_sesi).adapter = sesiAdapter

        // The top bar is transparent only while the page is scrolled to the very top; any other
        // offset paints it with the category colour, or "#11cbe1" if there is no category.
        findViewById<NestedScrollView>(R.id.ns_background).setOnScrollChangeListener { nestedScrollView: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if(scrollY == 0){
                findViewById<LinearLayout>(R.id.ln_top).setBackgroundColor(resources.getColor(R.color.transparent))
            }else{
                findViewById<LinearLayout>(R.id.ln_top).setBackgroundColor(Color.parseColor(if(dataMeditation!!.classMeditasi.categoryDownload != null){
                    dataMeditation!!.classMeditasi.categoryDownload.color ?: "#11cbe1"
                }else{
                    "#11cbe1"
                }))
            }
        }
    }

    /**
     * The light status bar flag is cleared only when it is the sole flag set: for example, if
     * flags equal just that flag, xor turns them to 0, but if other flags are set too, nothing
     * changes. Any exception, such as a colour string that Color.parseColor rejects, is swallowed,
     * so neither the status bar nor the header is recoloured.
     */
    private fun setStatusBarColor(barColor: String) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                var flags = window.decorView.systemUiVisibility // get current flag
                if (flags == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                    flags = flags xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // use xor to remove the flag
                }

                window.decorView.systemUiVisibility = flags
                window.statusBarColor = Color.parseColor(barColor)
            }

            findViewById<RelativeLayout>(R.id.rv_header).setBackgroundColor(Color.parseColor(barColor))
        } catch (ignored: Exception) {
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_detail_meditation
    }

    /**
     * Clears the list first so that repeat calls from onActivityResult do not add the same
     * sessions twice. It then fills title, HTML description, image and duration from the class
     * data, and queries sessions by classId on the disk IO thread.
     */
    fun setupSesi(){
        sesiList.clear()
        sesiAdapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.tv_title).setText(dataMeditation!!.classMeditasi.title)
        findViewById<TextView>(R.id.tv_description).setText(if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(dataMeditation!!.classMeditasi.description, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(dataMeditation!!.classMeditasi.description))

        Glide.with(applicationContext).load(dataMeditation!!.classMeditasi.link).into(findViewById(R.id.iv_meditation))

        findViewById<TextView>(R.id.tv_duration).setText(dataMeditation!!.classMeditasi.minutes)

        val db = AppDatabase.getInstance(applicationContext)
        AppExecutors.getInstance().diskIO().execute {
            // classId is converted with toInt(), so a non-numeric id throws on the background
            // thread.
            val offlineSession = db.sessionDao().loadSessionByClassId(dataMeditation!!.classId.toInt())
            offlineSession.forEach {
                val data = MeditationSession()
                data.free = it.isFree
                // The history object is only attached, with status "true", when the row is marked
                // as history; otherwise historyMeditasi is left as it is.
                if(it.isHistory){
                    val dataHistory = MeditationSession.HistoryMeditasi()
                    dataHistory.status = "true"
                    data.historyMeditasi = dataHistory
                }
                data.id = it.sessionId
                data.linkAudio = it.audioData
                data.title = it.title
                if(it.description != null){
                    // The stored description is split on "#####" and empty pieces are dropped. For
                    // example, "a#####b#####" splits into "a", "b" and "", which gives two
                    // Description entries.
                    val splitted = it.description.split("#####")
                    val descriptionList = ArrayList<MeditationSession.Description>()
                    splitted.forEach {
                        if(isLog())
                            Log.e("tag","======= noted: split desc "+it)
                        if(it != ""){
                            val description = MeditationSession.Description()
                            description.description = it
                            descriptionList.add(description)
                        }
                    }
                    data.setDescription(descriptionList)
                }


                // Each session is posted to the main thread one at a time, with an insert
                // notification for its position.
                runOnUiThread {
                    sesiList.add(data)
                    sesiAdapter.notifyItemInserted(sesiList.size - 1)
                }
            }

            // Posted after all per-item posts, so it runs once every session has been added.
            runOnUiThread {
                sesiAdapter.notifyDataSetChanged()
                // A class with exactly one session hides the grid and shows a single start button
                // instead.
                if(sesiList.size == 1){
                    findViewById<TextView>(R.id.tab_sesi).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recycle_sesi).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.btn_mulai).visibility = View.VISIBLE
                    // Non-premium users see a play label only if the lone session is free;
                    // otherwise the button shows an upgrade label with no play icon.
                    if(!GlobalVar.getInstance().isPremium){
                        if(sesiList[0].free!!){
                            findViewById<ImageView>(R.id.play_image).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.play_text).setText("Mulai Sekarang")
                        }else{
                            findViewById<ImageView>(R.id.play_image).visibility = View.GONE
                            findViewById<TextView>(R.id.play_text).setText("Upgrade Akun untuk Memutar")
                        }
                    }else{
                        findViewById<ImageView>(R.id.play_image).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.play_text).setText("Mulai Sekarang")
                    }
                    // The click handler checks premium status again when the button is tapped, and
                    // sends a non-free session, or an empty list, to the purchase screen.
                    findViewById<RelativeLayout>(R.id.btn_mulai).setOnClickListener {
                        if(!GlobalVar.getInstance().isPremium){
                            if(sesiList.size > 0){
                                if(sesiList[0].free!!){
                                    goToIntro(0)
                                }else{
                                    gotoBuyMeditasi()
                                }
                            }else{
                                gotoBuyMeditasi()
                            }
                        }else{
                            goToIntro(0)
                        }
                    }
                }

                if(isLog()){
                    sesiList.forEach {
                        Log.e("tag","========== noted: list sesi id id ${it.id}===${it.historyMeditasi}")
                    }
                }
            }
        }


    }

    override fun onClick(v: View) {
        if(v.id == R.id.btn_back){
            onBackPressed()
        }
    }

    /**
     * Grid taps open the chosen session directly and do not check free or premium status here.
     */
    override fun onClickSession(v: View, data: MeditationSession, position: Int) {
        goToIntro(position)
    }


    /**
     * Logs "click_extend" for premium users and "click_buy" otherwise, with the same source and
     * package type sent to both Amplitude and Firebase. A JSONException while building the event
     * is ignored, so the event is still logged with whatever fields were added.
     */
    fun gotoBuyMeditasi(){
        val eventName = if(GlobalVar.getInstance().isPremium){
            "click_extend"
        }else{
            "click_buy"
        }
        val event = JSONObject()
        try {
            event.put("source", sourceFrom)
            event.put("package_type", "meditasi")
        } catch (exception: JSONException) {
        }
        Amplitude.getInstance().logEvent(eventName, event)

        val bundle = Bundle()
        bundle.putString("source", sourceFrom)
        bundle.putString("package_type", "meditasi")
        logFirebaseEvent(applicationContext, eventName, bundle)

        val intent = Intent(applicationContext, BuyMeditationActivity::class.java)
        intent.putExtra("source", sourceFrom)
        // Request code 9 marks the purchase screen; onActivityResult does not tell it apart from
        // 1.
        startActivityForResult(intent, 9)
    }

    /**
     * position must be a valid index into sesiList. The whole list is passed along with the index
     * so the next screen can work with every session of the class.
     */
    fun goToIntro(position:Int){
        if(isLog()){
            Log.e("tag","========== noted: gotointro ${dataMeditation!!.classMeditasi.categoryDownload?.link}")
        }
        // An empty description list goes straight to the player; a null or non-empty list goes to
        // the intro screen first.
        val destActivity = if(sesiList[position].description != null){
            if(sesiList[position].description!!.size == 0){
                PlayMeditationActivity::class.java
            }else{
                IntroMeditationActivity::class.java
            }
        }else{
            IntroMeditationActivity::class.java
        }
        val intent = Intent(applicationContext, destActivity)

        intent.putExtra("kategori", dataMeditation!!.classMeditasi.categoryDownload?.name)
        intent.putExtra("index", position)
        intent.putExtra("data", sesiList)
        intent.putExtra("id_meditasi", dataMeditation!!.classId.toInt())
        intent.putExtra("name_meditasi", dataMeditation!!.classMeditasi.title)
        // categoryId is cast to Serializable? so the Serializable overload of putExtra is used,
        // which also allows a null value.
        intent.putExtra("id_kategori", dataMeditation!!.classMeditasi.categoryId as Serializable?)
        intent.putExtra("cover_kategori", dataMeditation!!.classMeditasi.categoryDownload?.link)
        intent.putExtra("color_kategori", if(dataMeditation!!.classMeditasi.categoryDownload != null){
            dataMeditation!!.classMeditasi.categoryDownload.color ?: "#11cbe1"
        }else{
            "#11cbe1"
        })
        intent.putExtra("source", sourceFrom)
        startActivityForResult(intent, 1)
    }

    /**
     * Reloads the sessions for every request and result code, including a cancelled result, by
     * rebuilding from the database.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(isLog())
            Log.e("tag","========= noted: onActivityResult offline")

        setupSesi()
    }

    /**
     * Premium is false when the decrypted "package_meditasi2" value is null or empty. Otherwise
     * that value is parsed as a server date, and premium is true when Helper.isAfterDate(Date(),
     * dateServer) returns zero or less.
     */
    private fun cekPaketMeditasi(){
        if(Helper.getDecrypt("package_meditasi2") != null){
            if(Helper.getDecrypt("package_meditasi2").equals("")){
                GlobalVar.getInstance().isPremium = false
            }else{
                // getDecrypt is called again here, and its result is force-unwrapped after the
                // null check above.
                val dateServer = Helper.getDateServer(Helper.getDecrypt("package_meditasi2")!!)
                val premium = Helper.isAfterDate(Date(), dateServer) <= 0
                GlobalVar.getInstance().isPremium = premium
            }

        }else{
            GlobalVar.getInstance().isPremium = false
        }
    }

}
