/*
 * Declares the screen callbacks and the single request for mood insight. setupData may throw
 * ParseException while handling the received data.
 */
package nozero.apps1.ui.mood

import java.text.ParseException

import nozero.apps1.data.model.mood.MoodInsight

class MoodInsightContract {

    interface View {

        fun showProgressDialog(show: Boolean)

        @Throws(ParseException::class)
        fun setupData(data: MoodInsight.Data)

        fun showInternetDialog()

    }

    interface UserActionListener {

        fun getStatistika(month: String, year: String)

    }

}
