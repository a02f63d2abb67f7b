/*
 * Declares the calls between the view and the presenter: getNegara loads the results for a name
 * and page into setupNegara, and postUpdateWa leads to goToVerifyWa.
 */
package nozero.apps1.ui.setting

class NomorWaContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupNegara(list: ArrayList<String>, isCari: Boolean)
        fun goToVerifyWa()
    }

    interface UserActionListener {
        fun getNegara(name: String?, page: Int)
        fun postUpdateWa(phone: String)
    }
}
