/*
 * Plays one meditation session's audio and lets the user mix in up to three looping background
 * sounds at one shared volume. The session audio comes from the player exposed by a bound
 * AudioService. This screen's listener on that player drives the play button, the seek bar, the
 * listening timer and the end-of-session report. The background sounds are local players that the
 * activity builds and releases itself, and they are started or paused to follow the main player.
 * The presenter loads the session list and the background sounds and posts begin and end events.
 * The activity posts analytics events and forwards results from FinishMeditationActivity back to
 * its caller.
 */
package nozero.apps1.ui.meditation

import android.app.Activity
import android.app.Dialog
import android.app.ForegroundServiceStartNotAllowedException
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.pixplicity.easyprefs.library.Prefs

import java.io.Serializable
import java.util.Date

import kotlinx.android.synthetic.main.activity_play_meditation.*

import nozero.apps1.MyApplication
import nozero.apps1.R
import nozero.apps1.alarm.AlarmReceiver
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.Backsound
import nozero.apps1.data.model.view.DetailMeditation
import nozero.apps1.data.model.view.MeditationSession
import nozero.apps1.service.AudioService
import nozero.apps1.ui.meditation.adapter.BacksoundAdapter
import nozero.apps1.utils.Helper
import nozero.apps1.utils.Stopwatch

import org.json.JSONException
import org.json.JSONObject

/**
 * Intent extras must include "kategori" and "color_kategori". If either is missing, the !! reads
 * in onMain throw.
 */
