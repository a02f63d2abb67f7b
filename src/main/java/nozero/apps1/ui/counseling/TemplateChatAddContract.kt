/*
 * Pairs the add-template screen with its presenter: the presenter calls View for progress,
 * connection errors and the added result.
 */
package nozero.apps1.ui.counseling

import nozero.apps1.data.model.counseling.TemplateChatAddResponse

class TemplateChatAddContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun templateChatAdded(data: TemplateChatAddResponse)
    }

    interface UserActionListener {
        fun addTemplateChat(message: String)
    }
}
