package nozero.apps1.payment

import android.app.Activity
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.TestServer
import nozero.apps1.data.model.payment.PricingMethod
import nozero.apps1.service.ThankYouService
import nozero.apps1.ui.home.ThankYouActivity
import nozero.apps1.ui.meditation.BuyMeditationActivity
import nozero.apps1.ui.meditation.MeditationPaymentActivity
import nozero.apps1.ui.payment.CheckoutActivity
import nozero.apps1.ui.payment.HubungkanGopayActivity
import nozero.apps1.ui.payment.PricingMethodActivity
import nozero.apps1.ui.payment.VoucherActivity
import nozero.apps1.ui.payment.WaitingActivity
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.ui.setting.WaitingMeditationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    @get:Rule val server = TestServer()

    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        server.await { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** A request as the app sends it, for the state a test starts from. */
    private fun post(path: String, form: String): JsonObject {
        val http = java.net.URL("http://127.0.0.1:18089/dev/$path").openConnection() as java.net.HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("Authorization", Prefs.getString("token", ""))
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        http.outputStream.write(form.toByteArray())
        return JsonParser.parseString((if (http.responseCode < 400) http.inputStream else http.errorStream).reader().readText()).asJsonObject
    }

    /** A pending bank-transfer payment for package 603, as checkout leaves it. */
    private fun pendingPayment(): JsonObject {
        val id = post("payment", "packageId=603&paymentType=bank_transfer").getAsJsonObject("data").get("id").asString
        post("payment/method/save", "paymentId=$id&payMethodId=11")
        post("payment/charge", "userPayMethod=$id")
        return server.server.store.byId("payments", id.toInt())
    }

    @Test
    fun buyingAPackageLeavesItsPaymentPending() {
        server.signIn()
        val buy = Robolectric.buildActivity(BuyMeditationActivity::class.java, Intent().putExtra("source", "meditasi")).setup().get()
        val list = buy.findViewById<RecyclerView>(R.id.rv_meditation_package_subscription)
        server.await { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(2, list.adapter!!.itemCount)
        buy.findViewById<View>(R.id.btn_buy).performClick()

        val methods = next(buy, PricingMethodActivity::class.java)
        val groups = methods.findViewById<RecyclerView>(R.id.recycle_list)
        server.await { (groups.adapter?.itemCount ?: 0) > 0 }
        // The method list's item callback, as a tap on "BCA Virtual Account" gives it.
        val bca = PricingMethod.DataMethod(11, "BCA Virtual Account", "bca", "")
        methods.onClickItem(groups, bca, 0)

        val checkout = next(methods, CheckoutActivity::class.java)
        assertEquals("Premium 1 Bulan", checkout.findViewById<TextView>(R.id.tv_package).text.toString())
        checkout.findViewById<View>(R.id.btn_bayar).performClick()
        val waiting = next(checkout, WaitingActivity::class.java)
        server.await { waiting.findViewById<TextView>(R.id.tv_norek).text.isNotEmpty() }

        val payment = server.server.store.all("payments").single()
        assertEquals("pending", payment.get("status").asString)
        assertEquals(601, payment.get("packageId").asInt)
        assertEquals(payment.getAsJsonObject("userPayMethod").getAsJsonObject("chargeData")
            .getAsJsonArray("va_numbers")[0].asJsonObject.get("va_number").asString,
            waiting.findViewById<TextView>(R.id.tv_norek).text.toString())
        val scheduler = RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        assertEquals(ThankYouService::class.java.name, scheduler.getPendingJob(1)!!.service.className)
        // A second purchase while this one is open is sent to the waiting screen.
        assertEquals(903, java.net.URL("http://127.0.0.1:18089/dev/payment").openConnection().let {
            it as java.net.HttpURLConnection
            it.requestMethod = "POST"; it.doOutput = true
            it.setRequestProperty("Authorization", Prefs.getString("token", ""))
            it.outputStream.write("packageId=603".toByteArray()); it.responseCode
        })
    }

    @Test
    fun cancellingOnTheWaitingScreenCancelsThePayment() {
        server.signIn()
        val payment = pendingPayment()
        val waiting = Robolectric.buildActivity(WaitingActivity::class.java, Intent().putExtra("type", "meditasi")).setup().get()
        server.await { waiting.findViewById<TextView>(R.id.tv_norek).text.isNotEmpty() }
        waiting.findViewById<View>(R.id.btn_cancel).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_next).performClick()
        server.await { payment.get("status").asString == "cancel" }
    }

    @Test
    fun meditationWaitingScreenShowsTheOpenOrderAndItsPaymentPage() {
        server.signIn()
        val payment = pendingPayment()
        val waiting = Robolectric.buildActivity(WaitingMeditationActivity::class.java).setup().get()
        val code = waiting.findViewById<TextView>(R.id.tv_kode_pembayaran)
        server.await { code.text.isNotEmpty() }
        assertEquals(payment.get("midtransOrderId").asString, code.text.toString())
        assertEquals("Premium 7 Hari", waiting.findViewById<TextView>(R.id.tv_title).text.toString())
        waiting.findViewById<View>(R.id.btn_next).performClick()
        val page = shadowOf(waiting).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals(payment.get("midtransUrl").asString, page.getStringExtra("url"))
    }

    @Test
    fun thankYouShowsOnlyOnceThePaymentIsPaid() {
        server.signIn()
        val payment = pendingPayment()
        nozero.apps1.utils.GlobalVar.getInstance().setPending(true)
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        val params = unsafe.allocateInstance(JobParameters::class.java) as JobParameters
        val app = shadowOf(RuntimeEnvironment.getApplication())
        Robolectric.buildService(ThankYouService::class.java).create().get().onStartJob(params)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        Thread.sleep(500)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNull("a pending payment shows no thank-you", app.peekNextStartedActivity())

        payment.addProperty("status", "paid") // only a test marks a payment paid
        server.await { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        assertEquals(ThankYouActivity::class.java.name, intent.component!!.className)
        assertEquals("Premium 7 Hari", intent.getStringExtra("name"))
        Robolectric.buildActivity(ThankYouActivity::class.java, intent).setup()
        server.await { payment.get("thankShown").asBoolean }
    }

    @Test
    fun voucherIsCheckedAndItsDiscountIsChargedAtCheckout() {
        server.signIn()
        val voucher = Robolectric.buildActivity(VoucherActivity::class.java, Intent().putExtra("source", "home")).setup().get()
        val field = voucher.findViewById<EditText>(R.id.edt_voucher)
        for (wrong in listOf("SALAH", "LAMA50")) { // unknown, expired
            field.setText(wrong)
            voucher.findViewById<View>(R.id.btn_save).performClick()
            server.await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_title)?.text == "Redeem Gagal" }
            ShadowDialog.getLatestDialog().dismiss()
        }
        field.setText("hemat10")
        voucher.findViewById<View>(R.id.btn_save).performClick()
        server.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        val offer = ShadowDialog.getLatestDialog()
        val text = offer.findViewById<TextView>(R.id.tv_detail).text.toString()
        assertTrue(text, text.contains("Diskon Rp10.000") && text.endsWith("49000***tagihan***39000"))
        offer.findViewById<View>(R.id.btn_yes).performClick()

        val pay = next(voucher, MeditationPaymentActivity::class.java)
        val methods = pay.findViewById<RecyclerView>(R.id.rv_payment_method)
        server.await { (methods.adapter?.itemCount ?: 0) > 0 }
        pay.findViewById<View>(R.id.tab_bank).performClick()
        methods.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        methods.layout(0, 0, 1080, methods.measuredHeight)
        methods.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        pay.findViewById<View>(R.id.btn_payment_now).performClick()
        next(pay, WaitingActivity::class.java)
        val payment = server.server.store.all("payments").single()
        assertEquals("HEMAT10", payment.get("voucher").asString)
        assertEquals(39000, payment.get("grandTotal").asInt)
        assertEquals("pending", payment.get("status").asString)
    }

    @Test
    fun linkingGopayOpensTheActivationPageWhichReportsBack() {
        server.signIn()
        val gopay = Robolectric.buildActivity(HubungkanGopayActivity::class.java).setup().get()
        gopay.findViewById<EditText>(R.id.edt_hp).setText("81234567890")
        gopay.findViewById<View>(R.id.btn_next).performClick()
        val page = shadowOf(gopay).let { s -> server.await { s.peekNextStartedActivity() != null }; s.nextStartedActivity }
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        val account = server.server.store.all("gopayAccounts").single()
        assertEquals("PENDING", account.get("account_status").asString)
        assertTrue(page.getStringExtra("url")!!.endsWith("/gopay/activate/" + account.get("id").asString))

        // The payment page loads the link and closes on the wallet's return link, reporting back.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, page).setup().get()
        val view = web.findViewById<android.webkit.WebView>(R.id.webview)
        assertEquals(page.getStringExtra("url"), shadowOf(view).lastLoadedUrl)
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "https://www.gojek.com/app"))
        assertTrue(web.isFinishing)
        assertTrue(shadowOf(web).resultIntent.getBooleanExtra("wantBuy", false))
    }
}
