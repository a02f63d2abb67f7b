/*
 * Loads finished counseling history for a given partner and opens a session's chat room, with a
 * client form and a psychologist form of each. Each fetch shows the progress bar and sends a
 * Retrofit request with the stored token. It parses the body with JSONObject and Gson into
 * ListUserPackageResponse, then hands the list to the matching setup call or shows a placeholder.
 * Opening a room first checks the room id. It then either asks the view for room info or, when the
 * shared isQiscusLogin flag is false, leaves the login to MainActivity.loginQiscus with the tag
 * "room".
 */
package nozero.apps1.ui.counseling

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.response.ListUserPackageResponse
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryRoomChatPresenter(private var context: Context?, mView: HistoryRoomChatContract.View) : BasePresenter(), HistoryRoomChatContract.UserActionListener {

    private var view: HistoryRoomChatContract.View? = mView

    init {
        if (context != null) {
            initClientInterface(context!!)
        }
    }

    override fun getDataCounselingClient(page: Int, partnerId: String) {

        // The placeholder is hidden before loading; every callback path hides the progress bar
        // again.
        view?.showPlaceholder(false, false)
        view?.showProgressBar(true)

        // These are the same filters as the month-based history, but scoped by partnerId: finished
        // packages on the given page, plus a second map asking for expired ones.
        val pages = HashMap<String, String>()
        pages["status"] = "done"
        pages["page"] = "" + page
        pages["partnerId"] = partnerId

        val pages2 = HashMap<String, String>()
        pages2["status"] = "expired"

        if (Helper.isLog()) Log.e("tag", "========== noted: data status $pages")

        getApiClient().getUserPackage2(Prefs.getString("token", ""), pages, pages2).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressBar(false)
                view?.showPlaceholder(true, true)
                view?.showInternetDialog()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressBar(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val body = response.body()
                        try {
                            val jsonObj = JSONObject(body?.string().toString())
                            val dataList = Gson().fromJson(jsonObj.toString(), ListUserPackageResponse::class.java)

                            // Non-empty data goes to the view with lastPage and the requested
                            // page. Empty data shows the no-data placeholder only on page 1, and
                            // an empty later page or null data changes nothing beyond hiding the
                            // bar.
                            if (dataList.pagination?.data != null && dataList.pagination?.data!!.size > 0) {
                                view?.setupDataCounselingClient(ArrayList(dataList.pagination?.data!!), dataList.pagination?.lastPage!!, page)
                            } else if (dataList.pagination?.data != null && dataList.pagination?.data!!.isEmpty() && page == 1) {
                                view?.showPlaceholder(true, false)
                            }
                        } catch (e: Exception) {
                            // Unlike the non-200 branches, a parse failure here only shows the
                            // HTTP status message as a toast and leaves the placeholder hidden.
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    } else {
                        // isSuccessful also covers other 2xx codes; anything but 200 gets the
                        // network-style placeholder.
                        view?.showPlaceholder(true, true)
                    }
                } else {
                    view?.showPlaceholder(true, true)
                }
            }
        })
    }

    override fun clientOpenRoom(session: SessionHistory, name: String, image: String?, duration: Int, psi: String, psychologistData: PsychologistProfile?) {
        // A session without a room id only gets a toast, and the progress bar is never shown.
        if (session.qiscusRoomId == null) {
            Helper.showToast(context!!, "Room konseling tidak ditemukan")
        } else {

            view?.showProgressBar(true)

            // When not logged in, the login goes to the MainActivity singleton with no User, the
            // name and image, and the "room" tag. The progress bar shown above is not hidden in
            // this method.
            if (!GlobalVar.getInstance().isQiscusLogin) {
                val mainActivity = MainActivity.getInstance()
                mainActivity.loginQiscus(session, null, duration, psi, psychologistData, name, image, "room")
            } else {
                view?.getRoomInfoClient(session, name, image, duration, psi, psychologistData)
            }
        }
    }

    override fun getDataCounselingPsychologist(page: Int, partnerId: String) {
        view?.showPlaceholder(false, false)
        view?.showProgressBar(true)

        // The psychologist list asks for ten finished packages per page for the given partner,
        // sorted descending by updatedAt, all through a single filter map.
        val params = HashMap<String, String>()
        params["page"] = page.toString() + ""
        params["status"] = "done"
        params["sort"] = "desc"
        params["limit"] = "10"
        params["by"] = "updatedAt"
        params["partnerId"] = partnerId

        getApiClient().getPsychologPackageList(Prefs.getString("token", ""), params).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressBar(false)
                view?.showPlaceholder(true, true)
                view?.showInternetDialog()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressBar(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val body = response.body()
                        try {
                            val jsonObj = JSONObject(body?.string().toString())
                            val dataList = Gson().fromJson(jsonObj.toString(), ListUserPackageResponse::class.java)

                            // Only an empty first page shows the no-data placeholder. Any other
                            // case calls setupDataCounselingPsychologist, so an empty later page
                            // reaches the view as an empty list. Null data fails the !! and ends
                            // in the catch branch with a toast.
                            if (dataList.pagination?.data != null && dataList.pagination?.data!!.isEmpty() && page == 1) {
                                view?.showPlaceholder(true, false)
                            } else {
                                view?.setupDataCounselingPsychologist(ArrayList(dataList.pagination?.data!!), dataList.pagination?.lastPage!!, page)
                            }
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    } else {
                        view?.showPlaceholder(true, true)
                    }
                } else {
                    view?.showPlaceholder(true, true)
                }
            }
        })
    }

    override fun psychologistOpenRoom(session: SessionHistory, user: User?, duration: Int, psi: String, psychologistData: PsychologistProfile?) {
        if (session.qiscusRoomId == null) {
            Helper.showToast(context!!, "Room konseling tidak ditemukan")
        } else {

            view?.showProgressBar(true)

            // The login path needs a non-null user, since its name and image are read after the
            // !!. The logged-in path passes user through unchanged, null included.
            if (!GlobalVar.getInstance().isQiscusLogin) {
                val mainActivity = MainActivity.getInstance()
                mainActivity.loginQiscus(session, user!!, duration, psi, psychologistData, user.name.toString(), user.image, "room")
            } else {
                view?.getRoomInfoPsychologist(session, user, duration, psi, psychologistData)
            }
        }
    }
}
