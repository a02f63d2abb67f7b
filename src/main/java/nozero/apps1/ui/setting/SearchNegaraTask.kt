package nozero.apps1.ui.setting

import android.widget.EditText
import java.util.TimerTask

/**
 * The delayed country search of the WhatsApp number screen: once typing pauses, searches with
 * the typed text (at least 3 characters) from its first page, on the UI thread.
 */
class SearchNegaraTask(
    private val activity: NomorWaActivity,
    private val edtCari: EditText
) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            val cari = edtCari.text.toString().trim()
            if (cari.length > 2) {
                activity.pageCari = 1
                activity.hubungkanPresenter.getNegara(cari, activity.pageCari)
            }
        }
    }
}
