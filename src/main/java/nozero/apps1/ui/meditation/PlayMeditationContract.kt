/*
 * Declares two interfaces: View, which receives session data, backsound lists and the finish
 * signal, and UserActionListener, which issues the fetches and the begin, end, sound and journey
 * posts.
 */
package nozero.apps1.ui.meditation

import nozero.apps1.data.model.Backsound
import nozero.apps1.data.model.view.DetailMeditation

class PlayMeditationContract {

    interface View{
        fun setupSesi(data: DetailMeditation)
        fun setupBacksound(list: List<Backsound.Data>)
        fun showFinishMeditation()
        fun koneksiService()
    }

    interface UserActionListener{
      fun getDataSesi(idClass: Int)
      fun getBacksound()
      fun postBegin(sessionId:Int,classId: Int)
      fun postEnd(sessionId:Int,classId: Int, status:String, duration:Int)
      fun postEnd2(sessionId: Int, classId: Int, status: String, duration: Int)
        /**
         * Each of the three sound ids may be null.
         */
        fun postSound(idOne: Int?, idTwo: Int?, idTre: Int?)
        fun postJourney(storeId: String)
    }
}
