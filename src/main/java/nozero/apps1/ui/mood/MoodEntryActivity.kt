/*
 * Shows a week of mood entries handed over by the launching screen and turns any request to edit
 * into a result for that screen. onMain reads the "today" and "list" extras, sorts the list and
 * binds it to a vertical MoodWeekAdapter with five emoticon drawables and the mood names from
 * resources. Tapping an entry, or coming back from MoodCalendarActivity with a wantEdit extra,
 * finishes this activity with RESULT_OK and wantEdit set to true.
 */
package nozero.apps1.ui.mood

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import kotlinx.android.synthetic.main.activity_mood_entry.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.mood.MoodEntries
import nozero.apps1.ui.mood.adapter.MoodWeekAdapter
import nozero.apps1.utils.Helper

@Suppress("UNUSED_DESTRUCTURED_PARAMETER_ENTRY", "NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
class MoodEntryActivity : BaseActivity(), View.OnClickListener, MoodWeekAdapter.OnClick {
    /**
     * Five drawables, ordered from very sad to very happy, which are passed to the adapter
     * together with the names from R.array.array_mood.
     */
    private val imageEmoticon = arrayOf(
        R.drawable.ic_mood_emoji_very_sad,
        R.drawable.ic_mood_emoji_sad,
        R.drawable.ic_mood_emoji_neutral,
        R.drawable.ic_mood_emoji_happy,
        R.drawable.ic_mood_emoji_very_happy
    )

    private lateinit var emoName: Array<String>
    private lateinit var weekAdapter: MoodWeekAdapter
    private var weekList = ArrayList<MoodEntries.Data>()
    private var today = ""


    override fun getLayout(): Int {
        return R.layout.activity_mood_entry
    }

    override fun onMain(savedInstanceState: Bundle?) {
        setOnClick()
        // Both extras are required: a missing "today" or "list" makes the !! throw, and the
        // activity fails on start.
        today = intent.extras!!.getString("today")!!

        weekList = intent.getParcelableArrayListExtra("list")!!
        if (Helper.isLog()) Log.e("tag", "======= noted: weeklist $weekList")
        // Sorts in place, descending by date; a list of zero or one entries is left as it is.
        if (weekList.size > 1) weekList.sortByDescending { it.date }
        if (Helper.isLog()) Log.e("tag", "======= noted: weeklist $weekList")

        emoName = resources.getStringArray(R.array.array_mood)
        weekAdapter = MoodWeekAdapter(
            weekList,
            this,
            today,
            imageEmoticon,
            emoName
        )
        Helper.setRecycleViewVertical(rv_entry, applicationContext)
        rv_entry.adapter = weekAdapter
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_calendar.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            btn_back.id -> {
                onBackPressed()
            }
            btn_calendar.id -> {
                // Request code 99 links this launch to the matching check in onActivityResult.
                startActivityForResult(
                    Intent(this@MoodEntryActivity, MoodCalendarActivity::class.java), 99
                )
            }
        }
    }

    /**
     * The tapped entry and its position are ignored; any tap ends the screen with the edit
     * request.
     */
    override fun onClickMood(v: View, data: MoodEntries.Data, position: Int) {
        wantEdit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the presence of wantEdit is checked, not its value, so even a false value leads to
        // wantEdit().
        if (
            requestCode == 99 &&
            resultCode == RESULT_OK && data != null &&
            data.extras != null && data.hasExtra("wantEdit")
        ) {
            wantEdit()
        }
    }

    /**
     * Hands wantEdit=true back to whichever activity started this one for a result, then closes
     * this screen.
     */
    fun wantEdit() {
        val intent = Intent()
        intent.putExtra("wantEdit", true)
        setResult(RESULT_OK, intent)
        finish()
    }
}
