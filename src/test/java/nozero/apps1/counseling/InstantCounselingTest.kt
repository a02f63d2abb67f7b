/*
 * Walks the instant-counseling path from the counseling tab: its instant tab, the counselor list,
 * a counselor's card and their profile, through openProfile, which every test uses. One test goes
 * on from the list to checkout and checks that the store holds one pending payment for the user.
 * The other two remove a field from seed psychologist 301 before opening and still expect the
 * profile to show the counselor's name.
 */
package nozero.apps1.counseling

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.ui.counseling.CounselingInstantPaymentActivity
import nozero.apps1.ui.counseling.CounselingInstantPsychologistActivity
import nozero.apps1.ui.counseling.CounselingInstantPsychologistSwipeActivity
import nozero.apps1.ui.counseling.PsychologistProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstantCounselingTest {
    @get:Rule val server = TestServer()

    /**
     * Gives the list a 1080-wide frame up to 4000 tall and lays it out so it binds rows; without
     * this, getChildAt finds no row to click.
     */
    private fun layout(rv: RecyclerView) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 4000)
    }

    /** The instant list, then the first counselor's card and their profile. */
    private fun openProfile(): Pair<CounselingInstantPsychologistActivity, PsychologistProfileActivity> {
        val (main, f) = Counsel.openTab(server)
        // the instant tab, then its button
        Counsel.tap(server, f.requireView(), R.id.tab_counseling_client_instant)
        Counsel.tap(server, f.requireView(), R.id.btn_choose_counseling_instant)
        val list = server.next(main, CounselingInstantPsychologistActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rv_counselor)
        // The counselor rows come from the server, so the wait ends only once the adapter holds at
        // least one.
        server.await { (rv.adapter?.itemCount ?: 0) > 0 }
        layout(rv)
        // the counselor's card, then their profile
        rv.getChildAt(0).performClick()
        // server.next takes the activity the row started and builds it.
        val card = server.next(list, CounselingInstantPsychologistSwipeActivity::class.java)
        server.await { Counsel.lay(card); Counsel.find(card.window.decorView) { it.id == R.id.ln_psikolog } != null }
        Counsel.find(card.window.decorView) { it.id == R.id.ln_psikolog }!!.performClick()
        // The list is returned too, since the purchase test goes back to its first row's choose
        // button.
        return list to server.next(card, PsychologistProfileActivity::class.java)
    }

    @Test fun buyingInstantCounselingLeavesAPendingPayment() {
        val user = server.signIn()
        val (list, profile) = openProfile()
        // The profile shows the counselor's name and the category the test expects for her.
        assertTrue(Counsel.shows(profile, "Sari Konselor") && Counsel.shows(profile, "Curhat"))
        val rv = list.findViewById<RecyclerView>(R.id.rv_counselor)
        // The choose button sits inside the first bound row, which openProfile has already laid
        // out.
        rv.getChildAt(0).findViewById<View>(R.id.btn_choose_counselor).performClick()
        // Counsel.await skips any other started activity (such as a permission screen) until the
        // payment screen starts.
        val pay = Counsel.await(server, list, CounselingInstantPaymentActivity::class.java)
        val methods = pay.findViewById<RecyclerView>(R.id.rv_payment_method)
        server.await { (methods.adapter?.itemCount ?: 0) > 0 }
        layout(methods)
        methods.getChildAt(0).performClick()
        pay.findViewById<View>(R.id.btn_payment_now).performClick()
        // Payment rows are written when the app's pay request reaches the server, so the test
        // polls the store for one with this user's id.
        server.await { server.server.store.where("payments") { it.get("userId").asInt == user.get("id").asInt }.isNotEmpty() }
        val payments = server.server.store.where("payments") { it.get("userId").asInt == user.get("id").asInt }
        assertEquals(1, payments.size)
        assertEquals("pending", payments[0].get("status").asString)
    }

    @Test fun counselorWithoutAReviewListShowsTheirProfile() {
        server.signIn()
        // byId returns the record the server serves, so removing the field changes what the app
        // receives.
        server.server.store.byId("psychologists", 301).remove("psychologReviews")
        assertTrue(Counsel.shows(openProfile().second, "Sari Konselor"))
    }

    @Test fun counselorWithoutACategoryListShowsTheirProfile() {
        server.signIn()
        server.server.store.byId("psychologists", 301).remove("counselingCategory")
        assertTrue(Counsel.shows(openProfile().second, "Sari Konselor"))
    }
}
