/*
 * Lets the user type a referral code, sends it to a RedeemReferralPresenter and shows a dialog for
 * the answer. onMain wires the field and button; the presenter receives this fragment as its
 * contract view and the host activity as a cast Activity, and the outcome comes in through
 * showDialog and showProgressDialog. A success dialog either closes the host activity with a
 * "wantMeditasi" result or opens LanggananActivity under request code 9. A failure dialog has one
 * button and wording picked by the status code.
 */
package nozero.apps1.ui.reward

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.setting.LanggananActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

class ReferralRedeemFragment : BaseFragment(), RedeemReferralContract.View {

    /**
     * Set in onMain, so using it before onMain has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var referralRedeemPresenter: RedeemReferralPresenter

    override fun getLayout(): Int {
        return R.layout.fragment_referral_redeem
    }

    override fun onMain(view: View, savedInstanceState: Bundle?) {
        MainActivity.getInstance().updateStatusBar(this)
        referralRedeemPresenter = RedeemReferralPresenter(context, this, activity as Activity)
        // Any text gives the button its active background and an empty field gives the plain one;
        // only afterTextChanged does work.
        requireView().findViewById<EditText>(R.id.referral_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    requireView().findViewById<Button>(R.id.use_code).background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_edittext_button_redeem_active)
                } else {
                    requireView().findViewById<Button>(R.id.use_code).background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_edittext_button_redeem)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // The field is read again at click time: an empty string is never sent and gets a toast,
        // while any other text, spaces included, goes to the presenter unchanged.
        requireView().findViewById<Button>(R.id.use_code).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.referral_code).text.toString().isNotEmpty()) {
                referralRedeemPresenter.postReferalCode(requireView().findViewById<EditText>(R.id.referral_code).text.toString())
            } else {
                Helper.showToast(requireContext(), "Masukkan Kode Referral terlebih dahulu!")
            }
        }

        Helper.logFirebaseEvent(requireContext(), "view_kode_referal", "View Kode Referal")
    }

    /**
     * setCancelable(false) stops back presses and outside taps from closing it, so one of the two
     * buttons must be chosen.
     */
    private fun showStartDialog() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_yes_no_vertical)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val mYesButton = dialog.findViewById<Button>(R.id.btn_yes)
        val mNoButton = dialog.findViewById<Button>(R.id.btn_no)
        val mDisplay = dialog.findViewById<TextView>(R.id.tv_title)
        val mMessage = dialog.findViewById<TextView>(R.id.tv_desc)
        val ivHeader = dialog.findViewById<ImageView>(R.id.iv_header)
        ivHeader.visibility = View.VISIBLE
        ivHeader.setImageResource(R.drawable.ic_referral_success)
        mDisplay.text = "Berhasil Menerapkan Kode!"
        mMessage.text = "Nikmati 7 hari akses gratis ke seluruh konten Meditasi dan Lelap. Coba akses sekarang, yuk!"
        mYesButton.text = "Mulai Meditasi"
        // Passes a "wantMeditasi" flag to the caller of the host activity and finishes that
        // activity, taking this fragment with it.
        mYesButton.setOnClickListener {
            dialog.dismiss()
            val returnIntent = Intent()
            returnIntent.putExtra("wantMeditasi", true)
            requireActivity().setResult(Activity.RESULT_OK, returnIntent)
            requireActivity().finish()
        }
        mNoButton.text = "Lihat Status Berlangganan"
        // Sets GlobalVar.isReferralFrom, which RewardActivity reads in onMain to leave out the
        // code tab and hide the tab bar, then clears the field and opens LanggananActivity.
        mNoButton.setOnClickListener {
            dialog.dismiss()

            Helper.logFirebaseEvent(requireContext(), "redeem_kode_referal", "Redeem Kode Referal")
            Helper.sendAmplitude(requireContext(), "click_gunakan_referral")
            GlobalVar.getInstance().isReferralFrom = true
            requireView().findViewById<EditText>(R.id.referral_code).setText("")
            val detailIntent = Intent(context, LanggananActivity::class.java)
            // Started through the activity, not the fragment, so the result for code 9 reaches the
            // activity's onActivityResult; in RewardActivity, RESULT_OK with "wantHome" closes it
            // with that flag.
            requireActivity().startActivityForResult(detailIntent, 9)

            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * The No button is removed, so Yes is the only way out; it clears the typed code and
     * dismisses.
     */
    private fun showFalseCodeDialog(error: Int) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_yes_no_vertical)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val mYesButton = dialog.findViewById<Button>(R.id.btn_yes)
        val mNoButton = dialog.findViewById<Button>(R.id.btn_no)
        val mDisplay = dialog.findViewById<TextView>(R.id.tv_title)
        val mMessage = dialog.findViewById<TextView>(R.id.tv_desc)
        val mImage = dialog.findViewById<ImageView>(R.id.iv_header)
        mNoButton.visibility = View.GONE
        mImage.visibility = View.VISIBLE
        mImage.setImageResource(R.drawable.ic_referral_failed)
        TextViewCompat.setTextAppearance(mDisplay, R.style.TextViewMediumOpenSemiBold)
        TextViewCompat.setTextAppearance(mMessage, R.style.TextViewSmallOpenRegular)

        // Example: status 3 gives the text about using one's own code. A status outside 1 to 4
        // matches no branch, so the title, message and button keep the layout's own text.
        when (error) {
            1 -> {
                mYesButton.text = "Coba Lagi"
                mDisplay.text = "Kode Referral Tidak Sesuai"
                mMessage.text = "Pastikan kode referral yang kamu masukkan sudah benar, ya. Coba masukkan lagi, yuk!"
            }
            2 -> {
                mYesButton.text = "Kembali"
                mDisplay.text = "Kode Referral Tidak Aktif"
                mMessage.text = "Pengguna kode referral tersebut sudah tidak aktif. Coba cari kode referral lainnya, ya"
            }
            3 -> {
                mYesButton.text = "Oke"
                mDisplay.text = "Kode Referral Tidak Dapat Digunakan"
                mMessage.text = "Kamu tidak dapat menggunakan kode referral milikmu sendiri. Coba masukkan kode referral dari orang lain, ya"
            }
            4 -> {
                mYesButton.text = "Oke"
                mDisplay.text = "Kode Referral Sudah Digunakan"
                mMessage.text = "Kode yang kamu masukkan sudah digunakan. Coba gunakan kode referral lainnya, ya"
            }
        }

        mYesButton.setOnClickListener {
            requireView().findViewById<EditText>(R.id.referral_code).setText("")
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Only success together with status 0 counts as success. Example: (true, 2) and (false, 0)
     * both open the failure dialog, the second with no branch matched.
     */
    override fun showDialog(isSuccess: Boolean, status: Int) {
        if (isSuccess && status == 0) {
            showStartDialog()
        } else {
            showFalseCodeDialog(status)
        }
    }

    /**
     * The no-argument showDialog() and hideDialog() are not the showDialog(Boolean, Int) above;
     * any exception they throw is printed and not rethrown.
     */
    override fun showProgressDialog(show: Boolean) {
        try {
            if (show) {
                showDialog()
            } else {
                hideDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
