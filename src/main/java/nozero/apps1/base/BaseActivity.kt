/*
 * Provides an abstract activity base that subclasses extend by supplying a layout id and an onMain
 * body. onCreate sets the content view, builds a non-cancelable progress dialog and two
 * connection-failed dialogs, and only then calls onMain, so subclass code may use the show and
 * hide helpers right away. Those helpers check isFinishing and isShowing before acting and drop
 * any exception. When Helper.isLog() returns true, onCreate also installs a process-wide uncaught
 * exception handler, and onResume and onPause report foreground state to the GlobalVar singleton.
 */
package nozero.apps1.base

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import java.io.PrintWriter
import java.io.StringWriter
import nozero.apps1.R
import nozero.apps1.ui.setting.DownloadActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

abstract class BaseActivity : AppCompatActivity() {
    /**
     * These lateinit fields are unset until onCreate runs; an earlier call to a show or hide
     * helper throws UninitializedPropertyAccessException, which that helper's catch block absorbs.
     */
    lateinit private var progressDialogBuilder: AlertDialog.Builder
    lateinit private var progressDialog: Dialog

    lateinit private var connectionFailedDialog: Dialog

    lateinit private var connectionFailedMeditationDialog: Dialog

    /**
     * Returns the layout resource id that onCreate passes to setContentView before any dialog is
     * built.
     */
    abstract fun getLayout(): Int

    /**
     * Called last in onCreate, after the content view and all three dialogs exist.
     */
    abstract fun onMain(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
        progressDialogBuilder = AlertDialog.Builder(this)
        progressDialogBuilder.setView(R.layout.custom_progress)

        progressDialog = progressDialogBuilder.create()
        progressDialog.setCancelable(false)

        initConnectionFailedDialog()
        initConnectionFailedMeditationDialog()


        onMain(savedInstanceState)
        // The default handler is replaced on every onCreate of any subclass, so each replacement
        // captures the newest activity as the context for starting ErrorActivity.
        if(Helper.isLog()){

            // Show crash details and device info in ErrorActivity, then end the process
            Thread.setDefaultUncaughtExceptionHandler { _, e ->
                val sw = StringWriter()
                // The PrintWriter writes into sw, so after printStackTrace the full trace,
                // including causes, is readable as one string.
                val pw = PrintWriter(sw)
                e.printStackTrace(pw)
                println(e.message)
                val stacktrace = sw.toString()
                val deviceInfo = "************ DEVICE INFORMATION ***********" +
                        "\nBrand: " + Build.BRAND +
                        "\n" +
                        "Device: " +
                        Build.DEVICE +
                        "\n" +
                        "Model: " +
                        Build.MODEL +
                        "\n" +
                        "Id: " +
                        Build.ID +
                        "\n" +
                        "Product: " +
                        Build.PRODUCT +
                        "\n"
                val firmwareInfo = "************ FIRMWARE ************" +
                        "\nSDK: " +
                        Build.VERSION.SDK +
                        "\n" +
                        "Release: " +
                        Build.VERSION.RELEASE +
                        "\n" +
                        "Incremental: " +
                        Build.VERSION.INCREMENTAL +
                        "\n"

                val intent = Intent(this, ErrorActivity::class.java)
                // The report travels in the "error" extra in this order: the cause header with the
                // trace, a newline, the device block, then the firmware block.
                intent.putExtra("error", "************ CAUSE OF ERROR ************" + stacktrace + "\n" + deviceInfo + firmwareInfo)

                startActivity(intent)

                // Killing the process here means control never returns to the thread that threw.
                android.os.Process.killProcess(android.os.Process.myPid())
            }
        }

    }

    /**
     * Builds a title-less, non-cancelable dialog whose btn_dialog dismisses it and opens
     * DownloadActivity with source "koneksi_dialog", while btn_cancel only dismisses.
     */
    private fun initConnectionFailedMeditationDialog() {
        connectionFailedMeditationDialog = Dialog(this)
        connectionFailedMeditationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        connectionFailedMeditationDialog.setCancelable(false)
        connectionFailedMeditationDialog.setContentView(R.layout.connection_failed_meditation_dialog)
        // The transparent window background lets the custom layout define the visible edges of the
        // dialog.
        connectionFailedMeditationDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        connectionFailedMeditationDialog.findViewById<Button>(R.id.btn_dialog).setOnClickListener {
            connectionFailedMeditationDialog.dismiss()
            val intent = Intent(this, DownloadActivity::class.java)
            intent.putExtra("source", "koneksi_dialog")
            startActivity(intent)
        }

        connectionFailedMeditationDialog.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            connectionFailedMeditationDialog.dismiss()
        }
    }

    /**
     * Single-button variant; since it is non-cancelable, btn_dialog is the only way the user can
     * close it.
     */
    private fun initConnectionFailedDialog() {
        connectionFailedDialog = Dialog(this)
        connectionFailedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        connectionFailedDialog.setCancelable(false)
        connectionFailedDialog.setContentView(R.layout.connection_failed_dialog)
        connectionFailedDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        connectionFailedDialog.findViewById<Button>(R.id.btn_dialog).setOnClickListener { connectionFailedDialog.dismiss() }
    }


    /**
     * A repeat call while the dialog is already showing does nothing, and calls on a finishing
     * activity are ignored.
     */
    fun showDialog() {
        try {
            if (!this@BaseActivity.isFinishing) {
                if (progressDialog.isShowing == false) progressDialog.show()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Mirrors showDialog: dismisses only when showing and the activity is not finishing.
     */
    fun hideDialog() {
        try {
            if (!this@BaseActivity.isFinishing) {
                if (progressDialog.isShowing == true) progressDialog.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Logs at error level under a fixed tag, and only when Helper.isLog() returns true.
     */
    fun setLog(message: String) {
        if (Helper.isLog())
            Log.e("Test Aplikasi", message)
    }

    fun showConnectionFailedDialog() {
        try {
            if (!this@BaseActivity.isFinishing) {
                if (connectionFailedDialog.isShowing == false) connectionFailedDialog.show()
            }
        } catch (e: Exception) {
        }
    }


    fun showConnectionFailedMeditationDialog() {
        try {
            if (!this@BaseActivity.isFinishing) {
                if (connectionFailedMeditationDialog.isShowing == false) connectionFailedMeditationDialog.show()
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        // The flag is set before super.onResume and cleared before super.onPause, so it changes
        // ahead of the framework's own resume and pause work.
        GlobalVar.getInstance().setAppForeground(true)
        super.onResume()

    }

    override fun onPause() {
        GlobalVar.getInstance().setAppForeground(false)
        super.onPause()
    }
}
