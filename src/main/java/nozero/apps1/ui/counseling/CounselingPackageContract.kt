/*
 * Declares both sides of the counseling package screen: one request with four filter strings,
 * answered by progress, a PackageResponse or an internet dialog.
 */
package nozero.apps1.ui.counseling

import nozero.apps1.data.model.counseling.PackageResponse

class CounselingPackageContract {

    interface View {
        fun showProgressDialog(show: Boolean)
        fun setupCounselingPackage(data: PackageResponse)
        fun showInternetDialog()
    }

    interface UserActionListener {
        fun getCounselingPackage(selectedType: String, selectedTypePackageCounseling: String, selectedTier: String, selectedDuration: String)
    }

}
