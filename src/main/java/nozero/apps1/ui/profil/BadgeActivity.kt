/*
 * Shows the user's badges in three rows (streak days, minutes, sessions) of three slots each,
 * opens a detail dialog for an earned badge and shares it as an image. onMain asks the presenter
 * for all three badge lists. Each list that arrives is sorted by id, split into all badges and
 * earned ones (status true), drawn into its row and stored in that row's fields. Taps on a slot
 * read those stored lists through slotBadge to find the earned badge drawn there, and the row
 * buttons pass the full list to StreakListActivity. Sharing fills a hidden layout, shows it, waits
 * half a second, then saves it as a PNG in the public Pictures folder and sends it with
 * ACTION_SEND.
 */
package nozero.apps1.ui.profil

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Random

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.finishmeditation.BadgeDay2.Datum
import nozero.apps1.utils.Helper

/**
 * Serves as the presenter's view and as the click listener for every tappable view; the six lists
 * below hold all badge state the clicks depend on.
 */
class BadgeActivity : BaseActivity(),
    BadgeContract.View,
    View.OnClickListener {

    /**
     * Created in onMain; it is lateinit, so any use before onMain throws.
     */
    private lateinit var badgePresenter: BadgePresenter
    /**
     * Every badge of each row, sorted by id. Each is replaced on every update and sent whole to
     * StreakListActivity; it stays an empty list until that row's data arrives.
     */
    private var badgeStreak: ArrayList<Datum> = ArrayList()
    private var badgeMenit: ArrayList<Datum> = ArrayList()
    private var badgeSesi: ArrayList<Datum> = ArrayList()

    /**
     * Earned badges of each row, in the same id order as the full lists. They are cleared and
     * refilled rather than replaced, and onClick reads them through slotBadge, so they must match
     * what the slots currently show.
     */
    var badgeStreakActive: ArrayList<Datum> = ArrayList()
    var badgeMenitActive: ArrayList<Datum> = ArrayList()
    var badgeSesiActive: ArrayList<Datum> = ArrayList()
    
    override fun getLayout(): Int {
        return R.layout.activity_lencana
    }

    override fun onMain(savedInstanceState: Bundle?) {
        // The presenter must exist before the three requests below.
        badgePresenter = BadgePresenter(applicationContext, this, this)
        setClick()

        // Three independent requests. Each result is handled by its own View method, which touches
        // only its own row's views and fields, so the order in which they come back does not
        // change what is shown.
        badgePresenter.getBadgeSession()
        badgePresenter.getBadgeMinute()
        badgePresenter.getBadgeDay()
    }

    private fun setClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_view_streak).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_view_menit).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_view_sesi).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_streak1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_streak2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_streak3).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_menit1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_menit2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_menit3).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_sesi1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_sesi2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ln_sesi3).setOnClickListener(this)
    }

    /**
     * Row buttons open the full list for any state of the data; slot taps open the dialog only for
     * an earned badge.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btn_view_streak -> {
                // The full sorted list is sent as a Serializable extra, with a type tag naming the
                // row; a tap before data arrives sends an empty list.
                val intent = Intent(this, StreakListActivity::class.java)
                intent.putExtra("type", "streak")
                intent.putExtra("list", badgeStreak)
                startActivityForResult(intent, 1)
            }
            R.id.btn_view_menit -> {
                val intent = Intent(this, StreakListActivity::class.java)
                intent.putExtra("type", "menit")
                intent.putExtra("list", badgeMenit)
                startActivityForResult(intent, 1)
            }
            R.id.btn_view_sesi -> {
                val intent = Intent(this, StreakListActivity::class.java)
                intent.putExtra("type", "sesi")
                intent.putExtra("list", badgeSesi)
                startActivityForResult(intent, 1)
            }
            R.id.ln_streak1 -> {
                // The size check makes a tap a no-op until data has arrived, and when fewer badges
                // are earned than the slot number. Slot n opens the earned badge drawn in it.
                if (badgeStreakActive.size > 0) {
                    slotBadge(badgeStreakActive, badgeStreak, 0)?.let { showLencana(it) }
                }
            }
            R.id.ln_streak2 -> {
                if (badgeStreakActive.size > 1) {
                    slotBadge(badgeStreakActive, badgeStreak, 1)?.let { showLencana(it) }
                }
            }
            R.id.ln_streak3 -> {
                if (badgeStreakActive.size > 2) {
                    slotBadge(badgeStreakActive, badgeStreak, 2)?.let { showLencana(it) }
                }
            }
            R.id.ln_menit1 -> {
                if (badgeMenitActive.size > 0) {
                    slotBadge(badgeMenitActive, badgeMenit, 0)?.let { showLencana(it) }
                }
            }
            R.id.ln_menit2 -> {
                if (badgeMenitActive.size > 1) {
                    slotBadge(badgeMenitActive, badgeMenit, 1)?.let { showLencana(it) }
                }
            }
            R.id.ln_menit3 -> {
                if (badgeMenitActive.size > 2) {
                    slotBadge(badgeMenitActive, badgeMenit, 2)?.let { showLencana(it) }
                }
            }
            R.id.ln_sesi1 -> {
                if (badgeSesiActive.size > 0) {
                    slotBadge(badgeSesiActive, badgeSesi, 0)?.let { showLencana(it) }
                }
            }
            R.id.ln_sesi2 -> {
                if (badgeSesiActive.size > 1) {
                    slotBadge(badgeSesiActive, badgeSesi, 1)?.let { showLencana(it) }
                }
            }
            R.id.ln_sesi3 -> {
                if (badgeSesiActive.size > 2) {
                    slotBadge(badgeSesiActive, badgeSesi, 2)?.let { showLencana(it) }
                }
            }
        }
    }

    /**
     * The earned badge drawn in a slot (0 to 2), following the slot layout of the setup methods.
     * Null when the slot shows a greyed entry.
     */
    private fun slotBadge(active: ArrayList<Datum>, all: ArrayList<Datum>, slot: Int): Datum? {
        // Fewer than three earned: earned badge n sits in slot n. With 2 earned, slots 0 and 1
        // give active[0] and active[1], and getOrNull gives null for slot 2.
        if (active.size < 3) return active.getOrNull(slot)
        // All earned: the last three are drawn. With 5 of 5, slot s gives active[2 + s].
        if (active.size == all.size) return active[active.size - 3 + slot]
        // Three or more earned but not all: slots 0 and 1 hold the last two earned, and slot 2
        // holds a greyed badge. With 3 of 5, slot 0 gives active[1], slot 1 gives active[2] and
        // slot 2 gives null.
        return if (slot < 2) active[active.size - 2 + slot] else null
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    /**
     * setBadgeMinute and setBadgeSession repeat these steps on their own row. The list must hold
     * at least three badges, because slots 0 to 2 are read without a size check.
     */
    override fun setupDataBadgeDay(badgeDay: ArrayList<Datum>) {
        badgeStreak = ArrayList()
        // sortedWith returns a new sorted list and leaves badgeDay as it was.
        val siResult = badgeDay.sortedWith(setupDataBadgeDayComparator())
        badgeStreak.addAll(siResult)

        val siActive = ArrayList<Datum>()

        // Earned badges keep the sorted order, so siActive is a subsequence of siResult.
        for (i in siResult.indices) {
            if (siResult[i].status) {
                siActive.add(siResult[i])
                if (Helper.isLog()) Log.e("tag", "======== noted: setupDataBadgeDay "+siResult[i].name)
            }
        }

        // The counter reads earned over total: 3 earned of 5 gives "Lihat Semua (3/5)".
        findViewById<TextView>(R.id.btn_view_streak).text =
            "Lihat Semua ("+siActive.size+"/"+siResult.size+")"

        // Default state: the three lowest-id badges, each with its active image when linkS3 is set
        // and its inactive one otherwise, all greyed first. The branches below then unlock slots
        // or replace their contents.
        Glide.with(applicationContext).load(if (siResult[0].linkS3 != null) siResult[0].linkS3 else siResult[0].inactiveLinkS3).into(
            findViewById<ImageView>(R.id.img_streak1))
        setLocked(findViewById<ImageView>(R.id.img_streak1))
        findViewById<TextView>(R.id.tv_streak1).text = siResult[0].name

        Glide.with(applicationContext).load(if (siResult[1].linkS3 != null) siResult[1].linkS3 else siResult[1].inactiveLinkS3).into(
            findViewById<ImageView>(R.id.img_streak2))
        setLocked(findViewById<ImageView>(R.id.img_streak2))
        findViewById<TextView>(R.id.tv_streak2).text = siResult[1].name

        Glide.with(applicationContext).load(if (siResult[2].linkS3 != null) siResult[2].linkS3 else siResult[2].inactiveLinkS3).into(
            findViewById<ImageView>(R.id.img_streak3))
        setLocked(findViewById<ImageView>(R.id.img_streak3))
        findViewById<TextView>(R.id.tv_streak3).text = siResult[2].name

        // With 0 earned, all three slots stay greyed. With 1 or 2, the leading slots are unlocked;
        // these match the earned badges only when the earned ones have the lowest ids.
        if (siActive.size > 0) {
            if (siActive.size == 1) {
                setUnlocked(findViewById<ImageView>(R.id.img_streak1))
            } else if (siActive.size == 2) {
                setUnlocked(findViewById<ImageView>(R.id.img_streak1))
                setUnlocked(findViewById<ImageView>(R.id.img_streak2))
            } else {

                // Three or more earned: the slots move to the latest progress. When every badge is
                // earned, the last three are drawn in colour, so 5 of 5 shows sorted positions 2,
                // 3 and 4.
                if (siActive.size == siResult.size) {
                    Glide.with(applicationContext).load(siResult[siResult.size - 3].linkS3).into(
                        findViewById<ImageView>(R.id.img_streak1))
                    findViewById<TextView>(R.id.tv_streak1).text = siResult[siResult.size - 3].name
                    Glide.with(applicationContext).load(siResult[siResult.size - 2].linkS3).into(
                        findViewById<ImageView>(R.id.img_streak2))
                    findViewById<TextView>(R.id.tv_streak2).text = siResult[siResult.size - 2].name
                    Glide.with(applicationContext).load(siResult[siResult.size - 1].linkS3).into(
                        findViewById<ImageView>(R.id.img_streak3))
                    findViewById<TextView>(R.id.tv_streak3).text = siResult[siResult.size - 1].name

                    setUnlocked(findViewById<ImageView>(R.id.img_streak3))
                } else {
                    // Otherwise the last two earned fill slots 1 and 2. Slot 3 shows the badge at
                    // position siActive.size of the sorted list, greyed: 3 of 5 shows active[1],
                    // active[2], then siResult[3]. The index is in range because siActive.size is
                    // below siResult.size here.
                    Glide.with(applicationContext).load(siActive[siActive.size - 2].linkS3).into(
                        findViewById<ImageView>(R.id.img_streak1))
                    findViewById<TextView>(R.id.tv_streak1).text = siActive[siActive.size - 2].name
                    Glide.with(applicationContext).load(siActive[siActive.size - 1].linkS3).into(
                        findViewById<ImageView>(R.id.img_streak2))
                    findViewById<TextView>(R.id.tv_streak2).text = siActive[siActive.size - 1].name
                    Glide.with(applicationContext).load(siResult[siActive.size].inactiveLinkS3).into(
                        findViewById<ImageView>(R.id.img_streak3))
                    findViewById<TextView>(R.id.tv_streak3).text = siResult[siActive.size].name

                    setLocked(findViewById<ImageView>(R.id.img_streak3))
                }

                // Both branches for three or more leave the first two slots in colour.
                setUnlocked(findViewById<ImageView>(R.id.img_streak1))
                setUnlocked(findViewById<ImageView>(R.id.img_streak2))
            }
        }

        // Updated after the views, so slotBadge reads the same list the slots were drawn from.
        badgeStreakActive.clear()
        badgeStreakActive.addAll(siActive)
    }

    /**
     * Minute row; same steps and same three-badge precondition as setupDataBadgeDay, on the menit
     * views and fields.
     */
    override fun setBadgeMinute(badgeDay: ArrayList<Datum>) {
        badgeMenit = ArrayList()
        val siResult = badgeDay.sortedWith(setBadgeMinuteComparator())
        badgeMenit.addAll(siResult)

        val siActive = ArrayList<Datum>()
        for (i in siResult.indices) {
            if (siResult[i].status) {
                siActive.add(siResult[i])
                if (Helper.isLog()) Log.e("tag", "======== noted: setBadgeMinute "+siResult[i].name)
            }
        }

        findViewById<TextView>(R.id.btn_view_menit).text =
            "Lihat Semua ("+siActive.size+"/"+siResult.size+")"

        Glide.with(applicationContext).load(if (siResult[0].linkS3 != null) siResult[0].linkS3 else siResult[0].inactiveLinkS3).into(
            findViewById<ImageView>(R.id.img_menit1))
        setLocked(findViewById<ImageView>(R.id.img_menit1))
        findViewById<TextView>(R.id.tv_menit1).text = siResult[0].name

        Glide.with(applicationContext).load(if (siResult[1].linkS3 != null) siResult[1].linkS3 else siResult[1].inactiveLinkS3).into(
            findViewById<ImageView>(R.id.img_menit2))
        setLocked(findViewById<ImageView>(R.id.img_menit2))
        findViewById<TextView>(R.id.tv_menit2).text = siResult[1].name

        Glide.with(applicationContext).load(if (siResult[2].linkS3 != null) siResult[2].linkS3 else siResult[2].inactiveLinkS3).into(
            findViewById<ImageView>(R.id.img_menit3))
        setLocked(findViewById<ImageView>(R.id.img_menit3))
        findViewById<TextView>(R.id.tv_menit3).text = siResult[2].name

        if (siActive.size > 0) {
            if (siActive.size == 1) {
                setUnlocked(findViewById<ImageView>(R.id.img_menit1))
            } else if (siActive.size == 2) {
                setUnlocked(findViewById<ImageView>(R.id.img_menit1))
                setUnlocked(findViewById<ImageView>(R.id.img_menit2))
            } else {
                if (siActive.size == siResult.size) {
                    Glide.with(applicationContext).load(siResult[siResult.size - 3].linkS3).into(
                        findViewById<ImageView>(R.id.img_menit1))
                    findViewById<TextView>(R.id.tv_menit1).text = siResult[siResult.size - 3].name
                    Glide.with(applicationContext).load(siResult[siResult.size - 2].linkS3).into(
                        findViewById<ImageView>(R.id.img_menit2))
                    findViewById<TextView>(R.id.tv_menit2).text = siResult[siResult.size - 2].name
                    Glide.with(applicationContext).load(siResult[siResult.size - 1].linkS3).into(
                        findViewById<ImageView>(R.id.img_menit3))
                    findViewById<TextView>(R.id.tv_menit3).text = siResult[siResult.size - 1].name

                    setUnlocked(findViewById<ImageView>(R.id.img_menit3))
                } else {
                    Glide.with(applicationContext).load(siActive[siActive.size - 2].linkS3).into(
                        findViewById<ImageView>(R.id.img_menit1))
                    findViewById<TextView>(R.id.tv_menit1).text = siActive[siActive.size - 2].name
                    Glide.with(applicationContext).load(siActive[siActive.size - 1].linkS3).into(
                        findViewById<ImageView>(R.id.img_menit2))
                    findViewById<TextView>(R.id.tv_menit2).text = siActive[siActive.size - 1].name
                    Glide.with(applicationContext).load(siResult[siActive.size].inactiveLinkS3).into(
                        findViewById<ImageView>(R.id.img_menit3))
                    findViewById<TextView>(R.id.tv_menit3).text = siResult[siActive.size].name

                    setLocked(findViewById<ImageView>(R.id.img_menit3))
                }

                setUnlocked(findViewById<ImageView>(R.id.img_menit1))
                setUnlocked(findViewById<ImageView>(R.id.img_menit2))
            }
        }

        badgeMenitActive.clear()
        badgeMenitActive.addAll(siActive)
    }

    /**
     * Session row; same steps and same three-badge precondition as setupDataBadgeDay, on the sesi
     * views and fields.
     */
    override fun setBadgeSession(badgeDay: ArrayList<Datum>) {
        badgeSesi = ArrayList()
        val siResult = badgeDay.sortedWith(setBadgeSessionComparator())
        badgeSesi.addAll(siResult)

        val siActive = ArrayList<Datum>()
        for (i in siResult.indices) {
            if (siResult[i].status) {
                siActive.add(siResult[i])
                if (Helper.isLog()) Log.e("tag", "======== noted: setBadgeSession "+siResult[i].name)
            }
        }

        findViewById<TextView>(R.id.btn_view_sesi).text =
            "Lihat Semua ("+siActive.size+"/"+siResult.size+")"

        Glide.with(applicationContext).load(if (siResult[0].linkS3 != null) siResult[0].linkS3 else siResult[0].inactiveLinkS3).into(
            findViewById<ImageView>(R.id.img_sesi1))
        setLocked(findViewById<ImageView>(R.id.img_sesi1))
        findViewById<TextView>(R.id.tv_sesi1).text = siResult[0].name

        Glide.with(applicationContext).load(if (siResult[1].linkS3 != null) siResult[1].linkS3 else siResult[1].inactiveLinkS3).into(
            findViewById<ImageView>(R.id.img_sesi2))
        setLocked(findViewById<ImageView>(R.id.img_sesi2))
        findViewById<TextView>(R.id.tv_sesi2).text = siResult[1].name

        Glide.with(applicationContext).load(if (siResult[2].linkS3 != null) siResult[2].linkS3 else siResult[2].inactiveLinkS3).into(
            findViewById<ImageView>(R.id.img_sesi3))
        setLocked(findViewById<ImageView>(R.id.img_sesi3))
        findViewById<TextView>(R.id.tv_sesi3).text = siResult[2].name

        if (siActive.size > 0) {
            if (siActive.size == 1) {
                setUnlocked(findViewById<ImageView>(R.id.img_sesi1))
            } else if (siActive.size == 2) {
                setUnlocked(findViewById<ImageView>(R.id.img_sesi1))
                setUnlocked(findViewById<ImageView>(R.id.img_sesi2))
            } else {
                if (siActive.size == siResult.size) {
                    Glide.with(applicationContext).load(siResult[siResult.size - 3].linkS3).into(
                        findViewById<ImageView>(R.id.img_sesi1))
                    findViewById<TextView>(R.id.tv_sesi1).text = siResult[siResult.size - 3].name
                    Glide.with(applicationContext).load(siResult[siResult.size - 2].linkS3).into(
                        findViewById<ImageView>(R.id.img_sesi2))
                    findViewById<TextView>(R.id.tv_sesi2).text = siResult[siResult.size - 2].name
                    Glide.with(applicationContext).load(siResult[siResult.size - 1].linkS3).into(
                        findViewById<ImageView>(R.id.img_sesi3))
                    findViewById<TextView>(R.id.tv_sesi3).text = siResult[siResult.size - 1].name

                    setUnlocked(findViewById<ImageView>(R.id.img_sesi3))
                } else {
                    Glide.with(applicationContext).load(siActive[siActive.size - 2].linkS3).into(
                        findViewById<ImageView>(R.id.img_sesi1))
                    findViewById<TextView>(R.id.tv_sesi1).text = siActive[siActive.size - 2].name
                    Glide.with(applicationContext).load(siActive[siActive.size - 1].linkS3).into(
                        findViewById<ImageView>(R.id.img_sesi2))
                    findViewById<TextView>(R.id.tv_sesi2).text = siActive[siActive.size - 1].name
                    Glide.with(applicationContext).load(siResult[siActive.size].inactiveLinkS3).into(
                        findViewById<ImageView>(R.id.img_sesi3))
                    findViewById<TextView>(R.id.tv_sesi3).text = siResult[siActive.size].name

                    setLocked(findViewById<ImageView>(R.id.img_sesi3))
                }

                setUnlocked(findViewById<ImageView>(R.id.img_sesi1))
                setUnlocked(findViewById<ImageView>(R.id.img_sesi2))
            }
        }

        badgeSesiActive.clear()
        badgeSesiActive.addAll(siActive)
    }

    /**
     * Greys a slot: saturation 0 removes all colour, and an image alpha of 128 draws the image at
     * about half opacity.
     */
    fun setLocked(v: ImageView) {
        val filter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0F) })
        v.colorFilter = filter
        v.imageAlpha = 128
    }

    /**
     * Undoes setLocked: a null filter and full alpha (255) restore the image as loaded. Every slot
     * is locked first on each update and unlocked here afterwards, so a slot's look always follows
     * the latest data.
     */
    fun setUnlocked(v: ImageView) {
        v.colorFilter = null
        v.imageAlpha = 255
    }

    /**
     * Opens the detail dialog for a badge. It is not cancelable, so back and outside taps do
     * nothing and only its two buttons close it. The transparent window background lets the
     * layout's own shape show.
     */
    fun showLencana(lencana: Datum) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val iv_dialog = dialog.findViewById<ImageView>(R.id.iv_dialog)
        val tv_title = dialog.findViewById<TextView>(R.id.tv_title)
        val tv_detail = dialog.findViewById<TextView>(R.id.tv_detail)
        val btn_next: Button = dialog.findViewById(R.id.btn_next)
        val btn_cancel = dialog.findViewById<Button>(R.id.btn_cancel)

        // Only earned badges reach this dialog from onClick, so the active image linkS3 is loaded.
        Glide.with(applicationContext).load(lencana.linkS3).into(iv_dialog)
        tv_title.text = lencana.name
        tv_detail.text = lencana.description

        // The dialog's next button serves as the share button. It copies the badge into the
        // activity's hidden share layout, makes that layout visible, and captures it afterwards.
        btn_next.text = "Bagikan"
        btn_next.setOnClickListener {
            dialog.dismiss()
            Glide.with(applicationContext).load(lencana.linkS3).into(
                findViewById<ImageView>(R.id.img_share))
            findViewById<TextView>(R.id.tv_text2).text = lencana.name
            findViewById<TextView>(R.id.tv_desc2).text = lencana.description
            findViewById<LinearLayout>(R.id.share_lencana_list).visibility = View.VISIBLE

            // A fixed half-second wait lets the newly visible layout be measured and drawn, and
            // gives Glide time to load the image, before shareImageUri captures it.
            Handler().postDelayed({
                shareImageUri()
            }, 500)

        }

        btn_cancel.text = "Tutup"
        btn_cancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Captures the share layout as a bitmap, stores it as a PNG in the public Pictures folder and
     * offers it to other apps with ACTION_SEND. If the write fails, it shows a toast and returns
     * with the layout still visible.
     */
    private fun shareImageUri() {
        Helper.sendAmplitude(applicationContext, "share_statistik", "content", "lencana")

        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        val mainLayout = findViewById<LinearLayout>(R.id.share_lencana_list)
        // The drawing cache holds the layout as it is currently drawn, which is why the layout is
        // made visible and given time to draw before this call.
        mainLayout.isDrawingCacheEnabled = true
        mainLayout.buildDrawingCache()

        val bitmap = mainLayout.drawingCache

        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

        // mkdirs creates the folder when it is missing. Its result is ignored, so a folder that
        // cannot be created shows up as a write failure below.
        val path = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        ).toString()
        val dir: File = File(path)
        dir.mkdirs()

        // Name is IMG_ plus the current time in milliseconds. If that file already exists, the
        // write is skipped and the existing file is shared.
        val num = System.currentTimeMillis()

        val fileName = "IMG_$num.png"
        val file = File(dir, fileName)
        if (!file.exists()) {
            try {
                // use closes the stream even when compress or flush throws; the exception then
                // reaches the catch below.
                FileOutputStream(file).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.flush()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Helper.showToast(applicationContext, "File tidak ditemukan")
                return
            }
        }

        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.type = "image/*"
            startActivity(intent)
            // The share layout is hidden only after startActivity returns. If startActivity
            // throws, the toast shows and the layout stays visible.
            mainLayout.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
            Helper.showToast(applicationContext, "File tidak ditemukan")
        }

    }

    /**
     * Badges of each row in level order, which is the order of their ids: the first three slots
     * show the lowest levels.
     */
    private fun setupDataBadgeDayComparator(): Comparator<Datum> = compareBy { it.id ?: 0 }

    /**
     * Minute badges use the same id order; a null id sorts as 0, ahead of every positive id.
     */
    private fun setBadgeMinuteComparator(): Comparator<Datum> = compareBy { it.id ?: 0 }

    private fun setBadgeSessionComparator(): Comparator<Datum> = compareBy { it.id ?: 0 }
}
