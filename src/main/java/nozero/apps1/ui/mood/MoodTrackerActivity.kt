/*
 * Hosts the mood tracker screen, which has a tab bar and a view pager with a check-in fragment and
 * an insights fragment, plus back and info buttons. onMain registers the activity in the
 * companion's current field, reuses any restored fragments, builds the pager, and may then show a
 * one-time intro dialog. The info screen is opened with request code 1, and its result can close
 * this screen on the way home. Results for request code 99 make the fragments refresh or edit.
 * Every exit through onBackPressed sets a result extra that tells the caller where to go next.
 */
package nozero.apps1.ui.mood

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pixplicity.easyprefs.library.Prefs
import nozero.apps1.R
import nozero.apps1.base.BaseActivity

class MoodTrackerActivity: BaseActivity(), View.OnClickListener {

    private var entryFragment: MoodEntriesFragment = MoodEntriesFragment()
    private var insightFragment: MoodInsightFragment = MoodInsightFragment()

    override fun getLayout(): Int {
        return R.layout.activity_mood_tracker
    }

    override fun onMain(savedInstanceState: Bundle?) {
        current = this
        setOnClick()
        // After recreation the fragment manager already holds the restored fragments. Reassigning
        // the fields before init means the pager and onActivityResult work on those instances
        // rather than on fresh, unattached ones.
        if (savedInstanceState != null) {
            for (fragment in supportFragmentManager.fragments) {
                when (fragment) {
                    is MoodEntriesFragment -> entryFragment = fragment
                    is MoodInsightFragment -> insightFragment = fragment
                }
            }
        }
        init()
        // The intro dialog appears only when the flag is true, and showInfo clears the flag. With
        // no stored value, the default of false skips the dialog.
        if(Prefs.getBoolean("mood_tracker", false)!!){
            showInfo()
        }
    }

    override fun onDestroy() {
        // The field is cleared only if it still points at this activity. Destroying an older
        // instance after a newer one has run onMain therefore leaves the newer registration in
        // place.
        if (current === this) {
            current = null
        }
        super.onDestroy()
    }

    private fun setOnClick()
    {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_info).setOnClickListener(this)
    }

    private fun init()
    {
        // The order of the addFragment calls fixes the page indexes: 0 is check-in and 1 is
        // insights, which gotoInsightFragment relies on.
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(entryFragment,"Check-in")
        adapter.addFragment(insightFragment,"Insights")

        findViewById<ViewPager>(R.id.vpager_mood).adapter = adapter
        findViewById<TabLayout>(R.id.tab_mood).setupWithViewPager(findViewById<ViewPager>(R.id.vpager_mood))
    }

    override fun onClick(v: View) {
        when(v.id)
        {
            R.id.btn_back -> onBackPressed()
            R.id.btn_info -> goInfo()
        }
    }

    /**
     * This does not call super. It finishes with RESULT_OK and one extra: wantJourney when the
     * launching intent carried a journey extra, otherwise wantMood.
     */
    override fun onBackPressed() {
        if(intent.hasExtra("journey"))
        {
            val intent = Intent()
            intent.putExtra("wantJourney", true)
            setResult(RESULT_OK,intent)
            finish()
        }
        else
        {
            val intent = Intent()
            intent.putExtra("wantMood", true)
            setResult(RESULT_OK,intent)
            finish()
        }
    }

    fun goInfo()
    {
        startActivityForResult(Intent(this,MoodInfoActivity::class.java), 1)
    }

    private fun showInfo()
    {
        Prefs.putBoolean("mood_tracker", false)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is not cancelable, so only the close icon, yes or no dismisses it. Yes also
        // opens the info screen.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_init_mood_tracker)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btn_yes = dialog.findViewById<Button>(R.id.btn_yes)
        val btn_no = dialog.findViewById<Button>(R.id.btn_no)
        val iv_close = dialog.findViewById<ImageView>(R.id.iv_close)
        val tv_desc = dialog.findViewById<TextView>(R.id.tv_desc)

        if(Prefs.getBoolean("is_member", false))
            tv_desc.text = "Moodtracker akan membantumu mengenali setiap emosi yang kamu rasakan"
        else
            tv_desc.text = "Moodtracker akan membantu Anda mengenali setiap emosi yang Anda rasakan"

        iv_close.setOnClickListener {
            dialog.dismiss()
        }

        btn_yes.setOnClickListener {
            dialog.dismiss()
            goInfo()
        }

        btn_no.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Fragments and titles are kept in two parallel lists whose indexes must match. Every page
     * must be added before the adapter is attached to the pager, as init does.
     */
    class ViewPagerAdapter(supportFragmentManager: FragmentManager) : FragmentStatePagerAdapter(supportFragmentManager) {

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

    fun gotoInsightFragment()
    {
        findViewById<TabLayout>(R.id.tab_mood).setScrollPosition(1, 0f, true)
        findViewById<ViewPager>(R.id.vpager_mood).setCurrentItem(1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.extras != null) {
                // Passes wantHome up to this activity's caller and finishes, so a home request
                // from the info screen closes both screens.
                if(data.hasExtra("wantHome")){
                    val intent = Intent()
                    intent.putExtra("wantHome", true)
                    setResult(RESULT_OK,intent)
                    finish()
                }
            }
        }

        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.extras != null) {
                // wantRefresh takes priority over wantEdit. wantEdit is checked only when no
                // refresh is requested, and it reaches only the entries fragment.
                if(data.hasExtra("wantRefresh")){
                    entryFragment.wantRefresh()
                    insightFragment.wantRefresh()
                }
                else if(data.hasExtra("wantEdit")){
                    entryFragment.wantEdit()
                }
            }
        }
    }

    companion object
    {
        private var current: MoodTrackerActivity? = null

        val instance: MoodTrackerActivity
            get() {
                if (current == null) {
                    current = MoodTrackerActivity()
                }
                return current!!
            }
    }
}
