/*
 * Loads a user's finished counseling packages one page at a time and opens the chat room of a
 * chosen session. getDataKonselingSelesai sends the request and reports back to the view through
 * placeholder, progress and setup calls. counselingOpen checks the room id, then either asks the
 * view for room info directly or first logs in to the chat service through loginQiscusChat. Login
 * state lives in the GlobalVar flag isQiscusLogin, which HistoryRoomChatPresenter also reads, so a
 * login done there lets this screen go straight to the room.
 */
package nozero.apps1.ui.counseling

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.MyApplication
import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.response.ListUserPackageResponse
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryCounselingPresenter(private var context: Context?, mView: HistoryCounselingContract.View) : BasePresenter(), HistoryCounselingContract.UserActionListener {

    private var view: HistoryCounselingContract.View? = mView

    init {
        if (context != null) {
            initClientInterface(context!!)
        }
    }

    override fun getDataKonselingSelesai(page: Int, month: String) {
        // Any earlier placeholder is hidden and the dialog shown before the call; every callback
        // branch hides the dialog again.
        view?.showPlaceholder(false, false)
        view?.showProgressDialog(true)

        // The first map asks for finished packages on the given page and month, so page 2 is sent
        // as "page" = "2". The second map asks for expired packages, and both go to
        // getUserPackage2 with the stored token.
        val pages = HashMap<String, String>()
        pages["status"] = "done"
        pages["page"] = "" + page
        pages["month"] = month

        val pages2 = HashMap<String, String>()
        pages2["status"] = "expired"

        if (Helper.isLog()) Log.e("tag", "========== noted: data status $pages")

        getApiClient().getUserPackage2(Prefs.getString("token", ""), pages, pages2).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressDialog(false)
                view?.showPlaceholder(true, true)
                view?.showInternetDialog()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressDialog(false)
                if (response.isSuccessful) {
                    if (response.code() == 200) {
                        val body = response.body()
                        try {
                            // A null body becomes the text "null", which JSONObject rejects. That
                            // case and any reply that is not a JSON object therefore end in the
                            // catch branch before Gson maps anything.
                            val jsonObj = JSONObject(body?.string().toString())
                            val dataList = Gson().fromJson(jsonObj.toString(), ListUserPackageResponse::class.java)

                            // Non-empty data goes to the view with the server's lastPage and the
                            // requested page. Empty data shows the no-data placeholder (isInet
                            // false) only on page 1. An empty later page or null data leaves the
                            // view as it is, with only the dialog hidden.
                            if (dataList.pagination?.data != null && dataList.pagination?.data!!.size > 0) {
                                view?.setupKonselingSelesai(ArrayList(dataList.pagination?.data!!), dataList.pagination?.lastPage!!, page)
                            } else if (dataList.pagination?.data != null && dataList.pagination?.data!!.isEmpty() && page == 1) {
                                view?.showPlaceholder(true, false)
                            }
                        } catch (e: Exception) {
                            // Parse failures, including a null lastPage hitting the !! above, show
                            // the HTTP status message and the network-style placeholder.
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            Helper.showToast(context!!, response.message())
                            view?.showPlaceholder(true, true)
                        }
                    } else {
                        // isSuccessful also covers other 2xx codes, such as 204; these get the
                        // same placeholder as a failed response.
                        view?.showPlaceholder(true, true)
                    }
                } else {
                    view?.showPlaceholder(true, true)
                }
            }
        })
    }

    override fun counselingOpen(session: SessionHistory, nama: String, image: String?, duration: Int, psi: String, psikologData: PsychologistProfile?) {
        // Without a room id there is nothing to open, so only a toast is shown and the dialog
        // never appears.
        if (session.qiscusRoomId == null) {
            Helper.showToast(context!!, "Room konseling tidak ditemukan")
        } else {
            view?.showProgressDialog(true)
            // The progress dialog is not hidden in this method; of the two paths, only a failed
            // login hides it.
            if (!GlobalVar.getInstance().isQiscusLogin) {
                loginQiscusChat(session, duration, psi, psikologData, nama, image)
            } else {
                view?.getRoomInfo(session, nama, image, duration, psi, psikologData)
            }
        }
    }

    /**
     * Credentials are read decrypted from local storage. On failure the flag is reset and the dialog
     * hidden, so the next counselingOpen tries the login again.
     */
    private fun loginQiscusChat(session: SessionHistory, duration: Int, psi: String, psikologData: PsychologistProfile?, nama: String, image: String?) {
        val email = Helper.getDecrypt("email")
        val user = Helper.getDecrypt("user")
        val password = Helper.getDecrypt("qiscus_password")

        // Arguments are passed as email, password, user, not in the order they are read above. On
        // success the flag is set before getRoomInfo, so later counselingOpen calls skip the
        // login.
        MyApplication.getInstance().getComponent().userRepository.login(email, password, user, { _ ->
            GlobalVar.getInstance().isQiscusLogin = true
            view?.getRoomInfo(session, nama, image, duration, psi, psikologData)
        },
                { error ->
                    if (Helper.isLog()) {
                        Log.e("Throwable", error.message.toString())
                    }
                    GlobalVar.getInstance().isQiscusLogin = false
                    view?.showProgressDialog(false)
                    context?.let { Helper.showToast(it, "Gagal masuk ke chat konseling") }
                }
        )
    }
}
