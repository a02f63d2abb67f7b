/*
 * Declares the referral screen's contract. UserActionListener loads the referral code, its used
 * list and its expiry date, and shares a code. View receives progress, the code, the used list, a
 * not-used signal or an expiry date.
 */
package nozero.apps1.ui.reward

import nozero.apps1.data.model.referal.DataItemReward

class ListReferralContract {

    interface UserActionListener {
        fun getReferralCode()

        fun getReferralCodeUsed()

        fun getExpiredDateBonus()
        fun shareToWhatsapp(referral: String)

        fun shareToAll(referral: String)

        fun shareToTwitter(referral: String)

        fun shareToLine(referral: String)
    }

    interface View {
        fun showProgressDialog(show:Boolean)
        fun setReferralCode(referral: String)

        fun ReferralCodeUsed(list: List<DataItemReward>)

        fun ReferralCodeNotUsed()

        fun ReferralExpired(date:String)



    }
}
