/*
 * Configures the popup's Download entry with its label, its icon and a DownloadCallback bound to
 * the same fragment, which the menu runs when the entry is chosen.
 */
package nozero.apps1.ui.meditation

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder
import nozero.apps1.R

internal class DownloadItem(
    private val fragment: MeditationFragment
) : (MaterialPopupMenuBuilder.ItemHolder) -> Unit {
    override fun invoke(itemHolder: MaterialPopupMenuBuilder.ItemHolder) {
        itemHolder.label = "Download"
        itemHolder.icon = R.drawable.ic_download2
        itemHolder.callback = DownloadCallback(fragment)
    }
}
