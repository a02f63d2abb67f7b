/*
 * Builds the profile screen in two steps: stored values are shown first, then three presenter
 * requests fill in statistics, recent badges, day-streak badges and cards through the view
 * callbacks, in whatever order they answer. Every button goes through one onClick. The photo
 * picker returns under REQUEST_PHOTO; all other child screens use request code 1, and their
 * results are read by extra in onActivityResult. A picked photo is copied to the cache and
 * uploaded, and setupPhotoProfile stores and shows the returned link. The day-streak list kept
 * from setupDataBadgeDay is what the streak button passes on, so it stays empty until that
 * callback has run.
 */
package nozero.apps1.ui.profil

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.finishmeditation.BadgeClaim
import nozero.apps1.data.model.finishmeditation.BadgeDay2
import nozero.apps1.data.model.finishmeditation.MindfullCard
import nozero.apps1.data.model.profil.UpdateFoto
import nozero.apps1.ui.counseling.HistoryUserActivity
import nozero.apps1.ui.reward.RewardActivity
import nozero.apps1.ui.setting.LanggananActivity
import nozero.apps1.ui.setting.SettingActivity
import nozero.apps1.ui.splash.SplashScreenActivity
import nozero.apps1.utils.Helper

import org.json.JSONObject

/**
 * The user's profile, opened from the avatar on every tab (request 99 of MainActivity): photo,
 * meditation statistics, the last badges, the day-streak badges and the mindfulness cards, with
 * links to badges, cards, rewards, subscriptions, history and settings. A "wantMeditasi" result
 * from a child screen is handed on with "fromProfil".
 */
class ProfileActivity : BaseActivity(), View.OnClickListener, ProfileContract.View {

    /**
     * Created first in onMain, because loadData and the photo upload call it.
     */
    private lateinit var profilePresenter: ProfilePresenter
    /**
     * Starts empty and is replaced by setupDataBadgeDay. It is sent as the "list" extra to
     * StreakListActivity, so a tap before that callback sends an empty list.
     */
    private var badgeDay: ArrayList<BadgeDay2.Datum> = ArrayList()
    /**
     * Set only by setStatistic, with 0 when the key is missing. It decides whether btn_lucky is
     * visible.
     */
    private var luckyPoint = 0

    override fun getLayout(): Int = R.layout.activity_profile

    /**
     * Order matters here: the presenter must exist before loadData runs, and the stored name,
     * email and avatar show before any network reply arrives.
     */
    override fun onMain(savedInstanceState: Bundle?) {
        profilePresenter = ProfilePresenter(applicationContext, this, this)

        // All eleven buttons share this activity as listener. Each id must exist in
        // activity_profile, since the result of findViewById is used without a null check.
        for (id in intArrayOf(R.id.btn_back, R.id.btn_edit_photo, R.id.btn_badge, R.id.btn_streak,
                R.id.btn_card, R.id.btn_lucky, R.id.btn_streak_info, R.id.btn_reward, R.id.btn_langganan, R.id.btn_history,
                R.id.btn_setting)) {
            findViewById<View>(id).setOnClickListener(this)
        }

        Helper.logFirebaseEvent(applicationContext, "view_profile", "View Profile")
        initProfile()
        loadData()
    }

    private fun initProfile() {
        findViewById<TextView>(R.id.tv_name).text = Helper.getDecrypt("user")
        findViewById<TextView>(R.id.tv_email).text = Helper.getDecrypt("email")
        // When the stored avatar is an empty value, Glide is not called and the layout's own image
        // stays.
        if (Helper.getDecrypt("avatar") != "") {
            Glide.with(applicationContext).load(Helper.getDecrypt("avatar"))
                .into(findViewById<CircleImageView>(R.id.iv_profile))
        }
    }

