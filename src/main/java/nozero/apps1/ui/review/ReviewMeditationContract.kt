/*
 * Pairs the review screen's View callbacks with the actions its presenter offers: sending a review
 * or rating, and fetching the last review of a type.
 */
package nozero.apps1.ui.review

class ReviewMeditationContract {
    interface View {
        fun finishReview()
        fun setupId(idReview: String)
        fun showProgressDialog(show: Boolean)
    }

    interface UserActionListener {
        fun sendReview(type: String, id: String, star: Int, comment: String?, pills: String?, counselingCategory: String?)
        fun getLastReview(type: String)
        fun sendRating(star: Float, feedback: String)
    }
}
