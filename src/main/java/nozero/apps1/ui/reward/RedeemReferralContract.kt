/*
 * Pairs the action of posting a referral code with a view that shows progress and a result dialog.
 */
package nozero.apps1.ui.reward

class RedeemReferralContract {

    interface UserActionListener {
        fun postReferalCode(code: String)
    }

    interface View {
        fun showProgressDialog(show:Boolean)
        fun showDialog(isSuccess:Boolean, status:Int)
    }
}
