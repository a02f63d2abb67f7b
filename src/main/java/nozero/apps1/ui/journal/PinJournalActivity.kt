/*
 * Shows one of two panels, chosen by whether a PIN key exists, and keeps the on/off switch in step
 * with the key the screen holds. dataPin is the single source for the view: setupView redraws from
 * it at start, after a new PIN comes back from SetPinJournalActivity, and after each reply to the
 * presenter's setActive. A failed toggle only redraws, which puts the switch back to the held
 * state. The held key goes back to the caller when the screen closes.
 */
package nozero.apps1.ui.journal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.accesskey.AccessKey
import nozero.apps1.utils.Helper

/**
 * Journal PIN settings, opened from the journal history. Without a PIN ("dataPin" absent) it
 * offers to create one; with a PIN it switches it on or off and changes it. The current key goes
 * back to the history as the "isPinActive" extra.
 */
class PinJournalActivity : BaseActivity(), View.OnClickListener, PinJournalContract.View {

    private lateinit var pinPresenter: PinJournalPresenter
    /**
     * Null means no PIN has been created; it is replaced by the key from the set-PIN screen or
     * from the server's reply to a toggle.
     */
    private var dataPin: AccessKey.Data? = null
    private lateinit var switchPin: SwitchCompat

    override fun getLayout(): Int = R.layout.activity_pin_journal

    override fun onMain(savedInstanceState: Bundle?) {
        dataPin = intent.extras?.getParcelable("dataPin")
        pinPresenter = PinJournalPresenter(applicationContext, this, this)
        switchPin = findViewById(R.id.switch_pin)

        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_set_pin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.view_change_pin).setOnClickListener(this)

        if (Prefs.getBoolean("is_member", false)) {
            findViewById<TextView>(R.id.tv_desc_pin).text =
                "Kode keamanan menjaga catatan journalmu agar hanya kamu yang bisa membukanya"
        } else {
            findViewById<TextView>(R.id.tv_desc_pin).text =
                "Kode keamanan menjaga catatan journal Anda agar hanya Anda yang bisa membukanya"
        }
        setupView()
    }

    private fun setupView() {
        val hasPin = dataPin != null
        findViewById<LinearLayout>(R.id.view_set_pin).visibility = if (hasPin) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.view_setting_pin).visibility = if (hasPin) View.VISIBLE else View.GONE
        // The listener is detached before isChecked is set so the redraw does not fire setActive;
        // it is attached again at the end.
        switchPin.setOnCheckedChangeListener(null)
        // A null key or a null isActive both show the switch off and the inactive status text.
        switchPin.isChecked = dataPin?.isActive == true
        findViewById<TextView>(R.id.tv_status_pin).text =
            if (dataPin?.isActive == true) "Kode Keamanan Aktif" else "Kode Keamanan Tidak Aktif"
        switchPin.setOnCheckedChangeListener { _, isChecked -> pinPresenter.setActive(isChecked) }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_set_pin -> {
                Helper.sendAmplitude(this, "click_buat_keamanan")
                startActivityForResult(Intent(this, SetPinJournalActivity::class.java), 1)
            }
            R.id.view_change_pin -> {
                startActivityForResult(Intent(this, VerifyOldPinJournalActivity::class.java), 2)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled screens and results without data change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == 1 && data.hasExtra("setPin")) {
            dataPin = data.getParcelableExtra("setPin")
            setupView()
        } else if (requestCode == 2 && data.hasExtra("changePin")) {
            // Only a toast follows a changed PIN; dataPin and the panels are left as they are.
            Helper.showToast(this, "Kode keamanan berhasil diubah")
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun successChangeActive(data: AccessKey.Data?, isActive: Boolean) {
        // The server's key wins when present; if the reply has no data, the held key is copied
        // with the requested state, e.g. an active key switched off becomes isActive = false. With
        // both null, dataPin stays null.
        dataPin = data ?: dataPin?.copy(isActive = isActive)
        setupView()
    }

    override fun failedChangeActive(isActive: Boolean) {
        // The switch goes back to the state the server still holds.
        setupView()
    }

    override fun onBackPressed() {
        // Without a key the screen finishes without setting a result, so the caller gets a
        // cancelled result and no "isPinActive" extra.
        if (dataPin != null) {
            setResult(Activity.RESULT_OK, Intent().putExtra("isPinActive", dataPin))
        }
        finish()
    }
}
