package nozero.apps1.service

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.pixplicity.easyprefs.library.Prefs
import java.util.Calendar
import java.util.Date
import java.util.Locale
import nozero.apps1.data.api.ApiUrl
import nozero.apps1.ui.counseling.TransitionCounselingInstantActivity
import nozero.apps1.ui.home.ThankYouActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Job service that polls the thank-page endpoint with the saved token. Once the response lists at
 * least one purchased package, it reports each package to analytics and opens a result screen.
 * While GlobalVar's isPending flag is set, it polls again every few seconds. Only the first poll
 * runs on a new thread; later polls are posted through a Handler from the thread delivering the
 * response callback.
 */
class ThankYouService : JobService() {
    /**
     * Set true in onStartJob and false only where a poll ends on its own. onStartJob and onStopJob
     * return it, and jobFinished gets it as the reschedule flag. It is therefore still true when
     * the system stops the job mid-poll, and false when the poll loop finishes by itself.
     */
    var isWorking = false
    /**
     * Parameters of the one job allowed to act. onStartJob and onStopJob write it while
     * lemparThank and its callbacks read it on other threads, hence volatile. Each entry point
     * compares by reference. Once onStopJob clears it, or a newer start replaces it, in-flight
     * callbacks and queued retries for the old parameters return at once, which ends the old poll
     * loop.
     */
    @Volatile
    private var activeJob: JobParameters? = null
    /**
     * Milliseconds, as Handler.postDelayed expects, so 5000 gives one retry every five seconds.
     */
    private var delaySecond : Long = 5000

    /**
     * Always returns true here, telling the system the work continues after this method returns;
     * the job then stays alive until one of the jobFinished calls.
     */
    override fun onStartJob(jobParameters: JobParameters): Boolean {
        if (Helper.isLog()) {
            Log.d("tag", "Job started!")
        }
        isWorking = true
        // Assigned before the worker thread starts, so the identity check at the top of
        // lemparThank sees these same parameters and the first poll goes ahead.
        activeJob = jobParameters
        startWorkOnNewThread(jobParameters)
        return isWorking
    }

    /**
     * The request is enqueued asynchronously, so this thread only lives long enough to build and
     * enqueue the first call.
     */
    private fun startWorkOnNewThread(jobParameters: JobParameters) {
        Thread { doWork(jobParameters) }.start()
    }

    private fun doWork(jobParameters: JobParameters) {
        // This is where work starts.
        lemparThank(jobParameters)
    }

    /**
     * Clearing activeJob first makes every pending callback and queued retry for these parameters
     * stop at its guard. Returning isWorking, still true while polling, asks the system to
     * reschedule the job.
     */
    override fun onStopJob(jobParameters: JobParameters): Boolean {
        if (Helper.isLog()) {
            Log.d("tag", "Job cancelled before being completed.")
        }
        activeJob = null
        jobFinished(jobParameters, isWorking)
        return isWorking
    }

