package nozero.apps1.ui.meditation

import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Result of cancelling a pending payment for MeditationPaymentPresenter. Expired payments are
 * cancelled with a null idPost and nothing follows. A change of payment carries idPost: once the
 * old payment is cancelled, the view posts the current purchase again (paymentSave).
 */
internal class CancelPaymentCallback(
    private val idPost: String?,
    private val presenter: MeditationPaymentPresenter
) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful && idPost != null) {
            presenter.view?.paymentSave()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        if (Helper.isLog()) t.printStackTrace()
        call.cancel()
    }
}
