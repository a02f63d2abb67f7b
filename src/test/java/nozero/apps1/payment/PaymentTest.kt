/*
 * Robolectric tests that drive the payment screens against TestServer and check both the widgets
 * and the records in the server's store. Most tests sign in first. They then either build a
 * pending bank-transfer payment with the same requests the app sends (pendingPayment), or walk the
 * screens from package or voucher choice to checkout, moving between activities with server.next.
 * Payment records are read from the store after the UI steps, and two tests edit such a record
 * directly to mark it paid before the next check. enter and payWith wrap the voucher entry and the
 * method tap shared by the voucher and card tests.
 */
package nozero.apps1.payment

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
import nozero.apps1.ui.payment.WaitingSubsriptionActivity
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.ui.setting.LanggananActivity
import nozero.apps1.ui.setting.WaitingKonselingActivity
import nozero.apps1.ui.setting.WaitingMeditationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    /**
     * JUnit makes a new test-class instance for each test method, so every test gets its own
     * TestServer and its own store.
     */
    @get:Rule val server = TestServer()

    /** A request as the app sends it, for the state a test starts from. */
    private fun post(path: String, form: String): JsonObject {
        // call returns a pair whose second part is the response body; the body is parsed as one
        // JSON object, so a non-object body makes asJsonObject throw.
        return JsonParser.parseString(server.call("POST", path, form, "application/x-www-form-urlencoded").second).asJsonObject
    }

    /** A pending bank-transfer payment for a package (603: Premium 7 Hari), as checkout leaves it. */
    private fun pendingPayment(packageId: Int = 603): JsonObject {
        // Three requests in this order: create the payment and take its id from data.id, attach
        // pay method 11 (the BCA Virtual Account id used in the first test), then charge it by the
        // same id.
        val id = post("payment", "packageId=$packageId&paymentType=bank_transfer").getAsJsonObject("data").get("id").asString
        post("payment/method/save", "paymentId=$id&payMethodId=11")
        post("payment/charge", "userPayMethod=$id")
        // Tests later read this object's status and write to it without fetching it again, so they
        // rely on it being the stored record.
        return server.server.store.byId("payments", id.toInt())
    }

    @Test
    fun buyingAPackageLeavesItsPaymentPending() {
        server.signIn()
        val buy = Robolectric.buildActivity(BuyMeditationActivity::class.java, Intent().putExtra("source", "meditasi")).setup().get()
        val list = buy.findViewById<RecyclerView>(R.id.rv_meditation_package_subscription)
        // The package list fills asynchronously, so the count is only asserted once the adapter
        // reports at least one row.
        server.await { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(2, list.adapter!!.itemCount)
        buy.findViewById<View>(R.id.btn_buy).performClick()

        val methods = server.next(buy, PricingMethodActivity::class.java)
        val groups = methods.findViewById<RecyclerView>(R.id.recycle_list)
        server.await { (groups.adapter?.itemCount ?: 0) > 0 }
        // The method list's item callback, as a tap on "BCA Virtual Account" gives it.
        val bca = PricingMethod.DataMethod(11, "BCA Virtual Account", "bca", "")
        // The tap is simulated by calling the activity's item callback with a method object built
        // by hand, instead of clicking a bound row.
        methods.onClickItem(groups, bca, 0)

        val checkout = server.next(methods, CheckoutActivity::class.java)
        assertEquals("Premium 1 Bulan", checkout.findViewById<TextView>(R.id.tv_package).text.toString())
        checkout.findViewById<View>(R.id.btn_bayar).performClick()
        val waiting = server.next(checkout, WaitingActivity::class.java)
        server.await { waiting.findViewById<TextView>(R.id.tv_norek).text.isNotEmpty() }

        // single() also asserts that exactly one payment exists; none or two would throw here.
        val payment = server.server.store.all("payments").single()
        assertEquals("pending", payment.get("status").asString)
        // The package bought through the screens is 601, not the 603 that pendingPayment defaults
        // to.
        assertEquals(601, payment.get("packageId").asInt)
        // The number shown on the waiting screen must equal the first va_numbers entry of the
        // stored charge data.
        assertEquals(payment.getAsJsonObject("userPayMethod").getAsJsonObject("chargeData")
            .getAsJsonArray("va_numbers")[0].asJsonObject.get("va_number").asString,
            waiting.findViewById<TextView>(R.id.tv_norek).text.toString())
        // Checkout leaves a job with id 1 scheduled whose service is ThankYouService.
        val scheduler = RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        assertEquals(ThankYouService::class.java.name, scheduler.getPendingJob(1)!!.service.className)
        // A second purchase while this one is open is sent to the waiting screen.
        assertEquals(903, server.call("POST", "payment", "packageId=603", "application/x-www-form-urlencoded").first)
    }

    @Test
    fun cancellingOnTheWaitingScreenCancelsThePayment() {
        server.signIn()
        val payment = pendingPayment()
        // The "type" extra selects the meditation flavour of the shared waiting screen; the
        // counseling test passes "konseling".
        val waiting = Robolectric.buildActivity(WaitingActivity::class.java, Intent().putExtra("type", "meditasi")).setup().get()
        server.await { waiting.findViewById<TextView>(R.id.tv_norek).text.isNotEmpty() }
        waiting.findViewById<View>(R.id.btn_cancel).performClick()
        // The cancel button opens a confirmation dialog, and its btn_next confirms; the payment
        // object is then checked until its status turns to "cancel".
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
        // nextStartedActivity removes the intent from the shadow's queue, so it can be read only
        // once.
        val page = shadowOf(waiting).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals(payment.get("midtransUrl").asString, page.getStringExtra("url"))
    }

    @Test
    fun thankYouShowsOnlyOnceThePaymentIsPaid() {
        server.signIn()
        val payment = pendingPayment()
        // Sets GlobalVar's pending flag before the job runs.
        nozero.apps1.utils.GlobalVar.getInstance().setPending(true)
        // allocateInstance builds a JobParameters without running any constructor, and the object
        // goes straight to onStartJob.
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        val params = unsafe.allocateInstance(JobParameters::class.java) as JobParameters
        val app = shadowOf(RuntimeEnvironment.getApplication())
        Robolectric.buildService(ThankYouService::class.java).create().get().onStartJob(params)
        // The main looper is advanced, the thread sleeps to give work on other threads time, and
        // the looper is advanced again so callbacks posted meanwhile run before the no-start
        // check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        Thread.sleep(500)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNull("a pending payment shows no thank-you", app.peekNextStartedActivity())

        payment.addProperty("status", "paid") // only a test marks a payment paid
        // Each check first advances the main looper by one second, so the service's repeated work
        // can see the paid status and start the thank-you screen.
        server.await { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        assertEquals(ThankYouActivity::class.java.name, intent.component!!.className)
        assertEquals("Premium 7 Hari", intent.getStringExtra("name"))
        Robolectric.buildActivity(ThankYouActivity::class.java, intent).setup()
        // Setting up ThankYouActivity with the received intent is what leads to thankShown
        // becoming true on the payment.
        server.await { payment.get("thankShown").asBoolean }
    }

    @Test
    fun voucherIsCheckedAndItsDiscountIsChargedAtCheckout() {
        server.signIn()
        val voucher = Robolectric.buildActivity(VoucherActivity::class.java, Intent().putExtra("source", "home")).setup().get()
        val field = voucher.findViewById<EditText>(R.id.edt_voucher)
        // Each wrong code must bring up a dialog titled "Redeem Gagal"; it is dismissed before the
        // next code is typed.
        for (wrong in listOf("SALAH", "LAMA50")) { // unknown, expired
            field.setText(wrong)
            voucher.findViewById<View>(R.id.btn_save).performClick()
            server.await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_title)?.text == "Redeem Gagal" }
            ShadowDialog.getLatestDialog().dismiss()
        }
        // Entered in lower case, the code is stored as "HEMAT10" below.
        val offer = enter(voucher, "hemat10")
        val text = offer.findViewById<TextView>(R.id.tv_detail).text.toString()
        // The detail text carries the discount and both totals: 49.000 minus the 10.000 discount
        // gives 39.000.
        assertTrue(text, text.contains("Diskon Rp10.000") && text.endsWith("Total tagihan Rp49.000 Rp39.000"))
        offer.findViewById<View>(R.id.btn_yes).performClick()

        // payWith picks the first method under the bank tab; the store then holds a single pending
        // payment of 39000 with the voucher.
        val pay = payWith(server.next(voucher, MeditationPaymentActivity::class.java), R.id.tab_bank)
        server.next(pay, WaitingActivity::class.java)
        val payment = server.server.store.all("payments").single()
        assertEquals("HEMAT10", payment.get("voucher").asString)
        assertEquals(39000, payment.get("grandTotal").asInt)
        assertEquals("pending", payment.get("status").asString)
    }

    @Test
    fun aRedeemedVoucherOnARecycledRowCannotBeUsed() {
        val user = server.signIn()
        val store = server.server.store
        // Reward 5 is a voucher already marked redeemed; the user gets draws for rewards 4 and 5,
        // so the voucher list shows two rows.
        store.insert("lucky_rewards", JsonParser.parseString("""{"id": 5, "content": "voucher", "voucher": {"id": 2, "code": "SPIN20", "isRedeemed": true, "voucherContent": [{"value": 20, "package": {"name": "Premium 1 Bulan"}}]}}""").asJsonObject)
        for (won in listOf(4, 5)) store.insert("lucky_draws", JsonParser.parseString("""{"userId": ${user.get("id")}, "rewardId": $won, "sessionsBefore": 0}""").asJsonObject)
        val voucher = Robolectric.buildActivity(VoucherActivity::class.java, Intent().putExtra("source", "home")).setup().get()
        val list = voucher.findViewById<RecyclerView>(R.id.recycle_voucher)
        server.await { list.adapter?.itemCount == 2 }
        // A row that showed the usable voucher is bound to the redeemed one, as scrolling reuses it.
        val row = list.adapter!!.createViewHolder(list, 0)
        list.adapter!!.bindViewHolder(row, 0)
        list.adapter!!.bindViewHolder(row, 1)
        // performClick returns false when no click listener is set, so the assert checks that the
        // redeem button has no listener after the rebind.
        assertFalse(row.itemView.findViewById<View>(R.id.btn_reedem).performClick())
    }

    /** Types a voucher code on the voucher screen and returns the offer dialog the check leads to. */
    private fun enter(voucher: VoucherActivity, code: String): android.app.Dialog {
        voucher.findViewById<EditText>(R.id.edt_voucher).setText(code)
        voucher.findViewById<View>(R.id.btn_save).performClick()
        // The check passes only for a showing dialog that has btn_yes, which skips other dialogs
        // opened on the way.
        server.await { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.btn_yes) != null } == true }
        return ShadowDialog.getLatestDialog()
    }

    /** Picks the first method of a tab on the payment screen and taps "Bayar sekarang". */
    private fun payWith(pay: MeditationPaymentActivity, tab: Int): MeditationPaymentActivity {
        val methods = pay.findViewById<RecyclerView>(R.id.rv_payment_method)
        server.await { (methods.adapter?.itemCount ?: 0) > 0 }
        pay.findViewById<View>(tab).performClick()
        // Measuring and laying out the list gives it a size, so it binds rows; without that,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        methods.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        methods.layout(0, 0, 1080, methods.measuredHeight)
        methods.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        pay.findViewById<View>(R.id.btn_payment_now).performClick()
        return pay
    }

    @Test
    fun cardSubscriptionIsSavedAndWaitsOnTheSubscriptionScreen() {
        server.signIn()
        val voucher = Robolectric.buildActivity(VoucherActivity::class.java, Intent().putExtra("source", "home")).setup().get()
        enter(voucher, "HEMAT10").findViewById<View>(R.id.btn_yes).performClick()
        val pay = payWith(server.next(voucher, MeditationPaymentActivity::class.java), R.id.tab_cc)
        // The card fields get a number, a four-digit expiry "1230" and a CVV; the stored card
        // below has the expiry as "30-12", the two halves swapped and joined by a dash.
        pay.findViewById<EditText>(R.id.edt_nomor).setText("4811111111111114")
        pay.findViewById<EditText>(R.id.edt_masa).setText("1230")
        pay.findViewById<EditText>(R.id.edt_cvv).setText("123")
        pay.findViewById<android.widget.Switch>(R.id.switch_cc).isChecked = true
        pay.findViewById<View>(R.id.btn_check_cc).performClick()
        // The card page gets its token from the gateway's tokenizer; the test stands in for it.
        val page = shadowOf(pay.findViewById<android.webkit.WebView>(R.id.webview))
        (page.getJavascriptInterface("Android") as MeditationPaymentActivity.JavaScriptInterface).postToken("tok-4811")

        // After the token is posted, the flow goes to the subscription waiting screen, which shows
        // the package and "Kartu Kredit/Debit".
        val waiting = server.next(pay, WaitingSubsriptionActivity::class.java)
        assertEquals("Premium 1 Bulan", waiting.findViewById<TextView>(R.id.tv_pesanan).text.toString())
        assertEquals("Kartu Kredit/Debit", waiting.findViewById<TextView>(R.id.tv_method).text.toString())
        val payment = server.server.store.all("payments").single()
        assertEquals("pending", payment.get("status").asString)
        assertEquals("active", payment.get("subscriptionStatus").asString)
        // The card record may arrive after the screen change, so the test checks the cards table
        // until it is non-empty.
        server.await { server.server.store.all("cards").isNotEmpty() }
        assertEquals("30-12", server.server.store.all("cards")[0].get("cardExpire").asString)
    }

    @Test
    fun freeVoucherIsRedeemedIntoAPaymentToFinishOnItsPage() {
        server.signIn()
        val voucher = Robolectric.buildActivity(VoucherActivity::class.java, Intent().putExtra("source", "home")).setup().get()
        // "coba7" is a zero-total voucher; redeeming it stores "COBA7" with grandTotal 0 and opens
        // the payment page directly, with no checkout screen.
        enter(voucher, "coba7").findViewById<View>(R.id.btn_yes).performClick()
        // Checks the shadow's start queue until an intent appears, then takes it.
        val page = shadowOf(voucher).let { s -> server.await { s.peekNextStartedActivity() != null }; s.nextStartedActivity }
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        val payment = server.server.store.all("payments").single()
        assertEquals(payment.get("midtransUrl").asString, page.getStringExtra("url"))
        assertEquals("COBA7", payment.get("voucher").asString)
        assertEquals(0, payment.get("grandTotal").asInt)
        assertEquals("pending", payment.get("status").asString)
        // The page URL is fetched over HTTP, and its body must contain the payment's order id.
        assertTrue(java.net.URL(page.getStringExtra("url")).readText().contains(payment.get("midtransOrderId").asString))
        // the payment reminder is set three hours before the payment expires
        val due = java.time.Instant.parse(payment.get("expiredPayment").asString).minus(3, java.time.temporal.ChronoUnit.HOURS)
        val alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms
        assertEquals(listOf(due.truncatedTo(java.time.temporal.ChronoUnit.MINUTES).toEpochMilli()), alarms.map { it.triggerAtMs })
    }

    @Test
    fun counselingPaymentShowsOnTheGeneralWaitingScreen() {
        server.signIn()
        val payment = pendingPayment(501)
        val waiting = Robolectric.buildActivity(WaitingActivity::class.java, Intent().putExtra("type", "konseling")).setup().get()
        server.await { waiting.findViewById<TextView>(R.id.tv_norek).text.isNotEmpty() }
        // The shown number is "8808" followed by the payment id padded to eight digits, e.g. id 7
        // gives "880800000007".
        assertEquals(String.format("8808%08d", payment.get("id").asInt), waiting.findViewById<TextView>(R.id.tv_norek).text.toString())
    }

    @Test
    fun counselingWaitingScreenShowsTheOrderAndCancelsIt() {
        server.signIn()
        // Package 501 is a counseling package, titled "Konseling Plus Senior" on the screen below.
        val payment = pendingPayment(501)
        val waiting = Robolectric.buildActivity(WaitingKonselingActivity::class.java).setup().get()
        val code = waiting.findViewById<TextView>(R.id.tv_kode_pembayaran)
        server.await { code.text.isNotEmpty() }
        assertEquals(payment.get("midtransOrderId").asString, code.text.toString())
        assertEquals("Konseling Plus Senior", waiting.findViewById<TextView>(R.id.tv_title).text.toString())
        waiting.findViewById<View>(R.id.btn_cancel).performClick()
        server.await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true } // its buttons are wired once shown
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        server.await { payment.get("status").asString == "cancel" }
    }

    @Test
    fun confirmingCancelWithNoOpenOrderLeavesTheWaitingScreensOpen() {
        server.signIn()
        // Both waiting screens are built with no payment in the store, so confirming cancel has no
        // order to cancel.
        for (type in listOf(WaitingKonselingActivity::class.java, WaitingMeditationActivity::class.java)) {
            val waiting = Robolectric.buildActivity(type).setup().get()
            waiting.findViewById<View>(R.id.btn_cancel).performClick()
            server.await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            // The condition holds at once, so the call only adds what await does before returning;
            // the screen must still not be finishing afterwards.
            server.await { true }
            assertTrue(!waiting.isFinishing)
        }
    }

    @Test
    fun onlyAPaidPaymentGrantsItsPackage() {
        server.signIn()
        val payment = pendingPayment()
        // The lambda asks the server again on each call, so the count after the status change
        // reflects it.
        val packages = { JsonParser.parseString(server.call("GET", "userpackage").second).asJsonObject.getAsJsonArray("data").size() }
        assertEquals("a pending payment grants nothing", 0, packages())

        payment.addProperty("status", "paid") // only a test marks a payment paid
        assertEquals(1, packages())
        val langganan = Robolectric.buildActivity(LanggananActivity::class.java).setup().get()
        val paid = langganan.findViewById<RecyclerView>(R.id.rv_active_package)
        server.await { (paid.adapter?.itemCount ?: 0) > 0 }
        // A measure and layout are needed before getChildAt(0) has a child to read.
        paid.measure(0, 0); paid.layout(0, 0, 1080, 1920)
        assertEquals("Premium 7 Hari", paid.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
        // Paying produces exactly one user_packages record, and its status is "active".
        assertEquals("active", server.server.store.all("user_packages").single().get("status").asString)
    }

    @Test
    fun linkingGopayOpensTheActivationPageWhichReportsBack() {
        server.signIn()
        val gopay = Robolectric.buildActivity(HubungkanGopayActivity::class.java).setup().get()
        gopay.findViewById<EditText>(R.id.edt_hp).setText("81234567890")
        gopay.findViewById<View>(R.id.btn_next).performClick()
        // Linking stores one gopay account in "PENDING" state and opens WebViewActivity on that
        // account's activate link.
        val page = shadowOf(gopay).let { s -> server.await { s.peekNextStartedActivity() != null }; s.nextStartedActivity }
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        val account = server.server.store.all("gopayAccounts").single()
        assertEquals("PENDING", account.get("account_status").asString)
        assertTrue(page.getStringExtra("url")!!.endsWith("/gopay/activate/" + account.get("id").asString))

        // The payment page loads the link and closes on the wallet's return link, reporting back.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, page).setup().get()
        val view = web.findViewById<android.webkit.WebView>(R.id.webview)
        assertEquals(page.getStringExtra("url"), shadowOf(view).lastLoadedUrl)
        assertTrue(java.net.URL(shadowOf(view).lastLoadedUrl).readText().contains("+62 81234567890"))
        // The wallet's return link is intercepted (the method returns true), the page finishes,
        // and its result intent carries wantBuy=true.
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "https://www.gojek.com/app"))
        assertTrue(web.isFinishing)
        assertTrue(shadowOf(web).resultIntent.getBooleanExtra("wantBuy", false))
    }
}
