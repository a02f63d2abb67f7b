/*
 * Shows the user's referral code, a preview of referral rewards already earned, and buttons to
 * share or copy the code. onMain attaches the adapter, asks the presenter for used referrals, and
 * either shows the referral code cached in GlobalVar or asks the presenter to fetch it. The
 * contract callbacks then fill the screen in order: ReferralCodeUsed stores the results and
 * requests the expiry date, and ReferralExpired writes that date into the first entry and shows or
 * hides the "see all" button. responseItem keeps the full list for ListReferalActivity, while
 * listItem keeps the short preview bound to the adapter.
 */
package nozero.apps1.ui.reward

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.referal.DataItemReward
import nozero.apps1.ui.reward.adapter.ListReferralAdapter
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

class ReferralInviteFragment : BaseFragment(), ReferralContract.View {
    private lateinit var referralPresenter: ReferralPresenter

    /**
     * Preview list bound to the adapter; holds at most two entries.
     */
    private var listItem: ArrayList<DataItemReward> = ArrayList()
    /**
     * Full list from the last ReferralCodeUsed call; it is sent as the "list" extra when opening
     * ListReferalActivity.
     */
    private var responseItem:ArrayList<DataItemReward> = ArrayList()

    /**
     * Created with the fragment so the same adapter instance is attached once in onMain and later
     * refilled through setDataList.
     */
    private var listReferralAdapter: ListReferralAdapter = ListReferralAdapter()

    override fun getLayout(): Int = R.layout.fragment_referral_invite

    public override fun onMain(view: View, savedInstanceState: Bundle?) {
        referralPresenter = ReferralPresenter(context, this, activity as Activity)

        requireView().findViewById<RecyclerView>(R.id.recycle_referral_used).adapter =
            listReferralAdapter
        Helper.setRecycleViewVertical(
            requireView().findViewById<RecyclerView>(R.id.recycle_referral_used),
            requireContext()
        )
        // The used-referral request is sent first; the referral code is fetched only when
        // GlobalVar has no cached value.
        referralPresenter.getReferralCodeUsed()
        if (null == GlobalVar.getInstance().referralCode) {
            referralPresenter.getReferralCode()
        } else {
            setReferralCode(GlobalVar.getInstance().referralCode)
        }

        // Each share button builds the same message from the share_referral string, the current
        // text of tv_referralcode and a fixed suffix with the link, so it shares whatever code is
        // shown at click time.
        requireView().findViewById<RelativeLayout>(R.id.wa_share).setOnClickListener {
            Helper.sendAmplitude(requireContext(),"share_referralcode","social_media","whatsapp")
            Helper.logFirebaseEvent(requireContext(),"share_kode_referal", "Share Kode Referal")
            referralPresenter.shareToWhatsapp(
                resources.getString(R.string.share_referral) + " "  + requireView().findViewById<TextView>(
                    R.id.tv_referralcode
                ).text + " di bagian 'Reward', ya! atau klik link berikut \n" + "https://invite.example/referral"
            )
        }

        requireView().findViewById<RelativeLayout>(R.id.line_share).setOnClickListener {
            Helper.sendAmplitude(requireContext(),"share_referralcode","social_media","line")
            Helper.logFirebaseEvent(requireContext(),"share_kode_referal", "Share Kode Referal")
            referralPresenter.shareToLine(
                resources.getString(R.string.share_referral) + " "  + requireView().findViewById<TextView>(
                    R.id.tv_referralcode
                ).text + " di bagian 'Reward', ya! atau klik link berikut \n" + "https://invite.example/referral"
            )
        }

        requireView().findViewById<RelativeLayout>(R.id.twitter_share).setOnClickListener {
            Helper.sendAmplitude(requireContext(),"share_referralcode","social_media","twitter")
            Helper.logFirebaseEvent(requireContext(),"share_kode_referal", "Share Kode Referal")
            referralPresenter.shareToTwitter(
                resources.getString(R.string.share_referral) + " " + requireView().findViewById<TextView>(
                    R.id.tv_referralcode
                ).text + " di bagian 'Reward', ya! atau klik link berikut \n" + "https://invite.example/referral"
            )
        }

        requireView().findViewById<RelativeLayout>(R.id.share_all).setOnClickListener {
            Helper.sendAmplitude(requireContext(),"share_referralcode","social_media","lainnya")
            Helper.logFirebaseEvent(requireContext(),"share_kode_referal", "Share Kode Referal")
            referralPresenter.shareToAll(
                resources.getString(R.string.share_referral) + " "  + requireView().findViewById<TextView>(
                    R.id.tv_referralcode
                ).text + " di bagian 'Reward', ya! atau klik link berikut \n" + "https://invite.example/referral"
            )
        }

        requireView().findViewById<Button>(R.id.copy_referral).setOnClickListener {
            Helper.sendAmplitude(requireContext(),"copy_referralcode")
            Helper.logFirebaseEvent(requireContext(),"share_kode_referal", "Share Kode Referal")
            // Copies the displayed text rather than the cached GlobalVar value.
            val refcode = requireView().findViewById<TextView>(R.id.tv_referralcode).text.toString()
            Helper.copyToClipboard(refcode, requireContext())

        }

        requireView().findViewById<Button>(R.id.btn_all_reward).setOnClickListener {
            val intent = Intent(activity,ListReferalActivity::class.java)
            // Sends responseItem as it stands at click time, which is empty until ReferralCodeUsed
            // has run; the request code 1 goes through the host activity, so that activity
            // receives the result.
            intent.putExtra("list",responseItem)
            requireActivity().startActivityForResult(intent,1)
        }

        Helper.logFirebaseEvent(requireContext(),"view_undang_teman", "View Undang Teman")



    }



