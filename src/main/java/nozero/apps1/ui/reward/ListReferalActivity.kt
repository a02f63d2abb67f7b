/*
 * Shows a vertical list of reward items passed in by the launching intent and closes when the back
 * button is pressed.
 */
package nozero.apps1.ui.reward

import android.os.Bundle

import kotlinx.android.synthetic.main.activity_list_referral.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.referal.DataItemReward
import nozero.apps1.ui.reward.adapter.ListReferralAdapter
import nozero.apps1.utils.Helper

class ListReferalActivity : BaseActivity(){

    private val listReferralAdapter = ListReferralAdapter()

    override fun getLayout() =
        R.layout.activity_list_referral

    override fun onMain(saveInstanceState: Bundle?) {
        // This throws when the activity starts without extras. The "list" extra must hold a
        // List<DataItemReward>, or the cast below fails.
        val bundle = intent.extras!!

        listReferralAdapter.setDataList(bundle.get("list") as List<DataItemReward>)

        rv_reward.adapter = listReferralAdapter
        Helper.setRecycleViewVertical(rv_reward, applicationContext)

        btn_back.setOnClickListener {
            onBackPressed()
        }
    }
}
