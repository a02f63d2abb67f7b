/*
 * Declares the two interfaces that HistoryRoomChatPresenter and its view talk through. The
 * presenter implements UserActionListener and answers each request with View calls, in a client
 * form and a psychologist form.
 */
package nozero.apps1.ui.counseling

import java.util.ArrayList

import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.view.UserPackage

/**
 * Contract between the counseling room chat history view and its presenter.
 */
class HistoryRoomChatContract {

    interface View {
        fun showProgressBar(show: Boolean)
        fun showPlaceholder(show: Boolean, isInet: Boolean)
        fun showInternetDialog()

        /**
         * lastPage is passed as-is from the response's pagination, and realPage is the page the
         * presenter requested.
         */
        fun setupDataCounselingClient(list: ArrayList<UserPackage>, lastPage: Int, realPage: Int)
        fun setupDataCounselingPsychologist(list: ArrayList<UserPackage>, lastPage: Int, realPage: Int)
        /**
         * The client form carries the psychologist's name and image as strings, while the
         * psychologist form carries the client User, which may be null.
         */
        fun getRoomInfoClient(session: SessionHistory, nama: String, image: String?, duration: Int, psi: String, psychologistData: PsychologistProfile?)
        fun getRoomInfoPsychologist(session: SessionHistory, user: User?, duration: Int, psi: String, psychologistData: PsychologistProfile?)
    }

    interface UserActionListener {
        fun getDataCounselingClient(page: Int, partnerId: String)
        fun clientOpenRoom(session: SessionHistory, name: String, image: String?, duration: Int, psi: String, psychologistData: PsychologistProfile?)
        fun getDataCounselingPsychologist(page: Int, partnerId: String)
        fun psychologistOpenRoom(session: SessionHistory, user: User?, duration: Int, psi: String, psychologistData: PsychologistProfile?)
    }
}
