/*
 * Runs the profile screen's server requests and hands each parsed result to the view. Each request
 * reads the auth token from Prefs under "token" (empty string if none is stored) and is enqueued
 * asynchronously. In each callback the body text is parsed into a JSONObject and, for most calls,
 * mapped by Gson into a model before a view setter is called. getBadgeLastDay chains into
 * getBadgeDay, so the view gets the claimed badges first and then the full badge list with that
 * count. Only postPhotoProfile drives a progress dialog and handles error responses; the other
 * calls act only on HTTP 200.
 */
package nozero.apps1.ui.profil

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import java.io.File
import java.util.HashMap
import java.util.TimeZone
import nozero.apps1.R
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.model.finishmeditation.BadgeClaim
import nozero.apps1.data.model.finishmeditation.BadgeDay2
import nozero.apps1.data.model.finishmeditation.MindfullCard
import nozero.apps1.data.model.profil.UpdateFotoResponse
import nozero.apps1.utils.Helper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/* Dokumentasi
 * Nama class     : ProfilePresenter
 * Implement      : ProfileContract.UserActionListener --> fitur interface (lihat deskripsi dari interface tersebut untuk penjelasan lebih rinci)
 * Alur class  =>  1. bertanggung jawab atas kontrol data yang ditampilkan pada kontrol view/ui
 *                 2. mamanage interaksi dengan data/model dan view (ui)
 *                 3. menghubungkan ui layer dengan data layer
 */

