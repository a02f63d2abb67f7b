/*
 * Pairs a view that receives progress state, setupNegara strings with a search flag, Gopay JSON
 * and a connection dialog with actions that page getNegara by name and post a code and phone.
 */
package nozero.apps1.ui.payment

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class HubungkanGopayContract {


    interface View {

        fun showProgressDialog(show: Boolean)

        fun setupNegara(list: ArrayList<String>, isCari: Boolean)

        @Throws(JSONException::class)
        fun setupGopay(data: JSONObject)

        fun showInternetDialog()
    }

    interface UserActionListener {

        fun getNegara(name: String?, page: Int)

        fun postGopay(code: String, phone: String)
    }
}
