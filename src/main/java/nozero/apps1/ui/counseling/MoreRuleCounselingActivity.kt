/*
 * Displays one of several guide pages in a WebView, chosen by the "type" string extra, along with
 * a matching header text. A loading dialog is shown first and is hidden by the WebView client when
 * a page finishes loading. Only the back button is wired for clicks.
 */
package nozero.apps1.ui.counseling

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import kotlinx.android.synthetic.main.activity_more_rule_counseling.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.utils.Helper

class MoreRuleCounselingActivity : BaseActivity(), View.OnClickListener {

    override fun getLayout(): Int = R.layout.activity_more_rule_counseling

    @SuppressLint("SetJavaScriptEnabled")
    override fun onMain(savedInstanceState: Bundle?) {

        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))

        showDialog()

        if (intent.hasExtra("type")) {

            // Set before loadUrl so the guide page's scripts can run from the first load.
            webview.settings.javaScriptEnabled = true

            val bundle = intent.extras
            val type = bundle?.getString("type")

            type?.let {
                // Matching is exact and case-sensitive; an unrecognised value changes neither the
                // header nor the WebView.
                when (type) {

                    "instant" -> {
                        tv_header.text = "Alur Konseling Instan"
                        webview.loadUrl("https://guide-pages.example/alurinstan.html")
                    }

                    "plus" -> {
                        tv_header.text = "Alur Konseling Plus"
                        webview.loadUrl("https://guide-pages.example/alurplus.html")
                    }

                    "faqPlus" -> {
                        tv_header.text = "Frequently Ask Question"
                        webview.loadUrl("https://guide-pages.example/faqbantuan.html")
                    }

                    "couple" -> {
                        tv_header.text = "Alur Konseling Pasangan"
                        webview.loadUrl("https://guide-pages.example/alurpasangan.html")
                    }

                    "offline" -> {
                        tv_header.text = "Alur Konseling Offline"
                        webview.loadUrl("https://guide-pages.example/aluroffline.html")
                    }

                    "typePsychologist" -> {

                        // Only the specialisation page logs an analytics event, named
                        // view_spesialisasi_detail, through Helper.sendAmplitude.
                        Helper.sendAmplitude(this, "view_spesialisasi_detail")

                        tv_header.text = "Ragam Pendekatan Psikologi"
                        webview.loadUrl("https://guide-pages.example/ragampsikolog.html")
                    }
                }
            }

            // Each finished page load calls hideDialog, which closes the dialog opened by
            // showDialog above.
            webview.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    hideDialog()
                }
            }

        }

        setOnClick()
    }

    /**
     * Wires only the back button; onClick ignores any other view id.
     */
    private fun setOnClick() {
        btn_back.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> onBackPressed()
        }
    }
}
