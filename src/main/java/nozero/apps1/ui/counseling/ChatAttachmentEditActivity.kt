/*
 * Lets the user rotate and crop one image, given as a URI string in EXTRA_FILE_URI, and returns
 * the cropped image's URI string under the same key with RESULT_OK. Done starts an asynchronous
 * crop whose result arrives in onCropImageComplete. Cancel, or a crop with no URI, ends the screen
 * without setting a result, which the caller receives as RESULT_CANCELED.
 */
package nozero.apps1.ui.counseling

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.canhub.cropper.CropImageView
import nozero.apps1.R
import nozero.apps1.base.BaseActivity

class ChatAttachmentEditActivity : BaseActivity(), View.OnClickListener, CropImageView.OnCropImageCompleteListener {
    companion object {
        const val EXTRA_FILE_URI = "EXTRA_FILE_URI"
    }

    override fun getLayout(): Int = R.layout.activity_chat_attachment_edit

    private var uriFile: String? = null

    override fun onMain(savedInstanceState: Bundle?) {
        // Must be set before Done is pressed, because croppedImageAsync reports its result only
        // through this listener.
        findViewById<CropImageView>(R.id.crop_image).setOnCropImageCompleteListener(this)
        findViewById<CropImageView>(R.id.crop_image).isAutoZoomEnabled = true

        uriFile = intent.getStringExtra(EXTRA_FILE_URI)
        findViewById<CropImageView>(R.id.crop_image).setImageUriAsync(
            if (uriFile != null) Uri.parse(
                uriFile
            ) else null
        )

        setOnClick()
    }

    /**
     * Clearing both listeners means a load or crop that finishes after destruction does not call
     * back into this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<CropImageView>(R.id.crop_image).setOnSetImageUriCompleteListener(null)
        findViewById<CropImageView>(R.id.crop_image).setOnCropImageCompleteListener(null)
    }

    private fun setOnClick() {
        findViewById<ImageView>(R.id.btn_rotate).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_cancel_edit).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_done_edit).setOnClickListener(this)
    }

    override fun onCropImageComplete(view: CropImageView, result: CropImageView.CropResult) {
        if (result.uriContent == null) {
            finish()
            return
        }
        val returnIntent = Intent()
        returnIntent.putExtra(EXTRA_FILE_URI, result.uriContent.toString())
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_cancel_edit -> {
                onBackPressed()
            }
            R.id.btn_done_edit -> {
                findViewById<CropImageView>(R.id.crop_image).croppedImageAsync()
            }
            R.id.btn_rotate -> {
                // Each tap turns the image a further 90 degrees, so four taps bring it back to
                // where it started.
                findViewById<CropImageView>(R.id.crop_image).rotateImage(90)
            }
        }
    }
}
