/*
 * Declares the view and action interfaces for the finished-counseling history screen. The listener
 * loads a page for a month string and opens a session; the view receives paged lists, progress and
 * placeholder states, and room info.
 */
package nozero.apps1.ui.counseling

import java.util.ArrayList
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.view.UserPackage

class HistoryCounselingContract {
    interface View {
        fun showProgressBar (flag: Boolean)
        fun showPlaceholder (flag: Boolean, isinet: Boolean)
        fun showInternetDialog ()
        fun setupKonselingSelesai (list: ArrayList<UserPackage>, lastPage: Int, realPage: Int)
        fun getRoomInfo (data: SessionHistory, nama: String, defaultImg: String?, ke: Int, packageName: String, psikologData: PsychologistProfile?)
        fun showProgressDialog (flag: Boolean)
    }

    interface UserActionListener {
        fun getDataKonselingSelesai (page: Int, month: String)
        /**
         * Takes the same arguments as View.getRoomInfo, so an implementation can forward them
         * unchanged.
         */
        fun counselingOpen (data: SessionHistory, nama: String, defaultImg: String?, ke: Int, packageName: String, psikologData: PsychologistProfile?)
    }
}
