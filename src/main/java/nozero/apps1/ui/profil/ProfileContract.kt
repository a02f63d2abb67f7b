/*
 * Declares the contract for a profile screen. View is the side that receives progress, badge,
 * photo, statistic and mindfulness-card results, and UserActionListener is the side that starts
 * the matching fetches and the photo upload.
 */
package nozero.apps1.ui.profil

import java.io.File

import nozero.apps1.data.model.finishmeditation.BadgeClaim
import nozero.apps1.data.model.finishmeditation.BadgeDay2
import nozero.apps1.data.model.finishmeditation.MindfullCard
import nozero.apps1.data.model.profil.UpdateFoto

import org.json.JSONObject

class ProfileContract {
    interface View {
        fun showProgressDialog(show: Boolean)
        fun setLastBadge(list: List<BadgeClaim.Datum>)
        fun setupPhotoProfile(data: UpdateFoto)
        fun setStatistic(data: JSONObject)
        /**
         * ada is passed along unchanged together with the badge list.
         */
        fun setupDataBadgeDay(badgeDay: ArrayList<BadgeDay2.Datum>, ada: Int)
        fun showInternetDialog()
        fun setupMindfull(list: List<MindfullCard.DataResult>)

    }

    interface UserActionListener {
        fun getBadgeLastDay()
        fun postPhotoProfile(file: File)
        fun getStatistic()
        fun getMindfullCard()
    }
}
