/*
 * Lists the actions the bubble screen's presenter handles and the callbacks its view uses for the
 * progress dialog and the backsound list.
 */
package nozero.apps1.ui.bubble

import nozero.apps1.data.model.Backsound

class BubbleContract {
    interface UserActionListener {
        fun getBacksound()
        fun postSound(idOne: Int?, idTwo: Int?, idTre: Int?)
        fun postJourney(storeId: String)
        fun postEnd(status : String, duration: Int)
    }

    interface View  {
        fun showProgressDialog(show : Boolean)
        fun setupBacksound(list: List<Backsound.Data>)
    }

}