    /**
     * Makes one poll and decides what follows. A response listing packages opens the result screen
     * and finishes the job. Otherwise the job either finishes without rescheduling or calls this
     * method again after delaySecond, depending on isPending. A retry for a stopped or replaced
     * job ends at the first line.
     */
    fun lemparThank(jobParameters: JobParameters) {
        if (activeJob !== jobParameters) return
        val restApiService = ApiUrl.getApi(this)

        // Without a stored token the empty string is sent, and the outcome follows the usual
        // response handling.
        val token: String = Prefs.getString("token", "")

        restApiService.getCheckThankPage(token)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Checked again because the job may have been stopped or replaced while the
                    // request was in flight.
                    if (activeJob !== jobParameters) return
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            val responses = response.body()

                            // A null body becomes the text "null", which JSONObject rejects. That
                            // case and any malformed body fall back to an empty object, which has
                            // no data array and so ends in the isPending branch further down.
                            val jsonObj = try {
                                JSONObject(responses?.string().toString())
                            } catch (e: JSONException) {
                                JSONObject()
                            }
                            // optJSONArray gives null when data is missing or is not an array, so
                            // such a response goes to the else branch rather than throwing.
                            if (jsonObj.optJSONArray("data") != null) {
                                val data = jsonObj.getJSONArray("data")

                                if (data.length() > 0) {
                                    var type = ""
                                    // Cause attached to every analytics event: "extend" when
                                    // GlobalVar marks the user premium, "Buy" otherwise.
                                    if (GlobalVar.getInstance().isPremium) {
                                        type = "extend"
                                    } else {
                                        type = "Buy"
                                    }

                                    // Distinct package types in first-seen order. Being non-empty
                                    // after the loop is what decides that the result screen opens.
                                    val listPackageType = ArrayList<String>()

                                    // Names and ids are concatenated and price is summed. The
                                    // other values below are overwritten by each later payment or
                                    // detail, so the intent carries the last one seen. For
                                    // example, payments with ids 10 then 11 send idPayment 11.
                                    var namePackage = ""
                                    var idPackage = ""
                                    var totalSession = 0
                                    var expiredDays = 0
                                    var price = 0.0
                                    var isSubscription = false
                                    var idPayment = 0

                                    var isInstant = false
                                    var duration = 0

                                    var counselorName = ""
                                    var counselorImage = ""
                                    var sessionId = ""
                                    var qisqusRoomId = ""
                                    var startDate = ""

                                    for (i in 0 until data.length()) {
                                        // A JSON null payment prints as "null", so entries without
                                        // a payment object are skipped.
                                        if (data.getJSONObject(i).get("payment").toString() != "null") {
                                            val payment = data.getJSONObject(i).getJSONObject("payment")

                                            idPayment = payment.getInt("id")
                                            val paymentType = payment.getString("paymentType")

                                            var payments = ""
                                            // Name read from userPayMethod.payMethod.name. A null
                                            // userPayMethod, or any JSONException in the nested
                                            // lookups, gives "" so the analytics events below are
                                            // still sent.
                                            payments = try {
                                                if (payment.isNull("userPayMethod")) "" else {
                                                    val userPayMethod = payment.getJSONObject("userPayMethod")
                                                    if (userPayMethod != null) {
                                                        userPayMethod.getJSONObject("payMethod")?.getString("name") ?: ""
                                                    } else {
                                                        ""
                                                    }
                                                }
                                            } catch (e: JSONException) {
                                                e.printStackTrace()
                                                ""
                                            }

                                            // JSON null prints as "null", so a payment without a
                                            // single package skips straight to its details.
                                            if (payment.get("package").toString() != "null") {
                                                val packageData = payment.getJSONObject("package")

                                                if (Helper.isLog()) {
                                                    Log.e("tag", "========= noted: packageData : $packageData")
                                                }

                                                // startDate comes from the first session of the
                                                // first userPackages entry, and only when both
                                                // arrays are non-empty; otherwise the previous value
                                                // stays.
                                                if (payment.has("userPackages")) {
                                                    val userPackages = payment.getJSONArray("userPackages")
                                                    if (userPackages.length() != 0) {
                                                        if (userPackages.getJSONObject(0).getJSONArray("sessionHistory").length() != 0) {
                                                            startDate = userPackages.getJSONObject(0).getJSONArray("sessionHistory").getJSONObject(0).getString("startDate")
                                                        }
                                                    }
                                                }

                                                // The singular object key "userpackage" is distinct
                                                // from the "userPackages" array. isInstant is only
                                                // updated when the package has the field, so an
                                                // earlier true can carry into this payment.
                                                if (payment.has("userpackage")) {
                                                    val userPackage = payment.getJSONObject("userpackage")
                                                    if (packageData.has("isInstant")) {
                                                        isInstant = packageData.getBoolean("isInstant")
                                                    }
                                                    if (isInstant) {
                                                        val psikolog = userPackage.getJSONObject("psikolog")
                                                        val sessionHistory = userPackage.getJSONArray("sessionHistory")
                                                        counselorName = psikolog.getString("name")
                                                        counselorImage = psikolog.getString("link")
                                                        sessionId = sessionHistory.getJSONObject(0).getInt("id").toString()
                                                        qisqusRoomId = sessionHistory.getJSONObject(0).getString("qiscusRoomId")
                                                    }
                                                }

                                                duration = packageData.getInt("duration")

                                                // Only the count matching the type is set. Other
                                                // types leave totalSession and expiredDays as they
                                                // were.
                                                when (packageData.getString("packageType")) {
                                                    "konseling", "call", "video" -> totalSession =
                                                        packageData.getInt("totalSession")
                                                    "meditasi" -> expiredDays =
                                                        packageData.getInt("expiredDays")
                                                }

                                                // Keeps the list free of duplicates; two counseling
                                                // packages, for example, still give just
                                                // ["konseling"].
                                                if (!listPackageType.contains(packageData.getString("packageType"))) {
                                                    listPackageType.add(packageData.getString("packageType"))
                                                }

                                                // Names and ids build up across every payment and
                                                // detail. For example, packages "A" (id 3) and "B"
                                                // (id 7) give "A & B" and "3;7". The separator goes
                                                // before each entry except the first.
                                                if (idPackage.isNotEmpty()) {
                                                    namePackage += " & "
                                                    idPackage += ";"
                                                }
                                                namePackage += packageData.getString("name")
                                                idPackage += packageData.getInt("id")

                                                // Summed across payments. For example, packages
                                                // priced 100000.0 and 50000.0 give 150000.0 in the
                                                // intent.
                                                price += packageData.getDouble("priceTotal")

                                                // One event per package. The name is lowercased with
                                                // the default locale and spaces become underscores,
                                                // so "Paket Premium" is sent as "paket_premium".
                                                sendEvent(
                                                    "" + packageData.getString("name")
                                                        .lowercase(Locale.getDefault())
                                                        .replace(" ", "_"),
                                                    packageData.getDouble("priceTotal"),
                                                    "" + payments.lowercase(Locale.getDefault()).replace(" ", "_"),
                                                    "" + paymentType,
                                                    "" + type,
                                                    "" + packageData.getString("packageType"),
                                                    "" + packageData.getInt("id"),
                                                    "" + idPayment
                                                )
                                            }

                                            // Each detail carries its own package and goes through
                                            // the same type, name and event steps as a top-level
                                            // package.
                                            if (payment.get("details").toString() != "null") {
                                                val details =
                                                    payment.getJSONArray("details")

                                                for (z in 0 until details.length()) {
                                                    val packageData =
                                                        details.getJSONObject(z)
                                                            .getJSONObject("package")

                                                    if (Helper.isLog()) {
                                                        Log.e("tag", "========= noted: packageData2 : $packageData")
                                                    }

                                                    // Here isInstant is read only for the counseling
                                                    // types, and duration is not read at all.
                                                    when (packageData.getString("packageType")) {
                                                        "konseling", "call", "video" -> {
                                                            totalSession = packageData.getInt("totalSession")
                                                            if (packageData.has("isInstant")) {
                                                                isInstant = packageData.getBoolean("isInstant")
                                                            }
                                                        }
                                                        "meditasi" -> {
                                                            expiredDays = packageData.getInt("expiredDays")
                                                        }
                                                    }

                                                    if (!listPackageType.contains(packageData.getString("packageType"))) {
                                                        listPackageType.add(packageData.getString("packageType"))
                                                    }

                                                    if (idPackage.isNotEmpty()) {
                                                        namePackage += " & "
                                                        idPackage += ";"
                                                    }
                                                    namePackage += packageData.getString("name")
                                                    idPackage += packageData.getInt("id")

                                                    // Each event is priced with the detail's own
                                                    // priceTotal.
                                                    sendEvent(
                                                        "" + packageData.getString("name")
                                                            .lowercase(Locale.getDefault())
                                                            .replace(" ", "_"),
                                                        packageData.getDouble("priceTotal"),
                                                        "" + payments.lowercase(Locale.getDefault())
                                                            .replace(" ", "_"),
                                                        "" + paymentType,
                                                        "" + type,
                                                        "" + packageData.getString("packageType"),
                                                        "" + packageData.getInt("id"),
                                                        "" + idPayment
                                                    )

                                                    // Re-read on every detail, so startDate and the
                                                    // counselor fields always come from userPackages[0],
                                                    // whichever detail is being processed. The counselor
                                                    // fields are only set if isInstant is true at this
                                                    // point, either from this detail or from an earlier
                                                    // one.
                                                    if (payment.has("userPackages")) {
                                                        val userPackages = payment.getJSONArray("userPackages")
                                                        if (userPackages.length() != 0) {
                                                            if (userPackages.getJSONObject(0).getJSONArray("sessionHistory").length() != 0) {
                                                                startDate = userPackages.getJSONObject(0).getJSONArray("sessionHistory").getJSONObject(0).getString("startDate")
                                                            }

                                                            if (isInstant) {
                                                                val userPackage = userPackages.getJSONObject(0)

                                                                val psikolog = userPackage.getJSONObject("psikolog")
                                                                val sessionHistory = userPackage.getJSONArray("sessionHistory")
                                                                counselorName = psikolog.getString("name")
                                                                counselorImage = psikolog.getString("link")
                                                                sessionId = sessionHistory.getJSONObject(0).getInt("id").toString()
                                                                qisqusRoomId = sessionHistory.getJSONObject(0).getString("qiscusRoomId")
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // toString turns a JSON null into "null". Once
                                            // isSubscription becomes true, no later payment resets
                                            // it.
                                            val subscriptionId = payment.get("subscriptionId").toString()
                                            val subscriptionStatus = payment.get("subscriptionStatus").toString()
                                            if (subscriptionId != "null" && (subscriptionStatus == "active" || subscriptionStatus == "change")) {
                                                isSubscription = true
                                            }

                                            if (Helper.isLog()) {
                                                Log.e("tag", "========= noted: subscriptionId : ${payment.getString("subscriptionId")}=====$isSubscription")
                                            }
                                        }
                                    }

                                    if (listPackageType.size > 0) {
                                        val cal = Calendar.getInstance()
                                        cal.time = Date()

                                        cal.add(
                                            Calendar.SECOND,
                                            3
                                        )

                                        var intent: Intent
                                        // The last isInstant value seen picks the screen:
                                        // TransitionCounselingInstantActivity for instant
                                        // purchases, ThankYouActivity otherwise.
                                        if (isInstant) {
                                            intent = Intent(this@ThankYouService, TransitionCounselingInstantActivity::class.java)
                                        } else {
                                            intent = Intent(this@ThankYouService, ThankYouActivity::class.java)
                                        }
                                        // Starting an activity from a service needs NEW_TASK.
                                        // Combined with CLEAR_TASK, any existing task for the
                                        // activity is cleared before it starts.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        intent.putExtra(
                                            "type",
                                            listPackageType
                                        )
                                        intent.putExtra("name", namePackage)
                                        intent.putExtra("totalSession", totalSession)
                                        intent.putExtra("expiredDays", expiredDays)
                                        intent.putExtra("price", price)
                                        // The key is spelled "isSubcription", and receivers must
                                        // read it with the same spelling.
                                        intent.putExtra("isSubcription", isSubscription)
                                        intent.putExtra("idPayment", idPayment)

                                        intent.putExtra("isInstant", isInstant)
                                        intent.putExtra("duration", duration)
                                        intent.putExtra("startDateSession", startDate)
                                        // Counselor and session extras are only attached for
                                        // instant purchases, so ThankYouActivity never receives
                                        // them.
                                        if (isInstant) {
                                            intent.putExtra("counselorName", counselorName)
                                            intent.putExtra("counselorImage", counselorImage)
                                            intent.putExtra("sessionId", sessionId)
                                            intent.putExtra("qisqusRoomId", qisqusRoomId)
                                        }
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        startActivity(intent)

                                        // Clearing isPending and passing false to jobFinished ends
                                        // the job with no reschedule.
                                        GlobalVar.getInstance().isPending = false
                                        isWorking = false
                                        jobFinished(jobParameters, isWorking)
                                    } else {
                                        // Data held entries, but none had a package or details.
                                        // This case retries without consulting isPending.
                                        // Handler() binds to the looper of the thread delivering
                                        // this callback, and the retry runs there.
                                        Handler().postDelayed({
                                            lemparThank(jobParameters)
                                        }, delaySecond)
                                    }
                                } else {
                                    // Empty data list: finish without rescheduling when nothing is
                                    // pending, otherwise poll again after delaySecond.
                                    if (!GlobalVar.getInstance().isPending) {
                                        isWorking = false
                                        jobFinished(jobParameters, isWorking)
                                    } else {
                                        Handler().postDelayed({
                                            lemparThank(jobParameters)
                                        }, delaySecond)
                                    }
                                }
                            } else {
                                // No data array in the body, including the unparsable-body
                                // fallback above; the same isPending rule applies.
                                if (!GlobalVar.getInstance().isPending) {
                                    isWorking = false
                                    jobFinished(jobParameters, isWorking)
                                } else {
                                    Handler().postDelayed({
                                        lemparThank(jobParameters)
                                    }, delaySecond)
                                }
                            }
                        }
                    } else {
                        // Non-successful HTTP status; the same isPending rule decides between
                        // finishing and polling again.
                        if (!GlobalVar.getInstance().isPending) {
                            isWorking = false
                            jobFinished(jobParameters, isWorking)
                        } else {
                            Handler().postDelayed({
                                lemparThank(jobParameters)
                            }, delaySecond)
                        }
                    }
                }

                // Network or conversion failures follow the same rule, so a pending purchase keeps
                // being polled through outages.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (activeJob !== jobParameters) return
                    if (!GlobalVar.getInstance().isPending) {
                        isWorking = false
                        jobFinished(jobParameters, isWorking)
                    } else {
                        Handler().postDelayed({
                            lemparThank(jobParameters)
                        }, delaySecond)
                    }
                }
            })
    }

    /**
     * Reports one purchased package to three analytics sinks: Amplitude with a fixed key list, a
     * purchase log and a Firebase purchase event. contentType, contentId and idTransaction reach
     * only the Firebase call.
     */
    fun sendEvent(
        namaPaket: String, price: Double, paymentMethod: String,
        paymentType: String, cause: String, contentType: String?, contentId: String?, idTransaction: String?
    ) {
        // Parallel lists where the key and value at the same index form one property. Adds to both
        // must stay in the same order, or values land under the wrong keys.
        val keys = ArrayList<String>()
        val values = ArrayList<String>()
        var userId = Helper.getDecrypt("user_id")

        keys.add("package_name")
        keys.add("user_id")
        keys.add("price")
        keys.add("cause")
        keys.add("payment_method")
        keys.add("payment_type")
        values.add("" + namaPaket)
        values.add("" + userId)
        values.add("" + price)
        values.add("" + cause)
        values.add("" + paymentMethod)
        values.add("" + paymentType)
        Helper.sendAmplitude(applicationContext, "success_payment", keys, values)
        val bundle = Bundle()
        bundle.putString("namaPaket", namaPaket)
        bundle.putString("userId", userId.toString())
        // Converting through the string form keeps the decimal as printed, so 150000.0 becomes the
        // BigDecimal 150000.0 rather than the binary expansion that the double constructor would
        // give.
        Helper.logPurchase(applicationContext, price.toString().toBigDecimal(), bundle)
        Helper.logFirebasePurchase(
            applicationContext, contentType,
            namaPaket, contentId, idTransaction, price
        )
    }
}
