/*
 * Screen that shows one template message for editing, with a live character counter, a save button
 * and a delete button with confirmation. onMain creates the presenter, reads the template from the
 * intent, then fills the UI. initUI reads the lateinit template, so it must come after the intent
 * is read. Save sends an update only when the text differs from the stored message. When the
 * presenter reports a successful update or delete, the screen sets RESULT_OK and finishes, so the
 * caller can reload. Back and an unchanged save finish without a result.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.counseling.TemplateChatResponse
import nozero.apps1.utils.Helper

class TemplateChatViewActivity : BaseActivity(), View.OnClickListener, TemplateChatViewContract.View {
    companion object {
        /**
         * Key for the extra that callers must fill with a Parcelable TemplateChatResponse.Data;
         * onMain casts it to that type and throws if it is missing or of another type.
         */
        const val EXTRA_DATA_TEMPLATE_CHAT = "EXTRA_DATA_TEMPLATE_CHAT"
    }
    /**
     * The template being viewed; its message is the baseline for the unchanged-text check, and its
     * id is used for update and delete.
     */
    private lateinit var dataTemplateChat: TemplateChatResponse.Data
    private lateinit var templateChatViewPresenter: TemplateChatViewPresenter
    override fun getLayout(): Int {
        return R.layout.activity_template_chat_view
    }

    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))
        templateChatViewPresenter = TemplateChatViewPresenter(this, this, this)
        // This must run before initUI, which reads dataTemplateChat straight away.
        dataTemplateChat = intent.getParcelableExtra<Parcelable>(EXTRA_DATA_TEMPLATE_CHAT) as TemplateChatResponse.Data
        initUI()
        setOnClick()
    }

    private fun initUI() {
        findViewById<EditText>(R.id.et_template_chat).setText(dataTemplateChat.message)
        // The counter starts from the text that was just set, so a 12-character message first
        // shows "12/1500".
        findViewById<TextView>(R.id.tv_length_template_chat).text = "${findViewById<EditText>(R.id.et_template_chat).text.length}/1500"
        findViewById<EditText>(R.id.et_template_chat).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Updates the counter on every edit from the new text length, so deleting down to 3
            // characters shows "3/1500".
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.tv_length_template_chat).text = "${s.length}/1500"
            }
        })
    }

    private fun setOnClick() {
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_delete_template_chat).setOnClickListener(this)
        findViewById<Button>(R.id.btn_save_template_chat).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Leaves without calling setResult, so the caller gets no RESULT_OK.
            R.id.btn_back -> onBackPressed()
            R.id.btn_delete_template_chat -> dialogDeleteTemplateMessage()
            R.id.btn_save_template_chat -> {
                // If the text equals the original message, no request is sent and the screen
                // closes. Otherwise the id is turned into a String and the edited text is sent as
                // the new message.
                if (findViewById<EditText>(R.id.et_template_chat).text.toString() == dataTemplateChat.message) {
                    finish()
                } else {
                    templateChatViewPresenter.updateTemplateChat(dataTemplateChat.id.toString(), findViewById<EditText>(R.id.et_template_chat).text.toString())
                }
            }
        }
    }

    /**
     * Builds the delete confirmation on the dialog_warning_payment layout and restyles its buttons
     * and text. Because setCancelable(false) is set, only the two buttons close the dialog.
     */
    private fun dialogDeleteTemplateMessage() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_warning_payment)
        // A transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btn_next = dialog.findViewById<View>(R.id.btn_next) as Button
        val btn_cancel = dialog.findViewById<Button>(R.id.btn_cancel)
        val tv_detail = dialog.findViewById<TextView>(R.id.tv_detail)

        btn_next.background = ContextCompat.getDrawable(applicationContext, R.drawable.button_gradient_yellow_orange)
        btn_next.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorWhite))

        btn_cancel.background = ContextCompat.getDrawable(applicationContext, R.drawable.rounded_orange)
        btn_cancel.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorAccentLight))
        btn_next.text = "Ya"
        btn_cancel.text = "Tidak"
        tv_detail.text = Helper.toSpanned("Apakah kamu yakin ingin hapus template pesan cepat ini?")

        // Confirming sends a delete for this one id and closes the dialog at once; the presenter's
        // progress dialog then covers the wait.
        btn_next.setOnClickListener {
            templateChatViewPresenter.deleteTemplateChat(dataTemplateChat.id.toString())
            dialog.dismiss()
        }

        btn_cancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Called by the presenter only after an update returns code 200; the empty Intent carries no
     * data, just the OK result.
     */
    override fun templateChatUpdated() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun templateChatDeleted() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * Maps the presenter's progress flag onto BaseActivity's showDialog and hideDialog.
     */
    override fun showProgressDialog(show: Boolean) {
        if (show) {
            showDialog()
        } else {
            hideDialog()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }
}
