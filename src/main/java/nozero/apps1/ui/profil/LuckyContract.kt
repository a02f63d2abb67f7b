/*
 * Pairs the screen callbacks for lucky draw, mindful cards and lucky points with the three user
 * actions a presenter implements to load them.
 */
package nozero.apps1.ui.profil

import nozero.apps1.data.model.finishmeditation.MindfullCard

import org.json.JSONException
import org.json.JSONObject

class LuckyContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        @Throws(JSONException::class)
        fun setLuckyDraw(data: JSONObject)
        fun setupMindfull(list: List<MindfullCard.DataResult>)
        fun setLuckyShow(point: Int)
    }

    interface UserActionListener {
        fun getDraw()
        fun getMindfullCard()
        fun getLucky()
    }
}
