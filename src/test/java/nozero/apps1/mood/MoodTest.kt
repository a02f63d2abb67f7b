/*
 * Robolectric tests of the mood check-in flow (emoticon, then emotions, then factors), of the
 * tracker with its insights, week strip and calendar, of the info pages, and of a save with an
 * unknown token, all run against the TestServer rule's store. The helpers chain together. emotions
 * builds the emotions screen with the home's extras and waits for its labels. factorsAfter picks
 * an emotion there and moves on to the factor screen once its factors have loaded. pick clicks a
 * chip by its text. texts flattens every TextView below a view into strings so that screens can be
 * searched by label, and entry writes a mood entry straight into the store for the latest user.
 */
package nozero.apps1.mood

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.tap
import nozero.apps1.data.model.mood.MoodEntries
import nozero.apps1.ui.mood.MoodCalendarActivity
import nozero.apps1.ui.mood.MoodEntriesFragment
import nozero.apps1.ui.mood.MoodEntryActivity
import nozero.apps1.ui.mood.MoodFactorActivity
import nozero.apps1.ui.mood.MoodInfoActivity
import nozero.apps1.ui.mood.MoodTrackerActivity
import nozero.apps1.ui.onboarding.OnboardingEmotionalActivity
import nozero.apps1.ui.onboarding.OnboardingFactorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MoodTest {
    @get:Rule val server = TestServer()

    /**
     * Walks children depth-first, so strings come out in layout order; any TextView subclass
     * counts, and other leaf views add nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView) listOf(v.text.toString()) else emptyList()

    /** The home screen's check-in: an emoticon, then emotions (both pages shown), then factors. */
    private fun emotions(feeling: String): OnboardingEmotionalActivity {
        // Extras as the home screen's check-in passes them, with the given feeling as the
        // emoticon.
        val intent = Intent().putExtra("emoticon", feeling).putExtra("home", true).putExtra("source", "home")
        val a = Robolectric.buildActivity(OnboardingEmotionalActivity::class.java, intent).setup().get()
        // Both labels present means both pages of emotions have arrived before anything is picked.
        server.await { texts(a.findViewById(R.id.fl_layout_negative)).containsAll(listOf("Cemas", "Lelah")) }
        return a
    }

    /**
     * Check-in as [feeling] with [emotion] picked in [layout], on to the factor screen once its
     * factors show: both pages, which the screen asks for at once and which may come in either order.
     */
    private fun factorsAfter(feeling: String, layout: Int, emotion: String): OnboardingFactorActivity {
        val emotions = emotions(feeling)
        pick(emotions, layout, emotion)
        emotions.findViewById<View>(R.id.btn_next).performClick()
        val factors = server.next(emotions, OnboardingFactorActivity::class.java)
        server.await { texts(factors.findViewById(R.id.fl_layout_factor)).containsAll(listOf("Pekerjaan", "Tidur")) }
        return factors
    }

    /**
     * Every child of the flex layout is cast to TextView; first throws if no chip has that text,
     * failing the test at the pick itself.
     */
    private fun pick(a: Activity, layout: Int, name: String) {
        val group = a.findViewById<FlexboxLayout>(layout)
        (0 until group.childCount).map { group.getChildAt(it) as TextView }.first { it.text == name }.performClick()
    }

    /**
     * Writes an entry directly into the store, bypassing the API, with one factor and no emotion
     * details.
     */
    private fun entry(date: LocalDate, feeling: String, factor: Int) {
        val e = JsonObject()
        // Owned by the last user row in the store, as read via all("users").last().
        e.addProperty("userId", server.server.store.all("users").last().get("id").asInt)
        e.addProperty("actualDate", date.toString())
        e.addProperty("date", date.toString())
        e.addProperty("feeling", feeling)
        e.add("details", JsonArray())
        val f = JsonObject()
        f.addProperty("factorId", factor)
        // The factor's row is deep-copied into the entry, so later changes to either JSON object
        // don't reach the other.
        f.add("factorName", server.server.store.byId("mood_factors", factor).deepCopy())
        e.add("factors", JsonArray().apply { add(f) })
        server.server.store.insert("mood_entries", e)
    }

    @Test
    fun checkInFromHomeIsKeptAndShownInTheTracker() {
        server.signIn()
        val factors = factorsAfter("Buruk", R.id.fl_layout_negative, "Cemas")
        pick(factors, R.id.fl_layout_factor, "Pekerjaan")
        factors.findViewById<View>(R.id.btn_next).performClick()
        // Peeking leaves the started intent in place for server.next further down.
        server.await { shadowOf(factors).peekNextStartedActivity() != null }
        val saved = server.server.store.all("mood_entries").single()
        assertEquals("Buruk", saved.get("feeling").asString)
        // Cemas is saved as moodId 5 and Pekerjaan as factorId 1.
        assertEquals(5, saved.getAsJsonArray("details")[0].asJsonObject.get("moodId").asInt)
        assertEquals(1, saved.getAsJsonArray("factors")[0].asJsonObject.get("factorId").asInt)
        val tracker = server.next(factors, MoodTrackerActivity::class.java)
        // 1 hari counts the single day with an entry.
        server.await { tracker.findViewById<TextView>(R.id.tv_total).text == "1 hari" }
        // Edit opens today's check-in with the feeling picked in its sheet.
        tracker.findViewById<View>(R.id.btn_edit).tap()
        // mood_happy in the sheet sends the emoticon Baik, while the intent's data still carries
        // the saved Buruk entry to edit.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mood_happy).performClick()
        val edit = shadowOf(tracker).nextStartedActivity
        assertEquals("Baik", edit.getStringExtra("emoticon"))
        assertEquals("Buruk", edit.getParcelableExtra<MoodEntries.Data>("data")!!.feeling)
        // The week's entry leads to the single-entry list.
        tracker.findViewById<View>(R.id.btn_lihat).performClick()
        val entries = server.next(tracker, MoodEntryActivity::class.java)
        // The entry list shows the picked emotion somewhere under its decor.
        assertTrue(texts(entries.window.decorView).any { it.contains("Cemas") })
        entries.findViewById<View>(R.id.btn_calendar).performClick()
        val calendar = server.next(entries, MoodCalendarActivity::class.java)
        server.await { calendar.findViewById<TextView>(R.id.tv_perasaan).text == "Buruk" }
        assertEquals("1 hari", calendar.findViewById<TextView>(R.id.tv_total).text)
    }

    @Test
    fun checkInWithNothingPickedGoesNowhereAndASecondOneUpdatesToday() {
        server.signIn()
        val empty = emotions("Baik")
        // With no emotion picked, next starts nothing.
        empty.findViewById<View>(R.id.btn_next).performClick()
        assertNull(shadowOf(empty).nextStartedActivity)
        // Today already has an entry (Buruk, factor 2), so the save below has to update it rather
        // than add a second.
        entry(LocalDate.now(), "Buruk", 2)
        val factors = factorsAfter("Baik", R.id.fl_layout_positive, "Tenang")
        // The factor screen likewise refuses to go on while no factor is picked.
        factors.findViewById<View>(R.id.btn_next).performClick()
        assertNull(shadowOf(factors).nextStartedActivity)
        pick(factors, R.id.fl_layout_factor, "Teman")
        factors.findViewById<View>(R.id.btn_next).performClick()
        server.await { shadowOf(factors).peekNextStartedActivity() != null }
        // single() proves today still has one entry, now Baik with Teman as factor 3.
        val today = server.server.store.all("mood_entries").single()
        assertEquals("Baik", today.get("feeling").asString)
        assertEquals(3, today.getAsJsonArray("factors")[0].asJsonObject.get("factorId").asInt)
    }

    @Test
    fun editingTodaysCheckInDropsTheEmotionsAndFactorsTakenOff() {
        server.signIn()
        // Stores today's entry through the API with emotions 5 and 8 and factors 2 and 5.
        server.call("POST", "api/v2/mood/store", """{"feeling":"Buruk","date":"${LocalDate.now()}","moods":[5,8],"factors":[2,5]}""")
        val tracker = Robolectric.buildActivity(MoodTrackerActivity::class.java).setup().get()
        server.await { tracker.findViewById<TextView>(R.id.tv_total).text == "1 hari" }
        tracker.findViewById<View>(R.id.btn_edit).tap()
        // mood_sad in the sheet starts the emotions screen for editing today's entry.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mood_sad).performClick()
        val emotions = Robolectric.buildActivity(OnboardingEmotionalActivity::class.java, shadowOf(tracker).nextStartedActivity).setup().get()
        server.await { texts(emotions.findViewById(R.id.fl_layout_negative)).containsAll(listOf("Cemas", "Lelah")) }
        // Both pages are in, each with one of the entry's emotions (and factors): take them off.
        pick(emotions, R.id.fl_layout_negative, "Cemas"); pick(emotions, R.id.fl_layout_negative, "Lelah")
        // Tapping already-picked chips unpicks them, so Sedih ends up as the only emotion picked.
        pick(emotions, R.id.fl_layout_negative, "Sedih")
        emotions.findViewById<View>(R.id.btn_next).performClick()
        val factors = server.next(emotions, OnboardingFactorActivity::class.java)
        // list_emosi carries only 4, the id left after the two old emotions were taken off.
        assertEquals(listOf(4), factors.intent.getIntegerArrayListExtra("list_emosi"))
        server.await { texts(factors.findViewById(R.id.fl_layout_factor)).containsAll(listOf("Keluarga", "Tidur")) }
        // The entry's two factors are unpicked and Teman, factor 3, is picked instead.
        pick(factors, R.id.fl_layout_factor, "Keluarga"); pick(factors, R.id.fl_layout_factor, "Tidur")
        pick(factors, R.id.fl_layout_factor, "Teman")
        factors.findViewById<View>(R.id.btn_next).performClick()
        // The save ends by finishing the factor screen, which await watches for.
        server.await { factors.isFinishing }
        val today = server.server.store.all("mood_entries").single()
        // Both arrays are replaced on the server rather than merged: only 4 and 3 remain.
        assertEquals(listOf(4), today.getAsJsonArray("details").map { it.asJsonObject.get("moodId").asInt })
        assertEquals(listOf(3), today.getAsJsonArray("factors").map { it.asJsonObject.get("factorId").asInt })
    }

    @Test
    fun insightsCountTheMonthAndTheFactorScreenShowsTheMostFrequentFactor() {
        server.signIn()
        val day = LocalDate.now().withDayOfMonth(1)
        // Three entries fall in this month, two with factor 1 and one with factor 4, plus one in
        // the month before; the sad count must be 3, leaving last month's out.
        entry(day, "Buruk", 1)
        entry(day.plusDays(1), "Buruk", 1)
        entry(day.plusDays(2), "Buruk", 4)
        entry(day.minusMonths(1), "Buruk", 4)
        val screen = Robolectric.buildActivity(MoodTrackerActivity::class.java).setup()
        val tracker = screen.get()
        server.await { tracker.findViewById<TextView>(R.id.tv_frequency_sad).text == "3" }
        // Share sends the insights card (name, month, counts) as an image, half a second after the tap.
        tracker.findViewById<View>(R.id.btn_share).tap()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        val share = shadowOf(tracker).nextStartedActivity
        // The share is an ACTION_SEND whose stream Uri points at a non-empty file.
        assertTrue(share.action == Intent.ACTION_SEND && File(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!).length() > 0)
        // The sad card opens the factor ranking: Pekerjaan, with two entries, must come before
        // Kesehatan, with one.
        tracker.findViewById<View>(R.id.card_sad).performClick()
        val factors = server.next(tracker, MoodFactorActivity::class.java)
        server.await { texts(factors.window.decorView).contains("Pekerjaan") }
        val shown = texts(factors.window.decorView)
        assertTrue(shown.indexOf("Pekerjaan") < shown.indexOf("Kesehatan"))
        // Leaving within a second of the counts' arrival: the chart, drawn a second later, is skipped.
        screen.pause().stop().destroy()
        // Idling a second after destruction lets the delayed chart step come due, which must not
        // fail on the destroyed screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    @Test
    fun aDayTappedInTheWeekStripShowsItsEmotionsAndFactors() {
        server.signIn()
        // Monday of this week, back one week, plus two days gives last week's Wednesday, outside
        // the week the strip starts on.
        val wednesday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(1).plusDays(2)
        server.call("POST", "api/v2/mood/store", """{"feeling":"Biasa","date":"$wednesday","moods":[2],"factors":[4]}""")
        val tracker = Robolectric.buildActivity(MoodTrackerActivity::class.java).setup().get()
        val week = tracker.supportFragmentManager.fragments.filterIsInstance<MoodEntriesFragment>().single().requireView()
        // The current week starts with 0 days recorded.
        server.await { week.findViewById<TextView>(R.id.tv_total).text == "0 hari" }
        // btn_before moves the strip back one week, to the week holding the one entry.
        week.findViewById<View>(R.id.btn_before).performClick()
        server.await { week.findViewById<TextView>(R.id.tv_total).text == "1 hari" }
        val day = week.findViewById<ImageView>(R.id.img_hari3)
        // The feeling Biasa is drawn with the neutral emoji in the slot checked for that day.
        assertEquals(R.drawable.ic_mood_emoji_neutral, shadowOf(day.drawable).createdFromResId)
        // Tapping the day shows its feeling, emotion 2 as Tenang and factor 4 as Kesehatan.
        day.performClick()
        assertEquals("Biasa", week.findViewById<TextView>(R.id.tv_selected_feeling).text)
        assertEquals(listOf("Tenang"), texts(week.findViewById(R.id.fl_emosi)))
        assertEquals(listOf("Kesehatan"), texts(week.findViewById(R.id.fl_faktor)))
    }

    @Test
    fun infoScreenOpensFromTheTrackerAndPagesOn() {
        server.signIn()
        val tracker = Robolectric.buildActivity(MoodTrackerActivity::class.java).setup().get()
        tracker.findViewById<View>(R.id.btn_info).performClick()
        val info = server.next(tracker, MoodInfoActivity::class.java)
        val first = info.findViewById<TextView>(R.id.tv_title).text.toString()
        info.findViewById<View>(R.id.btn_after).performClick()
        // The next page must change a non-empty first title.
        assertTrue(first.isNotEmpty() && info.findViewById<TextView>(R.id.tv_title).text.toString() != first)
    }

    @Test
    fun unknownTokenOnSaveLeadsToLogout() {
        server.signIn()
        val factors = factorsAfter("Biasa", R.id.fl_layout_positive, "Senang")
        // The token is replaced only after the factor screen loaded, so just the save uses the
        // unknown one.
        Prefs.putString("token", "expired")
        pick(factors, R.id.fl_layout_factor, "Keluarga")
        factors.findViewById<View>(R.id.btn_next).performClick()
        val title = factors.getString(R.string.dialog_logout_title)
        // Polls until the latest dialog shows the logout title; the safe call keeps await going
        // while no dialog exists yet.
        server.await { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView).contains(title) } == true }
        // The rejected save leaves no entry on the server.
        assertTrue(server.server.store.all("mood_entries").isEmpty())
    }
}
