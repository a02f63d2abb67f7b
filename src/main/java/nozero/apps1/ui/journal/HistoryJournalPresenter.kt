/*
 * Loads and deletes journal history entries through the API client and reports each outcome to the
 * view. Both requests send the stored token asynchronously and share one callback pattern: a 200
 * goes to the view, a 401 raises the logout alert, other errors show a dialog built from the JSON
 * error body, and network failures show the internet dialog. The context must be non-null whenever
 * a request runs, since both requests force-unwrap it.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import java.util.HashMap
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryJournalPresenter(
	mContext: Context?,
	mView: HistoryJournalContract.View,
	mActivity: Activity
) : BasePresenter(), HistoryJournalContract.UserActionListener {

	private var context: Context? = mContext
	private var view: HistoryJournalContract.View? = mView
	private var activity: Activity = mActivity
	private var gson: Gson

	/**
	 * With a null context the API client is not initialised, and any later request throws on the
	 * forced unwrap of context.
	 */
	init {
		if (mContext != null) {
			context?.let { initClientInterface(it) }
		}
		gson = Gson()
	}

	override fun getHistoryIndex(sortBy: String,startDate:String,endDate:String) {
        // The three arguments travel as a query map keyed sortBy, startDate and endDate, and
        // sortBy is also passed back to the view with the data.
        val map=HashMap<String,String>()
        map["sortBy"]=sortBy
        map["startDate"]=startDate
        map["endDate"]=endDate
		ApiUrl.getApi2(context!!).getJournalIndex(Prefs.getString("token", ""),map)
			.enqueue(object : Callback<ResponseBody> {
				override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
					view?.showInternetDialog()
					if (Helper.isLog()) {
						t.printStackTrace()
						Log.e("Error Message", t.toString())
					}
					call.cancel()
				}

				override fun onResponse(
					call: Call<ResponseBody>,
					response: Response<ResponseBody>
				) {
					if (response.isSuccessful) {
						// Only 200 is handled, so another 2xx code such as 204 leaves the view
						// without any update.
						when (response.code()) {
							200 -> {
								// The catch covers a body that is not JSON and a missing or
								// non-object "data" field. The view then gets null with an empty
								// sort key in place of the requested one.
								try {
									// A missing body turns into the text "null" here, which fails
									// parsing and takes the catch path.
									val responseGetData = JSONObject(response.body()?.string().toString())
									val data = responseGetData.getJSONObject("data")
									view?.setupHistory(data.toString(),sortBy)

								} catch (e: Exception) {
									if (Helper.isLog()) {
										e.printStackTrace()
										Log.e("Error Message", e.toString())
									}
									view?.setupHistory(null,"")
								}
							}
						}
					} else if (response.code() == 401) {
						activity?.let { showLogoutAlert(it) }
					} else {
						if (Helper.isLog()) Log.e("Error Code", response.code().toString())
						if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
						try {
							// If the error body is not a JSON object, the catch falls back to a
							// toast of the error_proses text with the code appended, for example
							// 500 added directly to the end.
							val responseOfint = JSONObject(response.errorBody()?.string().toString())
							activity?.let { showErrorResponseDialog(it, responseOfint) }
						} catch (e: Exception) {
							if (Helper.isLog()) {
								e.printStackTrace()
								Log.e("Error Message", e.toString())
							}
							Helper.showToast(
								context!!,
								context!!.getString(R.string.error_proses) + response.code().toString()
							)

							// Gateway errors 502 and 504 also show the server connection dialog,
							// while every other code gets only the toast.
							when (response.code()) {
								502, 504 -> {
									activity?.let { showConnectionFailedServerDialog(it) }
								}
							}
						}
					}
				}

			})
	}

	@Throws(JSONException::class)
	override fun deleteHistory(
		historyId: String
	) {
		// The progress dialog opened here is closed first thing in both callbacks, so every
		// outcome hides it.
		view?.showProgressDialog(true)
		val params = JSONObject()
		params.put("historyId", historyId)

		// The body {"historyId": id} is built with org.json and re-parsed into a Gson JsonObject,
		// the type the delete endpoint takes.
		val requestBody = JsonParser().parse(params.toString()) as JsonObject
		ApiUrl.getApi2(context!!).deleteHistoryJournal(Prefs.getString("token", ""),requestBody)
			.enqueue(object : Callback<ResponseBody> {
				override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
					view?.showProgressDialog(false)
					view?.showInternetDialog()
					if (Helper.isLog()) {
						t.printStackTrace()
						Log.e("Error Message", t.toString())
					}
					call.cancel()
				}

				override fun onResponse(
					call: Call<ResponseBody>,
					response: Response<ResponseBody>
				) {
					view?.showProgressDialog(false)
					if (response.isSuccessful) {
						when (response.code()) {
							200 -> {
								// runCatching turns an unparsable or missing body into null, so
								// the deletion still counts as a success whenever the status is
								// 200.
								val responseGetData = runCatching { JSONObject(response.body()?.string().toString()) }.getOrNull()
								try {
									view?.successDeleteHistory()
								} catch (e: Exception) {
									if (Helper.isLog()) {
										e.printStackTrace()
										Log.e("Error Message", e.toString())
									}
									view?.setupHistory(null,"")
								}
							}
						}
					} else if (response.code() == 401) {
						activity?.let { showLogoutAlert(it) }
					} else {
						if (Helper.isLog()) Log.e("Error Code", response.code().toString())
						if (Helper.isLog()) Log.e("Error Body", response.errorBody().toString())
						try {
							val responseOfint = JSONObject(response.errorBody()?.string().toString())
							activity?.let { showErrorResponseDialog(it, responseOfint) }
						} catch (e: Exception) {
							if (Helper.isLog()) {
								e.printStackTrace()
								Log.e("Error Message", e.toString())
							}
							Helper.showToast(
								context!!,
								context!!.getString(R.string.error_proses) + response.code().toString()
							)

							when (response.code()) {
								502, 504 -> {
									activity?.let { showConnectionFailedServerDialog(it) }
								}
							}
						}
					}
				}

			})
	}


}
