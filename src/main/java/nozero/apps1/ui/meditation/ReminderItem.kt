/*
 * Sets up the "Reminder Meditasi" popup entry with its icon and a ReminderCallback bound to the
 * same fragment, which runs when the entry is chosen.
 */
package nozero.apps1.ui.meditation

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder
import nozero.apps1.R

internal class ReminderItem(
    private val fragment: MeditationFragment
) : (MaterialPopupMenuBuilder.ItemHolder) -> Unit {
    override fun invoke(itemHolder: MaterialPopupMenuBuilder.ItemHolder) {
        itemHolder.label = "Reminder Meditasi"
        itemHolder.icon = R.drawable.ic_reminder3
        itemHolder.callback = ReminderCallback(fragment)
    }
}
