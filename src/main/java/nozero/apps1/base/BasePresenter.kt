/*
 * Base for presenters: it holds the API client and turns failed or unwanted outcomes into UI on a
 * given Activity. initClientInterface must run before apiClient is read, or the lateinit access
 * throws. A failed response goes into showErrorResponse. A 401 leads to the logout alert.
 * Otherwise the error body is parsed as JSON and its message is shown through
 * showErrorResponseDialog and showDialog. When parsing fails, a toast with the status code
 * appears, plus the server-failure dialog for gateway codes.
 */
package nozero.apps1.base

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import me.leolin.shortcutbadger.ShortcutBadger
import nozero.apps1.R
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.data.api.ClientInterface
import nozero.apps1.data.model.auth.ErrorResponse
import nozero.apps1.data.model.auth.ErrorResponseV2
import nozero.apps1.ui.splash.SplashScreenActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper
import org.json.JSONObject

open class BasePresenter {
    lateinit var apiClient: ClientInterface
    /**
     * Replaced with a new Dialog on every showConnectionFailedServerDialog call, so it only ever
     * refers to the most recent one.
     */
    private lateinit var connectionFailedServerDialog: Dialog

    fun showDialog(activity: Activity, message: String) {
        MaterialDialog.Builder(activity)
            .title(activity.resources.getString(R.string.app_name))
            .content(message)
            .positiveText("OK")
            .show()
    }

    fun showErrorResponseDialog(activity: Activity, jsonObject: JSONObject) {

        val gson = Gson()

        // The presence of an "errors" key selects the V2 model. For example,
        // {"message":"x","errors":{}} maps to ErrorResponseV2 and {"message":"x"} to
        // ErrorResponse. A missing message prints as "null" through the string template.
        if(jsonObject.has("errors")) {
            val errorV2 = gson.fromJson(jsonObject.toString(), ErrorResponseV2::class.java)
            showDialog(activity, "${errorV2.message}")
        } else {
            val error = gson.fromJson(jsonObject.toString(), ErrorResponse::class.java)
            showDialog(activity, "${error.message}")
        }
    }

    fun showLogoutAlert(activity: Activity) {
        try {
            MaterialDialog.Builder(activity)
                .title(activity.resources.getString(R.string.dialog_logout_title))
                .content(activity.resources.getString(R.string.dialog_logout_message))
                .cancelable(false)
                .positiveText(activity.resources.getString(R.string.dialog_logout))
                .onPositive { _, _ ->
                    try {
                        // cancelAll removes every job this app has registered with JobScheduler,
                        // and it runs only for users flagged as members.
                        if (Prefs.getBoolean("is_member", false)) {
                            val sch = activity.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                            sch.cancelAll()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Wipes every stored preference; the environment lookup and badge reset below
                    // run after this and write into the emptied store.
                    Prefs.clear()

                    val envi = Prefs.getString("envi", Helper.defaultEnvi)
                    Helper.setEnvironment(envi)

                    GlobalVar.getInstance().clearAll()

                    // Resets the stored badge count and removes the launcher icon's badge number,
                    // so neither shows a stale count after logout.
                    Prefs.putInt("riliv_badge", 0)
                    ShortcutBadger.removeCount(activity)

                    val intent = Intent(activity, SplashScreenActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                }
                .show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    fun showConnectionFailedServerDialog(activity: Activity) {
        connectionFailedServerDialog = Dialog(activity)
        connectionFailedServerDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(false)
            setContentView(R.layout.connection_failed_dialog)

            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Reuses the generic connection-failure layout and overwrites its title, detail and
            // button text with server-outage wording.
            findViewById<TextView>(R.id.tv_title).text = "Ada Sedikit Gangguan, nih"
            findViewById<TextView>(R.id.tv_detail).text = "Sistem sedang kami perbaiki. Tunggu sebentar atau coba lagi nanti, ya"
            val btnCoba: Button = findViewById(R.id.btn_dialog)
            btnCoba.text = "Coba Lagi"
            btnCoba.setOnClickListener { dismiss() }
        }

        try {
            if (!connectionFailedServerDialog.isShowing) {
                connectionFailedServerDialog.show()
            }
        } catch (e: Exception) { }
    }

    fun initClientInterface(context: Context) {
        apiClient =  ApiUrl.getApi(context)
    }

    /**
     * A request's error answer: 401 logs the user out; a JSON error body is shown in a dialog,
     * anything else as a toast with the status code (502/504 also show the server dialog).
     */
    fun showErrorResponse(activity: Activity, response: retrofit2.Response<*>) {
        if (response.code() == 401) {
            showLogoutAlert(activity)
            return
        }
        try {
            // A null error body becomes the text "null", which JSONObject rejects, so that case
            // lands in the catch. The body can be read only once, so it is not available to later
            // calls.
            showErrorResponseDialog(activity, JSONObject(response.errorBody()?.string().toString()))
        } catch (e: Exception) {
            if (Helper.isLog()) e.printStackTrace()
            // The status code is appended to the error_proses text, so a 500 response shows that
            // text followed by "500".
            Helper.showToast(activity, activity.getString(R.string.error_proses) + response.code())
            // Only the gateway codes 502 and 504 add the server-failure dialog on top of the
            // toast.
            if (response.code() == 502 || response.code() == 504) showConnectionFailedServerDialog(activity)
        }
    }

    /** The presenters read apiClient through this; its JVM name keeps it apart from the property's getter. */
    @JvmName("apiClientOf")
    fun getApiClient(): ClientInterface = apiClient
}
