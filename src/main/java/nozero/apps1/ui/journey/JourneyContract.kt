/*
 * Declares the two interfaces that connect a journey screen with its presenter. UserActionListener
 * lists the requests the screen can make: history, journey list and detail, reminders, activities,
 * progress, content, mood, and the store, done and delete posts. View lists the callbacks that
 * hand each result back, plus the progress and connectivity dialogs. Several callbacks declare the
 * same context parameters as the request they answer. For example, getJourneyContent and
 * setupJourneyContent both take color and idActivity, so a result can be handled with the caller's
 * context.
 */
package nozero.apps1.ui.journey

import nozero.apps1.data.model.journey.JourneyActivity
import nozero.apps1.data.model.journey.JourneyContent
import nozero.apps1.data.model.journey.JourneyDetail
import nozero.apps1.data.model.journey.JourneyHistory
import nozero.apps1.data.model.journey.JourneyIndex
import nozero.apps1.data.model.journey.JourneyProgress
import nozero.apps1.data.model.journey.JourneyReminder
import nozero.apps1.data.model.mood.MoodToday2

import org.json.JSONException

class JourneyContract {
    interface UserActionListener {
        /**
         * The Boolean is named progress but only setupHistory answers it, and that callback takes
         * no flag.
         */
        fun getDataHistory(progress: Boolean)
        fun getDataJourney(isNext: Boolean)
        fun getJourneyFinish(idJourney: String, topicName: String?)
        fun getDetailJourney(idJourney: String, isNext: Boolean)
        fun getDataReminder()
        fun getDataActivity(idJourney: String)
        /**
         * Pairs with setupJourneyProgress, which takes the same isHari and isToday.
         */
        fun getJourneyProgress(idStore: String, isHari: String, isToday: Boolean)
        /**
         * Declares JSONException for Java callers, who must then catch it; Kotlin callers are not
         * forced to.
         */
        @Throws(JSONException::class)
        fun postJourneyStore(idJourney: String, idActivity: String, date: String, isToday: Boolean)
        fun getJourneyContent(idDetail: String, color: String, idActivity: String)
        fun getJourneyPopCheck(idDetail: String, color: String, idActivity: String)
        fun postJourneyPop(idJourney: String, idActivity: String, idContent: String)
        /**
         * Takes the activity id and detail so that setupMood can receive them together with the
         * mood data.
         */
        fun getMoodToday(actId: String, detail: JourneyActivity.DataResult.Detail)
        /**
         * Carries both a storeId and an idHistory, unlike postJourneyStore, which takes neither.
         */
        fun postJourneyDone(storeId: String, idHistory: String, idJourney: String, idActivity: String, date: String, isLempar: Boolean)
        fun deleteJourney(idJourney: String)
    }

    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupReminder(list: List<JourneyReminder.DataResult>)
        fun setupHistory(list: List<JourneyHistory.DataResult>)
        fun setupJourney(list: List<JourneyIndex.DataResult>, isNext: Boolean)
        fun setupMood(mood: MoodToday2.Data, actId: String, detail: JourneyActivity.DataResult.Detail)
        fun setupDetailJourney(detail: JourneyDetail.DataResult, isNext: Boolean)
        fun setupActivity(list: List<JourneyActivity.DataResult>)
        fun setupJourneyProgress(data: JourneyProgress.DataResult, isHari: String, isToday: Boolean)
        /**
         * Takes the same isHari and isToday as setupJourneyProgress, plus the store id.
         */
        fun setupJourneyStore(idStore: String, isHari: String, isToday: Boolean)
        fun setupJourneyContent(data: JourneyContent.DataContent, color: String, idActivity: String)
        fun setupPopJourney()
        /**
         * Receives the idDetail, color and idActivity that getJourneyPopCheck takes, plus a
         * Boolean result.
         */
        fun setupPopCheck(isAda: Boolean, idDetail: String, color: String, idActivity: String)
        fun setupFinish(done: Int, todo: Int)
        fun setupDeleteJourney()
        /** An activity was marked done from a mood check-in that already existed today. */
        fun setupChangeDialog()
        /** An activity was marked done after it was opened. */
        fun setupJourneySuccess()
    }

}
