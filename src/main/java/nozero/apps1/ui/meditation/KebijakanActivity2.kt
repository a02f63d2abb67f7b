package nozero.apps1.ui.meditation

import nozero.apps1.R

/** The customer-service policy page of the meditation menu. */
class KebijakanActivity2 : PrivacyActivity() {
    override val pageTitle: Int = R.string.cs_kebijakan
    override val pageUrl: String = "https://pages.example/kebijakan.html"
}
