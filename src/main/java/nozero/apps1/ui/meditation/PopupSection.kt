/*
 * Fills one popup-menu section with the reminder entry first and the download entry second. This
 * call order sets the order in which they are shown.
 */
package nozero.apps1.ui.meditation

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder

internal class PopupSection(
    private val fragment: MeditationFragment
) : (MaterialPopupMenuBuilder.SectionHolder) -> Unit {
    override fun invoke(sectionHolder: MaterialPopupMenuBuilder.SectionHolder) {
        sectionHolder.item(ReminderItem(fragment))
        sectionHolder.item(DownloadItem(fragment))
    }
}