class PlayMeditationActivity : BaseActivity(), View.OnClickListener,
    PlayMeditationContract.View,
    BacksoundAdapter.OnClickButton {

    private lateinit var playMeditationPresenter: PlayMeditationPresenter
    private lateinit var category: String
    /**
     * Sessions that sesiIndex points into. It comes from the "data" extra, or from the presenter's
     * sorted list once setupSesi runs.
     */
    private var sesiList: ArrayList<MeditationSession>? = null
    private var categoryId = 0
    private var meditationId = 0
    private var meditationName: String? = null
    private var categoryColor: String? = null
    private var categoryCover: String? = null
    /**
     * Stays 0 until the first play. setPlayPause uses it to send the play analytics and postBegin
     * only once, and onBackPressed uses it to decide whether an end event must be posted.
     */
    private var isFirstPlay = 0

    /**
     * Runs on the main looper. It keeps Stopwatch timing in step with play and pause and adds the
     * elapsed time to duration.
     */
    var handleTimer: Handler? = null
    var MSG_START_TIMER = 0
    var MSG_UPDATE_TIMER = 2
    var MSG_PAUSE_TIMER = 3
    /**
     * Measures one play stretch. On each pause its elapsed value is added to duration.
     */
    var timer = Stopwatch()
    /**
     * Delay between self-reposted MSG_UPDATE_TIMER messages while the timer runs.
     */
    var REFRESH_RATE = 100L

    /**
     * Zero-based position in sesiList. The user sees it as "Sesi" plus one, so index 2 shows as
     * "Sesi 3".
     */
    private var sesiIndex = 0
    /**
     * Player position saved on a playback error. doUlangiService sends it as "AudioSecond" so a
     * restarted service can resume there.
     */
    private var lastPosition: Long = 0

    private lateinit var parentLayout: RelativeLayout

    private var snack: Snackbar? = null

    /**
     * Set by the first STATE_READY so that only that event auto-starts playback. Later READY
     * events after buffering or seeking do not.
     */
    private var isFirst = false
    private var builder: StrictMode.VmPolicy.Builder? = null

    private var handler: Handler? = null

    private var contentType: String? = null
    private var journeyDay: Int? = null
    private var journeyName: String? = null
    private var productType: String? = null

    private var storeId: String? = null
    private var sourceFrom: String? = null

    private var backsoundAdapter: BacksoundAdapter? = null
    /**
     * Background sounds that have an audio link. Index i always matches listExo[i], because
     * setupBacksound fills both lists in the same loop.
     */
    private var arrayBacksound: ArrayList<Backsound.Data> = ArrayList()
    /**
     * Shared volume on a 0–100 scale. Players receive volumeSound / 100, so 50 becomes 0.5f.
     */
    private var volumeSound: Int = 50
    /**
     * State of the background sound switch. While it is false, the slider ignores touches and no
     * background player is started.
     */
    private var isSound: Boolean = false

    /**
     * Snapshot of the selected sound ids, taken when the sheet opens. It is used to restore the
     * selection if the sheet closes without applying.
     */
    private var arrSaved = ArrayList<Int>()
    /**
     * Switch state when the sheet opened. It is restored on cancel, and while the switch is off it
     * decides whether the apply button is enabled.
     */
    private var isBefore = false
    /**
     * True only when the sheet was closed through the enabled apply button. On collapse it picks
     * between restoring the snapshot and posting the selection.
     */
    private var isTerapkan = false
    /**
     * Volume when the sheet opened, restored if the changes are not applied.
     */
    private var volumeBefore: Int = 50

    /**
     * Accumulated play seconds, added up by the MSG_PAUSE_TIMER handling. It is sent with the end
     * events and to FinishMeditationActivity.
     */
    var duration = 0

    /**
     * Becomes true on STATE_READY and false on STATE_BUFFERING. It gates the play, backward and
     * forward buttons.
     */
    private var isEnabled = false

    /**
     * Makes the STATE_ENDED handling run once, even if the player reports the ended state again.
     */
    private var isGoFinish = false
    var exoPlayer: SimpleExoPlayer? = null
    /**
     * One player per background sound. The activity owns these players and releases them in
     * onDestroy.
     */
    var listExo = ArrayList<SimpleExoPlayer>()

    /**
     * True while the AudioService binder is connected. onDestroy cancels the service notification
     * only in that case.
     */
    var isService = false
    /**
     * True once bindService has been called, so that onDestroy unbinds exactly once.
     */
    private var isBound = false

    /**
     * Whether this screen asked the main player to play. The progress loop keeps reposting only
     * while this is true.
     */
    private var isPlaying = false
    /**
     * Set by getOffline when the current session is among the downloaded items. The seek bar then
     * shows the whole track as buffered.
     */
    private var isCache = false

    override fun getLayout(): Int {
        return R.layout.activity_play_meditation
    }

    /**
     * Reads the extras, then binds to the audio either right away (offline) or after the presenter
     * returns the sessions. It then styles the screen, sets up the timer handler and analytics,
     * and wires the background sound panel unless this content has none.
     */
    override fun onMain(savedInstanceState: Bundle?) {
        var extras = intent.extras
        if (extras != null) {
            // A missing "kategori" throws here. category is lateinit and is read later without a
            // check.
            category = extras.getString("kategori")!!
            sesiIndex = extras.getInt("index")
            // Without a "data" extra the list is empty. getOffline then shows its error toast, and
            // koneksiService finds no session to bind.
            if (extras.containsKey("data")) {
                sesiList =
                    extras.get("data") as ArrayList<MeditationSession>
            } else if (sesiList == null) {
                sesiList = ArrayList()
            }
            categoryId = extras.getInt("id_kategori")
            meditationId = extras.getInt("id_meditasi")
            meditationName = extras.getString("name_meditasi")
            categoryColor = extras.getString("color_kategori")
            categoryCover = extras.getString("cover_kategori")
            sourceFrom = extras.getString("source")

            if (intent.hasExtra("store")) {
                storeId = extras.getString("store")
            }
            if (intent.hasExtra("content_type")) {
                contentType = intent.extras!!.getString("content_type")
            }
            if (intent.hasExtra("journey_day")) {
                journeyDay = intent.extras!!.getInt("journey_day")
            }
            if (intent.hasExtra("journey_name")) {
                journeyName = intent.extras!!.getString("journey_name")
            }
            if (intent.hasExtra("product_type")) {
                productType = intent.extras!!.getString("product_type")
            }
        }

        playMeditationPresenter = PlayMeditationPresenter(applicationContext, this, this)
        // With a network connection, setupSesi later replaces sesiList with the fetched, sorted
        // sessions and then binds. Offline, the list passed in the extras is used directly.
        if (Helper.isNetworkAvailable(applicationContext)) {
            playMeditationPresenter.getDataSesi(meditationId)
        } else {
            koneksiService()
        }


        // Installs a VM policy built with no detections or penalties configured.
        builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder!!.build())

        // categoryColor must be non-null here, or the !! throws before the try block in
        // setStatusBarColor.
        setStatusBarColor(categoryColor!!)
        Glide.with(applicationContext).load(categoryCover).into(iv_meditation)
        tv_title.text = meditationName
        tv_day.text = "Sesi " + (sesiIndex + 1)

        setOnClick()

        btn_play.requestFocus()
        isFirstPlay = 0

        parentLayout = rv_background

        // MSG_START_TIMER starts the stopwatch and begins a loop of MSG_UPDATE_TIMER messages.
        // MSG_PAUSE_TIMER stops both and adds the time to duration.
        handleTimer = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == MSG_START_TIMER) {
                    timer.start() // start timer
                    handleTimer!!.sendEmptyMessage(MSG_UPDATE_TIMER)
                } else if (msg.what == MSG_UPDATE_TIMER) {
                    // Each update only queues the next one REFRESH_RATE later. The loop lasts
                    // until the pause message removes the pending update.
                    handleTimer!!.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, REFRESH_RATE)
                } else if (msg.what == MSG_PAUSE_TIMER) {
                    handleTimer!!.removeMessages(MSG_UPDATE_TIMER) // no more updates.
                    timer.stop() //pause timer
                    // Integer division drops the remainder. An elapsed value of 125400 adds 125 to
                    // duration, and anything below 1000 adds 0.
                    duration += (timer.getElapsedTime() / 1000).toInt()
                    if (Helper.isLog()) Log.e("timer", "======= timer pause " + duration)

                }
            }
        }

        // The intro dialog appears only while this preference is true, and closing the dialog sets
        // it back to false.
        if (Prefs.getBoolean("popupmeditasi", false)) {
            showDialogMeditation()
        }

        sendEvent()

        getOffline()

        // Content whose category contains "lelap", or that was opened from the offline source,
        // gets no background sound panel. None of the listeners below are then set.
        if (category.lowercase().contains("lelap") || sourceFrom.equals("meditasi_offline")) {
            ln_sound.visibility = View.GONE
        } else {
            ln_sound.visibility = View.VISIBLE


            // The presenter answers through setupBacksound, which builds the players and the grid.
            playMeditationPresenter.getBacksound()



            seek_sound.max = 100
            seek_sound.progress = volumeSound
            // Returning true consumes the touch, so the slider cannot be dragged while the switch
            // is off. changeSound sets this listener again with the current state.
            seek_sound.setOnTouchListener { _, _ ->
                !isSound
            }
            // Fires for user drags and also for code that sets progress, such as multipleSound
            // restoring volumeSound. Every background player's volume therefore follows the
            // slider.
            seek_sound.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    seek_sound.progress = progress
                    volumeSound = progress
                    for (sound in listExo) {
                        sound.setVolume(progress.toFloat() / 100)
                    }

                    var countSound: Int = 0
                    for (dataSound in arrayBacksound) {
                        if (dataSound.isSaved) {
                            countSound++
                        }
                    }
                    // The apply button is enabled only by clearing its tint. btn_next's click
                    // handler treats a null tint list as "enabled".
                    if (countSound > 0) {
                        btn_next
                            .setBackgroundTintList(null);
                    } else {
                        btn_next
                            .setBackgroundTintList(
                                ContextCompat.getColorStateList(
                                    applicationContext,
                                    R.color.disableColor
                                )
                            );

                    }

                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })

            // Flipping the switch refreshes the panel, and passes true so that selected sounds
            // preview even while the main audio is paused.
            switch_sound.setOnCheckedChangeListener { buttonView, isChecked ->
                isSound = isChecked

                changeSound(true)
            }

            // Expanding the sheet dims and disables the player layout. Collapsing it either rolls
            // back the pending edits or applies and posts them.
            val bottomSheetBehavior = BottomSheetBehavior.from(ln_backsound)
            bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            bg_backsound.visibility = View.VISIBLE
                            enableDisableView(rv_background, false)
                        }
                        BottomSheetBehavior.STATE_COLLAPSED -> {
                            bg_backsound.visibility = View.GONE
                            enableDisableView(rv_background, true)

                            // The sheet closed without applying, through cancel, back or a drag.
                            // The switch, the per-sound selection and the volume go back to the
                            // snapshot taken when it opened.
                            if (!isTerapkan) {
                                switch_sound!!.isChecked = isBefore
                                isSound = isBefore
                                for (data in arrayBacksound) {
                                    var isSelect = false
                                    for (number in arrSaved) {
                                        if (data.id == number) {
                                            isSelect = true
                                        }
                                    }

                                    data.isSaved = isSelect
                                }
                                volumeSound = volumeBefore
                            } else {
                                // Ids are collected only when the switch is on. Turning sounds off
                                // therefore posts three nulls, and a fourth selected id would be
                                // dropped, though OnClickButton caps the selection at three.
                                var arrayTem = ArrayList<Int>()
                                for (dataSound in arrayBacksound) {
                                    if (isSound && dataSound.isSaved) {
                                        arrayTem.add(dataSound.id)
                                    }
                                }
                                playMeditationPresenter.postSound(
                                    arrayTem.getOrNull(0),
                                    arrayTem.getOrNull(1),
                                    arrayTem.getOrNull(2)
                                )
                            }

                            // Passes false, so the background players play only if the main player
                            // is playing.
                            changeSound(false)

                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }
            })

        }


    }

    /**
     * Refreshes the panel's look for the current switch state, enables or disables the apply
     * button, and then starts or pauses background players through multipleSound.
     */
    private fun changeSound(isSwitch: Boolean) {
        // The adapter is created here only if setupBacksound has not built it yet.
        if (backsoundAdapter == null) {
            backsoundAdapter = BacksoundAdapter(arrayBacksound, this, this)
            val layoutManager2 = GridLayoutManager(applicationContext, 3)
            rv_sound.layoutManager = layoutManager2
            rv_sound.adapter = backsoundAdapter
            rv_sound.addItemDecoration(
                Helper.GridSpacingItemDecoration2(
                    3, resources.getDimensionPixelOffset(
                        R.dimen.margin_small
                    )
                )
            )

        }

        backsoundAdapter!!.setActive(isSound)
        backsoundAdapter!!.notifyDataSetChanged()
        seek_sound.setOnTouchListener { _, _ ->
            !isSound
        }

        // When the switch is on, the apply button is enabled once at least one sound is selected,
        // and the header lists the selected names. Two selected sounds "Rain" and "Wind" show
        // "Rain, Wind".
        if (isSound) {
            tv_swicth.text = "ON"

            seek_sound.thumbTintList = null
            seek_sound.progressTintList = null
            img_sound.imageTintList = null
            tv_pilih.setTextColor(resources.getColor(R.color.textColor))
            tv_kombinasi.setTextColor(resources.getColor(R.color.textColor))

            var countSound: Int = 0
            for (dataSound in arrayBacksound) {
                if (dataSound.isSaved) {
                    countSound++
                }
            }
            if (countSound > 0) {
                btn_next.setBackgroundTintList(null);
            } else {
                btn_next
                    .setBackgroundTintList(
                        ContextCompat.getColorStateList(
                            applicationContext,
                            R.color.disableColor
                        )
                    );
            }

            var arrayTem = ArrayList<String?>()
            for (data in arrayBacksound) {
                if (data.isSaved) {
                    arrayTem.add(data.name)
                }
            }
            tv_back.text = arrayTem.joinToString(", ")

        } else {
            tv_swicth.text = "OFF"
            seek_sound.thumbTintList =
                ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
            seek_sound.progressTintList =
                ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
            img_sound.imageTintList =
                ContextCompat.getColorStateList(applicationContext, R.color.disableColor)
            tv_pilih.setTextColor(resources.getColor(R.color.grayaf))
            tv_kombinasi.setTextColor(resources.getColor(R.color.grayaf))


            // When the switch is off, turning it off counts as a change worth applying only if it
            // was on when the sheet opened.
            if (isSound != isBefore) {
                btn_next.setBackgroundTintList(null);
            } else {
                btn_next
                    .setBackgroundTintList(
                        ContextCompat.getColorStateList(
                            applicationContext,
                            R.color.disableColor
                        )
                    );
            }

            tv_back.text = "Backsound"
        }

        multipleSound(isSwitch)
    }

    /**
     * Brings each background player in line with the main player and the selection. It also resets
     * the slider to volumeSound, which in turn sets every background player's volume.
     */
    private fun multipleSound(isSwitch: Boolean) {
        seek_sound.progress = volumeSound

        // Does nothing until setupBacksound has built one player per sound, because the loop
        // indexes listExo by arrayBacksound's positions.
        if (listExo.size > 0 && listExo.size == arrayBacksound.size) {
            for (i in arrayBacksound.indices) {
                // There is no main player before the service connects, so every background sound
                // stays paused.
                if (exoPlayer == null) {
                    listExo[i].pause()
                } else if (arrayBacksound[i].isSaved && isSound && (exoPlayer!!.isPlaying || isSwitch)) {
                    if (!listExo[i].isPlaying) {
                        listExo[i].play()
                    }
                } else {
                    listExo[i].pause()
                }
            }
        }


    }

    /**
     * Recurses through the whole view tree, so every descendant of a layout is enabled or
     * disabled, not only its direct children.
     */
    fun enableDisableView(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            for (idx in 0 until view.childCount) {
                enableDisableView(view.getChildAt(idx), enabled)
            }
        }
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_play.setOnClickListener(this)
        btn_backward.setOnClickListener(this)
        btn_forwards.setOnClickListener(this)
        ln_sound.setOnClickListener(this)
        btn_cancel.setOnClickListener(this)
        btn_next.setOnClickListener(this)
    }

    /**
     * Colours the status bar and the root layout from a color string. Color.parseColor errors are
     * swallowed, so a bad string leaves the default colours.
     */
    private fun setStatusBarColor(category: String) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                var flags = window.decorView.getSystemUiVisibility()
                // The light-status-bar bit is cleared only when it is the sole flag set. Any other
                // combination of flags is written back unchanged.
                if (flags == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                    flags = flags xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }

                window.decorView.setSystemUiVisibility(flags)
                window.statusBarColor = Color.parseColor(category)
            }
            // Runs on every SDK level. Only the status bar styling above needs API 23.
            val relativeLayout = findViewById<RelativeLayout>(R.id.rv_background)
            relativeLayout.setBackgroundColor(Color.parseColor(category))
        } catch (e: Exception) {
        }

    }


    /**
     * Fills in the seek bar and time labels once, then starts a loop on handler that refreshes
     * them every second while playing. The loop also keeps the background players in step through
     * multipleSound.
     */
    private fun setProgress() {
        // ExoPlayer reports positions and duration in milliseconds, and the bar works in whole
        // seconds. A duration of 605000 gives a max of 605.
        seekBar.max = exoPlayer!!.duration.toInt() / 1000
        tv_music_start.text = Helper.stringForTime(exoPlayer!!.currentPosition.toInt())
        tv_music_end.text = Helper.stringForTime(exoPlayer!!.duration.toInt())
        if (handler == null) handler = Handler()
        // The first run happens right away. It reposts itself only while the main player exists
        // and isPlaying is true, so a pause ends the loop after one last multipleSound call.
        handler!!.post(object : Runnable {
            override fun run() {
                if (exoPlayer != null && isPlaying) {
                    handler!!.postDelayed(this, 1000)
                    seekBar.max = exoPlayer!!.duration.toInt() / 1000
                    val mCurrentPosition = exoPlayer!!.currentPosition.toInt() / 1000
                    seekBar.progress = mCurrentPosition
                    tv_music_start.text =
                        Helper.stringForTime(exoPlayer!!.currentPosition.toInt())
                    tv_music_end.text = Helper.stringForTime(exoPlayer!!.duration.toInt())

                    // Cached sessions show the whole bar as buffered. Streamed ones show the
                    // player's buffered position in seconds.
                    if (isCache) {
                        seekBar.secondaryProgress =
                            seekBar.max
                    } else {
                        seekBar.secondaryProgress =
                            exoPlayer!!.bufferedPosition.toInt() / 1000
                    }

                    if (Helper.isLog()) Log.e(
                        "tag",
                        "========= event listener set progress " + (exoPlayer!!.contentBufferedPosition.toInt() / 1000) + "===" + (exoPlayer!!.bufferedPosition.toInt() / 1000) + "===" + (exoPlayer!!.currentPosition.toInt() / 1000) + "===" + exoPlayer!!.bufferedPercentage
                    )
                }

                // Runs on every tick, and also on the final tick after a pause, so background
                // sounds pause together with the main audio.
                multipleSound(false)
            }
        })

        // reminder rating
        if (category.lowercase().contains("lelap")) {
            // This is the whole minutes of the position, taken modulo 60. At 630000 ms it gives
            // 10, which sets the rating flag, and at 65 minutes it gives 5.
            val menit = exoPlayer!!.currentPosition.toInt() / 1000 / 60 % 60
            if (menit > 9) Prefs.putBoolean("is_show_rating", true)
        }

    }


    /**
     * Seeks relative to the current position. It is allowed only when the main audio is past 60000
     * ms, so at 90 s a -5000 step lands at 85 s, and at 40 s only a toast is shown.
     */
    private fun backwardForwardAudio(time: Long) {
        if (exoPlayer!!.currentPosition > 60000) {
            exoPlayer!!.seekTo(exoPlayer!!.currentPosition + time)
            seekBar.progress = exoPlayer!!.currentPosition.toInt() / 1000
        } else {
            Helper.showToast(applicationContext, "Harus lebih dari 1 menit")
        }
    }

    /**
     * Listener that this screen adds to the service's player. The player state drives the button
     * lock, the loading text, the first auto-play, the end-of-session report and error recovery.
     */
    private val eventListener = object : Player.Listener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            when (playbackState) {
                Player.STATE_ENDED -> {
                    isPlaying = false
                    // The pause message is queued before the 500 ms post on the same main looper.
                    // It therefore adds the last play stretch to duration before postEnd2 reads
                    // it.
                    if (!isGoFinish) {
                        handleTimer!!.sendEmptyMessage(MSG_PAUSE_TIMER)
                        isGoFinish = true
                        if (Helper.isLog()) Log.e("tag", "ExoPlayer ended!")
                        tv_music_start.text = Helper.stringForTime(exoPlayer!!.duration.toInt())

                        btn_play.setImageDrawable(
                            ContextCompat.getDrawable(
                                applicationContext,
                                R.drawable.player
                            )
                        )

                        Handler().postDelayed({
                            if (Helper.isLog()) Log.e(
                                "tag",
                                "========= event listener state ended" + duration
                            )
                            playMeditationPresenter.postEnd2(
                                sesiList!![sesiIndex].id!!,
                                meditationId,
                                "done",
                                duration
                            )
                        }, 500)
                    }
                }
                Player.STATE_BUFFERING -> {
                    if (Helper.isLog()) Log.e(
                        "tag",
                        "========= event listener state buffering"
                    )
                    // Locks the controls while data loads, and shows the buffered percentage as
                    // progress text.
                    isEnabled = false
                    tv_progress.visibility = View.VISIBLE
                    tv_progress.text = "Mempersiapkan data " + exoPlayer!!.bufferedPercentage + "%"
                }
                Player.STATE_IDLE -> {
                    if (Helper.isLog()) Log.e("tag", "========= event listener state idle")
                    tv_progress.visibility = View.GONE
                    if (Helper.isLog()) Log.e("tag", "ExoPlayer idle!")
                }
                Player.STATE_READY -> {
                    if (Helper.isLog()) Log.e("tag", "========= event listener state ready")
                    isEnabled = true
                    snack?.dismiss()
                    tv_progress.visibility = View.GONE
                    if (Helper.isLog()) Log.e(
                        "tag",
                        "ExoPlayer ready! pos: " + exoPlayer!!.currentPosition + " max: " + Helper.stringForTime(
                            exoPlayer!!.duration.toInt()
                        )
                    )

                    // Only the first READY starts playback automatically. Later READY events only
                    // restart the progress display.
                    if (!isFirst) {
                        setPlayPause(true)
                        isFirst = true
                    }

                    // Called on every READY. setProgress posts a new update runnable each time.
                    setProgress()
                }
                else -> {
                }
            }
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            if (Helper.isLog()) Log.e("tag", "========= event listener state onloading" + isLoading)
            if (Helper.isLog()) Log.e("PlayMeditation", "onLoadingChanged" + isLoading)
        }

        override fun onPlayerError(error: PlaybackException) {
            if (Helper.isLog()) Log.e("tag", "========= event listener state error" + error.message)
            if (Helper.isLog()) Log.e("PlayMeditation", "onPlaybackError: " + error.message)
            showSnack("Player Berhenti " + error.errorCodeName)
            // Saved before any retry so that doUlangiService can restart from this position.
            lastPosition = exoPlayer!!.currentPosition
            if (Helper.isLog()) Log.e("PlayMeditation", "GetPosition: " + lastPosition)
            // Only error code 1001 restarts the service right away. 2003 and 4001 are only logged,
            // and every error also shows the retry snackbar above.
            when (error.errorCode) {
                1001 -> {
                    ulangiService()
                }
                2003 -> {
                    if (Helper.isLog()) Log.e("Error Exo", "TYPE_SOURCE: " + error.message)
                }
                4001 -> {
                    if (Helper.isLog()) Log.e("Error Exo", "TYPE_SOURCE: " + error.message)
                }
            }
            super.onPlayerError(error)
        }
    }

    /**
     * Sets the main player's playWhenReady and updates the button icon and the timer. On the first
     * play it also sends the play analytics to Firebase and Amplitude and posts the session begin.
     */
    private fun setPlayPause(play: Boolean) {

        isPlaying = play

        // isPlaying is set before this call so that the progress loop started by setProgress sees
        // the new state.
        exoPlayer!!.setPlayWhenReady(isPlaying)


        // On pause the bar and label show the exact position, and the timer adds this stretch to
        // duration.
        if (!isPlaying) {
            seekBar.progress = exoPlayer!!.currentPosition.toInt() / 1000
            tv_music_start.text = Helper.stringForTime(exoPlayer!!.currentPosition.toInt())
            btn_play.setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.player
                )
            )
            handleTimer!!.sendEmptyMessage(MSG_PAUSE_TIMER)


        } else {
            setProgress()
            btn_play.setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.drawable.pause
                )
            )
            handleTimer!!.sendEmptyMessage(MSG_START_TIMER)


            // Runs only for the first play of this activity instance. Pausing and resuming later
            // does not resend these events or postBegin.
            if (isFirstPlay == 0) {
                // send event play meditasi
                var screenName = "Play " + meditationName
                Helper.logFirebaseEvent(
                    applicationContext,
                    screenName.lowercase().replace(" ", "_"),
                    screenName
                )
                var screenName2 = "Play " + meditationName + " Sesi " + (sesiIndex + 1)
                Helper.logFirebaseEvent(
                    applicationContext,
                    screenName2.lowercase().replace(" ", "_"),
                    screenName2
                )


                var sesi = meditationName + " Sesi " + (sesiIndex + 1)


                // send event play amplitude
                var event = JSONObject()
                try {
                    event.put("sesi_type", sesi.lowercase().replace(" ", "_"))
                    event.put("source", sourceFrom)
                    if (contentType != null) {
                        event.put("content_type", contentType)
                    }
                    if (productType != null) {
                        event.put(
                            "product_type",
                            productType
                        )
                    }

                } catch (e: JSONException) {
                }
                Amplitude.getInstance().logEvent("play_meditasi", event)

                // send event play firebase
                var eventFirebase = Bundle()
                eventFirebase.putString(
                    "sesi_type",
                    sesi.lowercase().replace(" ", "_")
                )
                eventFirebase.putString("source", sourceFrom)
                if (contentType != null) {
                    eventFirebase.putString("content_type", contentType)
                }
                if (productType != null) {
                    eventFirebase.putString(
                        "product_type",
                        productType
                    )
                }
                Helper.logFirebaseEvent(applicationContext, "play_meditasi", eventFirebase)
                if (Helper.isLog()) Log.e(
                    "tag",
                    "========== noted: send source play_metidasi " + sourceFrom + "====" + eventFirebase
                )



                // Any value above 0 later tells onBackPressed that a begin was posted and a
                // matching end must follow.
                isFirstPlay += 1

                // sesiList must hold sesiIndex and the session id must be non-null, or the !!
                // throws here.
                playMeditationPresenter.postBegin(
                    sesiList!![sesiIndex].id!!,
                    meditationId
                )
            }
        }
    }

    /**
     * Back first closes an open background sound sheet. Otherwise it asks for confirmation before
     * leaving the session.
     */
    override fun onBackPressed() {
        if (BottomSheetBehavior.from(ln_backsound).getState() == BottomSheetBehavior.STATE_EXPANDED) {
            BottomSheetBehavior.from(ln_backsound).setState(BottomSheetBehavior.STATE_COLLAPSED)
        } else {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialog_warning_payment)
            dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val btn_next = dialog.findViewById(R.id.btn_next) as Button
            val btn_cancel = dialog.findViewById(R.id.btn_cancel) as Button
            val tv_detail = dialog.findViewById(R.id.tv_detail) as TextView

            // The dialog's btn_next only dismisses it and keeps the session. btn_cancel is the
            // button that leaves.
            btn_next.text = "Tidak"
            btn_cancel.text = "Ya"
            tv_detail.text = Helper.toSpanned("Apakah Anda yakin ingin keluar dari sesi ini?")

            btn_next.background = resources.getDrawable(R.drawable.button_gradient_yellow_orange)
            btn_next.setTextColor(resources.getColor(R.color.colorWhite))
            btn_cancel.background = resources.getDrawable(R.drawable.rounded_orange)
            btn_cancel.setTextColor(resources.getColor(R.color.colorAccentLight))

            btn_next.setOnClickListener {
                dialog.dismiss()

            }
            // Leaving after playback has started pauses the timer and waits 500 ms, so the pause
            // message updates duration first. It then posts the "back" end event and finishes.
            btn_cancel.setOnClickListener {
                dialog.dismiss()

                if (isFirstPlay > 0) {
                    handleTimer!!.sendEmptyMessage(MSG_PAUSE_TIMER)
                    Handler().postDelayed({
                        playMeditationPresenter.postEnd(
                            sesiList!![sesiIndex].id!!,
                            meditationId,
                            "back",
                            duration
                        )

                        // Journey credit is sent only when more than 60 seconds were listened, the
                        // category contains "lelap" and a store id was given. journeyName and
                        // contentType must then be non-null for the !! reads.
                        if (duration > 60 && category.lowercase().contains("lelap") && storeId != null) {
                            if (Helper.isLog()) Log.e(
                                "tag",
                                "============ noted: post journey store id = " + storeId
                            )
                            sendAmplitude2(
                                "activity_journey_store",
                                journeyName!!,
                                day = journeyDay,
                                contentType!!,
                                meditationName!!.lowercase().replace(" ", "_")
                            )
                            playMeditationPresenter.postJourney(storeId!!)
                            // Cleared so that the same store id is not posted again by
                            // showFinishMeditation.
                            storeId = null
                            val intent = Intent()
                            intent.putExtra("wantJourney", true)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        } else {
                            finish()
                        }
                    }, 500)

                } else {
                    finish()
                }


                // This runs at once, before the delayed end post, so the main audio stops as soon
                // as the user confirms.
                if (exoPlayer != null) {
                    exoPlayer!!.stop()
                }

            }

            dialog.show()
        }
    }

    /**
     * Routes the screen's buttons. Playback controls are ignored with a toast until the player
     * reaches READY.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btn_play -> {
                if (isEnabled) {
                    setPlayPause(!isPlaying)
                } else {
                    Helper.showToast(applicationContext, "Memuat data")
                }
            }
            R.id.btn_backward -> {
                if (isEnabled) {
                    backwardForwardAudio(-5000)
                } else {
                    Helper.showToast(applicationContext, "Memuat data")
                }
            }
            R.id.btn_forwards -> {
                if (isEnabled) {
                    backwardForwardAudio(5000)
                } else {
                    Helper.showToast(applicationContext, "Memuat data")
                }
            }
            // Opening the sheet snapshots the switch state, the selected ids and the volume for a
            // later rollback. It resets the apply flag, disables apply until something changes,
            // and previews the selected sounds.
            R.id.ln_sound -> {
                isBefore = isSound
                arrSaved.clear()
                for (data in arrayBacksound) {
                    if (data.isSaved) {
                        arrSaved.add(data.id)
                    }
                }
                isTerapkan = false
                btn_next.setBackgroundTintList(
                    ContextCompat.getColorStateList(
                        applicationContext,
                        R.color.disableColor
                    )
                );
                volumeBefore = volumeSound
                BottomSheetBehavior.from(ln_backsound).setState(BottomSheetBehavior.STATE_EXPANDED);
                multipleSound(true)
            }
            R.id.btn_cancel -> {
                BottomSheetBehavior.from(ln_backsound).setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            // A null tint list is the enabled signal set elsewhere. When set, apply marks the
            // edits as applied, and the collapse callback then posts them.
            R.id.btn_next -> {
                if (btn_next.getBackgroundTintList() == null) {
                    isTerapkan = true
                    // action terapkn
                    BottomSheetBehavior.from(ln_backsound).setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

            }
        }
    }

    /**
     * One-time intro dialog. Closing it sets the preference back to false, so onMain will not show
     * it again.
     */
    fun showDialogMeditation() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_meditation)
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btn_next = dialog.findViewById(R.id.btn_next) as Button
        btn_next.setOnClickListener {
            dialog.dismiss()

            Prefs.putBoolean("popupmeditasi", false)
        }

        dialog.show()
    }

    /**
     * Presenter callback that opens the finish screen. It first credits any journey store id and
     * updates the rating reminder for content whose category does not contain "lelap".
     */
    override fun showFinishMeditation() {

        // journeyName and contentType must be non-null whenever a store id was passed in, or the
        // !! reads throw.
        if (storeId != null) {
            sendAmplitude2(
                "activity_journey_store",
                journeyName!!,
                day = journeyDay,
                contentType!!,
                meditationName!!.lowercase().replace(" ", "_")
            )
            playMeditationPresenter.postJourney(storeId!!)
        }


        if (!category.lowercase().contains("lelap")) {
            // The reminder flag is set when a second session ends on the same formatted date. The
            // date is then stored either way.
            if (Prefs.getString("last_play_meditasi", "") == Helper.getFullDateFromDate3(Date())) {
                Prefs.putBoolean("is_show_rating", true)
            }
            Prefs.putString("last_play_meditasi", Helper.getFullDateFromDate3(Date()))
        }


        val intent = Intent(applicationContext, FinishMeditationActivity::class.java)
        intent.putExtra("kategori", category)
        intent.putExtra("index", sesiIndex)
        intent.putExtra("data", sesiList as Serializable)
        intent.putExtra("id_meditasi", meditationId)
        intent.putExtra("name_meditasi", meditationName)
        intent.putExtra("id_kategori", categoryId)
        intent.putExtra("cover_kategori", categoryCover)
        intent.putExtra("color_kategori", categoryColor)
        intent.putExtra("duration", duration)
        intent.putExtra("source", sourceFrom)
        if (contentType != null) {
            intent.putExtra("content_type", contentType)
        }
        if (productType != null) {
            intent.putExtra("product_type", productType)
        }

        // Request code 1 is the one onActivityResult handles.
        startActivityForResult(intent, 1)
    }

    /**
     * Logs the screen view to Firebase under two names, and once to Amplitude and Firebase with
     * the session properties. It does nothing when no meditation name was passed.
     */
    fun sendEvent() {

        if (meditationName != null) {
            // logfirebase viewscreen
            var screenName = "View Screen " + meditationName
            Helper.logFirebaseEvent(
                applicationContext,
                screenName.lowercase().replace(" ", "_"),
                screenName
            )
            var screen2 = "View Screen " + meditationName + " Sesi " + (sesiIndex + 1)
            Helper.logFirebaseEvent(applicationContext, screen2.lowercase().replace(" ", "_"), screen2)


            var sesi = meditationName + " Sesi " + (sesiIndex + 1)

            var event = JSONObject()
            try {
                event.put("sesi_type", sesi.lowercase().replace(" ", "_"))
                if (contentType != null) {
                    event.put("content_type", contentType)
                }
                if (productType != null) {
                    event.put("product_type", productType)
                }
                event.put("source", sourceFrom)
                if (Helper.isLog()) Log.e(
                    "tag",
                    "========= noted: amplitude view_screen_meditasi " + event
                )
            } catch (e: JSONException) {
            }
            Amplitude.getInstance().logEvent("view_screen_meditasi", event,)

            var eventFirebase = Bundle()
            eventFirebase.putString("sesi_type", sesi.lowercase().replace(" ", "_"))
            if (contentType != null) {
                eventFirebase.putString("content_type", contentType)
            }
            if (productType != null) {
                eventFirebase.putString("product_type", productType)
            }
            eventFirebase.putString("source", sourceFrom)

            Helper.logFirebaseEvent(
                applicationContext,
                "view_screen_meditasi",
                eventFirebase
            )
            if (Helper.isLog()) Log.e("tag", "========== send source " + sourceFrom)

        }
    }


    /**
     * Connects to AudioService. The binder's player becomes exoPlayer, which this screen controls
     * but does not release.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            isService = false
            if (!isFinishing) showSnack("Player not available")
        }

        // Any binder of another type is ignored, and exoPlayer then stays null.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            if (service is AudioService.AudioServiceBinder) {
                exoPlayer = service.exoPlayerInstance
                exoPlayer!!.addListener(eventListener)
                isService = true
            }
        }
    }


    /**
     * Detaches from the service's player and unbinds. It then stops both handler loops and
     * releases the background players this activity created.
     */
    override fun onDestroy() {


        // The main player comes from the service, so it is only detached here and not released.
        exoPlayer?.removeListener(eventListener)

        // Unbinding is done whenever a bind was requested; the notification is cancelled only
        // while connected.
        if (isBound) {
            applicationContext.unbindService(connection)
            isBound = false
        }
        if (isService) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(AudioService.NOTIFICAITON_ID)
        }

        // Stops the progress loop and the timer loop so they do not touch views after destruction.
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
        handleTimer?.removeCallbacksAndMessages(null)

        // listExo is replaced afterwards so that no released player remains reachable.
        for (sound in listExo) {
            sound.pause()
            sound.release()
        }
        listExo = ArrayList()


        super.onDestroy()
    }

    /**
     * Indefinite snackbar whose action restarts the service. STATE_READY dismisses it.
     */
    fun showSnack(message: String) {
        snack = Snackbar.make(parentLayout, message, Snackbar.LENGTH_INDEFINITE)
        snack?.setAction("Coba Lagi"
        ) {
            if (Helper.isLog()) Log.e("tag", "Error Exo TYPE_SOURCE: yes")
            ulangiService()
        }
        snack?.show()
    }

    /**
     * Restarts the audio service at lastPosition. On Android 12 and later, a refused foreground
     * start is answered with a notification instead of a crash.
     */
    fun ulangiService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                doUlangiService()
            } catch (e: ForegroundServiceStartNotAllowedException) {
                // Shown when the system refuses to start a foreground service from the background.
                AlarmReceiver().showAlarmNotification(
                    applicationContext,
                    "Play Meditasi",
                    "Play Audio Meditasi hanya bisa jika aplikasi terbuka",
                    204,
                    null
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            doUlangiService()
        }
    }

    /**
     * Starts AudioService with the current session's link, title, session label and lastPosition.
     * From API 26 it uses startForegroundService, and below that startService.
     */
    private fun doUlangiService() {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                var intent = Intent(applicationContext, AudioService::class.java)
                intent.putExtra("playPauseAction", 0)
                intent.putExtra("AudioRilivFileID", sesiList!![sesiIndex].linkAudio)
                intent.putExtra("playPauseAction", 0)
                intent.putExtra("AudioRilivTitle", meditationName)
                intent.putExtra("AudioRilivDesc", "Sesi " + (sesiIndex + 1))
                // The last position from the error listener, in the player's milliseconds.
                intent.putExtra("AudioSecond", lastPosition)
                startForegroundService(intent)
            }
            else -> {
                var intent = Intent(applicationContext, AudioService::class.java)
                intent.putExtra("playPauseAction", 0)
                intent.putExtra("AudioRilivFileID", sesiList!![sesiIndex].linkAudio)
                intent.putExtra("playPauseAction", 0)
                intent.putExtra("AudioRilivTitle", meditationName)
                intent.putExtra("AudioRilivDesc", "Sesi " + (sesiIndex + 1))
                intent.putExtra("AudioSecond", lastPosition)
                startService(intent)
            }
        }
    }


    /**
     * Passes the finish screen's choice up to this activity's caller and closes this screen. The
     * wantJourney and wantMeditasi flags are forwarded as they are.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getExtras() != null) {

                    if (data.hasExtra("wantJourney")) {
                        val intent = Intent()
                        intent.putExtra("wantJourney", true)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } // end wantJourney

                    if (data.hasExtra("wantMeditasi")) {
                        val intent = Intent()
                        intent.putExtra("wantMeditasi", true)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } // end wantMeditasi
                }
            }
        }
    }

    /**
     * Sends one event with the same properties to both Amplitude and Firebase. day is added only
     * when non-null.
     */
    fun sendAmplitude2(
        event: String,
        topicName: String,
        day: Int?,
        contentType: String,
        journeyActivity: String
    ) {

        var data = JSONObject()
        try {
            data.put("topic_name", topicName)
            data.put("content_type", contentType)
            if (day != null) {
                data.put("day", day)
            }
            data.put("journey_activity", journeyActivity)
        } catch (e: JSONException) {
        }
        Amplitude.getInstance().logEvent(event, data)

        var dataFirebase = Bundle()
        dataFirebase.putString("topic_name", topicName)
        dataFirebase.putString("content_type", contentType)
        if (day != null) {
            dataFirebase.putInt("day", day)
        }
        dataFirebase.putString("journey_activity", journeyActivity)
        Helper.logFirebaseEvent(applicationContext, event, dataFirebase)
    }

    /**
     * Marks the session as cached when its id matches a downloaded item's session id. An index
     * outside the list, or an empty list, only shows a toast.
     */
    fun getOffline() {
        // sesiList must not be null here. onMain always sets it, either from the extras or as an
        // empty list.
        if (sesiIndex < sesiList!!.size) {
            if (sesiList!!.size > 0) {
                val arr = Helper.getDownloadedItems(applicationContext)

                for (data in arr) {
                    val dataId = data.sessionId

                    if (dataId == sesiList!![sesiIndex].id) {
                        isCache = true
                    }
                }
            } else {
                Helper.showToast(this, "Terjadi kesalahan internal")
            }
        } else {
            Helper.showToast(this, "Terjadi kesalahan internal")
        }


    }


    /**
     * Rebuilds the background sound list and one looping player per sound that has an audio link.
     * It then recreates the adapter so that the grid and both lists share indices.
     */
    override fun setupBacksound(list: List<Backsound.Data>) {
        listExo = ArrayList()
        arrayBacksound = ArrayList()

        for (data in list) {
            // Sounds without a link are skipped in both lists, which keeps listExo[i] matched to
            // arrayBacksound[i].
            if (data.audioLink != null) {
                arrayBacksound.add(data)

                val newPlayer = SimpleExoPlayer.Builder(this).build()
                val httpDataSourceFactory = DefaultDataSourceFactory(
                    applicationContext, Util.getUserAgent(applicationContext, getString(R.string.app_name))
                )
                val cacheDataSourceFactory = CacheDataSource.Factory()
                    .setCache((getApplication() as MyApplication).appContainer.downloadCache)
                    .setUpstreamDataSourceFactory(httpDataSourceFactory)
                val audioSource = ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(data.audioLink!!))
                // Each player reads through the app's download cache, with the network as
                // upstream. It is prepared paused at the current shared volume.
                newPlayer.prepare(audioSource)
                newPlayer.setPlayWhenReady(false)
                // Loops forever, so a background sound runs as long as the main audio plays.
                newPlayer.setRepeatMode(Player.REPEAT_MODE_ALL)
                newPlayer.setVolume(volumeSound.toFloat() / 100)

                listExo.add(newPlayer)
            }
        }

        // Replaces any adapter that changeSound created earlier, so the grid shows the new list.
        backsoundAdapter = BacksoundAdapter(arrayBacksound, this, this)
        backsoundAdapter!!.setActive(isSound)
        val layoutManager2 = GridLayoutManager(applicationContext, 3)
        rv_sound.layoutManager = layoutManager2
        rv_sound.adapter = backsoundAdapter
        rv_sound.addItemDecoration(
            Helper.GridSpacingItemDecoration2(
                3, resources.getDimensionPixelOffset(
                    R.dimen.margin_small
                )
            )
        )
    }

    /**
     * Toggles one background sound, with at most three selected. Its player starts or pauses at
     * once, and the apply button follows the resulting count.
     */
    override fun OnClickButton(v: View, data: Backsound.Data, position: Int) {

        var countSound = 0
        for (dataSound in arrayBacksound) {
            if (dataSound.isSaved) {
                countSound++
            }
        }

        // With three selected, only deselecting is allowed. Tapping an unselected fourth sound
        // leaves everything as it was.
        if (countSound == 3 && !data.isSaved) {
            Helper.showToast(this, "Kombinasi maksimal 3 Backsound")
        } else {
            for (i in arrayBacksound.indices) {
                if (arrayBacksound[i].id == data.id) {
                    arrayBacksound[i].isSaved = !arrayBacksound[i].isSaved

                    backsoundAdapter!!.notifyDataSetChanged()

                    // Relies on listExo sharing indices with arrayBacksound. The player at the
                    // same position is played or paused right away.
                    if (arrayBacksound[i].isSaved) {
                        listExo[i].play()
                        countSound++
                    } else {
                        listExo[i].pause()
                        countSound--
                    }
                }

            }

        }

        // countSound now counts the selection after the toggle. For example, deselecting the only
        // selected sound gives 0 and disables apply.
        if (countSound > 0) {
            btn_next
                .setBackgroundTintList(null);
        } else {
            btn_next
                .setBackgroundTintList(ContextCompat.getColorStateList(applicationContext, R.color.disableColor));

        }

     }

    /**
     * Replaces sesiList with the fetched sessions sorted by their index field, and then binds to
     * the audio. sesiIndex points into this sorted order.
     */
    override fun setupSesi(data: DetailMeditation) {
        sesiList = ArrayList()
        val result = data.sessions!!.sortedWith(compareBy { it.index })
        sesiList!!.addAll(result)

        koneksiService()
    }

    /**
     * Binds to AudioService for the current session. bindService with BIND_AUTO_CREATE creates the
     * service if needed, and the player arrives in onServiceConnected.
     */
    override fun koneksiService() {
        // Both an out-of-range index and a session without an audio link show the same toast, and
        // nothing is bound.
        if (sesiList!!.size > sesiIndex) {
            if (sesiList!![sesiIndex].linkAudio != null) {
                val intent = Intent(this, AudioService::class.java)
                intent.putExtra("AudioRilivFileID", sesiList!![sesiIndex].linkAudio)
                intent.putExtra("AudioRilivTitle", meditationName)
                intent.putExtra("AudioRilivDesc", "Sesi " + (sesiIndex + 1))
                // Binds through the application context, and onDestroy unbinds through the same
                // context.
                applicationContext.bindService(
                    intent,
                    connection,
                    Context.BIND_AUTO_CREATE
                )
                // Set right after the bind request, before the connection exists. onDestroy
                // unbinds based on this flag, not on isService.
                isBound = true
            } else {
                Helper.showToast(this, "Link Audio tidak terdeteksi")
            }
        } else {
            Helper.showToast(this, "Link Audio tidak terdeteksi")
        }
    }


}
