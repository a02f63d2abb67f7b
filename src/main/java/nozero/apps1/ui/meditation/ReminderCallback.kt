/*
 * Opens the reminder screen through the host activity with request code 1. Unlike
 * DownloadCallback, it adds no source extra.
 */
package nozero.apps1.ui.meditation

import android.content.Intent
import nozero.apps1.ui.setting.ReminderActivity

internal class ReminderCallback(
    private val fragment: MeditationFragment
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(fragment.activity, ReminderActivity::class.java)
        fragment.requireActivity().startActivityForResult(intent, 1)
    }
}
