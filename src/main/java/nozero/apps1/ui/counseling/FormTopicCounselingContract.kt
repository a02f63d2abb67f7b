/*
 * Declares the topic-selection contract: the view shows dialogs and category choices, and the
 * listener loads the categories for a counseling type.
 */
package nozero.apps1.ui.counseling

import nozero.apps1.data.model.response.CategoryCounselingResponse

class FormTopicCounselingContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupCategoryCounseling(list: List<CategoryCounselingResponse.Data>)
    }

    interface UserActionListener {
        fun getCategoryCounseling(type: String)
    }
}
