/*
 * Shows a three-page intro slider and sends the user on to registration. onCreate builds the slide
 * list, gives it to IntroAdapter on the pager and binds the page indicator to that pager. Taps on
 * the register button and the settings row both go through the single onClick. In dev builds the
 * settings row is visible and opens a dialog that stores the chosen environment, then sets up the
 * app's libraries again one second later. onResume and onPause keep the shared foreground flag in
 * GlobalVar in step with this screen.
 */
package nozero.apps1.ui.intro

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.android.synthetic.main.activity_intro.*
import nozero.apps1.MyApplication
import nozero.apps1.R
import nozero.apps1.data.model.intro.IntroModel
import nozero.apps1.ui.intro.adapter.IntroAdapter
import nozero.apps1.ui.register.RegisterActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

/**
 * The activity is its own click listener, so every clickable view must be registered in setOnClick
 * and matched by id in onClick.
 */
class IntroActivity: AppCompatActivity(), View.OnClickListener {

    /**
     * Holds the slide data in page order; it is built in onCreate and must be filled before the
     * adapter is created from it.
     */
    private lateinit var introSliderList: ArrayList<IntroModel>
    private lateinit var introSliderAdapter: IntroAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        setOnClick()

        Helper.sendAmplitude(applicationContext, "view_intro_app")

        // The order of the adds is the page order, so image_assets_1 is position 0.
        introSliderList = ArrayList()
        introSliderList.add(IntroModel(R.drawable.image_assets_1, R.string.intro_title_1, R.string.intro_text_1))
        introSliderList.add(IntroModel(R.drawable.image_assets_2, R.string.intro_title_2, R.string.intro_text_2))
        introSliderList.add(IntroModel(R.drawable.image_assets_3, R.string.intro_title_3, R.string.intro_text_3))

        //nampilkan tombol environment, ketika dev
        if (Helper.isDev()){
            // The settings row is shown only when Helper.isDev() is true; otherwise it is GONE, so
            // onEnviPressed cannot be reached by a tap.
            ln_setting.visibility = View.VISIBLE
        }else{
            ln_setting.visibility = View.GONE
        }

        introSliderAdapter = IntroAdapter(applicationContext, introSliderList)
        pager_intro.adapter = introSliderAdapter

        // The indicator is bound after the adapter is set, because it takes its page count from
        // the pager.
        indicator_intro.setViewPager(pager_intro)
        pager_intro.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            // This callback fires many times during one drag, not once per page, so the log line
            // and the swipe event go out on every scroll update with the current left-hand
            // position.
            override fun onPageScrolled(
                position: Int, positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                if (Helper.isLog()) {
                    Log.e("tag", "========= noted: page changed $position")
                }
                Helper.sendAmplitude(applicationContext, "swipe_intro", "page", "$position")
            }
        })
    }

    private fun setOnClick() {
        btn_register.setOnClickListener(this)
        ln_setting.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.btn_register -> {
                val homeIntent = Intent(applicationContext, RegisterActivity::class.java)
                // Started for a result with request code 9; this class does not override
                // onActivityResult.
                startActivityForResult(homeIntent, 9)
            }
            R.id.ln_setting -> {
                onEnviPressed()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, also removes the task from recents, so the app closes
        // instead of returning to earlier screens.
        finishAndRemoveTask()
    }


    /**
     * enviValue starts from the stored "envi" pref, or Helper.defaultEnvi if none is stored,
     * changes with the radio selection and is passed to Helper.setEnvironment when Next is tapped.
     */
    private fun onEnviPressed(){
        var enviValue = ""

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Because the dialog cannot be cancelled, only the back row or Next closes it.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_envi)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val tvBack = dialog.findViewById<LinearLayout>(R.id.backButton)
        val btnNext = dialog.findViewById<Button>(R.id.btn_next)
        btnNext.setBackgroundResource(R.drawable.button_gradient_yellow_orange)
        val rgEnvi = dialog.findViewById<RadioGroup>(R.id.rg_envi)
        enviValue = Prefs.getString("envi", Helper.defaultEnvi)
        // Any stored value other than "prod" or "stag", "dev" included, checks the third option.
        when (enviValue){
            "prod" -> rgEnvi.check(R.id.rb_envi1)
            "stag" -> rgEnvi.check(R.id.rb_envi2)
            else -> rgEnvi.check(R.id.rb_envi3)
        }
        tvBack.setOnClickListener { dialog.dismiss() }

        rgEnvi.setOnCheckedChangeListener { _, checkedId ->
            if(checkedId == R.id.rb_envi1){
                enviValue = "prod"
            }else if(checkedId == R.id.rb_envi2){
                enviValue = "stag"
            }else if(checkedId == R.id.rb_envi3){
                enviValue = "dev"
            }
        }

        btnNext.setOnClickListener {
            val env = Helper.setEnvironment(enviValue!!)
            // setupLibrary and the toast run 1000 ms after Next is tapped, on the main looper,
            // after the dialog has already been dismissed.
            Handler().postDelayed({
                MyApplication.getInstance().setupLibrary()
                Helper.showToast(applicationContext, "Environment : "+env)
            }, 1000)
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun onResume() {
        // Marks the app as in the foreground while this screen is resumed; onPause clears the
        // flag.
        GlobalVar.getInstance().setAppForeground(true)
        super.onResume()
    }

    override fun onPause() {
        GlobalVar.getInstance().setAppForeground(false)
        super.onPause()
    }
}
