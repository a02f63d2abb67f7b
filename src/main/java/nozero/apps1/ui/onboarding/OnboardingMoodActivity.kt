/*
 * Lets the user pick one of five moods during onboarding and passes that choice on to the emotion
 * screen. Each mood button's click logs the pick, opens OnboardingEmotionalActivity and then
 * highlights only that button. The mood string comes from array_mood, with indexes 0 to 4 running
 * from very sad to very happy. onActivityResult links this screen to that emotion screen. When the
 * emotion screen returns a "wantMain" request, this screen passes it on to its own caller and
 * closes.
 */
package nozero.apps1.ui.onboarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.activity_onboarding_mood.*
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.utils.Helper

class OnboardingMoodActivity : BaseActivity(), View.OnClickListener {
    override fun getLayout(): Int = R.layout.activity_onboarding_mood
    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorWhite))
        setOnClick()
    }

    /**
     * Every mood view and the back button share this activity as their listener, so onClick tells
     * them apart only by view id.
     */
    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        mood_very_sad.setOnClickListener(this)
        mood_sad.setOnClickListener(this)
        mood_neutral.setOnClickListener(this)
        mood_happy.setOnClickListener(this)
        mood_very_happy.setOnClickListener(this)
    }

    /**
     * All five mood branches run the same steps in the same order and differ only in the
     * array_mood index and the views they highlight. A change to one branch has to be made in the
     * other four too.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()

            R.id.mood_very_sad -> {
                // The value logged with "pilih_mood" is the same array_mood entry that goes into
                // the intent just below, so the analytics value matches the mood handed forward.
                Helper.sendAmplitude(
                    applicationContext,
                    "pilih_mood",
                    "values",
                    resources.getStringArray(R.array.array_mood)[0]
                )
                val intent = Intent(applicationContext, OnboardingEmotionalActivity::class.java)
                // Index 0 here and 4 in the last branch assume array_mood has at least five
                // entries; a shorter array throws ArrayIndexOutOfBoundsException on tap.
                intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[0])
                intent.putExtra("source", "onboarding")
                // Request code 1 must match the check in onActivityResult, or the "wantMain"
                // result from the emotion screen is ignored.
                startActivityForResult(intent, 1)
                // The highlight is applied after the emotion screen starts; this activity stays in
                // the back stack, so the choice is still marked if the user comes back.
                resetColorMood()
                // The reset comes first so that exactly one mood ends up highlighted. For example,
                // tapping sad after very sad returns very sad to the outline style before sad
                // turns primary.
                mood_very_sad.setBackgroundResource(R.drawable.bg_button_primary)
                tv_mood_very_sad.setTextColor(resources.getColor(R.color.colorWhite))

            }

            R.id.mood_sad -> {
                Helper.sendAmplitude(
                    applicationContext,
                    "pilih_mood",
                    "values",
                    resources.getStringArray(R.array.array_mood)[1]
                )
                val intent = Intent(applicationContext, OnboardingEmotionalActivity::class.java)
                intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[1])
                intent.putExtra("source", "onboarding")
                startActivityForResult(intent, 1)
                resetColorMood()
                mood_sad.setBackgroundResource(R.drawable.bg_button_primary)
                tv_mood_sad.setTextColor(resources.getColor(R.color.colorWhite))

            }

            R.id.mood_neutral -> {
                Helper.sendAmplitude(
                    applicationContext,
                    "pilih_mood",
                    "values",
                    resources.getStringArray(R.array.array_mood)[2]
                )
                val intent = Intent(applicationContext, OnboardingEmotionalActivity::class.java)
                intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[2])
                intent.putExtra("source", "onboarding")
                startActivityForResult(intent, 1)
                resetColorMood()
                mood_neutral.setBackgroundResource(R.drawable.bg_button_primary)
                tv_mood_neutral.setTextColor(resources.getColor(R.color.colorWhite))

            }

            R.id.mood_happy -> {
                Helper.sendAmplitude(
                    applicationContext,
                    "pilih_mood",
                    "values",
                    resources.getStringArray(R.array.array_mood)[3]
                )
                val intent = Intent(applicationContext, OnboardingEmotionalActivity::class.java)
                intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[3])
                intent.putExtra("source", "onboarding")
                startActivityForResult(intent, 1)
                resetColorMood()
                mood_happy.setBackgroundResource(R.drawable.bg_button_primary)
                tv_mood_happy.setTextColor(resources.getColor(R.color.colorWhite))

            }

            R.id.mood_very_happy -> {
                Helper.sendAmplitude(
                    applicationContext,
                    "pilih_mood",
                    "values",
                    resources.getStringArray(R.array.array_mood)[4]
                )
                val intent = Intent(applicationContext, OnboardingEmotionalActivity::class.java)
                intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[4])
                intent.putExtra("source", "onboarding")
                startActivityForResult(intent, 1)
                resetColorMood()
                mood_very_happy.setBackgroundResource(R.drawable.bg_button_primary)
                tv_mood_very_happy.setTextColor(resources.getColor(R.color.colorWhite))

            }
        }
    }

    /**
     * Puts all five moods back to the unselected look, an outline background with neutral_level3
     * text. A selection branch then overrides one of them with bg_button_primary and white text.
     */
    private fun resetColorMood() {
        mood_very_sad.setBackgroundResource(R.drawable.bg_button_outline)
        tv_mood_very_sad.setTextColor(resources.getColor(R.color.neutral_level3))
        mood_sad.setBackgroundResource(R.drawable.bg_button_outline)
        tv_mood_sad.setTextColor(resources.getColor(R.color.neutral_level3))
        mood_neutral.setBackgroundResource(R.drawable.bg_button_outline)
        tv_mood_neutral.setTextColor(resources.getColor(R.color.neutral_level3))
        mood_happy.setBackgroundResource(R.drawable.bg_button_outline)
        tv_mood_happy.setTextColor(resources.getColor(R.color.neutral_level3))
        mood_very_happy.setBackgroundResource(R.drawable.bg_button_outline)
        tv_mood_very_happy.setTextColor(resources.getColor(R.color.neutral_level3))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pass the "go to main" request from the emotion screen back to the caller
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.extras != null) {
                // Only the presence of "wantMain" is checked, not its value. The flag forwarded to
                // the caller is always true.
                if (data.hasExtra("wantMain")) {
                    val intent = Intent()
                    intent.putExtra("wantMain", true)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

}
