/*
 * Screen for writing a new quick-message template and submitting it through
 * TemplateChatAddPresenter, which reports back through the TemplateChatAddContract.View methods
 * below. onMain sets up the presenter, the live character counter and the button clicks. A tap on
 * the add button checks the text, and the presenter then posts it. On success the screen returns
 * RESULT_OK and closes.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.counseling.TemplateChatAddResponse
import nozero.apps1.utils.Helper

class TemplateChatAddActivity : BaseActivity(), View.OnClickListener, TemplateChatAddContract.View {
    private lateinit var templateChatAddPresenter: TemplateChatAddPresenter

    override fun getLayout(): Int {
        return R.layout.activity_template_chat_add
    }

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))

        // The activity is passed three times: as the context, as the view that receives results,
        // and as the activity.
        templateChatAddPresenter = TemplateChatAddPresenter(this, this, this)

        initUI()

        setOnClick()
    }

    private fun initUI() {
        findViewById<EditText>(R.id.et_template_chat)
                .addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        // Runs on every edit, so typing "hello" shows 5/1500. This code only
                        // reports the length and does not cap it.
                        findViewById<TextView>(R.id.tv_length_template_chat)
                                .text = "${s.length}/1500"
                    }
                })
    }

    private fun setOnClick() {
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_add_template_chat).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btn_add_template_chat -> {
                // The length counts every character, spaces included, so three spaces pass the
                // check. Anything shorter than 3 characters shows a toast and sends nothing.
                if (findViewById<EditText>(R.id.et_template_chat).text.length < 3){
                    Helper.showToast(this, "Isi pesan cepat sebelum menambahkan minimal 3 karakter!")
                } else {
                    templateChatAddPresenter.addTemplateChat(findViewById<EditText>(R.id.et_template_chat).text.toString())
                }
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun templateChatAdded(data: TemplateChatAddResponse) {
        // Reports RESULT_OK with an empty Intent to the activity that started this one for a
        // result, then closes.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }
}
