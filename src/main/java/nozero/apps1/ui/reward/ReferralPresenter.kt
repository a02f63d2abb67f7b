package nozero.apps1.ui.reward

import android.app.Activity
import android.content.Context

import nozero.apps1.data.model.referal.DataItemReward

/**
 * Presenter of the invite tab (ReferralInviteFragment). The requests and the sharing are those of
 * ListReferralPresenter; the invite tab has no "not used" state, so that callback does nothing here.
 */
class ReferralPresenter(mContext: Context?, mView: ReferralContract.View, mActivity: Activity) :
    ReferralContract.UserActionListener {

    private val presenter = ListReferralPresenter(mContext, object : ListReferralContract.View {
        override fun showProgressDialog(show: Boolean) = mView.showProgressDialog(show)
        override fun setReferralCode(referral: String) = mView.setReferralCode(referral)
        override fun ReferralCodeUsed(list: List<DataItemReward>) = mView.ReferralCodeUsed(list)
        override fun ReferralCodeNotUsed() {}
        override fun ReferralExpired(date: String) = mView.ReferralExpired(date)
    }, mActivity)

    override fun getReferralCode() = presenter.getReferralCode()

    override fun getReferralCodeUsed() = presenter.getReferralCodeUsed()

    override fun getExpiredDateBonus() = presenter.getExpiredDateBonus()

    override fun shareToWhatsapp(referral: String) = presenter.shareToWhatsapp(referral)

    override fun shareToAll(referral: String) = presenter.shareToAll(referral)

    override fun shareToTwitter(referral: String) = presenter.shareToTwitter(referral)

    override fun shareToLine(referral: String) = presenter.shareToLine(referral)
}
