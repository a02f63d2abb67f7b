// Stand-in for zawadz88 material-popup-menu (com.github.zawadz88.materialpopupmenu): the popupMenu { section { item { } } } builder, shown with android.widget.PopupMenu.
package com.github.zawadz88.materialpopupmenu

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.View
import android.widget.PopupMenu

fun popupMenu(init: MaterialPopupMenuBuilder.() -> Unit): MaterialPopupMenu {
    val builder = MaterialPopupMenuBuilder()
    builder.init()
    return builder.build()
}

class MaterialPopupMenuBuilder {
    private val sections = ArrayList<SectionHolder>()

    fun section(init: SectionHolder.() -> Unit) {
        val section = SectionHolder()
        section.init()
        sections.add(section)
    }

    fun build(): MaterialPopupMenu {
        require(sections.isNotEmpty()) { "Popup menu sections cannot be empty!" }
        return MaterialPopupMenu(sections.map { section -> section.items.map { it.copy() } })
    }

    class SectionHolder {
        internal val items = ArrayList<ItemHolder>()

        fun item(init: ItemHolder.() -> Unit) {
            val item = ItemHolder()
            item.init()
            items.add(item)
        }
    }

    class ItemHolder {
        var label: String? = null
        var labelRes: Int = 0
        var labelColor: Int = 0
        var icon: Int = 0
        var callback: () -> Unit = {}

        internal fun copy(): ItemHolder = ItemHolder().also {
            it.label = label
            it.labelRes = labelRes
            it.labelColor = labelColor
            it.icon = icon
            it.callback = callback
        }
    }
}

/** A built menu; each show() opens it next to the anchor, and a chosen item runs its callback. */
class MaterialPopupMenu internal constructor(
    private val sections: List<List<MaterialPopupMenuBuilder.ItemHolder>>
) {

    fun show(context: Context, anchor: View) {
        val popup = PopupMenu(context, anchor)
        val callbacks = HashMap<Int, MaterialPopupMenuBuilder.ItemHolder>()
        var id = 1
        sections.forEachIndexed { group, items ->
            for (item in items) {
                val text: CharSequence = item.label ?: if (item.labelRes != 0) context.getString(item.labelRes) else ""
                val title = if (item.labelColor != 0) {
                    SpannableString(text).apply { setSpan(ForegroundColorSpan(item.labelColor), 0, length, 0) }
                } else text
                // Each section becomes a menu group, but PopupMenu draws no divider between groups
                // by default, unlike the library's separated sections.
                val menuItem = popup.menu.add(group, id, Menu.NONE, title)
                // android.widget.PopupMenu does not draw icons unless setForceShowIcon is called,
                // so the icon is not shown as it is in the library.
                if (item.icon != 0) menuItem.setIcon(item.icon)
                callbacks[id] = item
                id++
            }
        }
        popup.setOnMenuItemClickListener { menuItem ->
            val item = callbacks[menuItem.itemId] ?: return@setOnMenuItemClickListener false
            item.callback()
            true
        }
        popup.show()
    }
}
