package nozero.apps1.ui.onboarding

import nozero.apps1.data.model.profil.UpdateFoto

/**
 * Biodata form (onboarding and the personal-account settings): country and city pickers, saving
 * the profile and asking for a WhatsApp verification code.
 */
class OnboardingDataContract {

    interface View {
        fun showProgressDialog(show: Boolean)

        fun showInternetDialog()

        /**
         * Entries are "name;;;phoneCode;;;id". isFind tells a search result from a page of the
         * full list.
         */
        fun setupCountry(model: ArrayList<String>, isFind: Boolean)

        /** Entries are "type name, province". */
        fun setupCity(model: ArrayList<String>)

        fun errorCity()

        /** The saved profile; verifHP asks the caller to go on to the phone verification. */
        fun setupProfile(model: UpdateFoto, verifHP: Boolean)

        /** A verification code was sent to the phone. */
        fun verifWa()
    }

    interface UserActionListener {
        fun getCountry(search: String?, page: Int)

        fun getCity(search: String, page: Int, countryId: String)

        fun postPhotoProfile(name: String, email: String, phone: String, address: String, bornDay: String, gender: String, verifHP: Boolean)

        fun getVerifyWa()
    }
}
