/*
 * Loads a user's packages page by page from the API, filtered by two or three status values, and
 * cancels a subscription, reporting each outcome to a UserPackageContract.View. Each public method
 * shows the progress dialog, builds its request and enqueues a Retrofit call whose callback hides
 * the dialog and then branches on the HTTP result. A 200 body is mapped onto
 * ListUserPackageResponse, or only checked as JSON for a cancel; a 401 goes to showLogoutAlert;
 * other codes lead to an error dialog or a toast; and transport failures lead to the internet
 * dialog. Context, view and activity are kept from construction and read inside those callbacks,
 * so they must still be set when a response arrives.
 */
package nozero.apps1.ui.setting

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.response.ListUserPackageResponse
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Presenter for the user package screen; the apiClient used by both list methods is the one
 * initClientInterface sets up on BasePresenter.
 */
class UserPackagePresenter(
    mContext: Context?,
    mView: UserPackageContract.View,
    mActivity: Activity
) : BasePresenter(), UserPackageContract.UserActionListener {
    /**
     * The callbacks read context and activity with !!, so both must be non-null whenever an error
     * or toast path runs.
     */
    private var context: Context? = mContext
    private var view: UserPackageContract.View? = mView
    private var activity: Activity? = mActivity

    init {
        // initClientInterface runs only for a non-null context; cancelSubscriptionPackage also
        // dereferences context directly.
        if (mContext != null) {
            this.initClientInterface(mContext)
        }
    }

    /**
     * A single Gson instance, shared by both list callbacks, maps the response text onto
     * ListUserPackageResponse.
     */
    private var gson = Gson()

    /**
     * Fetches one page filtered by two statuses. Both filters use the key "status", so each needs
     * its own map, because a single HashMap would keep only the last one. For example, page 3 with
     * "a" and "b" sends {page=3, status=a} and {status=b}.
     */
    override fun getUserPackage2(status1: String, status2: String, page: Int) {
        this.view?.showProgressDialog(true)
        val param1 = HashMap<String, String>()
        param1["page"] = page.toString()
        param1["status"] = status1
        val param2 = HashMap<String, String>()
        param2["status"] = status2

        // The token is read from Prefs under "token", and the default argument is used when
        // nothing is stored.
        this.apiClient.getUserPackage2(
            Prefs.getString("token", ""),
            param1,
            param2,
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // The dialog is hidden before any branching, so it closes on every path of a
                // delivered response.
                this@UserPackagePresenter.view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    // isSuccessful covers 200 to 299, but only 200 is handled here; any other 2xx
                    // code just leaves the dialog closed with nothing shown.
                    if (response.code() == 200) {

                        try {
                            // string() consumes the body stream. A null body becomes the text
                            // "null", which JSONObject rejects, so control lands in the catch
                            // below. Building the object first requires the body to be a JSON
                            // object before Gson maps it.
                            val jsonRESULTS = JSONObject(response.body()?.string().toString())
                            val gsonData = gson.fromJson(
                                jsonRESULTS.toString(),
                                ListUserPackageResponse::class.java
                            )
                            val validData =
                                gsonData.pagination?.data

                            // A null pagination, a null data list and an empty list all fall to
                            // setupEmpty. Only a non-empty list reaches setupUserPackage, which
                            // also receives lastPage and the page that was asked for.
                            if (validData?.isNotEmpty() == true) {
                                this@UserPackagePresenter.view?.setupUserPackage(
                                    gsonData.pagination?.data!!,
                                    gsonData.pagination?.lastPage!!,
                                    page
                                )
                            } else {
                                this@UserPackagePresenter.view?.setupEmpty()
                            }
                        } catch (e: Exception) {
                            // Parse and mapping failures end here, including a missing lastPage
                            // hitting !!. The toast shows the HTTP reason phrase, not the
                            // exception.
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(this@UserPackagePresenter.context!!, response.message())
                        }
                    }
                } else {
                    // A 401 goes straight to showLogoutAlert, and the error body is not read.
                    if (response.code() == 401) {
                        this@UserPackagePresenter.showLogoutAlert(this@UserPackagePresenter.activity!!)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", response.errorBody().toString())
                        }
                        // The error body is expected to be a JSON object and is passed whole to
                        // showErrorResponseDialog. If reading or parsing it throws, the catch
                        // shows a toast instead.
                        try {
                            val jObjError = JSONObject(
                                response.errorBody()?.string() ?: response.errorBody().toString()
                            )
                            this@UserPackagePresenter.showErrorResponseDialog(
                                this@UserPackagePresenter.activity!!,
                                jObjError
                            )
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // The toast text is error_proses with the numeric code appended, for
                            // example that string followed by 500.
                            Helper.showToast(
                                this@UserPackagePresenter.context!!,
                                this@UserPackagePresenter.context!!.resources.getString(R.string.error_proses) + response.code()
                            )
                            // Codes 502 and 504 also get the connection-failed dialog, but only
                            // when their error body was not a parseable JSON object.
                            if (response.code() == 502 || response.code() == 504) {
                                this@UserPackagePresenter.showConnectionFailedServerDialog(this@UserPackagePresenter.activity!!)
                            }
                        }
                    }
                }
            }

            // No HTTP response exists here, for example when there is no connection or the call
            // times out, so the view is told to show its internet dialog after the progress dialog
            // closes.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                this@UserPackagePresenter.view?.showProgressDialog(false)
                this@UserPackagePresenter.view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Same flow as getUserPackage2 but with a third status in its own map. For example, statuses
     * x, y and z on page 1 send {page=1, status=x}, {status=y} and {status=z}.
     */
    override fun getUserPackage3(status1: String, status2: String, status3: String, page: Int) {
        this.view?.showProgressDialog(true)
        val param1 = HashMap<String, String>()
        param1["page"] = page.toString()
        param1["status"] = status1
        val param2 = HashMap<String, String>()
        param2["status"] = status2
        val param3 = HashMap<String, String>()
        param3["status"] = status3

        this.apiClient.getUserPackage3(
            Prefs.getString("token", ""),
            param1,
            param2,
            param3,
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // The dialog closes first here as well, before the status code is examined.
                this@UserPackagePresenter.view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {

                        try {
                            // A null or non-object body throws here, which ends in the toast of
                            // the reason phrase.
                            val jsonRESULTS = JSONObject(response.body()?.string().toString())
                            val gsonData = gson.fromJson(
                                jsonRESULTS.toString(),
                                ListUserPackageResponse::class.java
                            )
                            val validData =
                                gsonData.pagination?.data

                            // Empty or missing data shows the empty state; otherwise the list,
                            // lastPage and requested page go to the view, and a null lastPage
                            // throws into the catch.
                            if (validData?.isNotEmpty() == true) {
                                this@UserPackagePresenter.view?.setupUserPackage(
                                    gsonData.pagination?.data!!,
                                    gsonData.pagination?.lastPage!!,
                                    page
                                )
                            } else {
                                this@UserPackagePresenter.view?.setupEmpty()
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(this@UserPackagePresenter.context!!, response.message())
                        }
                    }
                } else {
                    // The 401 and error-body handling below matches getUserPackage2 step for step.
                    if (response.code() == 401) {
                        this@UserPackagePresenter.showLogoutAlert(this@UserPackagePresenter.activity!!)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", response.errorBody().toString())
                        }
                        try {
                            val jObjError = JSONObject(
                                response.errorBody()?.string() ?: response.errorBody().toString()
                            )
                            this@UserPackagePresenter.showErrorResponseDialog(
                                this@UserPackagePresenter.activity!!,
                                jObjError
                            )
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(
                                this@UserPackagePresenter.context!!,
                                this@UserPackagePresenter.context!!.resources.getString(R.string.error_proses) + response.code()
                            )
                            // The extra connection-failed dialog for 502 and 504 again appears
                            // only after the error body failed to parse.
                            if (response.code() == 502 || response.code() == 504) {
                                this@UserPackagePresenter.showConnectionFailedServerDialog(this@UserPackagePresenter.activity!!)
                            }
                        }
                    }
                }
            }

            // A transport failure closes the progress dialog and shows the internet dialog, just
            // as the other list call does.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                this@UserPackagePresenter.view?.showProgressDialog(false)
                this@UserPackagePresenter.view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Cancels a subscription by sending {"subscriptionId": id}. The org.json object is re-parsed
     * into a Gson JsonObject, which is the form passed to cancelPaymentSubscription.
     */
    override fun cancelSubscriptionPackage(subscriptionId: String) {
        this.view?.showProgressDialog(true)
        var param = JSONObject()
        param.put("subscriptionId", subscriptionId)
        val obj = JsonParser().parse(param.toString()) as JsonObject

        // Unlike the list methods, this call goes through ApiUrl.getApi2 with context!!, so a null
        // context throws here, before anything is enqueued and while the progress dialog is still
        // showing.
        ApiUrl.getApi2(context!!).cancelPaymentSubscription(
            Prefs.getString("token", ""),
            obj
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                this@UserPackagePresenter.view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    // As with the list calls, a 2xx code other than 200 only closes the dialog.
                    if (response.code() == 200) {
                        try {
                            // Parsed only to make sure the body is valid JSON; a non-JSON success
                            // body never reaches this call.
                            JSONObject(response.body()?.string().toString())
                            // successCancelHistory is the only success signal. When the body fails
                            // to parse, the exception is only logged and the view receives no call
                            // at all.
                            this@UserPackagePresenter.view?.successCancelHistory()
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                        }
                    }
                } else {
                    // A 401 on cancel also ends at showLogoutAlert, without reading the error
                    // body.
                    if (response.code() == 401) {
                        this@UserPackagePresenter.showLogoutAlert(this@UserPackagePresenter.activity!!)
                    } else {
                        if (Helper.isLog()) {
                            Log.e("Error Code", response.code().toString())
                        }
                        if (Helper.isLog()) {
                            Log.e("Error Body", response.errorBody().toString())
                        }
                        // Error bodies follow the same path as the list calls: a JSON object goes
                        // to the error dialog, and anything else falls back to a toast.
                        try {
                            val jObjError = JSONObject(
                                response.errorBody()?.string() ?: response.errorBody().toString()
                            )
                            this@UserPackagePresenter.showErrorResponseDialog(
                                this@UserPackagePresenter.activity!!,
                                jObjError
                            )
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // The toast carries error_proses plus the code, read through
                            // context.getString rather than resources.
                            Helper.showToast(
                                this@UserPackagePresenter.context!!,
                                this@UserPackagePresenter.context!!.getString(R.string.error_proses) + response.code()
                            )
                            // Codes 502 and 504 also open the connection-failed dialog, but only
                            // when the error body did not parse.
                            if (response.code() == 502 || response.code() == 504) {
                                this@UserPackagePresenter.showConnectionFailedServerDialog(this@UserPackagePresenter.activity!!)
                            }
                        }
                    }
                }
            }

            // A cancel that never reached the server closes the progress dialog and shows the
            // internet dialog; successCancelHistory is not called.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                this@UserPackagePresenter.view?.showProgressDialog(false)
                this@UserPackagePresenter.view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }
}
