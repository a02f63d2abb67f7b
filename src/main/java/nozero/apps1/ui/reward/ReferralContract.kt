/*
 * Has the same actions as ListReferralContract, but its View has no ReferralCodeNotUsed callback.
 * An implementation only receives progress, the code, the used list and an expiry date.
 */
package nozero.apps1.ui.reward

import nozero.apps1.data.model.referal.DataItemReward

class ReferralContract {

    interface UserActionListener {
        fun getReferralCode()

        fun getReferralCodeUsed()
        fun shareToWhatsapp(referral: String)

        fun shareToAll(referral: String)

        fun shareToTwitter(referral: String)

        fun shareToLine(referral: String)

        fun getExpiredDateBonus()
    }

    interface View {
        fun showProgressDialog(show:Boolean)
        fun setReferralCode(referral: String)

        fun ReferralCodeUsed(list: List<DataItemReward>)

        fun ReferralExpired(date:String)

    }
}
