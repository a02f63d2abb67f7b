/*
 * Collects a display name, prefilled from Helper.getDecrypt("user"), and passes it to
 * OnboardingDataActivity as the "name" extra. A TextWatcher reruns checkNext on every edit to swap
 * the button background, and the click handler checks the trimmed name again. When the data screen
 * returns RESULT_OK with "wantMain", MainActivity starts in a cleared task and this screen
 * finishes.
 */
package nozero.apps1.ui.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import kotlinx.android.synthetic.main.activity_onboarding.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.utils.Helper

/**
 * First screen after a first login: asks the name to be called by, then runs the onboarding
 * steps (OnboardingDataActivity, request 1). When they end with "wantMain", the main screen
 * replaces the whole task.
 */
class OnboardingActivity : BaseActivity(), View.OnClickListener {

    override fun getLayout(): Int = R.layout.activity_onboarding

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorWhite))
        Helper.sendAmplitude(applicationContext, "onboarding_start")
        // A null stored name becomes an empty field, so the button starts with the disabled
        // background.
        et_name.setText(Helper.getDecrypt("user") ?: "")
        checkNext()
        et_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = checkNext()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        btn_next.setOnClickListener(this)
    }

    private fun checkNext() {
        // Only the background changes; the button stays clickable, which is why onClick checks the
        // name again.
        btn_next.setBackgroundResource(
            if (et_name.text.toString().trim().isEmpty()) R.drawable.bg_button_disable
            else R.drawable.bg_button_secondary
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_next -> {
                // Trimmed before both the check and the extra, so "  ab " goes on as "ab" and a
                // name of spaces alone counts as empty.
                val name = et_name.text.toString().trim()
                if (name.isEmpty()) {
                    Helper.showToast(applicationContext, "Nama tidak boleh kosong")
                    return
                }
                val intent = Intent(applicationContext, OnboardingDataActivity::class.java)
                intent.putExtra("name", name)
                startActivityForResult(intent, 1)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("wantMain")) {
            val intent = Intent(applicationContext, MainActivity::class.java)
            // CLEAR_TASK with NEW_TASK drops every activity in the task, so going back from the
            // main screen can't return to onboarding.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("source_type", "onboarding")
            startActivity(intent)
            finish()
        }
    }
}
