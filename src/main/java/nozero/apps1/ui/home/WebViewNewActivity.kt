/*
 * Shows a web page in a WebView or, for file links, a document through the Google Docs embedded
 * viewer, and decides where each navigation goes. onMain reads intent extras into the fields, sets
 * the toolbar and title, calls loadWeb, then installs a WebViewClient. That client hands
 * app-scheme links to other apps, closes the screen on certain URLs, and opens LanggananActivity
 * with request code 9 when Helper reports a transaction success URL. The isSend flag is shared by
 * two callbacks so the checkout event is logged at most once per activity instance. Leaving always
 * goes through onBackPressed, which either restarts the app at an entry screen or finishes with a
 * result, and onActivityResult relays a wantHome reply back to the caller.
 */
package nozero.apps1.ui.home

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
import android.widget.RelativeLayout
import android.widget.TextView

import com.pixplicity.easyprefs.library.Prefs

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.ui.intro.IntroActivity
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.onboarding.OnboardingActivity
import nozero.apps1.ui.setting.LanggananActivity
import nozero.apps1.utils.Helper

class WebViewNewActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set on every page start and read in onPageFinished, so the reload of a Docs viewer page can
     * only happen before any onPageStarted has been seen.
     */
    private var isPageStarted: Boolean = false
    private var url: String? = null
    /**
     * getIntExtra never returns null (it gives 0 when the extra is missing), so the null check on
     * this field in onMain always passes.
     */
    private var kode: Int? = null
    /**
     * Only the presence of the "file" extra matters; its value is never read.
     */
    private var isFile: Boolean = false
    /**
     * Once true, neither shouldOverrideUrlLoading nor onLoadResource logs the checkout event
     * again, so whichever qualifies first is the only one that sends it.
     */
    private var isSend: Boolean = false

    override fun getLayout(): Int = R.layout.activity_web_view_new

    override fun onMain(savedInstanceState: Bundle?) {
        setOnClick()

        url = intent.getStringExtra("url")
        kode = intent.getIntExtra("kode", 0)
        isFile = intent.hasExtra("file")

        // Only kode 1 hides the toolbar; a missing extra yields 0 and keeps it visible.
        if (kode != null && kode == 1) {
            findViewById<RelativeLayout>(R.id.toolbar).visibility = View.GONE
        }

        // When both "chat" and "title" are present, the fixed title wins and the "title" extra is
        // ignored.
        if (intent.hasExtra("chat")) {
            findViewById<TextView>(R.id.tv_title).text = "Panduan"
        } else if (intent.hasExtra("title")) {
            findViewById<TextView>(R.id.tv_title).text = intent.extras!!.getString("title")
        }

        loadWeb()

        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                if (Helper.isLog())
                    Log.e("tag", "=== noted: onPageStarted$url")

                // Matching is by substring, so any URL that merely contains this prefix also
                // matches.
                if (url.contains("https://api.sandbox.midtrans.com/v2/token/rba/callback/")) {
                    if (Helper.isLog()) {
                        Log.e("tag", "=========== noted: midtrans sukses")
                    }
                    val handler = Handler()
                    handler.postDelayed({ }, 5000)

                }

                isPageStarted = true
            }

            // Every branch returns true, so the WebView never navigates by itself; ordinary links
            // are loaded explicitly by view.loadUrl at the end.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (Helper.isLog())
                    Log.e("tag", "=== noted: shouldOverrideUrlLoading$url")
                // Links with these app schemes cannot load in a WebView, so they are logged as a
                // checkout start and handed to the system as ACTION_VIEW.
                if (url.contains("gojek://gopay") ||
                    url.contains("whatsapp://send") ||
                    url.contains("shopeeid://") ||
                    url.contains("market://")
                ) {
                    if (intent.hasExtra("typeLog") && !isSend) {
                        isSend = true
                        Helper.logInitiateCheckoutEvent(
                            applicationContext,
                            intent.extras!!.getString("typeLog"),
                            intent.extras!!.getString("nameLog"),
                            intent.extras!!.getString("idLog"),
                            "IDR",
                            intent.extras!!.getDouble("priceLog")
                        )
                    }
                    // This local intent shadows the activity's intent for the rest of this branch,
                    // so the extras above must be read before it.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    // When no installed app handles the scheme, nothing is started, but the link
                    // is still consumed because true is returned.
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                    return true
                } else if (url.contains("intent://brightapp.example/")) {
                    if (Helper.isLog()) {
                        Log.e("tag", "=========== noted: brightapp page link")
                    }
                    // Closing URLs go through onBackPressed so the same restart or result logic
                    // applies as for the back button.
                    onBackPressed()

                    return true
                } else if (url.contains("https://www.gojek.com")) {
                    if (Helper.isLog()) {
                        Log.e("tag", "=========== noted: open gojek")
                    }
                    onBackPressed()

                    return true
                } else if (url.contains("https://midtrans.com/?result=success")) {
                    if (Helper.isLog()) {
                        Log.e("tag", "=========== noted: midtrans sukses")
                    }
                    onBackPressed()

                    return true
                } else if (url.contains("https://www.google.com/url?q=")) {
                    if (Helper.isLog()) {
                        Log.e(
                            "tag",
                            "=========== noted: whatsapp admin " + url.replace("https://www.google.com/url?q=", "")
                        )
                    }
                    return true
                } else if (url.contains("https://docs.google.com/viewerng/viewer")) {
                    Helper.showToast(applicationContext, "File hanya view-only")
                    return true
                }

                // Any other link also counts as a checkout start, but only if no earlier callback
                // has already logged one.
                if (intent.hasExtra("typeLog") && !isSend) {
                    isSend = true
                    Helper.logInitiateCheckoutEvent(
                        applicationContext,
                        intent.extras!!.getString("typeLog"),
                        intent.extras!!.getString("nameLog"),
                        intent.extras!!.getString("idLog"),
                        "IDR",
                        intent.extras!!.getDouble("priceLog")
                    )
                }
                view.loadUrl(url)
                return true
            }

            // Called for every resource the page fetches, not only for top-level pages, so the
            // success check can fire more than once.
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                if (Helper.isLog())
                    Log.e("tag", "=== noted: onLoadResource" + url)
                if (Helper.getTransactionUrlSuccess(url!!)) {
                    if (intent.hasExtra("typeLog") && !isSend) {
                        isSend = true
                        Helper.logInitiateCheckoutEvent(
                            applicationContext,
                            intent.extras!!.getString("typeLog"),
                            intent.extras!!.getString("nameLog"),
                            intent.extras!!.getString("idLog"),
                            "IDR",
                            intent.extras!!.getDouble("priceLog")
                        )
                    }
                    // Request code 9 is matched in onActivityResult to relay the subscription
                    // screen's reply.
                    val intent = Intent(applicationContext, LanggananActivity::class.java)
                    startActivityForResult(intent, 9)
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Example: a Docs viewer page that finishes while isPageStarted is still false is
                // reloaded; any other finish hides the dialog shown by loadWeb.
                if (!isPageStarted && url.contains("https://docs.google.com/gview")) {
                    if (Helper.isLog())
                        Log.e("tag", "========= noted: onPageFinished reload ")
                    view.reload()
                } else {
                    hideDialog()
                }
            }
        }
    }

    private fun loadWeb() {
        // Stays visible until onPageFinished takes its hideDialog branch.
        showDialog()
        if (isFile) {
            var url = this.url
            try {
                // Encoded so the whole link fits in one query parameter, e.g. "a b.pdf?x=1"
                // becomes "a+b.pdf%3Fx%3D1".
                url = URLEncoder.encode(url, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            findViewById<WebView>(R.id.webview).setLayerType(View.LAYER_TYPE_HARDWARE, null)
            findViewById<WebView>(R.id.webview).settings.cacheMode =
                WebSettings.LOAD_NO_CACHE
            findViewById<WebView>(R.id.webview).settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            findViewById<WebView>(R.id.webview).loadUrl("https://docs.google.com/gview?embedded=true&url=$url")
            if (Helper.isLog()) {
                Log.e("pdf", "========= noted: pdf link : https://docs.google.com/gview?embedded=true&url=$url")
            }
        } else {
            // Falls back to a fixed home URL when no "url" extra was supplied.
            findViewById<WebView>(R.id.webview).loadUrl(url ?: "https://brightapp.example/")
        }
        // These settings are applied after loadUrl has been called in either branch; in the file
        // branch cacheMode ends up set twice to the same value.
        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webview).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        findViewById<WebView>(R.id.webview).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webview).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webview).settings.loadWithOverviewMode = true
    }

    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
    }

    override fun onBackPressed() {
        // When the "onesignal" extra is present, back never returns to a previous screen; it
        // starts a fresh task at an entry screen chosen from the stored login flags.
        if (intent.hasExtra("onesignal")) {
            val isLogin = Prefs.getBoolean("is_login", false)
            val isFirstLogin = Prefs.getBoolean("is_first_login", false)
            val intent: Intent

            // Logged in and first login goes to OnboardingActivity, logged in otherwise goes to
            // MainActivity, and logged out resets the tooltip flags and goes to IntroActivity.
            if (isLogin) {
                if (isFirstLogin) {
                    intent = Intent(applicationContext, OnboardingActivity::class.java)
                } else {
                    intent = Intent(applicationContext, MainActivity::class.java)
                }
            } else {
                Prefs.putBoolean("tooltip_home", false)
                Prefs.putBoolean("tooltip_meditasi", false)
                Prefs.putBoolean("tooltip_konseling", false)
                Prefs.putBoolean("tooltip_profile", false)
                Prefs.putBoolean("tooltip_reward", false)
                Prefs.putBoolean("tooltip_journal", false)
                Prefs.putBoolean("tooltip_journey", false)
                intent = Intent(applicationContext, IntroActivity::class.java)
            }

            // CLEAR_TASK together with NEW_TASK empties the back stack, so the chosen screen
            // becomes the only one in the task.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        } else {
            // The "waiting" extra disables WebView history, so back always leaves the screen.
            if (findViewById<WebView>(R.id.webview).canGoBack() && !intent.hasExtra("waiting")) {
                findViewById<WebView>(R.id.webview).goBack()
            } else {
                val returnIntent = Intent()
                // wantBuy is put on every result from this path, whether the exit comes from the
                // back button or from a closing URL.
                returnIntent.putExtra("wantBuy", true)
                if (intent.hasExtra("journey")) {
                    returnIntent.putExtra("wantShowDone", true)
                }
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        }

    }

    override fun onClick(v: View) {
        when (v.id) {
            // btn_back is the only view given this listener, so this is the only id handled.
            R.id.btn_back -> onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply from request 9 that carries wantHome closes this screen; any
        // other reply leaves the page open.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.extras != null) {
                if (data.hasExtra("wantHome")) {
                    val returnIntent = Intent()
                    returnIntent.putExtra("wantHome", true)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }
        }
    }
}
