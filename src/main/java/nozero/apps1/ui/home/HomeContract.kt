/*
 * Declares the home screen's two sides. UserActionListener lists the requests the screen can
 * issue, and View lists the callbacks that receive parsed data, progress and error dialogs, and
 * navigation. Results come back only through View methods, since every request returns Unit. Paged
 * requests take a page number, and their View callbacks receive lastPage and currentPage with the
 * data. Two JSON libraries appear: Gson's JsonObject for postSync and org.json's JSONObject for
 * setStatistic.
 */
package nozero.apps1.ui.home

import com.google.gson.JsonObject

import java.text.ParseException

import nozero.apps1.data.model.Promotion
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.assessment.AssessmentCheckModel
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.data.model.meditation.MeditationLatihan2
import nozero.apps1.data.model.meditation.MeditationRecent
import nozero.apps1.data.model.meditation.MeditationTime
import nozero.apps1.data.model.mood.Mood
import nozero.apps1.data.model.mood.MoodToday2
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.payment.Voucher
import nozero.apps1.data.model.story.Story
import nozero.apps1.data.model.view.Meditation
import nozero.apps1.data.model.view.UserPackage

import org.json.JSONObject

class HomeContract {
    interface UserActionListener {
        fun getDataUser()
        /**
         * The same sleep flag is also a parameter of View.setupRekomMood.
         */
        fun getDataMood(sleep: Boolean)
        fun getDataRecent()
        fun getDataLatihan()
        fun getDataJournal()
        fun getDataJurnal()
        fun getDataRating()
        fun getMoodToday()
        fun getDataPromo()
        fun getStatistic()
        fun getActiveUserPackage()
        fun redeemVoucher(code:String)
        /**
         * Both counseling requests take a page number. The matching setup callbacks below carry
         * lastPage and currentPage next to the rows.
         */
        fun getDataCounselingClient(page:Int)
        fun getDataCurrentCounseling(page:Int)
        /**
         * Takes a Gson JsonObject built by the caller. View.setSync takes no arguments.
         */
        fun postSync(gsonobj:JsonObject)
        fun postMigrate()
        fun paymentDetail()
        fun cancelPayment(id:String)
        fun getRecomTime(time:String)
        fun sendRating(rate:Float,feedback:String)
        fun getStory()
        fun getMoodAll()
        fun getMeditasiExpired()
        fun getBalanceGopay()
    }

    interface View {
        fun showProgressDialog(boolean: Boolean)
        fun showInternetDialog()
        fun setupMood(mood: MoodToday2)
        fun setupRecent(data: List<MeditationRecent.DataRecent>)
        fun setupRekomTime(data: List<MeditationTime.DataRecent>,time:String)
        fun setupRekomMood(list: List<Meditation>,sleep:Boolean)
        fun setupUserPackage(data: List<UserPackage>)
        fun setupDataLatihan(data: List<MeditationLatihan2.MeditationRows>)
        fun setupMoodJournal(data: List<JournalIndex.DataResult>)
        fun setupJurnal(data: List<JournalIndex.DataResult>)
        fun getRatingValue(data:String)
        fun goVoucher(voucher: Voucher)
        fun goVoucherKonseling(voucher: Voucher,freeVoucher:Boolean)
        fun setupCounselingClient(data: List<UserPackage>, lastPage: Int, currentPage: Int)
        /**
         * Takes a mutable ArrayList rather than a List, unlike the other setup callbacks.
         */
        fun setupCurrentCounseling(list: ArrayList<SessionHistory>, lastPage: Int, currentPage: Int)
        fun setupMeditasiExpired(list: List<UserPackage>)
        fun setupMoodAll(data: List<Mood>)
        fun setupPaymentDetail(data: List<PaymentDetail.PaymentData>)
        fun showDialogFailPayment()
        fun setupPromo(dataPromo: Promotion.DataPromo)
        fun goToBerlangganan()
        fun setupStory(data: List<Story>)
        fun setSync()
        /**
         * This is org.json's JSONObject, not the Gson JsonObject used by postSync, so the two are
         * not interchangeable.
         */
        fun setStatistic(result: JSONObject)
        fun setupAssessment(data: AssessmentCheckModel?)
        @Throws(ParseException::class)
        fun gotoPayment(url: String,code:String, expiredDate:String)
    }
}
