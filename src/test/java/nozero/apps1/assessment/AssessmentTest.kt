/*
 * Drives the self-assessment screens under Robolectric against the TestServer rule's API. The flow
 * runs from the pre-test screen through the questions, waiting and result screens to the
 * recommendations, and also covers the history list. Every test signs in first. Three of the five
 * then reach the first question through openQuestions, which also picks the counseling topic.
 * Assertions read both the views and server.server.store, so each test checks what the screen
 * shows and what the server kept. The main looper is idled by hand wherever a screen posts delayed
 * work, such as the waiting screen's hand-off.
 */
package nozero.apps1.assessment

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.ui.assessment.BridgingAssessmentActivity
import nozero.apps1.ui.assessment.QuestionAssessmentActivity
import nozero.apps1.ui.assessment.RecommendationAssessmentActivity
import nozero.apps1.ui.assessment.ResultAssessmentActivity
import nozero.apps1.ui.assessment.WaitingAssessmentActivity
import nozero.apps1.ui.counseling.HistoryUserActivity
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
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AssessmentTest {
    /**
     * server.server.store is the data the API keeps and is what the assertions read; stopping and
     * starting server.server is how the offline test takes the network away.
     */
    @get:Rule val server = TestServer()

    /**
     * Robolectric does not lay out a RecyclerView by itself, so it has no children and
     * findViewHolderForAdapterPosition returns null, which makes the !! throw. Measuring at 1080
     * px wide, capped at 4000 px high, creates holders only for items that fit in that height.
     * Idling the main looper afterwards runs whatever the click posted.
     */
    private fun RecyclerView.click(position: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** From the pre-test screen to the first question, as the counseling screens start it. */
    private fun openQuestions(): QuestionAssessmentActivity {
        val bridging = Robolectric.buildActivity(BridgingAssessmentActivity::class.java,
            Intent().putExtra("source", "konseling")).setup().get()
        bridging.findViewById<View>(R.id.btn_start_assessment).performClick()
        // The start button launches the question screen; server.next builds that started activity
        // so the test can drive it.
        val q = server.next(bridging, QuestionAssessmentActivity::class.java)
        val rv = q.findViewById<RecyclerView>(R.id.rv_multiple)
        // The question list is filled from the API, so clicking before any item exists would find
        // no view holder.
        server.await { (rv.adapter?.itemCount ?: 0) > 0 }
        rv.click(0) // counseling topic
        return q
    }

    @Test
    fun unansweredQuestionIsRefusedByTheScreen() {
        server.signIn()
        val q = openQuestions()
        // The text question is left empty and the forward arrow is pressed.
        q.findViewById<View>(R.id.iv_chevron_right).performClick()
        assertEquals("Harus di isi atau dipilih!", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, q.findViewById<View>(R.id.card_assessment_text).visibility)
        // The store stays empty, so the refused step sent nothing to the server.
        assertTrue(server.server.store.all("assessments").isEmpty())
    }

    @Test
    fun answersAreScoredAndTheResultAndRecommendationShown() {
        val user = server.signIn()
        val q = openQuestions()
        // Answers the text question so the forward arrow is accepted this time.
        q.findViewById<EditText>(R.id.et_answer_text).setText("Sulit tidur")
        q.findViewById<View>(R.id.iv_chevron_right).performClick()
        val rv = q.findViewById<RecyclerView>(R.id.rv_multiple)
        rv.click(2) // score 2
        rv.click(3) // score 3, last question: the answers are sent
        // Saving is asynchronous; the waiting screen is only started once the server has answered.
        server.await { shadowOf(q).peekNextStartedActivity() != null }

        val saved = server.server.store.all("assessments").single()
        assertEquals(user.get("id"), saved.get("userId"))
        // The two choice answers score 2 + 3 = 5, so the topic pick and the text answer add
        // nothing to the total.
        assertEquals(5, saved.get("totalScore").asInt)
        assertEquals("Sulit tidur", saved.getAsJsonArray("assessmentsSession")[1].asJsonObject.get("answerText").asString)

        val waiting = server.next(q, WaitingAssessmentActivity::class.java)
        // The waiting screen moves on only after a delay; three seconds of looper time let that
        // delayed start run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val result = server.next(waiting, ResultAssessmentActivity::class.java)
        // The result text and description are the ones the app gives for a total of 5.
        assertTrue(result.findViewById<TextView>(R.id.tv_desc).text.contains("penanganan profesional"))
        assertEquals("Sebaiknya bicarakan dengan profesional.", result.findViewById<TextView>(R.id.tv_result).text.toString())

        result.findViewById<View>(R.id.btn_rekomendasi).performClick()
        val recom = server.next(result, RecommendationAssessmentActivity::class.java)
        val list = recom.findViewById<RecyclerView>(R.id.recycle_paket)
        server.await { (list.adapter?.itemCount ?: 0) > 0 }
        // The recommendation list holds two packages; the second, at position 1, is the one
        // clicked below.
        assertEquals(2, list.adapter!!.itemCount)
        // buying the counseling recommendation goes on with the topic chosen in the test
        val topic = RecommendationAssessmentActivity::class.java.getDeclaredField("cslTopic").apply { isAccessible = true }
        server.await { topic.get(recom) != "0" }
        nozero.apps1.counseling.Counsel.lay(recom)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.btn_paket).performClick()
        // The topic picked at position 0 in openQuestions reaches the counseling purchase as
        // selectedTopic "1".
        assertEquals("1", shadowOf(recom).nextStartedActivity.getStringExtra("selectedTopic"))
    }

    @Test
    fun startWithoutNetworkShowsTheConnectionDialog() {
        server.signIn()
        // With the API stopped, the start button's request cannot reach the server.
        server.server.stop()
        val bridging = Robolectric.buildActivity(BridgingAssessmentActivity::class.java,
            Intent().putExtra("source", "konseling")).setup().get()
        bridging.findViewById<View>(R.id.btn_start_assessment).performClick()
        // The connection dialog is recognised by being shown and by containing btn_dialog; any
        // other dialog fails the condition.
        server.await { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.btn_dialog) != null } == true }
        // The server is brought back on ApiServer.DEFAULT_PORT before the test ends.
        server.server.start(stubserver.ApiServer.DEFAULT_PORT)
    }

    @Test
    fun leavingTheWaitingScreenEarlyOpensNoResult() {
        server.signIn()
        val q = openQuestions()
        q.findViewById<EditText>(R.id.et_answer_text).setText("Sulit tidur")
        q.findViewById<View>(R.id.iv_chevron_right).performClick()
        val rv = q.findViewById<RecyclerView>(R.id.rv_multiple)
        // Both choice questions get their first option, the lowest score.
        rv.click(0)
        rv.click(0)
        server.await { shadowOf(q).peekNextStartedActivity() != null }
        // The waiting screen is built from the intent the question screen started, so the test
        // holds its controller and can drive back press and the lifecycle itself.
        val waiting = Robolectric.buildActivity(WaitingAssessmentActivity::class.java, shadowOf(q).nextStartedActivity).setup()
        waiting.get().onBackPressed()
        // The screen is paused, stopped and destroyed before its delay has elapsed.
        waiting.pause().stop().destroy()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // After the three seconds that would trigger the hand-off, nothing has been started, so
        // leaving early cancels the result screen.
        assertNull(shadowOf(waiting.get()).nextStartedActivity)
    }

    @Test
    fun historyListsTheSavedAssessments() {
        server.signIn()
        // A finished test, sent as the question screen sends it: all answers with the lowest score.
        assertEquals(200, server.call("POST", "assessment/save", """{"answers":[{"questionId":1,"questionAnswerText":"1;Stres"},{"questionId":2,"questionAnswerText":"-"},
            {"questionId":3,"questionAnswerId":31},{"questionId":4,"questionAnswerId":41}]}""").first)

        val history = Robolectric.buildActivity(HistoryUserActivity::class.java, Intent().putExtra("tab", 1).putExtra("source", "konseling")).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.recycle_assessment)
        server.await { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, list.adapter!!.itemCount)
        // Clicking the only saved row opens its result instead of a new test.
        list.click(0)
        val shown = shadowOf(history).nextStartedActivity
        assertEquals(ResultAssessmentActivity::class.java.name, shown.component!!.className)
        // Lowest-score answers yield the result string passed to the result screen under the
        // "result" extra.
        assertEquals("Baik", shown.getStringExtra("result"))
    }
}
