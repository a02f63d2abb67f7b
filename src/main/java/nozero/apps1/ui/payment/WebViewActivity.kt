/*
 * Shows a web page, or a document through the Google Docs viewer when the file extra is present,
 * and steers payment flows that run inside it. onMain reads the launch extras, loads the page,
 * then installs a WebViewClient that sorts each navigation: deep links open other apps, certain
 * result URLs leave the page, and all other URLs load in place. A checkout event is logged at most
 * once, by whichever callback reaches it first, guarded by isSend. Back handling and the result
 * from the subscription screen decide what result is sent back to the caller.
 */
package nozero.apps1.ui.payment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.pixplicity.easyprefs.library.Prefs

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_web_view.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.ui.intro.IntroActivity
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.onboarding.OnboardingActivity
import nozero.apps1.ui.setting.LanggananActivity
import nozero.apps1.utils.Helper

class WebViewActivity : BaseActivity(), View.OnClickListener {
    private var url: String? = null
    /**
     * Read from the kode extra with a default of 0; only the value 1 changes behaviour, by hiding
     * the toolbar.
     */
    private var kode: Int? = null
    /**
     * Set only by whether the file extra exists; its value is never read.
     */
    private var isFile: Boolean = false

    /**
     * Set by the first onPageStarted and never reset, so the viewer reload in onPageFinished can
     * only happen before any page has started.
     */
    private var isPageStarted: Boolean = false
    /**
     * Set once the checkout event has been logged, so later navigations or resources do not log it
     * again.
     */
    private var isSend: Boolean = false

    override fun getLayout(): Int {
        return R.layout.activity_web_view
    }

