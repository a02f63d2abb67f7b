/*
 * Runs a timed breathing session. After a three-second countdown, a bubble image and a circular
 * progress bar repeat a cycle: they grow for four seconds, rest for one, shrink for four and rest
 * for one, while a looping clip restarts at the start of each grow phase. A one-second Handler
 * loop moves the on-screen clock down from the "durasi" extra, or up when that extra is not
 * positive. The same loop counts elapsed seconds in jalanDetik, which is reported to
 * BubblePresenter when the session ends or is abandoned, before BubbleFinishActivity opens. A
 * bottom sheet lets the user mix up to three looping backsounds; the presenter delivers them to
 * setupBacksound, which builds one ExoPlayer per entry at the same index as arrayBacksound.
 * Opening the sheet snapshots the sound state, and closing it rolls that snapshot back unless the
 * confirm button set isTerapkan first.
 */
package nozero.apps1.ui.bubble

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pixplicity.easyprefs.library.Prefs

import java.util.Locale

import nozero.apps1.MyApplication
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.Backsound
import nozero.apps1.ui.meditation.adapter.BacksoundAdapter3
import nozero.apps1.utils.Helper

@Suppress("DEPRECATION", "NAME_SHADOWING")
class BubbleBreathActivity : BaseActivity(), View.OnClickListener, BubbleContract.View, BacksoundAdapter3.OnClickButton {

    /**
     * Looping clip for the breathing cycle. It is null until stageMulai creates it and is set back
     * to null by nullPlayer. The timer loop and multipleSound both treat null as a stopped
     * session.
     */
    private var mpintro: MediaPlayer? = null
    /**
     * True while the cycle runs; the timer runnable stops re-posting itself as soon as it reads
     * false here.
     */
    private var isPlay: Boolean = false
    /**
     * Session length in seconds from the "durasi" extra; zero or less makes the clock count up
     * from zero with no automatic end.
     */
    private var maxDetik: Int = 0
    /**
     * Value shown on the clock: it counts down from maxDetik, or up from zero when maxDetik is not
     * positive.
     */
    private var detik: Int = 0
    private var handler: Handler? = null
    private var countDownTahan: CountDownTimer? = null
    private var countDownHembuskan: CountDownTimer? = null
    /**
     * 0 until the first grow phase starts, 1 during the grow phase and 2 during the shrink phase;
     * the play button ignores taps while it is 0.
     */
    private var isStage: Int = 0
    /**
     * Holds the latest progress-bar animator, replaced by setProgressAnimate each phase, so
     * pausing reaches whichever one is currently running.
     */
    private var animPb: ObjectAnimator? = null
    private var handlerTahan: Handler? = null
    private var handlerHembuskan: Handler? = null
    private var scaleTahan: AnimatorSet? = null
    private var scaleHembuskan: AnimatorSet? = null
    private var storeId: String? = null
    /**
     * Seconds the timer has actually ticked, whichever way the clock moves; this is the duration
     * reported to the presenter and the finish screen.
     */
    private var jalanDetik: Int = 0

    private lateinit var bubblePresenter: BubblePresenter
    private var backsoundAdapter: BacksoundAdapter3? = null
    private var arrayBacksound: ArrayList<Backsound.Data> = ArrayList()
    /**
     * Ids of the chosen backsounds as of the last time the sheet was opened or confirmed. Used to
     * roll back isSaved flags when the sheet closes unconfirmed, and returned to the caller in
     * onActivityResult.
     */
    private var arrSaved: ArrayList<Int> = ArrayList()
    /**
     * One player per entry of arrayBacksound at the same index; multipleSound and OnClickButton
     * address both lists with one index.
     */
    var listExo: ArrayList<SimpleExoPlayer> = ArrayList()
    private var isSound = false
    /**
     * isBefore and volumeBefore hold the switch state and volume captured when the sheet opens, so
     * a dismissal can restore them.
     */
    private var isBefore = false
    /**
     * Set only by the confirm button just before it collapses the sheet; the collapse callback
     * reads it to choose between saving and rolling back.
     */
    private var isTerapkan = false
    private var volumeSound = 50
    private var volumeBefore = 50

    override fun getLayout(): Int = R.layout.activity_bubble_breath

