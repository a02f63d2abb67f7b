/*
 * Contract for the meditation download screen. It pairs the actions the screen can request
 * (categories, a class's sessions, downloads, removal) with the view callbacks that get the
 * results. setupSesi gets back the same idServer passed to getDataSesi, and removeClass gets a
 * class id.
 */
package nozero.apps1.ui.setting

import nozero.apps1.data.model.meditation.DownloadMeditation
import nozero.apps1.data.model.meditation.MeditationAll
import nozero.apps1.data.model.view.DetailMeditation

class DownloadContract {
    interface UserActionListener {
        fun getDataKategori()
        fun getDataSesi(idClass: Int, idServer: String)
        fun getMeditationDownload()
        fun removeMeditasiDownload(id: String, classId: Int)
    }

    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupDownload(listData: List<DownloadMeditation.DataResult>)
        fun setupCategories(listData: List<MeditationAll.MeditationData>)
        fun setupSesi(data: DetailMeditation, idServer: String)
        fun removeClass(classId: Int)
    }
}
