/*
 * Declares the view callbacks the review screen implements and the actions a review presenter
 * offers, so screen and presenter talk through these two interfaces.
 */
package nozero.apps1.ui.review

import org.json.JSONException

class ReviewJournalContract {
    interface View {

        fun showProgressDialog(show: Boolean)
        fun finishReview()
        fun setupId(idReview: String)

    }

    interface UserActionListener {
        fun sendReview(type: String, id: String, star: Int, comment: String?, pills: String?, counselingCategory : String?)
        fun getLastReview(type : String)
        @Throws(JSONException::class)
        fun sendRating(star: Float, feedback: String)
    }
}