    override fun onMain(savedInstanceState: Bundle?) {

        // A "store" extra marks the session as part of a journey; its presence later adds a
        // journey event, a postJourney call and a "journey" flag on the finish screen.
        if (intent.hasExtra("store")){
            val b = intent.extras
            storeId  = b!!.getString("store")
        }

        bubblePresenter = BubblePresenter(applicationContext, this, this)

        Helper.setStatusBar(this, resources.getColor(R.color.bubble_bar))

        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_info).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_play).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_sound).setOnClickListener(this)
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)

        val extra = intent.extras
        // Worked example: "durasi" 90 gives detik 90, menit 1 and detik2 30, so the clock first
        // reads "01:30".
        maxDetik = extra!!.getInt("durasi")
        if(maxDetik > 0) {
            detik = maxDetik
        }
        var menit = detik/60
        // Without this case 3600 would read "00:00", because 60 % 60 is 0; with it the first frame
        // reads "60:00".
        if (detik == 3600) {
            menit = 60
        } else {
            menit %= 60
        }
        var detik2 = detik%60

        //rate
        if(detik >= 30) {
            // Sessions of 30 seconds or more flag that a rating prompt may be shown; startTimer
            // sets the same flag on every tick once detik reaches 30.
            Prefs.putBoolean("is_show_rating", true)
        }

        findViewById<TextView>(R.id.tv_timer).text = String.format(Locale.getDefault(), "%02d",menit) + ":" + String.format(Locale.getDefault(), "%02d",detik2)

        // Delayed by 500 ms so rl_bubble has been laid out and reports its real size; the
        // breathing sequence starts only after the bubble is sized.
        Handler().postDelayed( {

            // atur ukuran bubble
            var lebar = findViewById<RelativeLayout>(R.id.rl_bubble).width
            // Uses the smaller side so both views stay square and fit. Example: a 900 x 1200
            // container gives lebar 900, a 900 x 900 progress bar, and an image whose width and
            // height are 900 minus margin_large.
            if(findViewById<RelativeLayout>(R.id.rl_bubble).height < findViewById<RelativeLayout>(R.id.rl_bubble).width)
            {
                lebar = findViewById<RelativeLayout>(R.id.rl_bubble).height
            }
            val params = findViewById<ProgressBar>(R.id.pb_bubble).layoutParams
            params.width = lebar
            params.height = lebar
            findViewById<ProgressBar>(R.id.pb_bubble).requestLayout()
            findViewById<ProgressBar>(R.id.pb_bubble).invalidate()

            val params1 = findViewById<ImageView>(R.id.img_bubble).layoutParams
            params1.width = (lebar.toFloat() - resources.getDimension(R.dimen.margin_large)).toInt()
            params1.height = (lebar.toFloat() - resources.getDimension(R.dimen.margin_large)).toInt()
            findViewById<ImageView>(R.id.img_bubble).requestLayout()
            findViewById<ImageView>(R.id.img_bubble).invalidate()

            stageMulai()

            // amplitude
            Helper.sendAmplitude(applicationContext, "play_bubble", "durasi", "" + maxDetik)

        }, 500)

        // With a "source" extra the sound row is hidden and no backsounds are loaded, so both
        // lists stay empty and multipleSound never plays anything.
        if (intent.hasExtra("source")) {
            findViewById<LinearLayout>(R.id.ln_sound).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ln_sound).visibility = View.VISIBLE
            isSound = intent.getBooleanExtra("onoff", false)
            volumeSound = intent.getIntExtra("volume", 50)
            // When "source" is absent, "saved" must be present, because the !! throws otherwise.
            arrSaved = intent.getIntegerArrayListExtra("saved")!!
            bubblePresenter.getBacksound()

            findViewById<SeekBar>(R.id.seek_sound).max = 100
            findViewById<SeekBar>(R.id.seek_sound).progress = volumeSound
            // Returning true consumes the touch, so the slider can only be dragged while sound is
            // on; the lambda reads isSound on every touch.
            findViewById<SeekBar>(R.id.seek_sound).setOnTouchListener { _, _ -> !isSound }

            findViewById<SeekBar>(R.id.seek_sound).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                // Applies the new level to every backsound player as progress / 100, so 50 becomes
                // 0.5. It also enables the confirm button when at least one backsound is chosen; a
                // null tint is what btn_next's click handler treats as enabled.
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    findViewById<SeekBar>(R.id.seek_sound).progress = progress
                    volumeSound = progress
                    for (s in listExo) {
                        val vol: Float = volumeSound.toFloat()/100
                        s.setVolume(vol)
                    }
                    var countSaved = 0
                    for (item in arrayBacksound) {
                        if (item.isSaved) {
                            countSaved += 1
                        }
                    }
                    if (countSaved > 0) {
                        findViewById<Button>(R.id.btn_next).backgroundTintList = null
                    } else {
                        findViewById<Button>(R.id.btn_next).backgroundTintList = ContextCompat.getColorStateList(
                            applicationContext,
                            R.color.neutral_level5
                        )
                    }
                }

            })

            // Toggling passes isSwitch true, so chosen backsounds are previewed even while the
            // cycle is paused.
            findViewById<Switch>(R.id.switch_sound).setOnCheckedChangeListener { _, isChecked ->
                isSound = isChecked
                changeSound(true)
            }

            val behaviorBacksound: BottomSheetBehavior<*> =
                BottomSheetBehavior.from<LinearLayout>(findViewById<LinearLayout>(R.id.ln_backsound))
            behaviorBacksound.setBottomSheetCallback(object :
                BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        // While the sheet is expanded, a dimming view is shown and every control
                        // under ln_top is disabled recursively.
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            findViewById<View>(R.id.bg_backsound).visibility = View.VISIBLE
                            enableDisableView(findViewById<LinearLayout>(R.id.ln_top), false)
                        }
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            findViewById<View>(R.id.bg_backsound).visibility = View.GONE
                            enableDisableView(findViewById<LinearLayout>(R.id.ln_top), true)
                            // Closed without confirming: the switch, isSound, each isSaved flag
                            // and the volume go back to the snapshot. If the switch value changes
                            // here, its listener runs changeSound(true) before the
                            // changeSound(false) below.
                            if (!isTerapkan) {
                                findViewById<Switch>(R.id.switch_sound).isChecked = isBefore
                                isSound = isBefore
                                for (n in arrayBacksound) {
                                    var same = false
                                    for (p in arrSaved) {
                                        if (p == n.id) {
                                            same = true
                                        }
                                    }
                                    n.isSaved = same
                                }
                                volumeSound = volumeBefore
                            } else {
                                // Confirmed: arrSaved is rebuilt from the current flags, and up to
                                // three ids go to postSound, padded with null. Example: chosen ids
                                // 4 and 7 with sound on give postSound(4, 7, null); with sound off
                                // every slot is null.
                                val listS: ArrayList<Int> = ArrayList()
                                arrSaved.clear()
                                for (m in arrayBacksound) {
                                    if (m.isSaved) {
                                        arrSaved.add(m.id)
                                    }
                                    if (isSound) {
                                        if (m.isSaved) {
                                            listS.add(m.id)
                                        }
                                    }
                                }
                                bubblePresenter.postSound(
                                    if (listS.size>0) listS[0] else null,
                                    if (listS.size>1) listS[1] else null,
                                    if (listS.size>2) listS[2] else null
                                )
                            }
                            // Runs in both branches so the switch, tints, label and players match
                            // the restored or saved state.
                            changeSound(false)
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })
        }

        initUI()
    }

    /**
     * Chooses between two wordings of the sheet caption depending on the "is_member" preference.
     */
    private fun initUI() {
        if (Prefs.getBoolean("is_member", false)) {
            findViewById<TextView>(R.id.tv_kombinasi).text = "Backsound ini akan menemanimu selama latihan nanti"
        } else {
            findViewById<TextView>(R.id.tv_kombinasi).text = "Backsound ini akan menemani Anda selama latihan nanti"
        }
    }

    /**
     * Brings the sheet controls and players in line with isSound. When sound is on, the label
     * lists the chosen names joined by ", ", so entries named A and B give "A, B". The confirm
     * button is enabled only when at least one backsound is chosen.
     */
    private fun changeSound(isSwitch: Boolean) {
        findViewById<Switch>(R.id.switch_sound).isChecked = isSound
        if (backsoundAdapter != null) {
            backsoundAdapter!!.setActive(isSound)
            backsoundAdapter!!.notifyDataSetChanged()
        }
        findViewById<SeekBar>(R.id.seek_sound).setOnTouchListener { _, _ -> !isSound }
        if (isSound) {
            findViewById<SeekBar>(R.id.seek_sound).thumbTintList = null
            findViewById<SeekBar>(R.id.seek_sound).progressTintList = null
            findViewById<ImageView>(R.id.img_sound).imageTintList = null
            findViewById<TextView>(R.id.tv_pilih).setTextColor(resources.getColor(R.color.neutral_level3))
            findViewById<TextView>(R.id.tv_kombinasi).setTextColor(resources.getColor(R.color.neutral_level3))
            var countSaved = 0
            for (item in arrayBacksound) {
                if (item.isSaved) {
                    countSaved += 1
                }
            }
            if (countSaved > 0) {
                findViewById<Button>(R.id.btn_next).backgroundTintList = null
            } else {
                findViewById<Button>(R.id.btn_next).backgroundTintList = ContextCompat.getColorStateList(
                    applicationContext,
                    R.color.neutral_level5
                )
            }
            val listSaved: ArrayList<String?> = ArrayList()
            for (n in arrayBacksound) {
                if (n.isSaved) {
                    listSaved.add(n.name)
                }
            }
            findViewById<TextView>(R.id.tv_back).text = listSaved.joinToString(separator = ", ")
        } else {
            findViewById<SeekBar>(R.id.seek_sound).thumbTintList = ContextCompat.getColorStateList(
                applicationContext,
                R.color.disableColor
            )
            findViewById<SeekBar>(R.id.seek_sound).progressTintList = ContextCompat.getColorStateList(
                applicationContext,
                R.color.disableColor
            )
            findViewById<ImageView>(R.id.img_sound).imageTintList = ContextCompat.getColorStateList(
                applicationContext,
                R.color.disableColor
            )
            findViewById<TextView>(R.id.tv_pilih).setTextColor(resources.getColor(R.color.grayaf))
            findViewById<TextView>(R.id.tv_kombinasi).setTextColor(resources.getColor(R.color.grayaf))
            // With sound off, confirm is enabled only when the switch differs from its state when
            // the sheet opened, so turning sound off is itself a change that can be confirmed.
            if (isSound != isBefore) {
                findViewById<Button>(R.id.btn_next).backgroundTintList = null
            } else {
                findViewById<Button>(R.id.btn_next).backgroundTintList = ContextCompat.getColorStateList(
                    applicationContext,
                    R.color.neutral_level5
                )
            }
            findViewById<TextView>(R.id.tv_back).text = "Backsound"
        }
        multipleSound(isSwitch)
    }

    /**
     * Plays or pauses each player to match its entry. It does nothing unless both lists have the
     * same size, which holds only after setupBacksound and not after nullPlayer empties listExo.
     */
    private fun multipleSound(isSwitch: Boolean) {
        findViewById<SeekBar>(R.id.seek_sound).progress = volumeSound
        if (listExo.size > 0) {
            if (listExo.size == arrayBacksound.size) {
                for (i in 0 until arrayBacksound.size) {
                    // A player runs only when the clip exists, its entry is chosen, sound is on,
                    // and either the call comes from the switch or the sheet (isSwitch) or the
                    // clip is playing. In every other case it is paused, so backsounds follow the
                    // session's pause and resume.
                    if (mpintro!=null && arrayBacksound[i].isSaved && isSound && (isSwitch || mpintro!!.isPlaying)) {
                        if (!listExo[i].isPlaying){
                            listExo[i].play()
                        }
                    } else {
                        listExo[i].pause()
                    }
                }
            }
        }
    }

    /**
     * Prepares the first cycle. The bubble snaps to 0.7 in 100 ms, the scale each shrink phase
     * ends at, so the first grow phase animates from 0.7 to 1 like later ones. It then creates the
     * looping clip and runs a three-second countdown before starting the cycle, the clock and the
     * backsounds.
     */
    fun stageMulai() {
        val scale1Tahan = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_bubble), View.SCALE_X, 0.7f)
        val scale1TahanY = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_bubble), View.SCALE_Y, 0.7f)
        scale1Tahan.duration = 100
        scale1TahanY.duration = 100

        val scaleDown = AnimatorSet()
        scaleDown.play(scale1Tahan).with(scale1TahanY)
        scaleDown.start()

        mpintro = MediaPlayer.create(applicationContext, R.raw.raw_bubble)
        mpintro!!.setVolume(100f, 100f)
        mpintro!!.isLooping = true

        object : CountDownTimer(3000, 1000) {
            override fun onFinish() {

                // This countdown is not held in a field, so nullPlayer does not cancel it; the
                // return keeps it from starting playback once the activity is closing.
                if (isFinishing || isDestroyed) return

                if (Helper.isLog()) Log.e("tag", "===== noted: mulai bubble")

                Helper.logFirebaseEvent(
                    applicationContext,
                    "Play Mulai Bubble".lowercase(Locale.getDefault()).replace(" ", "_"),
                    "Play Mulai Bubble"
                )
                // mulai counter bubble
                isPlay = true
                mpintro!!.start()

                startTahan()
                startTimer()
                multipleSound(false)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Shows the remaining whole seconds rounded up: 2999 ms left gives 2 + 1 = 3,
                // followed by 2 and 1.
                findViewById<TextView>(R.id.tv_center).text = ""+(millisUntilFinished/1000+1)
            }
        }.start()
    }

    /**
     * Starts a one-second loop on handler. The runnable is posted rather than run directly, so its
     * first check happens after the current call returns; on resume this lets the click handler
     * set isPlay to true first.
     */
    fun startTimer() {
        if (Helper.isLog()) Log.e("tag", "======== noted: timer "+detik)

        if(handler == null) {
            handler = Handler()
        }
        handler!!.post(object : Runnable {
            override fun run() {

                // Each run re-posts itself before doing its work. Once mpintro is null or isPlay
                // is false, it stops re-posting and the loop ends.
                if (mpintro!=null && isPlay) {
                    handler!!.postDelayed(this, 1000)

                    if (maxDetik > 0) {
                        detik -= 1
                    } else {
                        detik += 1
                    }
                    jalanDetik += 1

                    // Example: detik 125 gives menit 2 and detik2 5, drawn as "02:05".
                    val menit = detik/60 % 60
                    val detik2 = detik % 60

                    //rate
                    if(detik >= 30) {
                        Prefs.putBoolean("is_show_rating", true)
                    }

                    findViewById<TextView>(R.id.tv_timer).text = String.format(Locale.getDefault(), "%02d",menit) + ":" + String.format(
                        Locale.getDefault(), "%02d",detik2)

                    if (Helper.isLog()) Log.e("tag", "======== noted: $detik======= ${intent.extras!!.getInt("durasi")}")

                    if (maxDetik > 0) {

                        // The countdown reaching zero ends the session. The result is posted, all
                        // playback stops, and the journey is reported when a store id came in. The
                        // finish screen then opens with request code 1, so onActivityResult can
                        // pass its choice back. nullPlayer nulls mpintro, so the already re-posted
                        // run stops the loop.
                        if (detik == 0) {
                            bubblePresenter.postEnd("done", jalanDetik)
                            nullPlayer()

                            if (storeId!=null){
                                // A "store" session also needs a "journey_name" extra, because the
                                // !! throws without it.
                                sendEvent2("activity_journey_store", intent.extras!!.getString("journey_name")!!, intent.extras!!.getInt("journey_day"))
                                bubblePresenter.postJourney(storeId!!)
                            }
                            val mIntent = Intent(this@BubbleBreathActivity, BubbleFinishActivity::class.java)
                            mIntent.putExtra("source", "full_play")
                            mIntent.putExtra("detik", ""+jalanDetik)
                            if (storeId!=null){
                                mIntent.putExtra("journey", true)
                            }
                            startActivityForResult(mIntent, 1)
                        }
                    }

                }
            }
        })
    }

    /**
     * Grow phase: stage 1, an unmirrored bar filling from 0 to 100 over 4 s, and the bubble
     * scaling to 1 over 4 s. When the 4 s countdown ends, tv_center changes text, and 1 s later
     * startHembuskan runs.
     */
    fun startTahan() {
        isStage = 1

        findViewById<TextView>(R.id.tv_center).text = "Tarik"

        // progressbar
        findViewById<ProgressBar>(R.id.pb_bubble).scaleX = 1f
        findViewById<ProgressBar>(R.id.pb_bubble).max = 100
        findViewById<ProgressBar>(R.id.pb_bubble).progress = 0
        setProgressAnimate(findViewById<ProgressBar>(R.id.pb_bubble), 100)

        // Rewinding here restarts the looping clip at every grow phase, once per 10-second cycle
        // (4 + 1 + 4 + 1).
        mpintro!!.seekTo(0)

        // countdown
        countDownTahan = object : CountDownTimer(4000, 1000) {
            override fun onFinish() {

                if (Helper.isLog()) Log.e("tag", "===== noted: mulai bubble tahan ")

                findViewById<TextView>(R.id.tv_center).text = "Tahan"
                // The handler is created once and reused; pausing and nullPlayer clear its queue,
                // which drops a pending switch to the shrink phase.
                if(handlerTahan == null)
                {
                    handlerTahan = Handler()
                }
                handlerTahan!!.postDelayed({
                    startHembuskan()
                }, 1000)
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
        countDownTahan!!.start()

        val scale1Tahan = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_bubble), View.SCALE_X, 1f)
        val scale1TahanY = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_bubble), View.SCALE_Y, 1f)
        scale1Tahan.duration = 4000
        scale1TahanY.duration = 4000

        scaleTahan = AnimatorSet()
        scaleTahan!!.play(scale1Tahan).with(scale1TahanY)
        scaleTahan!!.start()
    }

    /**
     * Shrink phase: stage 2, with the bar mirrored by scaleX -1 and drained from 100 to 0 over 4 s
     * while the bubble scales back to 0.7. One second after its countdown ends, startTahan runs,
     * closing the loop.
     */
    fun startHembuskan() {
        isStage = 2
        findViewById<TextView>(R.id.tv_center).text = "Hembuskan"

        // progressbar
        findViewById<ProgressBar>(R.id.pb_bubble).scaleX = -1f
        findViewById<ProgressBar>(R.id.pb_bubble).max = 100
        findViewById<ProgressBar>(R.id.pb_bubble).progress = 100
        setProgressAnimate(findViewById<ProgressBar>(R.id.pb_bubble), 0)

        // countdown
        countDownHembuskan = object : CountDownTimer(4000, 1000) {
            override fun onFinish() {

                if (Helper.isLog()) Log.e("tag", "===== noted: mulai bubble hembuskan ")

                if(handlerHembuskan == null) {
                    handlerHembuskan = Handler()
                }
                handlerHembuskan!!.postDelayed({
                    startTahan()
                }, 1000)

            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
        countDownHembuskan!!.start()

        val scale1Tahan = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_bubble), View.SCALE_X, 0.7f)
        val scale1TahanY = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.img_bubble), View.SCALE_Y, 0.7f)

        scale1Tahan.duration = 4000
        scale1TahanY.duration = 4000

        scaleHembuskan = AnimatorSet()
        scaleHembuskan!!.play(scale1Tahan).with(scale1TahanY)
        scaleHembuskan!!.start()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btn_info -> {
                val mIntent = Intent(this, BubbleInfoActivity::class.java)
                startActivityForResult(mIntent, 1)
            }
            R.id.btn_play -> {
                // Taps during the starting countdown, while isStage is still 0, only show a toast.
                if (isStage > 0) {
                    if(isPlay) {

                        // Pausing cancels every pending part of the cycle: the clock loop, both
                        // countdowns and both delayed phase switches. It also freezes the running
                        // animators where they are.
                        if(mpintro != null) {
                            mpintro!!.pause()
                        }
                        if (handler != null) {
                            handler!!.removeCallbacksAndMessages(null)
                        }
                        if (countDownHembuskan!=null) {
                            countDownHembuskan!!.cancel()
                            scaleHembuskan!!.pause()
                        }
                        if (countDownTahan!=null) {
                            countDownTahan!!.cancel()
                            scaleTahan!!.pause()
                        }
                        if (handlerTahan!=null) {
                            handlerTahan!!.removeCallbacksAndMessages(null)
                        }
                        if (handlerHembuskan!=null) {
                            handlerHembuskan!!.removeCallbacksAndMessages(null)
                        }

                        animPb!!.pause()

                        isPlay = false

                        findViewById<ImageView>(R.id.btn_play).setImageDrawable(resources.getDrawable(R.drawable.player))

                    } else {
                        // mulai lagi
                        startTimer()

                        if(mpintro != null) {
                            mpintro!!.seekTo(0)
                            mpintro!!.start()
                        }

                        startTahan()
                        isPlay = true
                        findViewById<ImageView>(R.id.btn_play).setImageDrawable(resources.getDrawable(R.drawable.pause))

                        Helper.sendAmplitude(applicationContext, "play_bubble", "durasi", "" + maxDetik)
                    }

                    // Runs after isPlay has its new value, so the backsounds pause with the clip
                    // or resume with it.
                    multipleSound(false)
                } else {
                    Helper.showToast(applicationContext, "Sedang proses bubble breath")
                }
            }
            R.id.ln_sound -> {
                // Opening the sheet snapshots the switch, chosen ids and volume, and clears
                // isTerapkan. It greys out confirm until something changes, then previews the
                // chosen backsounds even if the session is paused.
                isBefore = isSound
                arrSaved.clear()
                for (item in arrayBacksound) {
                    if (item.isSaved) {
                        arrSaved.add(item.id)
                    }
                }
                isTerapkan = false
                findViewById<Button>(R.id.btn_next).backgroundTintList = ContextCompat.getColorStateList(
                    applicationContext,
                    R.color.neutral_level5
                )
                volumeBefore  = volumeSound
                BottomSheetBehavior.from<LinearLayout>(findViewById<LinearLayout>(R.id.ln_backsound)).setState(
                    BottomSheetBehavior.STATE_EXPANDED)
                multipleSound(true)
            }
            // Collapsing while isTerapkan is false makes the sheet callback roll back.
            R.id.btn_cancel -> {
                BottomSheetBehavior.from<LinearLayout>(findViewById<LinearLayout>(R.id.ln_backsound)).setState(
                    BottomSheetBehavior.STATE_COLLAPSED)
            }
            R.id.btn_next -> {
                // A null tint is the enabled marker set by the other handlers; while the button is
                // tinted grey, the tap is ignored.
                if (findViewById<Button>(R.id.btn_next).backgroundTintList==null) {
                    isTerapkan = true
                    BottomSheetBehavior.from<LinearLayout>(findViewById<LinearLayout>(R.id.ln_backsound)).setState(
                        BottomSheetBehavior.STATE_COLLAPSED)
                }
            }
        }
    }

    /**
     * Stops and releases the clip, clears the handler queues, cancels and drops both countdowns,
     * and releases every backsound player. Each step checks for null or iterates the list, so a
     * later call, such as onDestroy after completion, finds nothing left to stop.
     */
    fun nullPlayer() {
        if(mpintro != null) {
            mpintro!!.stop()
            mpintro!!.release()
            mpintro = null
        }
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
        if (countDownHembuskan!=null) {
            countDownHembuskan!!.cancel()
            countDownHembuskan = null
        }
        if (countDownTahan!=null) {
            countDownTahan!!.cancel()
            countDownTahan = null
        }
        if (handlerTahan!=null) {
            handlerTahan!!.removeCallbacksAndMessages(null)
        }
        if (handlerHembuskan!=null) {
            handlerHembuskan!!.removeCallbacksAndMessages(null)
        }
        for (s in listExo) {
            s.pause()
            s.release()
        }
        // From here listExo is empty, so multipleSound's size check fails and the entries in
        // arrayBacksound have no players.
        listExo = ArrayList()
    }

    /**
     * Releases players and timers on every way out of the activity, not only on completion or
     * confirmed exit.
     */
    override fun onDestroy() {
        nullPlayer()
        super.onDestroy()
    }

    /**
     * Back first closes the open sheet. Otherwise it shows a confirmation dialog that cannot be
     * dismissed by tapping outside it or pressing back, because setCancelable is false.
     */
    override fun onBackPressed() {

        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from<LinearLayout>(findViewById<LinearLayout>(R.id.ln_backsound))
        if (behavior.state==BottomSheetBehavior.STATE_EXPANDED) {
            BottomSheetBehavior.from<LinearLayout>(findViewById<LinearLayout>(R.id.ln_backsound)).setState(
                    BottomSheetBehavior.STATE_COLLAPSED)
        } else {
            val dialog = Dialog(this@BubbleBreathActivity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.custom_dialog_yes_no_horizontal)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
            val btn_yes = dialog.findViewById<Button>(R.id.btn_yes)
            val btn_no = dialog.findViewById<Button>(R.id.btn_no)
            val tv_title = dialog.findViewById<TextView>(R.id.tv_title)
            val tv_desc = dialog.findViewById<TextView>(R.id.tv_desc)
            tv_title.visibility = View.GONE
            if (Prefs.getBoolean("is_member", false)) {
                tv_desc.text = Helper.toSpanned("Latihan bubble breath kamu belum selesai. Ingin keluar sekarang?")
            } else {
                tv_desc.text = Helper.toSpanned("Latihan bubble breath Anda belum selesai. Ingin keluar sekarang?")
            }
            tv_desc.setTextColor(resources.getColor(R.color.neutral_level2))
            btn_yes.text = "Lanjut Latihan"
            btn_no.text = "Ya, Keluar"
            btn_yes.setOnClickListener { dialog.dismiss() }
            btn_no.setOnClickListener {
                dialog.dismiss()
                Helper.logFirebaseEvent(
                    applicationContext,
                    "Click Back Bubble".lowercase(Locale.getDefault()).replace(" ", "_"),
                    "Click Back Bubble"
                )
                // Exit confirmed: playback stops first. If at least one second has elapsed, the
                // session is reported as "done" and the finish screen opens with source
                // "back_bubble". Otherwise it is reported as "begin" and the activity closes
                // through the normal back handling.
                nullPlayer()

                if (jalanDetik > 0) {
                    bubblePresenter.postEnd("done", jalanDetik)

                    if (storeId!=null){
                        sendEvent2("activity_journey_store", intent.extras!!.getString("journey_name")!!, intent.extras!!.getInt("journey_day"))
                        bubblePresenter.postJourney(storeId!!)
                    }
                    val mIntent = Intent(this@BubbleBreathActivity, BubbleFinishActivity::class.java)
                    mIntent.putExtra("source", "back_bubble")
                    mIntent.putExtra("detik", ""+jalanDetik)
                    if (storeId!=null){
                        mIntent.putExtra("journey", true)
                    }
                    startActivityForResult(mIntent,1)
                } else {
                    bubblePresenter.postEnd("begin", jalanDetik)
                    super@BubbleBreathActivity.onBackPressed()
                }
            }
            dialog.show()
        }

    }

    /**
     * Request code 1 is used by both the info screen and the finish screen. Only RESULT_OK with
     * "wantHome" or "wantJourney" closes this activity. "wantHome" also hands back the chosen ids,
     * switch state and volume. If both extras arrive, both branches run and the second setResult
     * replaces the first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
                if (data.hasExtra("wantHome")) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("wantHome", true)
                    returnIntent.putIntegerArrayListExtra("saved", arrSaved)
                    returnIntent.putExtra("onoff", isSound)
                    returnIntent.putExtra("volume", volumeSound)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
                if (data.hasExtra("wantJourney")) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("wantJourney", true)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }
        }

    }

    /**
     * Animates the bar from its current progress to progressTo over 4 s with deceleration, for
     * example 0 to 100 in the grow phase. The animator is kept in animPb so the play button can
     * pause it.
     */
    private fun setProgressAnimate(pb: ProgressBar, progressTo: Int) {
        animPb = ObjectAnimator.ofInt(pb, "progress", pb.progress, progressTo)
        animPb!!.duration = 4000
        animPb!!.interpolator = DecelerateInterpolator()
        animPb!!.start()
    }

    /**
     * Builds parallel key and value lists for Helper.sendAmplitude: topic_name is topicName,
     * content_type and journey_activity are both "breath", and day is added when not null. Both
     * call sites pass Bundle.getInt, which yields 0 for a missing key, so day is always sent.
     */
    fun sendEvent2(event: String, topicName: String, day: Int?) {
        val props1: MutableList<String> = java.util.ArrayList()
        props1.add("topic_name")
        props1.add("content_type")
        props1.add("journey_activity")

        val props2: MutableList<String> = java.util.ArrayList()
        props2.add(topicName)
        props2.add("breath")
        props2.add("breath")

        if (day!=null){
            props1.add("day")
            props2.add(""+day)
        }

        Helper.sendAmplitude(applicationContext, event, props1, props2)
    }

    /**
     * Presenter callback for its loading dialog; any exception from showing or hiding it is
     * printed and swallowed.
     */
    override fun showProgressDialog(show: Boolean) {
        try {
            if (show) {
                showDialog()
            } else {
                hideDialog()
            }
        } catch (n: Exception) {
            n.printStackTrace()
        }
    }

    /**
     * Rebuilds both lists from the presenter's data. Entries without audioLink are skipped, so
     * listExo and arrayBacksound keep matching indexes. Each player reads through the
     * application's download cache, loops forever, starts paused and takes volumeSound / 100 as
     * its volume.
     */
    override fun setupBacksound(list: List<Backsound.Data>) {
        arrayBacksound = ArrayList()
        listExo = ArrayList()
        for (s in list) {
            if (s.audioLink!=null) {
                arrayBacksound.add(s)

                val exoPlayer = SimpleExoPlayer.Builder(this@BubbleBreathActivity).build()
                val dataSourceFactory = DefaultDataSourceFactory(
                    applicationContext,
                    Util.getUserAgent(applicationContext, getString(R.string.app_name))
                )

                val cachedDataSourceFactory =
                    CacheDataSource.Factory().setCache((application as MyApplication).appContainer.downloadCache)
                        .setUpstreamDataSourceFactory(dataSourceFactory)
                val mediaSource = ProgressiveMediaSource.Factory(cachedDataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(s.audioLink!!))

                exoPlayer.prepare(mediaSource)
                exoPlayer.playWhenReady = false
                exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
                val vol: Float = volumeSound.toFloat()/100
                exoPlayer.volume = vol

                listExo.add(exoPlayer)
            }
        }

        // Marks an entry chosen when its id appears in arrSaved; saved ids with no matching entry
        // are ignored.
        for (n in arrayBacksound) {
            var same = false
            for (p in arrSaved) {
                if (p == n.id) {
                    same = true
                }
            }
            n.isSaved = same
        }

        // Shows the entries in a three-column grid. The closing changeSound(false) syncs the
        // switch, label and tints; chosen players start only if the clip is already playing.
        backsoundAdapter = BacksoundAdapter3(arrayBacksound, this, this)
        backsoundAdapter!!.setActive(isSound)
        val layoutManager = GridLayoutManager(applicationContext, 3)
        findViewById<RecyclerView>(R.id.rv_sound).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_sound).adapter = backsoundAdapter
        findViewById<RecyclerView>(R.id.rv_sound).addItemDecoration(Helper.GridSpacingItemDecoration2(3, resources.getDimensionPixelOffset(R.dimen.margin_small)))

        changeSound(false)
    }

    /**
     * Toggles one backsound, with at most three chosen: tapping an unchosen entry while three are
     * chosen shows a toast and changes nothing. A toggle plays or pauses the matching player at
     * once, and confirm is enabled when the updated count is above zero. Example: with three
     * chosen, tapping a chosen one is allowed and leaves two.
     */
    override fun OnClickButton(v: View, data: Backsound.Data, position: Int) {

        var countSaved = 0
        for (item in arrayBacksound) {
            if (item.isSaved) {
                countSaved += 1
            }
        }
        if (countSaved == 3 && !data.isSaved) {
            Helper.showToast(this@BubbleBreathActivity, "Kombinasi maksimal 3 Backsound")
        } else {
            try {
                for (ps in 0 until arrayBacksound.size) {
                    if (arrayBacksound[ps].id ==data.id) {
                        arrayBacksound[ps].isSaved = !arrayBacksound[ps].isSaved
                        backsoundAdapter!!.notifyDataSetChanged()
                        if (arrayBacksound[ps].isSaved) {
                            listExo[ps].play()
                            countSaved += 1
                        }else {
                            listExo[ps].pause()
                            countSaved -= 1
                        }
                    }
                }
            }catch (e: IndexOutOfBoundsException) {
            }
        }
        if (countSaved > 0) {
            findViewById<Button>(R.id.btn_next).backgroundTintList = null
        } else {
            findViewById<Button>(R.id.btn_next).backgroundTintList = ContextCompat.getColorStateList(
                applicationContext,
                R.color.neutral_level5
            )
        }
    }

    /**
     * Sets enabled on the view and, recursively, on every descendant. Re-enabling turns every
     * descendant on, whatever state each child had before it was disabled.
     */
    fun enableDisableView(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            val group = view
            for (idx in 0 until group.childCount) {
                enableDisableView(group.getChildAt(idx), enabled)
            }
        }
    }
}
