/*
 * Gives subclasses a fixed view setup: a subclass names its layout in getLayout, and onCreateView
 * inflates it. onViewCreated then builds a progress dialog and two connection-failure dialogs
 * before it hands control to the subclass's onMain, so code in onMain can already call the show
 * and hide helpers. Each helper shows or dismisses one prebuilt dialog only while the hosting
 * activity is not finishing. A helper called before onViewCreated has run hits an uninitialized
 * lateinit field, and its empty catch swallows that.
 */
package nozero.apps1.base

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import nozero.apps1.R
import nozero.apps1.ui.setting.DownloadActivity

abstract class BaseFragment : Fragment() {

    abstract fun getLayout(): Int

    private lateinit var progressDialogBuilder: AlertDialog.Builder
    private lateinit var progressDialog: Dialog

    private lateinit var connectionFailedDialog: Dialog
    private lateinit var connectionFailedMeditationDialog: Dialog

    abstract fun onMain(view: View, savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // `!!` throws if the fragment has no activity, so this builder needs an attached fragment;
        // the dialogs are built against the activity, not the view.
        progressDialogBuilder = activity?.let { AlertDialog.Builder(it) }!!
        progressDialogBuilder.setView(R.layout.custom_progress)
        progressDialog = progressDialogBuilder.create()
        // Being non-cancelable means back presses and outside touches leave the progress dialog up
        // until hideDialog dismisses it.
        progressDialog.setCancelable(false)

        initConnectionFailedDialog()
        initConnectionFailedMeditationDialog()

        // Called last so that every dialog field is initialized before subclass code can trigger
        // one.
        onMain(view, savedInstanceState)
    }

    private fun initConnectionFailedMeditationDialog() {
        connectionFailedMeditationDialog = Dialog(activity!!)
        connectionFailedMeditationDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(false)
            setContentView(R.layout.connection_failed_meditation_dialog)

            // A transparent window background lets the custom layout's own shape and margins show
            // instead of the default dialog frame.
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // This button closes the dialog and opens DownloadActivity, tagging the intent with a
            // "source" extra that names this dialog.
            findViewById<Button>(R.id.btn_dialog).setOnClickListener {
                dismiss()

                val intent = Intent(activity, DownloadActivity::class.java)
                intent.putExtra("source", "koneksi_dialog")
                requireActivity().startActivity(intent)
            }
            findViewById<Button>(R.id.btn_cancel).setOnClickListener {
                dismiss()
            }
        }
    }

    private fun initConnectionFailedDialog() {
        connectionFailedDialog = Dialog(activity!!)
        connectionFailedDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(false)
            setContentView(R.layout.connection_failed_dialog)

            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            findViewById<Button>(R.id.btn_dialog).setOnClickListener {
                dismiss()
            }
        }
    }


    /**
     * A null or non-Activity context makes the cast throw, and the catch ignores it. The isShowing
     * check makes repeated calls harmless, so several overlapping requests can each call this.
     */
    fun showDialog() {
        try {
            if (!(context as Activity).isFinishing) {
                if (!progressDialog.isShowing) {
                    progressDialog.show()
                }
            }
        } catch (e: Exception) { }
    }

    /**
     * Mirrors showDialog, dismissing only when the dialog is up; the same silent catch covers a
     * detached fragment.
     */
    fun hideDialog() {
        try {
            if (!(context as Activity).isFinishing) {
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            }
        } catch (e: Exception) { }
    }

    fun showConnectionFailedDialog() {
        try {
            if (!(context as Activity).isFinishing) {
                if (!connectionFailedDialog.isShowing) {
                    connectionFailedDialog.show()
                }
            }
        } catch (e: Exception) { }
    }


    fun showConnectionFailedMeditationDialog() {
        try {
            if (!(context as Activity).isFinishing) {
                if (!connectionFailedMeditationDialog.isShowing) {
                    connectionFailedMeditationDialog.show()
                }
            }
        } catch (e: Exception) { }
    }

}
