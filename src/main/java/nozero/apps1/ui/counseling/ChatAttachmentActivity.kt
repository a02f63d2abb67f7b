/*
 * Previews a chat attachment passed in through extras, either an image in a crop view or a
 * document shown by name, together with a caption box, and hands the result back to the caller.
 * EXTRA_FILE_TYPE picks the layout: "img" shows the image and the crop button, and "doc" shows the
 * file name. Any other value leaves the layout unchanged and uriFile and nameFile null. The crop
 * button opens ChatAttachmentEditActivity and replaces uriFile with the URI it returns. The send
 * button returns name, URI, type and caption with RESULT_OK.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.canhub.cropper.CropImageView
import nozero.apps1.R
import nozero.apps1.base.BaseActivity

class ChatAttachmentActivity : BaseActivity(), View.OnClickListener {
    /**
     * EXTRA_MESSAGE is read only as the starting caption, and EXTRA_FILE_CAPTION is written only
     * into the result; the other three keys are read from the launching intent and written again
     * on send.
     */
    companion object {
        const val EXTRA_FILE_URI = "EXTRA_FILE_URI"
        const val EXTRA_FILE_NAME = "EXTRA_FILE_NAME"
        const val EXTRA_FILE_TYPE = "EXTRA_FILE_TYPE"
        const val EXTRA_FILE_CAPTION = "EXTRA_FILE_CAPTION"
        const val EXTRA_MESSAGE = "EXTRA_MESSAGE"
    }
    override fun getLayout(): Int = R.layout.activity_chat_attachment

    /**
     * Kept as strings so they can be put back unchanged into the result intent; uriFile may later
     * be replaced by an edited image.
     */
    private var uriFile: String? = null
    private var nameFile: String? = null
    private var typeFile: String? = null

    override fun onMain(savedInstanceState: Bundle?) {
        if (intent.hasExtra(EXTRA_FILE_TYPE)) {
            typeFile = intent.getStringExtra(EXTRA_FILE_TYPE)

            if (typeFile == "img") {
                findViewById<LinearLayout>(R.id.ll_doc).visibility = View.GONE
                findViewById<CropImageView>(R.id.iv_attachment).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.btn_crop).visibility = View.VISIBLE

                uriFile = intent.getStringExtra(EXTRA_FILE_URI)
                nameFile = intent.getStringExtra(EXTRA_FILE_NAME)

                // A missing URI extra is passed as null rather than parsed.
                findViewById<CropImageView>(R.id.iv_attachment).setImageUriAsync(
                    if (uriFile != null) Uri.parse(
                        uriFile
                    ) else null
                )
            } else if (typeFile == "doc") {
                findViewById<LinearLayout>(R.id.ll_doc).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_attachment).text =
                    intent.getStringExtra(EXTRA_FILE_NAME)
                findViewById<CropImageView>(R.id.iv_attachment).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.btn_crop).visibility = View.GONE

                uriFile = intent.getStringExtra(EXTRA_FILE_URI)
                nameFile = intent.getStringExtra(EXTRA_FILE_NAME)
            }
        }

        if (intent.hasExtra(EXTRA_MESSAGE)) {
            findViewById<EditText>(R.id.edt_message).setText(intent.getStringExtra(EXTRA_MESSAGE))
        }

        setOnClick()

        // Added after the prefilled caption is set, so the counter stays hidden until the first
        // edit. Typing "hello" shows "5/1500", and clearing the box hides the counter again.
        findViewById<EditText>(R.id.edt_message).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    findViewById<TextView>(R.id.length_edt).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.length_edt).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.length_edt).text = "${s.length}/1500"
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

    }

    /**
     * Registered in a property initializer so it exists before the activity starts, as the
     * Activity Result API requires. On RESULT_OK only uriFile changes; nameFile keeps the original
     * name, so a cropped image is sent under it.
     */
    private val launcherIntentEdit =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                uriFile = result.data?.getStringExtra(ChatAttachmentEditActivity.EXTRA_FILE_URI)
                findViewById<CropImageView>(R.id.iv_attachment).setImageUriAsync(
                    if (uriFile != null) Uri.parse(
                        uriFile
                    ) else null
                )
            }
        }

    private fun setOnClick() {
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_crop).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_send_message).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            // Sends whatever uriFile holds now, so a cropped image replaces the original; the
            // caption may be an empty string.
            R.id.btn_send_message -> {
                val returnIntent = Intent()
                returnIntent.putExtra(EXTRA_FILE_NAME, nameFile)
                returnIntent.putExtra(EXTRA_FILE_URI, uriFile)
                returnIntent.putExtra(EXTRA_FILE_TYPE, typeFile)
                returnIntent.putExtra(
                    EXTRA_FILE_CAPTION,
                    findViewById<EditText>(R.id.edt_message).text.toString()
                )
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
            // Only reachable for "img", since the crop button is hidden otherwise. The current
            // uriFile is passed, so a second crop starts from the first crop's output.
            R.id.btn_crop -> {
                val intentEdit = Intent(this, ChatAttachmentEditActivity::class.java).apply {
                    putExtra(ChatAttachmentEditActivity.EXTRA_FILE_URI, uriFile)
                }
                launcherIntentEdit.launch(intentEdit)
            }
        }
    }
}
