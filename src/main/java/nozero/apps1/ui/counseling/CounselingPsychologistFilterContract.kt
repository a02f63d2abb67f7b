/*
 * Declares the contract for the psychologist filter screen: the presenter loads packages and tier
 * fields and posts a custom category name, and the view renders packages and tier fields.
 */
package nozero.apps1.ui.counseling

import nozero.apps1.data.model.counseling.CounselingTierFieldResponse
import nozero.apps1.data.model.counseling.PackageResponse

class CounselingPsychologistFilterContract {

    interface View{
        fun showProgressDialog(show: Boolean)
        fun setupCounselingPackage(data: PackageResponse)
        fun setupTierField(data: CounselingTierFieldResponse)
        fun showInternetDialog()
    }


    interface UserActionListener{
        fun getCounselingPackage(selectedType: String, selectedTypePackageCounseling: String, selectedTier: String, selectedDuration: String)
        fun getTierField(tier: String, counselingType: String)
        fun postCounselingCategoryCustom(name: String)
    }
}
