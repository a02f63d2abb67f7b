package nozero.apps1.ui.setting

import android.app.Activity
import android.content.Context
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs

/**
 * The e-mail verification presenter, sending the WhatsApp code resend and verify requests instead.
 */
class VerifyWaUserPresenter(
    mContext: Context?,
    mView: VerifyWaUserContract.View,
    mActivity: Activity
) : VerifyEmailUserPresenter(mContext, object : VerifyEmailUserContract.View {
    override fun showProgressDialog(show: Boolean) = mView.showProgressDialog(show)
    override fun showInternetDialog() = mView.showInternetDialog()
    override fun successForgot() = mView.successForgot()
    override fun successVerify() = mView.successVerify()
    override fun failedVerify() = mView.failedVerify()
}, mActivity), VerifyWaUserContract.UserActionListener {

    override fun verifyWa(pin: String) = verifyEmail(pin)

    override fun resendRequest() = getApiClient().getVerifyWa(Prefs.getString("token", ""))

    override fun verifyRequest(body: JsonObject) = getApiClient().postVerifyWa(Prefs.getString("token", ""), body)
}
