package nozero.apps1.ui.meditation

import nozero.apps1.R

/** The terms and conditions page of the meditation menu. */
class SyaratKetentuanActivity : PrivacyActivity() {
    override val pageTitle: Int = R.string.syarat_ketentuan
    override val pageUrl: String = "https://pages.example/syaratketentuan.html"
}
