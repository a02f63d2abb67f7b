/*
 * Declares the two halves of the meditation detail screen's contract. The presenter calls View to
 * show progress, connectivity prompts, session data and favorite or download state. The screen
 * sends user requests through UserActionListener.
 */
package nozero.apps1.ui.meditation

import nozero.apps1.data.model.view.DetailMeditation

class DetailMeditationContract {

    interface View {

        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupSesi(data: DetailMeditation)
        fun setFavorite(id: Int)
        fun removeClass(id: String, isTrash: Boolean)
        fun setIdDownload(id: String)
        fun setUnFavorite()
    }

    interface UserActionListener {
        fun getDataSesi(idClass: Int)
        fun postFavoriteClass(id: String)
        fun removeFavoriteClass(id: String, classId: String, categoryId: String)
        fun postDownloadClass(id: String)
        fun removeMeditationDownload(id: String, isTrash: Boolean)
    }
}