class ProfilePresenter (mContext: Context?, mView: ProfileContract.View, mActivity: Activity) :
        BasePresenter(), ProfileContract.UserActionListener {

    /**
     * Nullable, but every request method dereferences it with !!, so requests need a presenter
     * built with a non-null context.
     */
    private var context: Context?
    private var view: ProfileContract.View
    private var activity: Activity
    private var gson: Gson

    /**
     * initClientInterface runs only when a context is given; getApiClient() is used by
     * postPhotoProfile and getMindfullCard, while the other requests build their client from
     * ApiUrl.getApi2(context) on each call.
     */
    init {
        this.context = mContext
        this.view = mView
        this.activity = mActivity
        if (mContext != null) {
            initClientInterface(this.context!!)
        }
        gson = Gson()
    }

    /**
     * Uploads the chosen image as multipart and passes the returned photo value to
     * setupPhotoProfile; the progress dialog opened here is closed in both onResponse and
     * onFailure.
     */
    override fun postPhotoProfile(file: File) {
        view?.showProgressDialog(true)
        val requestFile = file.asRequestBody("image/*".toMediaTypeOrNull())
        val photoBody = MultipartBody.Part.createFormData("images", file.name, requestFile)

        getApiClient().postEditPhoto(Prefs.getString("token", ""), photoBody).enqueue(object :
            Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>){
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    // isSuccessful accepts any 2xx, but only 200 is parsed; for example a 204 just
                    // closes the dialog with no view update.
                    if (response.code() == 200) {
                        try {
                            // Parsing into JSONObject first makes a non-JSON body throw into the
                            // catch below; the object is then re-serialised for Gson.
                            val jsonObjectResponse = JSONObject(response.body()?.string().toString())
                            val resp = gson.fromJson(jsonObjectResponse.toString(), UpdateFotoResponse::class.java)
                            // If updateFoto is absent, !! throws and the catch shows
                            // response.message() as a toast instead.
                            view?.setupPhotoProfile(resp.updateFoto!!)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                } else {
                    // jika tidak autorisasi (kode 401)
                    // maka dilakukan aktivitas sesuai kondisi tersebut
                    if (response.code() == 401) {
                        // jika tidak ada autorisasi maka akan ditampilkan peringatan logout
                        showLogoutAlert(activity)
                    } else {
                        // Logging is gated by Helper.isLog(); the error body is only read after
                        // these lines, by the string() call below.
                        if (Helper.isLog()) { Log.e("Error Code", response.code().toString()) }
                        if (Helper.isLog()) { Log.e("Error Body", response.errorBody().toString()) }
                        // A JSON error body is shown as a dialog; a body that is not JSON, such as
                        // an HTML gateway page, lands in the catch.
                        try {
                            // jika error response bernilai kode selain 401, maka akan mengikuti struktur berikut
                            // variable errorResp merupakan error response dari kondisi tersebut
                            val errorResp = JSONObject(response.errorBody()?.string().toString())
                            // maka akan ditampilkan dialog dengan pesan error berdasarkan error respons tersebut
                            showErrorResponseDialog(activity, errorResp)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // jika gagal membaca error respons maka akan ditampilkan pesan error sistem
                            Helper.showToast(context!!, context!!.resources.getString(R.string.error_proses) + response.code())
                            // jika server error maka akan ditampilkan dialog terkait
                            if (response.code() == 502 || response.code() == 504) {
                                // Only 502 and 504 add the server dialog, after the toast; for
                                // example a 500 with an unreadable body shows just error_proses
                                // followed by "500".
                                showConnectionFailedServerDialog(activity)
                            }
                        }
                    }
                }
            }

            // Reached on transport failure such as no connection or timeout, not on HTTP error
            // codes.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showInternetDialog()
                if (Helper.isLog()) {
                    t.printStackTrace()
                    Log.e("Error Message", t.toString())
                }
                call.cancel()
            }
        })
    }

    /**
     * Sends the device's default time zone id, e.g. "Asia/Jakarta", as the "timezone" query value
     * and gives the response's "data" object to setStatistic.
     */
    override fun getStatistic() {
        val map = HashMap<String, String>()
        val timezone = TimeZone.getDefault().id
        map["timezone"] = timezone
        ApiUrl.getApi2(context!!).getMeditationReward(Prefs.getString("token", ""), map)
            .enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Helper.showToast(context!!, t.message.toString())
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            // A body that is not valid JSON ends the callback silently, with no
                            // toast and no view call.
                            val jsonObject = try {
                                JSONObject(response.body()?.string().toString())
                            } catch (e: JSONException) {
                                return
                            }
                            view?.setStatistic(jsonObject.getJSONObject("data"))
                        }
                    }
                }
            })
    }

    /**
     * Fetches claimed badges, shows them with setLastBadge, then requests the full badge list only
     * after this succeeds.
     */
    override fun getBadgeLastDay() {
        ApiUrl.getApi2(context!!).getBadgeLastDay(Prefs.getString("token", "")).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Helper.showToast(context!!, t.message.toString())
            }

            override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
            ) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        try {
                            val jsonObjectResponse = JSONObject(response.body()?.string().toString())
                            val resp = gson.fromJson(jsonObjectResponse.toString(), BadgeClaim::class.java)
                            view?.setLastBadge(resp.data)
                            if (Helper.isLog()) {
                                Log.e("tag", "======== resp data " + resp.data.size)
                            }
                            // The claimed count goes on as ada; e.g. three claimed badges call
                            // getBadgeDay(3).
                            getBadgeDay(resp.data.size)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    }
                }
            }
        })
    }

    /**
     * listData is a fresh local list for each call, so results from repeated calls do not pile up.
     */
    private fun getBadgeDay(ada: Int) {
        val listData = ArrayList<BadgeDay2.Datum>()
        ApiUrl.getApi2(context!!).getBadgeDay(Prefs.getString("token", "")).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Helper.showToast(context!!, t.message.toString())
            }

            override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
            ) {
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val jsonObjectResponse = try {
                            JSONObject(response.body()?.string().toString())
                        } catch (e: JSONException) {
                            return
                        }
                        val resp = gson.fromJson(jsonObjectResponse.toString(), BadgeDay2::class.java)

                        // meratakan daftar badge per kelompok menjadi satu daftar
                        for (i in 0 until resp.getmData().size) {
                            // Group order and item order are kept; groups [[a, b], [c]] give [a,
                            // b, c].
                            for (j in 0 until resp.getmData()[i].size) {
                                listData.add(resp.getmData()[i][j])
                            }
                        }
                        // ada is passed through unchanged from getBadgeLastDay.
                        view?.setupDataBadgeDay(listData,ada)
                    }
                }
            }
        })
    }

    /**
     * Asks for cards with content=card and limit=3 and passes the model's data to setupMindfull.
     */
    override fun getMindfullCard() {
        val map: HashMap<String, String> = HashMap()
        map["content"] = "card"
        map["limit"] ="3"

        getApiClient()
                .getMindfullCard(Prefs.getString("token", ""),  map).enqueue(object : Callback<ResponseBody> {
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Helper.showToast(context!!, t.message.toString())
                    }

                    override fun onResponse(
                            call: Call<ResponseBody>,
                            response: Response<ResponseBody>
                    ) {
                        if (response.isSuccessful) {
                            if (response.code() == 200) {
                                // As in getStatistic, unparseable JSON ends the callback without
                                // feedback.
                                val jsonObjectResponse = try {
                                    JSONObject(response.body()?.string().toString())
                                } catch (e: JSONException) {
                                    return
                                }
                                val resp = gson.fromJson(jsonObjectResponse.toString(), MindfullCard::class.java)
                                view?.setupMindfull(resp.data)
                            }
                        }
                    }
            })
    }

}
