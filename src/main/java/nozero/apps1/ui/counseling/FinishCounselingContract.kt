/*
 * Declares the two sides of the finished-sessions screen: View draws paging, placeholders and
 * dialogs, and UserActionListener fetches finished sessions by page and date or opens a session's
 * chat room.
 */
package nozero.apps1.ui.counseling

import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.view.UserPackage

class FinishCounselingContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun showProgressBar(show: Boolean)
        fun showPlaceholder(show: Boolean , isInet: Boolean = false)
        /**
         * realPage is the page number that was requested, passed alongside the server's lastPage.
         */
        fun setupKonselingSelesai(list : ArrayList<UserPackage>, lastPage : Int, realPage : Int)
        fun getRoomInfo(session : SessionHistory, user : User?, duration : Int, psi : String, psikologData : PsychologistProfile?)

    }

    interface UserActionListener {
        fun getDataSesiSelesai(page : Int, year : String, month : String, day : String)
        fun counselingOpen(session : SessionHistory, user : User?, duration : Int,
                           psi : String, psikologData : PsychologistProfile?)
    }
}
