/*
 * Declares the two sides of the meditation screen's contract: View lists the callbacks that show
 * categories, payment details, per-category meditations, dialogs and navigation, and
 * UserActionListener lists the requests for those data, for a sync with a JSON body and for
 * cancelling a payment by id.
 */
package nozero.apps1.ui.meditation

import com.google.gson.JsonObject

import java.text.ParseException

import nozero.apps1.data.model.meditation.CategoryMeditation
import nozero.apps1.data.model.meditation.MeditationAll
import nozero.apps1.data.model.payment.PaymentDetail
import nozero.apps1.data.model.view.DetailMeditation

class MeditationContract {
    interface View {
        fun showInternetDialog()
        fun showProgressDialog(show: Boolean)
        fun setupCategories(list: List<MeditationAll.MeditationData>)
        fun setupPaymentDetail(list: List<PaymentDetail.PaymentData>)
        fun setupMeditationById(list: ArrayList<DetailMeditation>, item: CategoryMeditation)
        fun showDialogFailPayment()
        fun setSync()
        /**
         * Declared to throw ParseException; Kotlin callers are not forced to catch it, but Java
         * callers must.
         */
        @Throws(ParseException::class)
        fun gotoPayment(url: String, code: String, expiredDate: String)
        fun goToBerlangganan()
    }

    interface UserActionListener {
        fun getDataKategori()
        fun paymentDetail()
        fun postSync(gsonObj: JsonObject)
        fun getDataMeditationByCategory(item: CategoryMeditation)
        fun cancelPayment(id: String)
    }
}
