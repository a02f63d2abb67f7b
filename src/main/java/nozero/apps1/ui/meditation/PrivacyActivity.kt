package nozero.apps1.ui.meditation

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import nozero.apps1.R
import nozero.apps1.base.BaseActivity

/**
 * The privacy policy page of the meditation menu, shown in a web view. The terms and the
 * customer-service policy pages are the same screen with another title and address.
 */
open class PrivacyActivity : BaseActivity(), View.OnClickListener {

    open val pageTitle: Int = R.string.privacy
    open val pageUrl: String = "https://pages.example/privacy.html"

    override fun getLayout(): Int = R.layout.activity_web_page

    override fun onMain(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).setText(pageTitle)
        val webView = findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl(pageUrl)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_back) onBackPressed()
    }
}
