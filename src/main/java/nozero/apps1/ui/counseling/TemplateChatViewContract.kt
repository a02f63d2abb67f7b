/*
 * Pairs the single-template screen's callbacks with the update and delete actions its presenter
 * performs for a template id.
 */
package nozero.apps1.ui.counseling

class TemplateChatViewContract {
    interface View {
        fun templateChatUpdated()
        fun templateChatDeleted()
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
    }

    interface UserActionListener {
        fun updateTemplateChat(id: String, message: String)
        fun deleteTemplateChat(id: String)
    }
}
