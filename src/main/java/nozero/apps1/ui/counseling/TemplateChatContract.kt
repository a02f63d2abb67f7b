/*
 * Pairs the template list screen with its presenter: the presenter loads templates and deletes
 * them by id, reporting back through View.
 */
package nozero.apps1.ui.counseling

import nozero.apps1.data.model.counseling.TemplateChatResponse

class TemplateChatContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun templateChat(data: TemplateChatResponse)
        fun templateChatDeleted()
    }

    interface UserActionListener {
        fun getTemplateChat()
        fun deleteTemplateChat(ids: List<String>)
    }
}
