package nozero.apps1.ui.counseling

import nozero.apps1.data.model.counseling.CounselingTierFieldResponse

/**
 * Contract for the counseling tier screen: the presenter loads the tier's form fields.
 */
class CounselingTierContract {

    interface View {
        fun showProgressDialog(show: Boolean)
        fun setupTierField(data: CounselingTierFieldResponse)
        fun showInternetDialog()
    }

    interface UserActionListener {
        fun getTierField(tier: String, counselingType: String)
    }

}
