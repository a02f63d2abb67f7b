/*
 * Fetches one page of finished counseling sessions and opens a chosen session's chat room.
 * getDataSesiSelesai hides the placeholder, shows the progress bar and requests the page with
 * fixed filters. It then reports back through setupKonselingSelesai or the placeholder.
 * counselingOpen first checks that the session has a room. It then either has MainActivity log in
 * to Qiscus or lets the view load the room info directly.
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

class FinishCounselingPresenter(mContext: Context?, mView: FinishCounselingContract.View) : BasePresenter(), FinishCounselingContract.UserActionListener {
    private var context: Context? = mContext
    private var view: FinishCounselingContract.View = mView

    init {
        mContext?.let {
            initClientInterface(it)
        }
    }

    override fun getDataSesiSelesai(page: Int, year: String, month: String, day: String) {
        view?.showPlaceholder(show = false)
        view?.showProgressBar(show = true)

        // The fixed entries ask for sessions with status done, ten per page, sorted descending by
        // updatedAt; year, month and day are passed through unchanged.
        val params : MutableMap<String, String> = HashMap()
        params["page"] = page.toString()
        params["status"] = "done"
        params["sort"] = "desc"
        params["limit"] = "10"
        params["by"] = "updatedAt"
        params["month"] = month
        params["year"] = year
        params["day"] = day

        getApiClient().getPsychologPackageList(Prefs.getString("token", ""), params).enqueue(object : Callback<ResponseBody> {
            // A transport failure shows the placeholder in its connection mode plus the internet
            // dialog.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                view?.showProgressBar(show = false)
                view?.showPlaceholder(show = true, isInet = true)
                view?.showInternetDialog()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                view?.showProgressBar(show = false)
                if (response.isSuccessful) {
                    if (response.code() == 200){
                        val bodyObject = response.body()
                        try {
                            val jsonObject =  JSONObject(bodyObject?.string().toString())
                            val userPackageListResponse = Gson().fromJson(jsonObject.toString(), ListUserPackageResponse::class.java)
                            // A null pagination or null data list counts as not empty here.
                            val isEmptyData = userPackageListResponse.pagination?.data?.isEmpty() ?: false
                            // Only an empty first page shows the placeholder; an empty later page,
                            // say page 3, still reaches setupKonselingSelesai with realPage 3 and
                            // the server's lastPage.
                            if (isEmptyData && page == 1){
                                view?.showPlaceholder(show = true)
                            } else {
                                view?.setupKonselingSelesai(  ArrayList(userPackageListResponse.pagination?.data), userPackageListResponse.pagination?.lastPage!!, page)
                            }
                        }catch (e: Exception){
                            if (Helper.isLog()){
                                Log.e("Error Message", "${e}")
                            }
                            Helper.showToast(context!!, response.message())
                        }
                    } else {
                        // Non-200 success codes and HTTP errors both end in the connection-style
                        // placeholder, with no error dialog or toast.
                        view?.showPlaceholder(show = true, isInet = true)
                    }
                } else {
                    view?.showPlaceholder(show = true, isInet = true)
                }
            }

        })

    }

    override fun counselingOpen(
        session: SessionHistory,
        user: User?,
        duration: Int,
        psi: String,
        psikologData: PsychologistProfile?
    ) {
        // Without a room id there is nothing to open, so only a toast is shown.
        if (session.qiscusRoomId==null){
            Helper.showToast(context!!, "Room konseling tidak ditemukan")
        }else{
            view?.showProgressDialog(true)
            // When the Qiscus login flag is off, the login runs through the MainActivity singleton
            // with the session data and the string "finish". Otherwise the view fetches the room
            // info itself. Nothing in this method closes the progress dialog opened above.
            if (!GlobalVar.getInstance().isQiscusLogin){
                MainActivity.getInstance().loginQiscus(session, user, duration, psi, psikologData, null, null,"finish")
            } else {
                view?.getRoomInfo(session, user, duration, psi, psikologData)
            }
        }
    }


}
