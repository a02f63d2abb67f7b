/*
 * Popup-menu action that opens the download screen for the meditation fragment and tags the launch
 * with a source extra.
 */
package nozero.apps1.ui.meditation

import android.content.Intent
import nozero.apps1.ui.setting.DownloadActivity

internal class DownloadCallback(
    private val fragment: MeditationFragment
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(fragment.activity, DownloadActivity::class.java)
        intent.putExtra("source", "menu_meditasi")
        // Launched through the host activity, so that activity's onActivityResult gets request
        // code 1, the same code ReminderCallback uses.
        fragment.requireActivity().startActivityForResult(intent, 1)
    }
}
