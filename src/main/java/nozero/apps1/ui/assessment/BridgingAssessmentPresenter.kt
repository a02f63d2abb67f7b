/*
 * Fetches the assessment questions for the bridging screen and hands them to its view.
 * getQuestionAssessment shows the progress dialog, reads the stored token and enqueues the API
 * call. The callback hides the dialog, parses the body into AssessmentQuestionModel with Gson and
 * passes its data to setupQuestionAssessment. Parsing errors and network failures both end in the
 * connection dialog.
 */
package nozero.apps1.ui.assessment

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.assessment.AssessmentQuestionModel
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BridgingAssessmentPresenter (
    mContext: Context?,
    mView: BridgingAssessmentContract.View,
    mActivity: Activity): BasePresenter(), BridgingAssessmentContract.UserActionListener {

    private var context: Context?
    private var view : BridgingAssessmentContract.View?
    private var activity: Activity
    private val gson: Gson

    init {
        context = mContext
        view = mView
        activity = mActivity
        // The API client is set up only when a context is given, and getQuestionAssessment later
        // calls getApiClient.
        if (mContext != null) {
            initClientInterface(mContext)
        }
        gson = Gson()
    }

    override fun getQuestionAssessment() {
        view?.showProgressDialog(true)
        // An absent token yields an empty string, which is still sent with the request.
        val token = Prefs.getString("token", "")
        getApiClient().getQuestionAssessment(token)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    view?.showProgressDialog(false)
                    if (response.isSuccessful) {
                        // A response that is unsuccessful or has a code other than 200 only hides
                        // the dialog, and the view gets neither data nor an error.
                        if(response.code() == 200){
                            val model: AssessmentQuestionModel

                            try {
                                // The body is read once into a JSONObject and re-serialised for
                                // Gson; a null body becomes the text "null", which JSONObject
                                // rejects, sending control to the catch branch.
                                val responses = JSONObject(response.body()?.string().toString())
                                model = gson.fromJson(
                                    responses.toString(),
                                    AssessmentQuestionModel::class.java
                                )
                                view?.setupQuestionAssessment(model.data)
                            }catch (e: Exception){
                                view?.showProgressDialog(false)
                                view?.showInternetDialog()
                                if (Helper.isLog()) {
                                    Log.e("Error Message", e.message, e)
                                }
                                // The toast shows the HTTP status message of the response, not the
                                // exception text.
                                Helper.showToast(context!!, response.message())
                            }
                        }
                    }
                }

                // A network failure hides the dialog, logs the error and shows the connection
                // dialog. Nothing is retried.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    view?.showProgressDialog(false)
                    view?.showInternetDialog()
                    if (Helper.isLog()) {
                        Log.e("Error Message", t.toString())
                    }
                    call.cancel()
                }

            })

    }

}
