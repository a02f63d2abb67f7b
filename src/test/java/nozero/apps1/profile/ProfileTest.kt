/*
 * Robolectric tests of the profile, badge, streak, card, lucky-spin and referral screens against
 * TestServer. Most tests record finished meditation sessions through the history endpoint
 * (meditated), open ProfileActivity and follow its buttons with server.next. They then compare the
 * screen texts with counts derived from those sessions, and with records in the server's store.
 * openReward and redeem wrap the referral screen, and switching between users in one test relies
 * on signing in again or on replacing the stored token.
 */
package nozero.apps1.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.ui.profil.BadgeActivity
import nozero.apps1.ui.profil.CardListActivity
import nozero.apps1.ui.profil.StreakListActivity
import nozero.apps1.ui.profil.LuckySpinActivity
import nozero.apps1.ui.profil.ProfileActivity
import nozero.apps1.ui.reward.RewardActivity
import nozero.apps1.ui.setting.LanggananActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val server = TestServer()

    /** A finished meditation session of [seconds], as the player reports it. */
    private fun meditated(seconds: Int) {
        // The body is JSON with only duration varying; the server must answer 200 for each
        // session.
        assertEquals(200, server.call("POST", "api/v2/meditation/history/end", """{"sessionId":1,"classId":1,"status":"done","duration":$seconds}""").first)
    }

    /**
     * Reads a TextView's current text as a String, for use in conditions and asserts.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test fun profileShowsStatisticsAndBadgesOfTheMeditationsDone() {
        server.signIn()
        meditated(400); meditated(300)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // The layout starts at "0/0".
        server.await { text(profile, R.id.tv_badge_count) != "0/0" && text(profile, R.id.tv_sesi) != "0" }
        assertEquals("Ayu", text(profile, R.id.tv_name))
        assertEquals("2", text(profile, R.id.tv_sesi))
        // 400 s plus 300 s is 700 s, about 11.7 minutes, and the screen shows "11", the whole
        // minutes.
        assertEquals("11", text(profile, R.id.tv_menit))
        assertEquals("1", text(profile, R.id.tv_streak))
        assertEquals("1/3", text(profile, R.id.tv_badge_count))
        // First day, first session and ten minutes.
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.img_badge3).visibility)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.tv_no_badge).visibility)
    }

    @Test fun badgesScreenCountsEarnedBadgesOfEachKind() {
        server.signIn()
        // Five sessions of 60 s each: 2 of 3 session badges, but only five minutes in total, so no
        // minute badge.
        for (i in 1..5) meditated(60)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.btn_badge).performClick()
        val badges = server.next(profile, BadgeActivity::class.java)
        server.await { text(badges, R.id.btn_view_sesi).contains("/") && text(badges, R.id.btn_view_menit).contains("/") }
        assertEquals("Lihat Semua (2/3)", text(badges, R.id.btn_view_sesi))
        assertEquals("Lihat Semua (0/3)", text(badges, R.id.btn_view_menit))
    }

    @Test fun photoChosenForTheProfileIsKeptByTheServer() {
        val user = server.signIn()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.btn_edit_photo).performClick()
        val pick = shadowOf(profile).nextStartedActivityForResult
        // A 2048-byte file whose bytes count up and wrap, so the download can be compared byte for
        // byte.
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Both the user record's link and the decrypted "avatar" preference must be set before the
        // asserts.
        server.await { user.has("link") && Helper.getDecrypt("avatar").isNotEmpty() }
        assertEquals(2048, user.get("imageSize").asInt)
        assertEquals(user.get("link").asString, Helper.getDecrypt("avatar"))
        assertArrayEquals(photo.readBytes(), java.net.URL(Helper.getDecrypt("avatar")).readBytes())
    }

    @Test fun luckySpinOpensAfterThreeSessionsAndItsDrawIsRecorded() {
        server.signIn()
        // Three 60-second sessions are what give the spin its "3/3" count.
        for (i in 1..3) meditated(60)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        server.await { text(profile, R.id.tv_sesi) == "3" }
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.btn_lucky).visibility)
        profile.findViewById<View>(R.id.btn_lucky).performClick()
        val spin = server.next(profile, LuckySpinActivity::class.java)
        server.await { text(spin, R.id.tv_jumlah) == "3/3" }
        spin.findViewById<View>(R.id.btn_putar).performClick()
        // The list is taken once and checked again after the tap, so the check relies on it
        // reflecting later inserts.
        val draws = server.server.store.all("lucky_draws")
        server.await { draws.size == 1 && text(spin, R.id.tv_jumlah) == "0/3" }
        // The main looper is advanced eight seconds so the spin's delayed steps run and its result
        // dialog exists.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS)
        val reward = server.server.store.byId("lucky_rewards", draws[0].get("rewardId").asInt)
        val title = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString()
        // The expected title depends on the drawn reward: the card's title for "card", a fixed
        // text for "zonk", and any other content a title starting with "Voucher".
        when (reward.get("content").asString) {
            "card" -> assertTrue(title.endsWith(reward.getAsJsonObject("card").get("title").asString))
            "zonk" -> assertEquals("Kamu Belum Beruntung", title)
            else -> assertTrue(title.startsWith("Voucher"))
        }
        // The points are spent: another tap draws nothing.
        spin.findViewById<View>(R.id.btn_putar).performClick()
        server.await { true }
        // The second tap draws nothing: the list still has one draw.
        assertEquals(1, draws.size)
    }

    @Test fun discountVoucherWonOnTheSpinIsNotCalledFree() {
        server.signIn()
        for (i in 1..3) meditated(60)
        // Only the seeded voucher, 10% off meditation, is left to draw.
        server.server.store.remove("lucky_rewards") { it.get("content").asString != "voucher" }
        val spin = Robolectric.buildActivity(LuckySpinActivity::class.java).setup().get()
        server.await { text(spin, R.id.tv_jumlah) == "3/3" }
        spin.findViewById<View>(R.id.btn_putar).performClick()
        server.await { text(spin, R.id.tv_jumlah) == "0/3" }
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS)
        val detail = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_detail).text.toString()
        assertEquals("Selamat Ayu! Kini kamu mendapat potongan 10% untuk paket meditasi nih!", detail)
    }

    private fun openReward(): RewardActivity {
        // Clears GlobalVar's instance so a reward screen opened after switching users does not
        // start from the previous user's state.
        GlobalVar.getInstance().clearAll()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.btn_reward).performClick()
        return server.next(profile, RewardActivity::class.java)
    }

    private fun redeem(reward: RewardActivity, code: String): String {
        reward.findViewById<EditText>(R.id.referral_code).setText(code)
        // The latest dialog before the tap is kept, so the wait below needs a different dialog
        // with yes/no buttons.
        val before = ShadowDialog.getLatestDialog()
        reward.findViewById<View>(R.id.use_code).performClick()
        // The answer's dialog (not the progress one) has the yes/no buttons.
        server.await { ShadowDialog.getLatestDialog().let { it != before && it.findViewById<View>(R.id.btn_yes) != null } }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title).text.toString()
    }

    @Test fun friendsReferralCodeIsRedeemedAndShownToTheFriend() {
        val budi = server.signIn("Budi")
        var reward = openReward()
        server.await { text(reward, R.id.tv_referralcode).isNotEmpty() }
        val code = text(reward, R.id.tv_referralcode)

        val ayu = server.signIn("Ayu")
        reward = openReward()
        assertEquals("Berhasil Menerapkan Kode!", redeem(reward, code))
        // Redeeming Budi's code stores Budi's id as Ayu's referralId.
        assertEquals(budi.get("id"), ayu.get("referralId"))
        // "Lihat Status Berlangganan": the reward screen stays to pass the subscription screen's "wantHome" on.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_no).performClick()
        val status = shadowOf(reward).nextStartedActivityForResult
        assertEquals(LanggananActivity::class.java.name, status.intent.component!!.className)
        assertFalse(reward.isFinishing)
        shadowOf(reward).receiveResult(status.intent, Activity.RESULT_OK, Intent().putExtra("wantHome", true))
        // The result with wantHome=true finishes the reward screen and passes wantHome back in its
        // own result.
        assertTrue(reward.isFinishing && shadowOf(reward).resultIntent.getBooleanExtra("wantHome", false))

        // Stores a token issued for Budi, so the next screens are loaded as Budi without signing
        // in again.
        Prefs.putString("token", server.server.store.issueToken(budi))
        reward = openReward()
        val used = reward.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycle_referral_used)
        // Budi's list of used codes becomes visible with one entry, Ayu's redemption.
        server.await { used.visibility == View.VISIBLE }
        assertEquals(1, used.adapter!!.itemCount)
    }

    @Test fun unknownOwnAndSecondReferralCodesAreRefused() {
        server.signIn("Budi")
        val budiCode = openReward().let { r -> server.await { text(r, R.id.tv_referralcode).isNotEmpty() }; text(r, R.id.tv_referralcode) }
        server.signIn("Citra")
        val citraReward = openReward()
        server.await { text(citraReward, R.id.tv_referralcode).isNotEmpty() }
        // The order matters: unknown code, Citra's own code, Budi's code accepted, then Budi's
        // code refused as already used.
        assertEquals("Kode Referral Tidak Sesuai", redeem(citraReward, "NOPE123"))
        assertEquals("Kode Referral Tidak Dapat Digunakan", redeem(citraReward, text(citraReward, R.id.tv_referralcode)))
        assertEquals("Berhasil Menerapkan Kode!", redeem(citraReward, budiCode))
        assertEquals("Kode Referral Sudah Digunakan", redeem(citraReward, budiCode))
    }

    @Test fun dayStreakListShowsTheDayBadgesReached() {
        server.signIn()
        meditated(60)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        server.await { text(profile, R.id.tv_badge_count) != "0/0" }
        profile.findViewById<View>(R.id.btn_streak).performClick()
        val streaks = server.next(profile, StreakListActivity::class.java)
        // One session is one streak day, which reaches 1 of the 3 day badges.
        assertEquals("(1/3)", text(streaks, R.id.view_streak))
    }

    @Test fun cardsWonOnTheSpinAreCollected() {
        val user = server.signIn()
        // A spin that gave card 1.
        server.server.store.insert("lucky_draws", com.google.gson.JsonParser.parseString(
            """{"userId": ${user.get("id")}, "rewardId": 1, "sessionsBefore": 0}""").asJsonObject)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Card 2 hidden means the profile has loaded the cards; card 1 must then show, and the
        // card list counts 1 of 2.
        server.await { profile.findViewById<View>(R.id.img_card2).visibility == View.GONE }
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.img_card1).visibility)
        profile.findViewById<View>(R.id.btn_card).performClick()
        val cards = server.next(profile, CardListActivity::class.java)
        server.await { text(cards, R.id.view_streak).isNotEmpty() }
        assertEquals("1/2", text(cards, R.id.view_streak))
    }
}
