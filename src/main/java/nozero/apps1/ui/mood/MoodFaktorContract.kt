/*
 * Declares the callbacks the mood-factor screen implements and the single presenter call, which
 * takes a month, year and feeling.
 */
package nozero.apps1.ui.mood

import nozero.apps1.data.model.mood.MoodFrekuensi

class MoodFaktorContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun showInternetDialog()
        fun setupData(data:List<MoodFrekuensi.DataResult>, feeling:String)
    }
    interface UserActionListener {
        fun getStatistika(month : String, year: String, feeling : String)
    }
}
