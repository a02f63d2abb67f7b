/*
 * Declares the view and presenter sides of the psychologist's client list: the presenter loads
 * pages and opens counseling rooms, while the view shows progress, placeholders, list pages and
 * room info.
 */
package nozero.apps1.ui.counseling

import java.text.ParseException

import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.view.UserPackage

class PsychologistContract {

    interface View {

        fun showProgressDialog(show: Boolean)

        fun showProgressBar(show: Boolean)

        fun getRoomInfo(session: SessionHistory, user: User?, duration: Int, psi: String)

        @Throws(ParseException::class)
        fun setupCounselingClient(list: List<UserPackage>, lastPage: Int, realPage: Int, isRefresh: Boolean)

        fun showPlaceholder(show: Boolean, isInet: Boolean)

    }

    interface UserActionListener {

        fun getDataCounselingClient(page: Int, isRefresh: Boolean)

        fun counselingOpen(session: SessionHistory, user: User?, duration: Int, psi: String)

    }

}