    override fun showProgressDialog(show: Boolean) {
        try {
            // Errors from showing or hiding the dialog are only printed, so a failure here never
            // reaches the presenter.
            if (show)
                this.showDialog()
            else
                this.hideDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun ReferralCodeUsed(list: List<DataItemReward>) {
        // listItem is replaced with a new list on each call, while responseItem is cleared and
        // refilled in place.
        listItem = ArrayList()
        responseItem.clear()
        responseItem.addAll(list)

        // The preview shows at most the first two entries
        if (list.size > 2){
            // With 5 entries, only indices 0 and 1 are copied; with 2 or fewer, all entries are
            // copied.
            for (i in 0..1){
                listItem.add(list[i])
            }
        }else{
            listItem.addAll(list)

        }

        // On an empty result the recycler and the no-reward card are left as they were.
        if (list.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recycle_referral_used).visibility = View.VISIBLE
            listReferralAdapter.setDataList(listItem)
            requireView().findViewById<LinearLayout>(R.id.card_no_reward).visibility = View.GONE

        }
        // The expiry date is requested after every result, including an empty one.
        referralPresenter.getExpiredDateBonus()
    }

    override fun ReferralExpired(date: String) {
        // The date is written only to the first entry of both lists, and notifyDataSetChanged
        // redraws the preview.
        listItem.get(0).date = date
        responseItem.get(0).date = date
        listReferralAdapter.notifyDataSetChanged()


        // With 5 entries the button reads "Lihat Semua (5)"; with 2 or fewer it is hidden because
        // the preview already shows everything.
        if (responseItem.size > 2){
            requireView().findViewById<Button>(R.id.btn_all_reward).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_all_reward).text = "Lihat Semua (" + responseItem.size + ")"
        }else{
            requireView().findViewById<Button>(R.id.btn_all_reward).visibility = View.GONE
        }


    }



    override fun setReferralCode(referral: String) {
        try {
            // The cache is filled only when it is empty, so the first code stays cached, but the
            // TextView always shows the latest value; any exception here, such as a missing view,
            // is silently ignored.
            if (GlobalVar.getInstance().referralCode == null) {
                GlobalVar.getInstance().referralCode = referral
            }
            requireView().findViewById<TextView>(R.id.tv_referralcode).text = referral
        } catch (e: Exception) {

        }

    }

}
