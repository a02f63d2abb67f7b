/*
 * Requests exercises by page, and the View receives progress, network-error and data callbacks.
 */
package nozero.apps1.ui.home

import nozero.apps1.data.model.meditation.MeditationLatihan

class LatihanAllContract {
    interface UserActionListener {
        fun getLatihan(page:String)
    }

    interface View {
        fun showProgressDialog(boolean: Boolean)
        fun showInternetDialog()
        fun setupDataLatihan(data: MeditationLatihan.DataLatihan)

    }
}
