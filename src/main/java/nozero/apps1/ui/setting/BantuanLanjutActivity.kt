/*
 * Screen for writing a support email. The user's subject and body are checked and then handed to
 * an email app through a system chooser. onMain wires the back and send buttons to onClick and
 * logs a view event. onClick reads the fields when send is pressed and empties them after the
 * chooser has been tried.
 */
package nozero.apps1.ui.setting

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.utils.Helper

class BantuanLanjutActivity : BaseActivity(), View.OnClickListener {

    override fun getLayout(): Int {
        return R.layout.activity_email
    }

    /**
     * onMain only registers click handling and logs the analytics event. The layout comes from
     * getLayout, which the base class uses.
     */
    override fun onMain(savedInstanceState: Bundle?) {

        setOnClick()

        Helper.logFirebaseEvent(applicationContext, "view_bantuan_lanjutan", "View Bantuan Lanjutan")
    }

    /**
     * This Activity is the single listener for both buttons, and onClick tells them apart by view
     * id.
     */
    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_save).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val id = v.id

        when (id) {
            R.id.btn_back -> onBackPressed()

            R.id.btn_save -> {
                val subject = findViewById<EditText>(R.id.edt_subject).text.toString().trim()
                // The subject is checked first. If both fields are blank, only the subject toast
                // appears, and the body is not read until the subject passes.
                if (subject.isEmpty()) {
                    Helper.showToast(applicationContext, "Topik email harus diisi")
                } else {
                    val isi = findViewById<EditText>(R.id.edt_isi).text.toString().trim()
                    if (isi.isEmpty()) {
                        Helper.showToast(applicationContext, "Isi email harus diisi")
                    } else {
                        // Recipient, subject and text travel as extras, along with a mailto URI.
                        // Subject and body are read again from the fields, trimmed the same way as
                        // in the checks above.
                        val emailIntent = Intent(Intent.ACTION_SENDTO)

                        emailIntent.type = "message/rfc822"

                        // goes to your email address
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@mail.example"))

                        // for the subject line
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, findViewById<EditText>(R.id.edt_subject).text.toString().trim())

                        // for the "TEXT"
                        emailIntent.putExtra(Intent.EXTRA_TEXT, findViewById<EditText>(R.id.edt_isi).text.toString().trim())

                        // sets the email address data to the email pointed to by the mailto: URI
                        // ONLY email apps should handle this
                        emailIntent.data = Uri.parse("mailto:info@mail.example")

                        // If no activity can handle the chooser, the ActivityNotFoundException is
                        // caught and a toast is shown instead.
                        try {
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."))
                        } catch (ex: ActivityNotFoundException) {
                            Helper.showToast(applicationContext, "There are no email clients installed.")
                        }

                        // This runs after the try block, so both fields are cleared whether the
                        // chooser opened or the exception toast was shown.
                        findViewById<EditText>(R.id.edt_subject).setText("")
                        findViewById<EditText>(R.id.edt_isi).setText("")
                    }
                }
            }
        }
    }
}
