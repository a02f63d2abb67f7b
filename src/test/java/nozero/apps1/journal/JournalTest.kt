/*
 * Robolectric tests of journals, PINs and journal reviews against the TestServer rule, reading and
 * seeding the server store directly. Records are seeded before screens open: written adds a
 * history with one answered page, and pin adds an active key. Each test then opens the journal tab
 * or builds a detail, history or PIN screen from an intent, and follows each started screen with
 * server.next. Views are found and tapped by their visible text through texts, shows and click,
 * and PIN digits are typed one button at a time. Assertions check both the screens and the store's
 * histories, reactions, access keys and reviews.
 */
package nozero.apps1.journal

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.willy.ratingbar.BaseRatingBar
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.ui.journal.ChangeForgotPinJournalActivity
import nozero.apps1.ui.journal.ChangePinJournalActivity
import nozero.apps1.ui.journal.DetailCategoryJournalActivity
import nozero.apps1.ui.journal.DetailHistoryJournalActivity
import nozero.apps1.ui.journal.DetailJournalActivity
import nozero.apps1.ui.journal.EditHistoryJournalActivity
import nozero.apps1.ui.journal.FinishJournalActivity
import nozero.apps1.ui.journal.HistoryJournalActivity
import nozero.apps1.ui.journal.InputPinJournalActivity
import nozero.apps1.ui.journal.JournalFragment
import nozero.apps1.ui.journal.PageJournalActivity
import nozero.apps1.ui.journal.PinJournalActivity
import nozero.apps1.ui.journal.RecentJournalAllActivity
import nozero.apps1.ui.journal.SearchJournalActivity
import nozero.apps1.ui.journal.SetPinJournalActivity
import nozero.apps1.ui.journal.VerifyEmailPinJournalActivity
import nozero.apps1.ui.journal.VerifyOldPinJournalActivity
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.review.ReviewJournalActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class JournalTest {
    @get:Rule val server = TestServer()
    /**
     * A getter, so every use reads server.server.store afresh.
     */
    private val store get() = server.server.store

    /**
     * Collects the text of every TextView under v, depth first in child order, including buttons
     * and edit texts. The text of a ViewGroup itself is not read.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView) listOf(v.text.toString()) else emptyList()

    /**
     * True when any view on the activity's window shows exactly this text.
     */
    private fun shows(a: Activity, text: String) = texts(a.window.decorView).contains(text)

    /** Clicks the row or button that shows the text, as a finger would. */
    private fun click(a: Activity, text: String) {
        // Starts from each visible TextView that is not an EditText and shows exactly this text.
        // It walks up the parents to the first view with a click listener, or a CompoundButton,
        // and clicks it. If no match has such a view, firstNotNullOf throws, so a missing label
        // fails the test.
        fun all(v: View): List<View> = if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else listOf(v)
        all(a.window.decorView).filter { it is TextView && it !is EditText && it.text.toString() == text && it.isShown }.firstNotNullOf { t ->
            generateSequence(t) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() || it is android.widget.CompoundButton }
        }.performClick()
    }

    /** Types the new PIN on a change screen and saves it; waits until the server holds it. */
    private fun changePin(change: Activity, digits: String) {
        keypad(change, digits)
        change.findViewById<View>(R.id.btn_save).performClick()
        // single() fails if a second key appears, so the change must update the user's key, not
        // add another one.
        server.await { store.all("access_keys").single().get("key").asString == digits }
    }

    /**
     * Taps each digit by its label, so the PIN screen must show its keypad digits as text.
     */
    private fun keypad(a: Activity, digits: String) = digits.forEach { click(a, it.toString()) }

    private fun openTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btn_journal).performClick()
        // Waits for both the journal fragment in rv_content and its "Kenali Diri" label.
        server.await { main.supportFragmentManager.findFragmentById(R.id.rv_content) is JournalFragment && shows(main, "Kenali Diri") }
        return main
    }

    /**
     * The last inserted user is the signed-in one. All seeded records belong to this user's id.
     */
    private fun uid() = store.all("users").last().get("id").asInt

    /** A journal history as the app leaves it: one page answered with a text. */
    private fun written(journalId: String, pageId: String, answer: String, status: String): JsonObject {
        val h = JsonObject().apply {
            addProperty("userId", uid()); addProperty("journalId", journalId); addProperty("status", status)
            addProperty("createdAt", "2026-01-05T08:00:00.000Z"); addProperty("updatedAt", java.time.Instant.now().toString())
        }
        store.insert("journal_histories", h)
        val d = store.insert("journal_history_details", JsonObject().apply {
            addProperty("journalHistoryId", h.get("id").asString); addProperty("journalDetailId", pageId)
        })
        store.insert("journal_reactions", JsonObject().apply {
            addProperty("userId", uid()); addProperty("journalHistoryId", h.get("id").asString)
            addProperty("journalHistoryDetailId", d.get("id").asString); addProperty("reaction", answer)
        })
        return h
    }

    /**
     * Inserts an active access key holding this PIN for the signed-in user.
     */
    private fun pin(key: String) = store.insert("access_keys", JsonObject().apply {
        addProperty("userId", uid()); addProperty("key", key); addProperty("isActive", true)
    })

    @Test
    fun tabListsCategoriesAndACategoryShowsItsJournals() {
        server.signIn()
        val main = openTab()
        // The tab lists two categories.
        assertEquals(2, main.findViewById<RecyclerView>(R.id.recycle_journal).adapter!!.itemCount)
        click(main, "Kenali Diri")
        val category = server.next(main, DetailCategoryJournalActivity::class.java)
        server.await { shows(category, "Mengenali Emosi") }
        assertTrue(shows(category, "Hari yang Baik") && !shows(category, "Rencana Esok"))
        click(category, "Hari yang Baik")
        assertEquals(DetailJournalActivity::class.java.name, shadowOf(category).nextStartedActivity.component!!.className)
    }

    /** Starts journal 1 from its detail screen and passes its first page. */
    private fun startJournal(): PageJournalActivity {
        // Journal 1 is copied from the store into the app's model through a Gson round trip. The
        // copy sets totalPages to 3 and totalHistory to 0.
        val journal = Gson().fromJson(Gson().toJson(store.byId("journals", 1)), JournalIndex.DataResult::class.java)
        val detail = Robolectric.buildActivity(DetailJournalActivity::class.java,
            android.content.Intent().putExtra("journal", journal.copy(totalPages = 3, totalHistory = 0))).setup().get()
        detail.findViewById<View>(R.id.btn_mulai).performClick()
        val page = server.next(detail, PageJournalActivity::class.java)
        // Passes the first page before any answer is given. The page returned is the second one.
        page.findViewById<View>(R.id.btn_step_next).performClick()
        return page
    }

    @Test
    fun writingAJournalKeepsEveryAnswerAndFinishes() {
        server.signIn()
        val page = startJournal()
        server.await { shows(page, "Biasa saja") }
        // The second page is a choice, answered with "Biasa saja". The third is free text, typed
        // into edt_input.
        click(page, "Biasa saja")
        page.findViewById<View>(R.id.btn_step_next).performClick()
        server.await { page.findViewById<View>(R.id.edt_input).isShown }
        page.findViewById<EditText>(R.id.edt_input).setText("Makan bersama keluarga")
        page.findViewById<View>(R.id.btn_step_next).performClick()
        server.next(page, FinishJournalActivity::class.java)
        val history = store.all("journal_histories").single()
        // The finished history has status "f". Reactions keep their order: the choice carries
        // option id 122, and the text's JSON null option id is read as null.
        assertEquals("f", history.get("status").asString)
        val answers = store.all("journal_reactions").map { it.get("reaction").asString to it.get("journalOptionId")?.takeIf { o -> !o.isJsonNull }?.asString }
        assertEquals(listOf("Biasa saja" to "122", "Makan bersama keluarga" to null), answers)
    }

    @Test
    fun unfinishedJournalShowsInRecentAndResumesAtTheNextPage() {
        server.signIn()
        // An unfinished ("p") history of journal 2 whose page 21 is answered.
        written("2", "21", "Cemas", "p")
        val main = openTab()
        server.await { shows(main, "Mengenali Emosi") }
        click(main, "Lihat Semua")
        val recent = server.next(main, RecentJournalAllActivity::class.java)
        server.await { shows(recent, "Mengenali Emosi") }
        click(recent, "Mengenali Emosi")
        val detail = server.next(recent, DetailJournalActivity::class.java)
        detail.findViewById<View>(R.id.btn_mulai).performClick()
        val page = server.next(detail, PageJournalActivity::class.java)
        // Resuming from recent lands on the page after the answered one, and the counter reads
        // 1/2.
        assertEquals("1/2", page.findViewById<TextView>(R.id.tv_pb).text.toString())
    }

    @Test
    fun searchFindsJournalsByTitle() {
        server.signIn()
        val main = openTab()
        main.findViewById<View>(R.id.iv_search).performClick()
        val search = server.next(main, SearchJournalActivity::class.java)
        val field = search.findViewById<EditText>(R.id.et_search_journal)
        field.setText("emosi")
        // The search runs on the keyboard's search action, not on typing.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        server.await { shows(search, "Mengenali Emosi") }
        assertFalse(shows(search, "Hari yang Baik"))
    }

    @Test
    fun historyIsBehindThePinAWrongPinIsRefusedAndAnEntryCanBeDeleted() {
        server.signIn()
        written("1", "13", "Makan bersama keluarga", "f")
        pin("123456")
        val main = openTab()
        main.findViewById<View>(R.id.btn_history).performClick()
        val input = server.next(main, InputPinJournalActivity::class.java)
        keypad(input, "111111")
        // A wrong PIN shows the failure view and starts no screen.
        server.await { input.findViewById<View>(R.id.view_failed_pin).isShown }
        assertNull(shadowOf(input).nextStartedActivity)
        // Clears the field so the correct six digits are not appended to the wrong ones.
        input.findViewById<EditText>(R.id.et_input_pin).setText("")
        keypad(input, "123456")
        val history = server.next(input, HistoryJournalActivity::class.java)
        server.await { shows(history, "Hari yang Baik") }
        click(history, "Hari yang Baik")
        val entry = server.next(history, DetailHistoryJournalActivity::class.java)
        server.await { shows(entry, "Makan bersama keluarga") }
        entry.findViewById<View>(R.id.btn_delete).performClick()
        // Confirms the delete with btn_yes. Afterwards the entry screen finishes and no history is
        // left in the store.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        server.await { entry.isFinishing }
        assertTrue(store.all("journal_histories").isEmpty())
    }

    @Test
    fun titleOrderStaysWhenTheMonthChanges() {
        server.signIn()
        written("3", "31", "Jalan pagi", "f")
        // Journal 3 is updated now. Journal 1 has updatedAt moved to the 15th of last month, so
        // each month holds one entry.
        written("1", "13", "Makan bersama keluarga", "f")
            .addProperty("updatedAt", java.time.ZonedDateTime.now().minusMonths(1).withDayOfMonth(15).toInstant().toString())
        // The history screen is opened with a null dataPin extra.
        val history = Robolectric.buildActivity(HistoryJournalActivity::class.java,
            android.content.Intent().putExtra("dataPin", null as android.os.Parcelable?)).setup().get()
        // each load is awaited before the next, so no earlier reply lands last
        server.await { history.findViewById<TextView>(R.id.tv_date) != null }
        history.findViewById<View>(R.id.dropdown_sorting).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.rb_sorting_title).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_next).performClick()
        // With title sort chosen, the current month shows "Rencana Esok". After btn_before, the
        // previous month must show "Hari yang Baik" under the same sort.
        server.await { history.findViewById<TextView>(R.id.tv_date)?.text.toString() == "Rencana Esok" }
        history.findViewById<View>(R.id.btn_before).performClick()
        server.await { history.findViewById<TextView>(R.id.tv_date)?.text.toString() == "Hari yang Baik" }
    }

    @Test
    fun editingAnEntryKeepsTheNewAnswer() {
        server.signIn()
        val h = written("3", "31", "Jalan pagi", "f")
        val journal = Gson().fromJson(Gson().toJson(store.byId("journals", 3)), JournalIndex.DataResult::class.java)
        val intent = android.content.Intent().putExtra("journalId", h.get("id").asString)
            .putExtra("date", h.get("updatedAt").asString).putExtra("journal", journal)
        val entry = Robolectric.buildActivity(DetailHistoryJournalActivity::class.java, intent).setup().get()
        entry.findViewById<View>(R.id.btn_edit).performClick()
        val edit = server.next(entry, EditHistoryJournalActivity::class.java)
        server.await { shows(edit, "Jalan pagi") }
        // Finds, depth first, the EditText that holds the old answer.
        fun field(v: View): EditText? = if (v is EditText && v.text.toString() == "Jalan pagi") v
            else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { field(v.getChildAt(it)) } else null
        field(edit.window.decorView)!!.setText("Bersepeda sore")
        edit.findViewById<View>(R.id.btn_save).performClick()
        server.await { edit.isFinishing }
        // single(): the edit replaces the stored reaction rather than adding a second one.
        assertEquals("Bersepeda sore", store.all("journal_reactions").single().get("reaction").asString)
    }

    @Test
    fun aSavedOtherAnswerOnAChoicePageIsPostedAgain() {
        server.signIn()
        // Page 12 is the page shown after startJournal passes the first page. An unfinished
        // history answered it with an "other" answer.
        written("1", "12", "Menulis puisi", "p")
        val page = startJournal()
        // The saved answer is filled into et_more_rb. Pressing next sends it again, and the store
        // still holds only that one reaction.
        server.await { page.findViewById<EditText>(R.id.et_more_rb)?.text.toString() == "Menulis puisi" }
        page.findViewById<View>(R.id.btn_step_next).performClick()
        server.await { page.findViewById<View>(R.id.edt_input).isShown }
        assertEquals(listOf("Menulis puisi"), store.all("journal_reactions").map { it.get("reaction").asString })
    }

    @Test
    fun editingAnUnansweredChoicePageTakesAnOtherAnswer() {
        server.signIn()
        val h = written("1", "13", "Makan bersama keluarga", "f")
        // A second detail for page 12, with no reaction, so that page is unanswered in this
        // finished history.
        store.insert("journal_history_details", JsonObject().apply {
            addProperty("journalHistoryId", h.get("id").asString); addProperty("journalDetailId", "12")
        })
        val journal = Gson().fromJson(Gson().toJson(store.byId("journals", 1)), JournalIndex.DataResult::class.java)
        val entry = Robolectric.buildActivity(DetailHistoryJournalActivity::class.java, android.content.Intent()
            .putExtra("journalId", h.get("id").asString).putExtra("date", h.get("updatedAt").asString).putExtra("journal", journal)).setup().get()
        entry.findViewById<View>(R.id.btn_edit).performClick()
        val edit = server.next(entry, EditHistoryJournalActivity::class.java)
        server.await { shows(edit, "Lainnya") }
        // Choosing "Lainnya" opens et_more_rb for the free answer that is then saved.
        click(edit, "Lainnya")
        edit.findViewById<EditText>(R.id.et_more_rb).setText("Menulis puisi")
        edit.findViewById<View>(R.id.btn_save).performClick()
        server.await { edit.isFinishing }
        assertTrue(store.all("journal_reactions").any { it.get("reaction").asString == "Menulis puisi" })
    }

    @Test
    fun pinIsSetSwitchedOffAndChanged() {
        server.signIn()
        val main = openTab()
        main.findViewById<View>(R.id.btn_history).performClick()
        val history = server.next(main, HistoryJournalActivity::class.java)
        history.findViewById<View>(R.id.iv_set_pin).performClick()
        val settings = server.next(history, PinJournalActivity::class.java)
        settings.findViewById<View>(R.id.btn_set_pin).performClick()
        val set = server.next(settings, SetPinJournalActivity::class.java)
        keypad(set, "123456")
        set.findViewById<View>(R.id.btn_save).performClick()
        // After saving, a dialog with iv_header appears and the key is in the store.
        server.await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.iv_header) != null }
        assertEquals("123456", store.all("access_keys").single().get("key").asString)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        // btn_yes closes the dialog. The set screen's result is then handed by hand to the
        // settings screen as the answer to its pending request.
        shadowOf(settings).receiveResult(shadowOf(settings).nextStartedActivityForResult.intent, Activity.RESULT_OK, shadowOf(set).resultIntent)
        // Turning the switch off must mark the key inactive.
        settings.findViewById<android.widget.CompoundButton>(R.id.switch_pin).performClick()
        server.await { !store.all("access_keys").single().get("isActive").asBoolean }
        settings.findViewById<View>(R.id.view_change_pin).performClick()
        // The old PIN must be verified before the change screen opens.
        val old = server.next(settings, VerifyOldPinJournalActivity::class.java)
        keypad(old, "123456")
        val change = server.next(old, ChangePinJournalActivity::class.java)
        changePin(change, "654321")
    }

    @Test
    fun forgottenPinIsResetWithTheCodeTheServerMadeAndAWrongCodeIsRefused() {
        server.signIn()
        pin("123456")
        // The PIN entry screen is built with a null dataPin extra.
        val input = Robolectric.buildActivity(InputPinJournalActivity::class.java,
            android.content.Intent().putExtra("dataPin", null as android.os.Parcelable?)).setup().get()
        input.findViewById<View>(R.id.tv_forgot_pin).performClick()
        val verify = server.next(input, VerifyEmailPinJournalActivity::class.java)
        val key = store.all("access_keys").single()
        val entry = verify.findViewById<EditText>(R.id.txt_pin_entry)
        // The wrong code is chosen from the stored tempCode so the two never match: 1111 when the
        // code is 0000, and 0000 otherwise.
        entry.setText(if (key.get("tempCode").asString == "0000") "1111" else "0000")
        server.await { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView).contains("Kode salah") } == true }
        // The wrong code shows "Kode salah" and starts no screen.
        assertNull(shadowOf(verify).nextStartedActivity)
        ShadowDialog.getLatestDialog().dismiss()
        // After the three-minute countdown, "Kirim ulang" mails a new code to the user's address.
        key.remove("tempCode")
        // 181 seconds runs past the three-minute countdown.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(181, java.util.concurrent.TimeUnit.SECONDS)
        val bottom = verify.findViewById<TextView>(R.id.tv_bottom)
        (bottom.text as android.text.Spanned).let { it.getSpans(0, it.length, android.text.style.ClickableSpan::class.java).single().onClick(bottom) }
        server.await { key.has("tempCode") }
        // Entering the new code must open the forgot-PIN change screen.
        entry.setText(key.get("tempCode").asString)
        val change = server.next(verify, ChangeForgotPinJournalActivity::class.java)
        changePin(change, "777777")
    }

    @Test
    fun finishedJournalCanBeReviewed() {
        server.signIn()
        val h = written("1", "13", "Makan bersama keluarga", "f")
        val journal = Gson().fromJson(Gson().toJson(store.byId("journals", 1)), JournalIndex.DataResult::class.java)
        val finish = Robolectric.buildActivity(FinishJournalActivity::class.java,
            android.content.Intent().putExtra("journal", journal)).setup().get()
        finish.findViewById<View>(R.id.btn_review).performClick()
        val review = server.next(finish, ReviewJournalActivity::class.java)
        // idProgram is read by reflection and awaited until it is no longer an empty string before
        // the rating is given.
        val id = ReviewJournalActivity::class.java.getDeclaredField("idProgram").apply { isAccessible = true }
        server.await { id.get(review) != "" }
        // The internet capability is set on the review screen's ConnectivityManager before saving.
        val cm = review.getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        review.findViewById<BaseRatingBar>(R.id.iv_rating).rating = 4f
        review.findViewById<View>(R.id.btn_save).performClick()
        server.await { store.all("reviews").isNotEmpty() }
        val saved = store.all("reviews").single()
        // The review's featureId is the history's id, and the star count is stored as "4".
        assertEquals(h.get("id").asString, saved.get("featureId").asString)
        assertEquals("4", saved.get("star").asString)
    }
}
