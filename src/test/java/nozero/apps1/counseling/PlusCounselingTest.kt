package nozero.apps1.counseling

import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.ui.counseling.CounselingPackageActivity
import nozero.apps1.ui.counseling.CounselingTierActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlusCounselingTest {
    @get:Rule val server = TestServer()

    private fun lay(d: Dialog) {
        val root = d.window!!.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, 1080, root.measuredHeight)
    }

    @Test fun plusPurchasePicksTopicTierAndDurationThenListsMatchingPackages() {
        server.signIn()
        val (main, f) = Counsel.openTab(server)
        f.requireView().findViewById<View>(R.id.btn_choose_counseling_plus).performClick()
        // the topic dialog lists the server's plus topics
        server.await { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rv_topic) != null }
        val topics = ShadowDialog.getLatestDialog()
        server.await { lay(topics); Counsel.text(topics.window!!.decorView, "Kecemasan") != null }
        Counsel.click(Counsel.text(topics.window!!.decorView, "Kecemasan")!!)
        topics.findViewById<View>(R.id.btn_next).performClick()
        val tier = Counsel.next(main, CounselingTierActivity::class.java)
        assertEquals("2", tier.intent.getStringExtra("selectedTopic"))
        tier.findViewById<View>(R.id.choose_psychologist_senior).performClick()
        tier.findViewById<View>(R.id.btn_next).performClick()
        // the sheet offers the senior tier's durations; chat, 60 minutes
        server.await { ShadowDialog.getLatestDialog() !== topics && ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ll_chat) != null }
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.ll_chat).performClick()
        lay(sheet)
        val rvDuration = sheet.findViewById<RecyclerView>(R.id.rv_duration)
        assertEquals(1, rvDuration.adapter!!.itemCount)
        rvDuration.getChildAt(0).let { var d: View = it; while (!d.hasOnClickListeners()) d = (d as android.view.ViewGroup).getChildAt(0); d.performClick() }
        sheet.findViewById<View>(R.id.btn_choose).performClick()
        val pkgs = Counsel.next(tier, CounselingPackageActivity::class.java)
        server.await { Counsel.lay(pkgs); Counsel.text(pkgs.window.decorView, "Konseling Plus Senior 3 Sesi") != null }
        assertTrue(Counsel.text(pkgs.window.decorView, "Konseling Plus Senior Call") == null)
    }
}
