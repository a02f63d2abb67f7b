/*
 * Lets the user pick a breath exercise length and, when opened without a source extra, a mix of
 * backsounds, then launches BubbleBreathActivity. BubblePresenter delivers the sound list through
 * setupBacksound and is sent the chosen ids through postSound. arrayBacksound, with each item's
 * isSaved flag, is the shared selection that the adapter, changeSound and startBubble all read.
 * durationButtons links each button to its seconds, and selectDuration keeps durasi and the
 * highlighted button in step.
 */
package nozero.apps1.ui.bubble

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.Backsound
import nozero.apps1.ui.meditation.adapter.BacksoundAdapter2
import nozero.apps1.utils.Helper

/**
 * Entry of the bubble breath exercise (home, journey, offline home): the user picks a duration
 * and, when online, up to three backsounds and their volume, then BubbleBreathActivity starts
 * with the extras durasi (seconds, 0 counts up), onoff, volume and saved, plus the journey
 * extras (store, journey_day, journey_name) and source as received. Its wantJourney / wantHome
 * result is handed on to the caller.
 */
class BubbleDurationActivity : BaseActivity(), View.OnClickListener, BubbleContract.View,
    BacksoundAdapter2.OnClickButton2 {

    /**
     * Created in onMain before getBacksound is called; it reports back to this activity through
     * setupBacksound and showProgressDialog.
     */
    private lateinit var bubblePresenter: BubblePresenter
    private var backsoundAdapter: BacksoundAdapter2? = null
    /**
     * Only sounds with an audio link. The isSaved flag on each item is the selection itself, so
     * there is no separate selected list.
     */
    private var arrayBacksound: ArrayList<Backsound.Data> = ArrayList()
    private var isOffline = false
    /**
     * Master switch for backsounds. It starts off and is turned on by the switch, or by
     * setupBacksound when a listed sound is already saved.
     */
    private var isSound = false
    /**
     * Volume from 0 to 100, matching the seek bar's max.
     */
    private var volumeSound = 50
    /** Seconds; 0 is the free mode that counts up. */
    private var durasi = 60

    /**
     * Button id to seconds, with the free button mapped to 0.
     */
    private val durationButtons = mapOf(
        R.id.btn_durasi_1 to 60,
        R.id.btn_durasi_3 to 180,
        R.id.btn_durasi_5 to 300,
        R.id.btn_durasi_10 to 600,
        R.id.btn_durasi_bebas to 0
    )

    override fun getLayout(): Int = R.layout.activity_bubble_duration

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.bubble_bar))
        bubblePresenter = BubblePresenter(applicationContext, this, this)

        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        findViewById<View>(R.id.btn_info).setOnClickListener(this)
        findViewById<Button>(R.id.btn_mulai).setOnClickListener(this)
        for (id in durationButtons.keys) findViewById<TextView>(id).setOnClickListener(this)
        // Run once so durasi (60) and the highlighted button agree from the start.
        selectDuration(R.id.btn_durasi_1)

        Helper.logFirebaseEvent(applicationContext, "view_bubble_duration", "View Bubble Duration")

        // Backsounds are streamed, so the offline entry leaves them out.
        isOffline = intent.hasExtra("source")
        if (isOffline) {
            findViewById<LinearLayout>(R.id.ln_backsound).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ln_backsound).visibility = View.VISIBLE
            val seek = findViewById<SeekBar>(R.id.seek_sound)
            seek.max = 100
            seek.progress = volumeSound
            seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    volumeSound = progress
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            findViewById<Switch>(R.id.switch_sound).setOnCheckedChangeListener { _, isChecked ->
                isSound = isChecked
                changeSound()
            }
            // Applies the initial off state to the switch, seek bar, list and label before any
            // sounds arrive.
            changeSound()
            bubblePresenter.getBacksound()
        }
    }

    private fun selectDuration(id: Int) {
        // An id missing from the map falls back to 60. For example, btn_durasi_5 sets durasi to
        // 300 and highlights only that button.
        durasi = durationButtons[id] ?: 60
        for (buttonId in durationButtons.keys) {
            val button = findViewById<TextView>(buttonId)
            button.isSelected = buttonId == id
            button.setTextColor(
                ContextCompat.getColor(applicationContext, if (buttonId == id) R.color.colorWhite else R.color.textColor)
            )
        }
    }

    private fun changeSound() {
        // setChecked notifies the switch listener only when the value changes, so calling
        // changeSound from that listener does not loop.
        findViewById<Switch>(R.id.switch_sound).isChecked = isSound
        findViewById<SeekBar>(R.id.seek_sound).isEnabled = isSound
        findViewById<RecyclerView>(R.id.rv_sound).alpha = if (isSound) 1f else 0.4f
        // The label lists saved names; two saved sounds named A and B show "A, B". With sound off
        // or nothing saved, the default text is shown.
        val names = arrayBacksound.filter { it.isSaved }.map { it.name }
        findViewById<TextView>(R.id.tv_back).text =
            if (isSound && names.isNotEmpty()) names.joinToString(separator = ", ") else "Backsound"
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_info -> startActivity(Intent(this, BubbleInfoActivity::class.java))
            R.id.btn_mulai -> startBubble()
            else -> if (durationButtons.containsKey(v.id)) selectDuration(v.id)
        }
    }

    private fun startBubble() {
        // saved is collected even when sound is off and still reaches the breath screen, alongside
        // onoff = false.
        val saved = ArrayList<Int>()
        for (item in arrayBacksound) {
            if (item.isSaved) saved.add(item.id)
        }
        if (!isOffline) {
            // The server always gets three slots, with null for missing ones: saved ids [4, 7]
            // give postSound(4, 7, null), and sound off gives three nulls.
            val sent = if (isSound) saved else ArrayList()
            bubblePresenter.postSound(sent.getOrNull(0), sent.getOrNull(1), sent.getOrNull(2))
        }

        val intent = Intent(this, BubbleBreathActivity::class.java)
        intent.putExtra("durasi", durasi)
        intent.putExtra("onoff", isSound)
        intent.putExtra("volume", volumeSound)
        intent.putIntegerArrayListExtra("saved", saved)
        // source is copied only when isOffline is true, which means the extra was present.
        if (isOffline) intent.putExtra("source", getIntent().getStringExtra("source"))
        // The journey extras are copied only when store is present; a missing journey_day becomes
        // 0.
        if (getIntent().hasExtra("store")) {
            intent.putExtra("store", getIntent().getStringExtra("store"))
            intent.putExtra("journey_day", getIntent().getIntExtra("journey_day", 0))
            intent.putExtra("journey_name", getIntent().getStringExtra("journey_name"))
        }
        // Request code 1 is the one onActivityResult checks.
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data is examined, so a plain return from the breath screen leaves
        // this screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("wantJourney") || data.hasExtra("wantHome")) {
                val returnIntent = Intent()
                // wantJourney takes priority when both extras are set. The caller gets a new
                // intent carrying only that flag, and this screen finishes as well.
                if (data.hasExtra("wantJourney")) returnIntent.putExtra("wantJourney", true)
                else returnIntent.putExtra("wantHome", true)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        // Any exception from showing or hiding the dialog is printed and otherwise ignored.
        try {
            if (show) showDialog() else hideDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Sounds without audio are left out, as on the breath screen. */
    override fun setupBacksound(list: List<Backsound.Data>) {
        arrayBacksound = ArrayList(list.filter { it.audioLink != null })
        // A sound that the server already marks as saved turns sound on, and the changeSound call
        // below moves the switch to match.
        if (arrayBacksound.any { it.isSaved }) isSound = true
        backsoundAdapter = BacksoundAdapter2(arrayBacksound, this, this)
        val recycler = findViewById<RecyclerView>(R.id.rv_sound)
        // Shows the sounds three per row.
        recycler.layoutManager = GridLayoutManager(applicationContext, 3)
        recycler.adapter = backsoundAdapter
        changeSound()
    }

    /** Toggles a sound while sound is on; at most three are kept. */
    override fun OnClickButton2(v: View?, data: Backsound.Data?, position: Int) {
        // Taps are ignored while sound is off, so the dimmed list cannot change the selection.
        if (data == null || !isSound) return
        val countSaved = arrayBacksound.count { it.isSaved }
        // With three sounds already saved, a fourth is refused with a toast, but any saved sound
        // can still be unselected.
        if (countSaved == 3 && !data.isSaved) {
            Helper.showToast(this, "Kombinasi maksimal 3 Backsound")
            return
        }
        data.isSaved = !data.isSaved
        // The whole list is redrawn because only a flag on a shared item changed.
        backsoundAdapter?.notifyDataSetChanged()
        changeSound()
    }
}
