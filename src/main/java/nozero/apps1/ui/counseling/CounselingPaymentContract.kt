/*
 * Declares the contract between the counseling payment screen and its presenter. Presenter actions
 * cover pricing methods, balance, card setup, payment change and a psychologist availability
 * check. The view receives raw JSONObjects or pricing-method lists and responds by navigating or
 * showing dialogs.
 */
package nozero.apps1.ui.counseling

import java.text.ParseException

import nozero.apps1.data.model.counseling.CounselingPsychologistResponse
import nozero.apps1.data.model.counseling.PackageResponse
import nozero.apps1.data.model.payment.PricingMethod

import org.json.JSONException
import org.json.JSONObject

class CounselingPaymentContract {

    interface View{
        fun showProgressDialog(show: Boolean)
        @Throws(JSONException::class)
        fun setupCC(data: JSONObject)
        fun setupMethod(list: List<PricingMethod.DataResult>)
        fun paymentSave()
        @Throws(JSONException::class)
        fun setupBalance(data: JSONObject)
        /**
         * Declared to throw ParseException, so Java callers must catch or declare it.
         */
        @Throws(ParseException::class)
        fun gotoPayment(url: String, code: String, expiredDate: String)
        fun goToBerlangganan()
        fun gotoWaiting()
        fun showInternetDialog()
        @Throws(JSONException::class)
        fun setupCheckout(data: JSONObject)
        fun showDialogPsychologistNotAvailable(isChange: Boolean, hourId: String)
        @Throws(JSONException::class)
        fun setupCCToken(data: JSONObject)
        fun showDialogFailPayment(id: String, midtransUrl: String?)
        fun showFailedSubsGopay()
    }


    interface UserActionListener{
        fun getPricingMethod()
        fun getBalanceGopay()
        @Throws(JSONException::class)
        fun saveCreditCard(cardNumber: String, month: String, year: String)
        fun getGopay()
        fun getCreditCard()
        fun getEnviCard()
        fun changePayment(id: String, idPost: String)
        /**
         * Takes the chosen schedule, hour and package plus payment details; the nullable
         * parameters, such as dataPackage, token, voucherCode and packageIdMeditation, may be
         * passed as null.
         */
        fun getCheckAvailablePsychologist(
            dataSchedule: CounselingPsychologistResponse.Data.DataSchedule,
            dataPackage: PackageResponse.Data?,
            dataScheduleHour: CounselingPsychologistResponse.Data.DataSchedule.Hour,
            packageId: Int,
            konselCategoryId: Int?,
            paymentType: String,
            payMethodId: Int,
            token: String?,
            psikologId: String?,
            screenSource: String,
            voucherCode: String?,
            isRecommendation: Boolean?,
            packageIdMeditation: Int?,
            isVoucherFree: Boolean?,
            typeCounseling:String
        )
    }
}
