/*
 * Pairs the settings presenter's actions with the view callbacks through which SettingActivity
 * receives their results.
 */
package nozero.apps1.ui.setting

class SettingContract{
    interface UserActionListener{
        fun logoutQiscus()
        fun getDataRating()
        fun sendRating(star:Float, feedback:String)
    }

    interface View{
        fun setupLogout()
        fun showProgressDialog(show: Boolean)
        fun getRatingValue(data: String)
        fun showInternetDialog()
    }
}
