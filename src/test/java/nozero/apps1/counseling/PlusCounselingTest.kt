/*
 * Follows a full plus-counseling purchase from the counseling tab. It goes through the topic
 * dialog, tier screen, duration sheet and package list, then the psychologist list with its
 * search, filter and profile, then an hour and checkout. It ends on the waiting screen. Screens
 * opened for a result are built by server.next, and their answers go back by hand through
 * Robolectric's receiveResult, using the intent kept by Counsel.peek. The test closes by checking
 * that the store holds exactly one payment, pending, for the chosen package, category,
 * psychologist and hour.
 */
package nozero.apps1.counseling

import android.app.Activity
import android.app.Dialog
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.ui.counseling.CounselingPackageActivity
import nozero.apps1.ui.counseling.CounselingPaymentActivity
import nozero.apps1.ui.counseling.CounselingProfilePsychologistActivity
import nozero.apps1.ui.counseling.CounselingPsychologistFilterActivity
import nozero.apps1.ui.counseling.CounselingPsychologistActivity
import nozero.apps1.ui.counseling.CounselingPsychologistSearchActivity
import nozero.apps1.ui.counseling.CounselingTierActivity
import nozero.apps1.ui.payment.WaitingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlusCounselingTest {
    @get:Rule val server = TestServer()

    /**
     * Lays a dialog's window out 1080 wide and up to 4000 tall, then sets its height to what it
     * measured, so the dialog's lists bind their rows.
     */
    private fun lay(d: Dialog) {
        val root = d.window!!.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, 1080, root.measuredHeight)
    }

    @Test fun plusPurchaseGoesFromTopicToPackageToPsychologistHourAndEndsPending() {
        server.signIn()
        val (main, f) = Counsel.openTab(server)
        // The plus button opens a dialog, not an activity, so ShadowDialog's latest dialog is
        // polled below.
        Counsel.tap(server, f.requireView(), R.id.btn_choose_counseling_plus)
        // the topic dialog lists the server's plus topics
        server.await { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rv_topic) != null }
        val topics = ShadowDialog.getLatestDialog()
        // The topics load from the server; each poll lays the dialog out again until "Kecemasan"
        // is bound.
        server.await { lay(topics); Counsel.text(topics.window!!.decorView, "Kecemasan") != null }
        Counsel.click(Counsel.text(topics.window!!.decorView, "Kecemasan")!!)
        topics.findViewById<View>(R.id.btn_next).performClick()
        val tier = server.next(main, CounselingTierActivity::class.java)
        // The tier screen gets the chosen topic's id as a string extra.
        assertEquals("2", tier.intent.getStringExtra("selectedTopic"))
        Counsel.tap(server, tier.window.decorView, R.id.choose_psychologist_senior)
        tier.findViewById<View>(R.id.btn_next).performClick()
        // the sheet offers the senior tier's durations; chat, 60 minutes
        server.await { ShadowDialog.getLatestDialog() !== topics && ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ll_chat) != null }
        val sheet = ShadowDialog.getLatestDialog()
        Counsel.tap(server, sheet.window!!.decorView, R.id.ll_chat)
        lay(sheet)
        val rvDuration = sheet.findViewById<RecyclerView>(R.id.rv_duration)
        // Once chat is chosen, the senior tier offers exactly one duration.
        assertEquals(1, rvDuration.adapter!!.itemCount)
        // Walks down each first child from the row until it reaches a view with a click listener,
        // and clicks it.
        rvDuration.getChildAt(0).let { var d: View = it; while (!d.hasOnClickListeners()) d = (d as android.view.ViewGroup).getChildAt(0); d.performClick() }
        sheet.findViewById<View>(R.id.btn_choose).performClick()
        val pkgs = server.next(tier, CounselingPackageActivity::class.java)
        server.await { Counsel.lay(pkgs); Counsel.text(pkgs.window.decorView, "Konseling Plus Senior 3 Sesi") != null }
        // Only chat packages are listed, matching the chat duration picked on the sheet.
        assertTrue(Counsel.text(pkgs.window.decorView, "Konseling Plus Senior Call") == null)
        // the first premium package is chosen: senior psychologists for the topic, tomorrow
        pkgs.findViewById<View>(R.id.btn_next).performClick()
        val list = server.next(pkgs, CounselingPsychologistActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rv_psychologist)
        server.await { rv.adapter != null }
        // Child 1 of the day filter is the next day; reload waits for the list's new adapter with
        // rows.
        Counsel.reload(server, list, rv) { Counsel.lay(list); list.findViewById<RecyclerView>(R.id.rv_filter_day).getChildAt(1).performClick() }
        assertTrue(Counsel.shows(list, "Bima Santoso, M.Psi") && Counsel.shows(list, "Dewi Lestari, M.Psi"))
        // search narrows the list to one psychologist; reset shows both again
        Counsel.tap(server, list.window.decorView, R.id.btn_search)
        // peek keeps the search screen's intent before server.next takes it, since receiveResult
        // needs the same intent to reach the list.
        val searchIntent = Counsel.peek(list)
        val search = server.next(list, CounselingPsychologistSearchActivity::class.java)
        search.findViewById<EditText>(R.id.et_search).setText("bima")
        // The search only runs on the keyboard's search action, so setText alone does not query.
        search.findViewById<EditText>(R.id.et_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        server.await { Counsel.lay(search); Counsel.text(search.window.decorView, "Bima Santoso, M.Psi") != null }
        Counsel.click(Counsel.text(search.window.decorView, "Bima Santoso, M.Psi")!!)
        // The search screen's result intent is handed back to the list as onActivityResult, and
        // the list reloads its psychologists.
        Counsel.reload(server, list, rv) { shadowOf(list).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).resultIntent) }
        assertTrue(!Counsel.shows(list, "Dewi Lestari, M.Psi"))
        // Reset is tapped inside reload, so the test goes on only after the list has reloaded with
        // both names.
        Counsel.reload(server, list, rv) { Counsel.tap(server, list.window.decorView, R.id.tv_search_reset) }
        // the filter changes the topic to "Stres", which only Dewi handles
        list.findViewById<View>(R.id.btn_filter).performClick()
        val filterIntent = Counsel.peek(list)
        val filter = server.next(list, CounselingPsychologistFilterActivity::class.java)
        Counsel.click(Counsel.text(filter.window.decorView, "Stres")!!)
        // The filter's search button is enabled once a topic is chosen.
        assertTrue(filter.findViewById<View>(R.id.btn_search).isEnabled)
        filter.findViewById<View>(R.id.btn_search).performClick()
        Counsel.reload(server, list, rv) { shadowOf(list).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).resultIntent) }
        assertTrue(Counsel.shows(list, "Dewi Lestari, M.Psi") && !Counsel.shows(list, "Bima Santoso, M.Psi"))
        // her profile
        Counsel.tap(server, rv, R.id.layout_view_profile)
        val profile = server.next(list, CounselingProfilePsychologistActivity::class.java)
        assertTrue(Counsel.shows(profile, "SIPP : SIPP-0201") && Counsel.shows(profile, "Sangat membantu"))
        // 09:00, checked free, then checkout: bank transfer, terms accepted, pay
        Counsel.click(Counsel.text(rv, "09:00")!!)
        // another day drops that hour: next waits for an hour of the day shown
        Counsel.reload(server, list, rv) { Counsel.lay(list); list.findViewById<RecyclerView>(R.id.rv_filter_day).getChildAt(2).performClick() }
        // After the day change no hour is selected, so next stays disabled until 09:00 is picked
        // again.
        assertTrue(!list.findViewById<View>(R.id.btn_next).isEnabled)
        Counsel.click(Counsel.text(rv, "09:00")!!)
        // Counsel.await below passes over any permission screen MainActivity's flow starts on the
        // way.
        list.findViewById<View>(R.id.btn_next).performClick()
        val pay = Counsel.await(server, list, CounselingPaymentActivity::class.java)
        val methods = pay.findViewById<RecyclerView>(R.id.rv_payment_method)
        server.await { (methods.adapter?.itemCount ?: 0) > 0 }
        // The bank tab's list replaces the methods; it is laid out before its first row is
        // clicked.
        Counsel.tap(server, pay.window.decorView, R.id.tab_bank)
        Counsel.lay(pay)
        methods.getChildAt(0).performClick()
        // The terms box is set directly; paying also needs a method chosen.
        pay.findViewById<CheckBox>(R.id.checkTNC).isChecked = true
        pay.findViewById<View>(R.id.btn_payment_now).performClick()
        // Only peeks, so the waiting screen stays queued and is never built.
        server.await { shadowOf(pay).peekNextStartedActivity()?.component?.className == WaitingActivity::class.java.name }
        // the payment stand-in answers unpaid: one pending payment for that package, psychologist and hour
        val payment = server.server.store.all("payments").single()
        assertEquals("pending", payment.get("status").asString)
        // The package the list showed first, with the chat topic, the psychologist and the 09:00
        // hour picked above.
        assertEquals(502, payment.get("packageId").asInt)
        assertEquals("1", payment.get("konselCategoryId").asString)
        assertEquals("201", payment.get("psychologId").asString)
        assertTrue(payment.get("scheduleOpHourId").asString.endsWith("_09:00:00"))
    }
}