    override fun onMain(savedInstanceState: Bundle?) {
        setOnClick()

        url = intent.getStringExtra("url")
        kode = intent.getIntExtra("kode", 0)
        // isFile must be set before loadWeb runs, because loadWeb uses it to choose between the
        // document viewer and a plain page load.
        isFile = intent.hasExtra("file")
        if (kode != null && kode == 1) toolbar.visibility = View.GONE
        if (intent.hasExtra("chat")) {
            tv_title.text = "Panduan"
        } else if (intent.hasExtra("title")) {
            tv_title.text = intent.extras!!.getString("title")
        }
        // The page is loaded before the WebViewClient is assigned below.
        loadWeb()

        webview.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                if (Helper.isLog()) Log.e("tag", "=== noted: onPageStarted" + url)
                if (url.contains("https://api.sandbox.midtrans.com/v2/token/rba/callback/")) {
                    if (Helper.isLog()) Log.e("tag", "=========== noted: midtrans sukses")
                    Handler().postDelayed({}, 5000)
                }
                isPageStarted = true
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (Helper.isLog()) Log.e("tag", "=== noted: shouldOverrideUrlLoading" + url)
                // Deep-link and store schemes cannot load in a WebView, so they are passed to an
                // app that can open them, and the WebView navigation is cancelled by returning
                // true.
                if (url.contains("gojek://gopay") || url.contains("whatsapp://send") || url.contains("shopeeid://") || url.contains("market://")) {
                    // Create Intent from deep link
                    if (intent.hasExtra("typeLog") && !isSend) {
                        isSend = true
                        Helper.logInitiateCheckoutEvent(applicationContext,
                            intent.extras!!.getString("typeLog"),
                            intent.extras!!.getString("nameLog"),
                            intent.extras!!.getString("idLog"),
                            "IDR",
                            intent.extras!!.getDouble("priceLog")
                        )
                    }
                    // This local intent hides the activity's intent for the rest of the branch;
                    // the extras above are read before it is declared.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)

                    // Open Another APP
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                    return true
                } else if (url.contains("intent://link.app.example/")) {
                    if (Helper.isLog()) Log.e("tag", "=========== noted: app page link")
                    // onBackPressed may only step back in the WebView history instead of closing
                    // the screen, depending on the waiting extra and the history.
                    onBackPressed()
                    return true
                } else if (url.contains("https://www.gojek.com")) {
                    if (Helper.isLog()) Log.e("tag", "=========== noted: open gojek")
                    onBackPressed()
                    return true
                } else if (url.contains("https://midtrans.com/?result=success")) {
                    if (Helper.isLog()) Log.e("tag", "=========== noted: midtrans sukses")
                    onBackPressed()
                    return true
                } else if (url.contains("https://www.google.com/url?q=")) {
                    if (Helper.isLog()) Log.e(
                        "tag",
                        "=========== noted: whatsapp admin " + url.replace(
                            "https://www.google.com/url?q=",
                            ""
                        )
                    )
                    return true
                } else if (url.contains("https://docs.google.com/viewerng/viewer")) {
                    Helper.showToast(applicationContext, "File hanya view-only")
                    return true
                }
                // Any URL not matched above counts as the start of a checkout the first time, when
                // the caller supplied typeLog.
                if (intent.hasExtra("typeLog") && !isSend) {
                    isSend = true
                    Helper.logInitiateCheckoutEvent(applicationContext,
                        intent.extras!!.getString("typeLog"),
                        intent.extras!!.getString("nameLog"),
                        intent.extras!!.getString("idLog"),
                        "IDR",
                        intent.extras!!.getDouble("priceLog")
                    )
                }
                // Loading the URL here and returning true keeps every other navigation inside this
                // WebView.
                view.loadUrl(url)
                return true
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                if (Helper.isLog()) Log.e("tag", "=== noted: onLoadResource" + url)
                // Runs for every resource the page fetches; only logging is limited by isSend, so
                // each matching resource starts the subscription screen.
                if (Helper.getTransactionUrlSuccess(url!!)) {
                    if (intent.hasExtra("typeLog") && !isSend) {
                        isSend = true
                        Helper.logInitiateCheckoutEvent(applicationContext,
                            intent.extras!!.getString("typeLog"),
                            intent.extras!!.getString("nameLog"),
                            intent.extras!!.getString("idLog"),
                            "IDR",
                            intent.extras!!.getDouble("priceLog")
                        )
                    }
                    // Request code 9 is the one onActivityResult checks to forward wantHome.
                    startActivityForResult(
                        Intent(
                            applicationContext,
                            LanggananActivity::class.java
                        ), 9
                    )
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Reloads when the viewer finishes before any page has started; in every other
                // case the loading dialog opened in loadWeb is closed.
                if (!isPageStarted && url.contains("https://docs.google.com/gview")) {
                    if (Helper.isLog()) Log.e("tag", "========= noted: onPageFinished reload ")
                    view.reload()
                } else hideDialog()
            }
        }
    }

    private fun loadWeb() {
        showDialog()
        // The whole source URL is encoded as one query value, so its slashes and spaces cannot
        // break the viewer URL, for example a b/c.pdf becomes a+b%2Fc.pdf.
        if (isFile) {
            var fileName = url
            try {
                fileName = URLEncoder.encode(url, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            webview.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + fileName)
            if (Helper.isLog()) Log.e("pdf", "========= noted: pdf link : https://docs.google.com/gview?embedded=true&url=" + fileName)
        } else {
            // A null url falls back to a fixed home page, so a missing extra never leaves the
            // WebView blank.
            webview.loadUrl(url ?: "https://app.example/")
        }
        webview.settings.javaScriptEnabled = true
        webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webview.settings.domStorageEnabled = true
        webview.settings.useWideViewPort = true
        webview.settings.loadWithOverviewMode = true
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
    }

    override fun onBackPressed() {
        // When started with the onesignal extra, back replaces the whole task with a start screen
        // chosen from the saved login flags.
        if (intent.hasExtra("onesignal")) {
            val isLoggedIn: Boolean = Prefs.getBoolean("is_login", false)
            val isOnboarding: Boolean = Prefs.getBoolean("is_first_login", false)
            val i = when {
                isLoggedIn -> {
                    // Logged-in users with the is_first_login flag set go to onboarding; other
                    // logged-in users go to the main screen.
                    if (isOnboarding) {
                        Intent(applicationContext, OnboardingActivity::class.java)
                    } else {
                        Intent(applicationContext, MainActivity::class.java)
                    }
                }
                else -> {
                    // Logged-out users have every tooltip flag cleared before the intro screen
                    // opens.
                    Prefs.putBoolean("tooltip_home", false)
                    Prefs.putBoolean("tooltip_meditasi", false)
                    Prefs.putBoolean("tooltip_konseling", false)
                    Prefs.putBoolean("tooltip_profile", false)
                    Prefs.putBoolean("tooltip_reward", false)
                    Prefs.putBoolean("tooltip_journal", false)
                    Prefs.putBoolean("tooltip_journey", false)
                    Intent(applicationContext, IntroActivity::class.java)
                }
            }
            // Clearing the task means back from the new screen cannot return here.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
            finish()
        } else if (webview.canGoBack() && !intent.hasExtra("waiting")) webview.goBack()
        else {
            val i = Intent()
            // Every ordinary exit reports wantBuy, and adds wantShowDone when the journey extra
            // was given.
            i.putExtra("wantBuy", true)
            if (intent.hasExtra("journey")) i.putExtra("wantShowDone", true)
            setResult(Activity.RESULT_OK, i)
            finish()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_back -> onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, i: Intent?) {
        super.onActivityResult(requestCode, resultCode, i)
        when (requestCode) {
            9 -> if (resultCode == Activity.RESULT_OK) {
                if (i != null && i.extras != null) {
                    // Only a wantHome result from the subscription screen closes this screen,
                    // passing wantHome on to the caller; any other result keeps the page open.
                    if (i.hasExtra("wantHome")) {
                        val j = Intent()
                        j.putExtra("wantHome", true)
                        setResult(Activity.RESULT_OK, j)
                        finish()
                    }
                }
            }
        }
    }
}
