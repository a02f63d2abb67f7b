/*
 * Pairs two interfaces. The screen implements View to receive quotes, badges, statistics and
 * progress state, and UserActionListener lists the requests a presenter serves.
 */
package nozero.apps1.ui.meditation

import java.util.ArrayList

import nozero.apps1.data.model.finishmeditation.BadgeClaim
import nozero.apps1.data.model.finishmeditation.DataItem

import org.json.JSONException
import org.json.JSONObject

class FinishMeditationContract {


    interface View{

        fun setupQuote(quoteData: ArrayList<DataItem>)

        fun showProgressBar(state: Boolean)

        fun getBadge(badge: ArrayList<BadgeClaim.Badge>)

        /**
         * Implementations may throw JSONException while reading fields from the passed object.
         */
        @Throws(JSONException::class)
        fun setStatistic(data: JSONObject)
    }


    interface UserActionListener {
        fun getDataQuote()

        fun claim()

        fun getStatistic()
    }

}
