/*
 * Declares the view callbacks and send action between FeedbackActivity and its presenter.
 */
package nozero.apps1.ui.setting

class FeedbackContract {
    interface View {
        fun finishFeedback()
        fun showInternetDialog()
        fun showProgressDialog(show: Boolean)
    }

    interface UserActionListener {
        fun sendRating(star: Float, feedback: String)
    }
}
