/*
 * Loads the paged list of active psychologist packages and opens counseling rooms, reporting both
 * to a PsychologistContract.View. getDataCounselingClient sends the stored token with page and
 * status parameters, parses the body with Gson and hands the page to the view. It shows a
 * placeholder when the result is empty, when an error occurs or when the network fails.
 * counselingOpen needs a room id and then either starts a login through MainActivity or asks the
 * view for room info.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs

import nozero.apps1.base.BasePresenter
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.response.ListUserPackageResponse
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PsychologistPresenter(mContext: Context?, mView: PsychologistContract.View, mActivity: Activity) : BasePresenter(), PsychologistContract.UserActionListener {

    private var context: Context? = mContext

    private var view: PsychologistContract.View? = mView

    private var gson: Gson? = Gson()

    private var activity: Activity? = mActivity

    init {
        // Sets up the API client from the context; a null context skips this setup.
        context?.let { initClientInterface(it) }
    }

    override fun getDataCounselingClient(page: Int, isRefresh: Boolean) {

        // Clears any earlier placeholder before showing progress, so a retry starts from a blank
        // state.
        view?.showPlaceholder(false, false)
        view?.showProgressBar(true)

        // For example, page 2 gives the query {page: "2", status: "active"}.
        val map: MutableMap<String, String> = HashMap()
        map["page"] = page.toString()
        map["status"] = "active"

        val call = getApiClient().getPsychologPackageList(Prefs.getString("token", ""), map)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                view?.showProgressBar(false)

                if (response.isSuccessful) {

                    if (response.code() == 200) {

                        val body = response.body()

                        try {
                            val jsonObject = JSONObject(body?.string().toString())
                            val dataUserResponse = Gson().fromJson(jsonObject.toString(), ListUserPackageResponse::class.java)

                            // Empty data counts as "no items" only on page 1; an empty later page
                            // is still passed to setupCounselingClient.
                            if (page == 1){
                                if (dataUserResponse.pagination?.data?.isEmpty() == true) {
                                    view?.showPlaceholder(true, false)
                                    return
                                }
                            }

                            // A missing pagination, data or lastPage makes the !! throw, which
                            // lands in the catch below and shows the error placeholder.
                            view?.setupCounselingClient(dataUserResponse?.pagination?.data!!, dataUserResponse?.pagination!!.lastPage!!, page, isRefresh)
                        } catch (e: Exception) {
                            if (Helper.isLog()) {
                                e.printStackTrace()
                                Log.e("Error Message", e.toString())
                            }
                            // The toast shows the HTTP reason phrase, not the parse error.
                            Helper.showToast(context!!, response.message())
                            view?.showPlaceholder(true, true)
                        }

                    } else {
                        // Any other success code, such as 204, also shows the error placeholder
                        // with the second flag true.
                        view?.showPlaceholder(true, true)
                    }
                } else {
                    view?.showPlaceholder(true, true)
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

                view?.showProgressBar(false)
                // Network or conversion failures show the same error placeholder as a bad
                // response.
                view?.showPlaceholder(true, true)

            }

        })
    }

    override fun counselingOpen(session: SessionHistory, user: User?, duration: Int, psi: String) {

        if (session.qiscusRoomId == null) {
            Helper.showToast(context!!,"Room konseling tidak ditemukan")
        } else {

            view?.showProgressDialog(true)

            // Without an active chat login, MainActivity's shared instance logs in first, passing
            // the session details with from set to "psikolog"; otherwise the room info is
            // requested straight away.
            if (!GlobalVar.getInstance().isQiscusLogin()) {
                MainActivity.getInstance().loginQiscus(
                        session = session,
                        user = user,
                        duration = duration,
                        psi = psi,
                        psikologData = null,
                        nama = null,
                        image = null,
                        from = "psikolog"
                )
            } else {
                view?.getRoomInfo(session, user, duration, psi)
            }
        }

    }

}
