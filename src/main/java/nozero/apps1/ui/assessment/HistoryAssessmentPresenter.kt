/*
 * Loads the user's assessment history and routes each outcome to the view.
 * getHistoryAssessmentList hides the placeholder, shows progress and enqueues the API call with
 * the stored token. The callback hides progress and then either fills the list, shows the empty
 * placeholder or shows the failure placeholder.
 */
package nozero.apps1.ui.assessment

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.assessment.HistoryAssessment
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryAssessmentPresenter (mContext: Context?, mView: HistoryAssessmentContract.View): BasePresenter(), HistoryAssessmentContract.UserActionListener {

    private var context: Context?
    private var view : HistoryAssessmentContract.View?

    init {
        context = mContext
        view = mView

        if (mContext != null) {
            initClientInterface(mContext)
        }
    }

    override fun getHistoryAssessmentList() {
        view?.showPlaceholder(false, false)
        view?.showProgressDialog(true)
        val token = Prefs.getString("token", "")
        getApiClient().getHistoryAssessment(token)
            .enqueue(object : Callback<ResponseBody> {
                // A network failure shows the placeholder with isInet true, which sets the failure
                // message, and also shows the connection dialog.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showPlaceholder(true, true)
                    view?.showInternetDialog()
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        if (response.code() == 200){

                            val model: HistoryAssessment
                            try {
                                val responses = JSONObject(response.body()?.string().toString())
                                 // A null body becomes the text "null", which JSONObject rejects,
                                 // so that case lands in the catch branch.
                                 model = Gson().fromJson(responses.toString(), HistoryAssessment::class.java)
                                // An empty data list shows the placeholder with isInet false,
                                // which leaves its message text unchanged.
                                if (!model.data.isEmpty()) {
                                    view?.setupList(model.data)
                                } else view?.showPlaceholder(true, false)
                            } catch (e:Exception){
                                // A parse error only logs and toasts the status message, so the
                                // placeholder stays hidden from the start of the call and no list
                                // is set.
                                if (Helper.isLog()) {
                                    Log.e("Error Message", e.message, e)
                                }
                                Helper.showToast(context!!, response.message())
                            }

                        } else {
                            // A successful code other than 200 and an unsuccessful response both
                            // show the failure placeholder, but without the connection dialog.
                            view?.showPlaceholder(true, true)
                        }
                    } else {
                        view?.showPlaceholder(true, true)
                    }
                }
            })
    }
    }