    /**
     * Makes three independent requests, each answered through its own view callback. This also
     * runs again when a child screen returns "wantRefresh".
     */
    private fun loadData() {
        profilePresenter.getStatistic()
        profilePresenter.getBadgeLastDay()
        profilePresenter.getMindfullCard()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_edit_photo -> {
                // Lets the user pick any image through a chooser. The result comes back under
                // REQUEST_PHOTO.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "image/*"
                startActivityForResult(Intent.createChooser(intent, "Pilih foto"), REQUEST_PHOTO)
            }
            // Every child screen uses request code 1. onActivityResult does not check for 1; it
            // handles any non-photo result by the extras it carries.
            R.id.btn_badge -> startActivityForResult(Intent(this, BadgeActivity::class.java), 1)
            R.id.btn_streak -> {
                val intent = Intent(this, StreakListActivity::class.java)
                intent.putExtra("type", "streak")
                // Passes whatever badgeDay holds at the time of the tap.
                intent.putExtra("list", badgeDay)
                startActivityForResult(intent, 1)
            }
            R.id.btn_streak_info -> startActivityForResult(Intent(this, StreakInfoActivity::class.java), 1)
            R.id.btn_card -> startActivityForResult(Intent(this, CardListActivity::class.java), 1)
            R.id.btn_lucky -> startActivityForResult(Intent(this, LuckySpinActivity::class.java), 1)
            R.id.btn_reward -> startActivityForResult(Intent(this, RewardActivity::class.java), 1)
            R.id.btn_langganan -> startActivityForResult(Intent(this, LanggananActivity::class.java), 1)
            R.id.btn_history -> startActivityForResult(Intent(this, HistoryUserActivity::class.java), 1)
            R.id.btn_setting -> startActivityForResult(Intent(this, SettingActivity::class.java), 1)
        }
    }

    /**
     * Cancelled results, and results without an Intent, are ignored for every request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == REQUEST_PHOTO) {
            // If the result has no Uri, nothing happens and no toast is shown.
            val uri = data.data ?: return
            // The picked image is copied to the cache so it can be sent as a file.
            try {
                // Uses a fixed file name, so each new pick overwrites the previous copy.
                val file = File(cacheDir, "profile_photo.jpg")
                // openInputStream may return null. The !! turns that into an exception, which the
                // catch below reports with the error toast. use closes both streams even when the
                // copy fails.
                contentResolver.openInputStream(uri)!!.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
                // The upload starts only after the copy is complete. The reply arrives in
                // setupPhotoProfile.
                profilePresenter.postPhotoProfile(file)
            } catch (e: Exception) {
                if (Helper.isLog()) e.printStackTrace()
                Helper.showToast(applicationContext, getString(R.string.error_proses))
            }
            // Ends here so a photo result is never checked for the navigation extras below.
            return
        }
        when {
            // The first matching extra wins. For example, a result carrying both wantLogout and
            // wantMeditasi only logs out.
            data.hasExtra("wantLogout") -> {
                val intent = Intent(this, SplashScreenActivity::class.java)
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so the splash
                // screen starts alone.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
            }
            data.hasExtra("wantMeditasi") -> {
                // Passes the request on to this screen's own caller, adding "fromProfil" so the
                // caller can tell where it came from.
                val returnIntent = Intent()
                returnIntent.putExtra("wantMeditasi", true)
                returnIntent.putExtra("fromProfil", true)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
            // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
            data.hasExtra("wantHome") -> finish()
            data.hasExtra("wantLucky") ->
                startActivityForResult(Intent(this, LuckySpinActivity::class.java), 1)
            // Reloads all three sections, not only the one that changed.
            data.hasExtra("wantRefresh") -> loadData()
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    /** Shows up to the three most recent badges. */
    override fun setLastBadge(list: List<BadgeClaim.Datum>) {
        // There are exactly three slots, so entries after the third are ignored. For example, with
        // two badges, slots 1 and 2 are shown, slot 3 is hidden and tv_no_badge is hidden.
        val images = intArrayOf(R.id.img_badge1, R.id.img_badge2, R.id.img_badge3)
        for (i in images.indices) {
            val imageView = findViewById<ImageView>(images[i])
            if (i < list.size) {
                imageView.visibility = View.VISIBLE
                Glide.with(applicationContext).load(list[i].badge.imageActiveLinkS3).into(imageView)
            } else {
                imageView.visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.tv_no_badge).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Saving the link under "avatar" lets initProfile show the new photo the next time the screen
     * opens.
     */
    override fun setupPhotoProfile(data: UpdateFoto) {
        Helper.saveEncrypt("avatar", data.link)
        Glide.with(applicationContext).load(data.link).into(findViewById<CircleImageView>(R.id.iv_profile))
        Helper.showToast(applicationContext, "Foto profil berhasil diubah")
    }

    /** Reads day, session, minute and luckyPoint; the lucky spin shows only at 3 points. */
    override fun setStatistic(data: JSONObject) {
        // getInt throws when a key is missing or is not a number, and the lines after it are then
        // skipped. For example, a missing "session" leaves the session, minute and lucky views
        // unchanged.
        try {
            findViewById<TextView>(R.id.tv_streak).text = data.getInt("day").toString()
            findViewById<TextView>(R.id.tv_sesi).text = data.getInt("session").toString()
            findViewById<TextView>(R.id.tv_menit).text = data.getInt("minute").toString()
            // Only exactly 3 shows the button: 2 hides it, and so does 4.
            luckyPoint = data.optInt("luckyPoint", 0)
            findViewById<LinearLayout>(R.id.btn_lucky).visibility = if (luckyPoint == 3) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            if (Helper.isLog()) e.printStackTrace()
        }
    }

    /** ada is the number of last badges; the count shows earned day-streak badges of all. */
    override fun setupDataBadgeDay(badgeDay: ArrayList<BadgeDay2.Datum>, ada: Int) {
        this.badgeDay = badgeDay
        // Counts the entries whose status is true. For example, 7 entries with 3 true show "3/7".
        val earned = badgeDay.count { it.status }
        findViewById<TextView>(R.id.tv_badge_count).text = "$earned/${badgeDay.size}"
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setupMindfull(list: List<MindfullCard.DataResult>) {
        // Slot i shows card i only if that card is collected; collected cards are not moved up.
        // For example, if card 0 is uncollected and card 1 is collected, slot 1 stays hidden and
        // slot 2 shows card 1.
        val images = intArrayOf(R.id.img_card1, R.id.img_card2, R.id.img_card3)
        for (i in images.indices) {
            val imageView = findViewById<ImageView>(images[i])
            if (i < list.size && list[i].collected) {
                imageView.visibility = View.VISIBLE
                Glide.with(applicationContext).load(list[i].frontImageLink).into(imageView)
            } else {
                imageView.visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * Kept different from 1 so a photo result is never mixed up with a child-screen result.
         */
        private const val REQUEST_PHOTO = 5
    }
}
