/*
 * Defines the contract between the badge screen and BadgePresenter: each of the three fetch
 * actions delivers a flattened badge list to a matching View setter.
 */
package nozero.apps1.ui.profil

import nozero.apps1.data.model.finishmeditation.BadgeDay2

class BadgeContract {

    interface View {
        fun showProgressDialog(show: Boolean)
        fun setupDataBadgeDay(badgeDay: ArrayList<BadgeDay2.Datum>)
        fun setBadgeSession(badgeDay: ArrayList<BadgeDay2.Datum>)
        fun setBadgeMinute(badgeDay: ArrayList<BadgeDay2.Datum>)
    }


    interface UserActionListener {
        fun getBadgeDay()
        fun getBadgeSession()
        fun getBadgeMinute()

    }


}
