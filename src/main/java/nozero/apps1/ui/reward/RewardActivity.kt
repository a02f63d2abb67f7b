/*
 * Hosts the referral screen: a pager with an invite tab and, unless GlobalVar.isReferralFrom is
 * set, a code-entry tab. onMain builds the pager, may preselect the second tab when the starting
 * intent has a "referral" extra, and hides the tab bar when that flag is set. Each onResume may
 * start a chain of tooltips anchored on the tabs, guarded by the "tooltip_reward" preference. A
 * result under request code 9 carrying "wantHome" is passed on to this activity's caller before it
 * finishes.
 */
package nozero.apps1.ui.reward

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.pixplicity.easyprefs.library.Prefs

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

import java.util.ArrayList

import me.relex.circleindicator.CircleIndicator

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

class RewardActivity : BaseActivity() {

    /**
     * Both entries point at the tab layout; showTooltipPage takes tab 0 for page 0 and tab 1
     * otherwise. Each index matches the same index in tooltipText.
     */
    private val viewTooltip = arrayOf(
            R.id.tab_reward,
            R.id.tab_reward)

    private val tooltipText = arrayOf(
            "Berikut adalah kode referral kamu. Bagikan kode ini untuk memperoleh akses gratis ke semua konten meditasi.",
            "Kamu dapat memasukkan kode referral dari teman kamu pada bagian ini.")

    override fun getLayout(): Int = R.layout.activity_reward

    /**
     * The "referral" extra selects a tab only while this is 0, and selecting raises it, so it
     * happens at most once per instance.
     */
    var goTo = 0

    override fun onMain(savedInstanceState: Bundle?) {
        // Every fragment is added before the adapter is set, because the pager and TabLayout read
        // count and titles from it.
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(ReferralInviteFragment(), "Undang Teman")
        if (!GlobalVar.getInstance().isReferralFrom) {
            adapter.addFragment(ReferralRedeemFragment(), "Masukkan Kode")
        }
        findViewById<ViewPager>(R.id.vpager_konseling).adapter = adapter
        // One tab per adapter page, labelled by getPageTitle, so one or two tabs.
        findViewById<TabLayout>(R.id.tab_reward).setupWithViewPager(findViewById<ViewPager>(R.id.vpager_konseling))

        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("referral") && goTo == 0) {
                // With isReferralFrom set there is only one tab, and getTabAt(1) is null, so
                // nothing is selected then.
                val selectedTab: TabLayout.Tab? = findViewById<TabLayout>(R.id.tab_reward).getTabAt(1)
                selectedTab?.select()
                goTo++
            }
        }

        // Logs all stored tooltip flags, only when Helper.isLog() returns true.
        if (Helper.isLog())
            Log.e("tag", "======== value reward "
                    + Prefs.getBoolean("tooltip_home", false) + "==="
                    + Prefs.getBoolean("tooltip_meditasi", false) + "==="
                    + Prefs.getBoolean("tooltip_konseling", false) + "==="
                    + Prefs.getBoolean("tooltip_profile", false) + "==="
                    + Prefs.getBoolean("tooltip_reward", false) + "==="
                    + Prefs.getBoolean("tooltip_journal", false) + "==="
                    + Prefs.getBoolean("tooltip_journey", false))

        //send amplitude view Referral
        Helper.sendAmplitude(applicationContext, "view_referral")
        // Uses the same flag that decided whether the code tab was added.
        if (GlobalVar.getInstance().isReferralFrom){
            findViewById<TabLayout>(R.id.tab_reward).visibility = View.GONE
        } else findViewById<TabLayout>(R.id.tab_reward).visibility = View.VISIBLE

        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
    }

    fun showTooltip() {
        try {
            // The flag is cleared before the chain starts, so although this runs on every onResume
            // the tooltips show once per true value; a false or missing preference shows nothing.
            if (!isFinishing) if (Prefs.getBoolean("tooltip_reward", false)) {
                Prefs.putBoolean("tooltip_reward", false)
                showTooltipPage(0)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showTooltipPage(page: Int) {
        try {
            // Example: two tabs give 2 pages, page 0 on the first tab and page 1 on the second;
            // one tab gives 1 page, which is labelled "Selesai" at once.
            val pageCount = findViewById<TabLayout>(R.id.tab_reward).tabCount.coerceAtMost(viewTooltip.size)
            // If the tab is missing, the !! throws a NullPointerException that is caught below and
            // printed, so no tooltip appears.
            val view: View = if (page == 0) findViewById<TabLayout>(viewTooltip[page]).getTabAt(0)!!.view else findViewById<TabLayout>(viewTooltip[page]).getTabAt(1)!!.view
            if (!isFinishing) {
                val tooltip = SimpleTooltip.Builder(this)
                        .anchorView(view)
                        .text(tooltipText[page])
                        .backgroundColor(resources.getColor(R.color.colorWhite))
                        .arrowColor(resources.getColor(R.color.colorWhite))
                        .textColor(resources.getColor(R.color.textColor))
                        .gravity(Gravity.BOTTOM)
                        .contentView(R.layout.tooltip_custom, R.id.tv_tooltip_meditasi)
                        .highlightShape(1)
                        .animated(true)
                        .transparentOverlay(false)
                        .dismissOnOutsideTouch(false)
                        .dismissOnInsideTouch(false)
                        .focusable(true)
                        .build()

                // Draws pageCount dots with the current page marked.
                tooltip.findViewById<CircleIndicator>(R.id.indicator_tooltip).createIndicators(pageCount, page)

                if (page == pageCount - 1) {
                    tooltip.findViewById<Button>(R.id.btn_tooltip).text = "Selesai"
                }

                tooltip.findViewById<Button>(R.id.btn_tooltip).setOnClickListener {
                    if (tooltip.isShowing) {
                        tooltip.dismiss()
                    }
                    // Each click closes this tooltip and opens the next one. The chain ends after
                    // the last page that has a tab.
                    val nextPage = page + 1
                    if (nextPage < pageCount) {
                        showTooltipPage(nextPage)
                    }
                }
                tooltip.show()
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Code 9 is the one ReferralRedeemFragment uses when it opens LanggananActivity through this
     * activity. Other codes, results other than RESULT_OK, or data without "wantHome" leave this
     * screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.extras != null) {
                        if (data.hasExtra("wantHome")) {
                            val returnIntent = Intent()
                            returnIntent.putExtra("wantHome", true)
                            setResult(Activity.RESULT_OK, returnIntent)
                            finish()
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        showTooltip()
    }
	
    /**
     * Fragments and titles live in two parallel lists filled only by addFragment, so position n
     * gives both a page and its title; a position past the list size throws
     * IndexOutOfBoundsException.
     */
    class ViewPagerAdapter internal constructor(supportFragmentManager: FragmentManager) : FragmentStatePagerAdapter(supportFragmentManager) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }
        override fun getCount(): Int {
            return mFragmentList.size
        }
        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }
    }
}
