/*
 * Defines the two sides of a mood screen. UserActionListener loads moods and factors by page
 * number, saves a mood with its emotion and factor ids, and posts a journey. View takes the paged
 * lists, progress and connectivity dialogs, and the move to statistics.
 */
package nozero.apps1.ui.onboarding

import nozero.apps1.data.model.mood.Mood
import nozero.apps1.data.model.mood.MoodFactor

class OnboardingMoodContract {
    interface View {
        fun setupMoodAll(list: List<Mood>, page: Int)
        fun setupFactorAll(list: List<MoodFactor.DataResult>, page: Int)
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun gotoStatistic()
    }

    interface UserActionListener {
        fun getMoodPage(page: Int)
        fun getFactorPage(page: Int)
        fun postSave(mood: String, emotionalArr: MutableList<Int>, factorArr: MutableList<Int>)
        fun postJourney(storeId: String)
    }
}
