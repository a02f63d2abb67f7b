/*
 * Shows the user's running journey, or a list of journeys to pick when none is running, and opens
 * each day's activities. onResume asks the presenter for the history, and the presenter answers
 * through the setup callbacks. setupHistory finds the entry with progressStatus "go". When one
 * exists, it requests the detail, the activities and the reminders; otherwise it requests the
 * journey list. setupActivity turns the activities into day dates and posts a store call for each
 * day it picks, and each answer goes on to setupJourneyProgress. Tapping an activity goes through
 * the pop check, an optional content dialog and goNext. All of these share ongoingJourney,
 * dateJourney, activityList, detailList, selectedDate, progressList and wantShowDone.
 */
package nozero.apps1.ui.journey

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pixplicity.easyprefs.library.Prefs

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_journey.*

import me.relex.circleindicator.CircleIndicator

import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.data.model.journey.JourneyActivity
import nozero.apps1.data.model.journey.JourneyContent
import nozero.apps1.data.model.journey.JourneyDetail
import nozero.apps1.data.model.journey.JourneyHistory
import nozero.apps1.data.model.journey.JourneyIndex
import nozero.apps1.data.model.journey.JourneyProgress
import nozero.apps1.data.model.journey.JourneyReminder
import nozero.apps1.data.model.mood.MoodToday2
import nozero.apps1.ui.bubble.BubbleDurationActivity
import nozero.apps1.ui.journal.DetailJournalActivity
import nozero.apps1.ui.journey.adapter.ActivityAdapter
import nozero.apps1.ui.journey.adapter.HariAdapter
import nozero.apps1.ui.journey.adapter.JourneyAdapter
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.meditation.DetailMeditationActivity
import nozero.apps1.ui.onboarding.OnboardingEmotionalActivity
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.ui.profil.ProfileActivity
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

/**
 * Serves as the presenter's view and as the click target for the three adapters. The two
 * onClickJourney overloads differ only by data type: JourneyIndex.DataResult comes from the
 * journey list and JourneyActivity.DataResult.Detail from the activity list.
 */
class JourneyFragment : BaseFragment(), View.OnClickListener, JourneyContract.View, JourneyAdapter.OnClick, HariAdapter.OnClickHari, ActivityAdapter.OnClick {

    override fun getLayout()= R.layout.fragment_journey
    /**
     * Created in onMain; onResume creates it again only if onMain has not run yet, so there is one
     * presenter per view.
     */
    private lateinit var journeyPresenter : JourneyPresenter

    /**
     * Holds the journeys shown when nothing is running; it is cleared and refilled on every
     * non-next setupJourney call.
     */
    private val journeyList = ArrayList<JourneyIndex.DataResult>()
    /**
     * Holds one date per activity, day 0 being the running journey's creation date. HariAdapter
     * holds this same list, so setupActivity refills it in place and then notifies the adapter. It
     * is also handed to the reminder screen.
     */
    private val dateJourney = ArrayList<Date>()
    /**
     * Taken when the fragment is built and refreshed in every onResume. It is compared with days
     * only through Helper.getFullDateFromDate3 strings, never as a raw Date.
     */
    private var today = Calendar.getInstance().time
    private lateinit var hariAdapter: HariAdapter
    private lateinit var journeyAdapter: JourneyAdapter
    private val activityList = ArrayList<JourneyActivity.DataResult>()
    /**
     * Holds the details of the day shown now; ActivityAdapter holds the same list, so it is always
     * cleared and refilled rather than replaced.
     */
    private val detailList = ArrayList<JourneyActivity.DataResult.Detail>()
    /**
     * Starts as today; setupActivity sets it to the matched day and OnClickHari sets it to the
     * tapped day. Day numbers in events come from its index in dateJourney.
     */
    private var selectedDate = today
    /**
     * Maps the day key that the presenter echoes back (the getFullDateFromDate3 text of the day
     * given to postJourneyStore) to that day's progress rows. setupActivity replaces it with a new
     * map, so rows from an earlier load do not stay.
     */
    private var hariProgressList = LinkedHashMap<String, List<JourneyProgress.DataDetails>>()
    private var timeReminder : JourneyReminder.DataResult? = null
    /**
     * Holds the rows from the last setupJourneyProgress call whose isToday flag was true; it stays
     * null until the first such call, and goNext stops with a toast while it is null.
     */
    private var progressList: List<JourneyProgress.DataDetails>? = null
    /**
     * Holds the history entry whose progressStatus is "go". Many calls below use it with !!, so
     * they rely on setupHistory having found one; when it is null, those calls throw.
     */
    private var ongoingJourney: JourneyHistory.DataResult? = null
    private lateinit var activityAdapter: ActivityAdapter
    private var journeyDetail:JourneyDetail.DataResult? = null
    /**
     * Set by onClickJourney for the tapped detail and read by goNext when the pop check or content
     * dialog finishes.
     */
    private var selectedDetail: JourneyActivity.DataResult.Detail? = null
    /**
     * Comes from the "journey_id" argument; setupJourney uses it once and then sets it back to
     * null.
     */
    private var selectedJourneyId: String? = null
    /**
     * Set by setupJourneySuccess. While it is true, the next isToday progress answer opens the
     * done dialog; showDialogDoneJourney, setupChangeDialog and setupMood clear it.
     */
    var wantShowDone = false


    /**
     * Builds the adapters and presenter but loads no data; the first load comes from onResume.
     */
    override fun onMain(view: View, savedInstanceState: Bundle?) {
        if (arguments != null) selectedJourneyId = arguments?.getString("journey_id")
        setOnClick()
        MainActivity.getInstance().updateStatusBar(this)
        MainActivity.getInstance().refreshBadge(false)
        // The adapter gets the shared dateJourney list and the today value of this moment; later
        // changes reach it through selectedDate and progressList.
        hariAdapter = HariAdapter(dateJourney,context,this,today)
        Helper.setRecycleViewHorizontal(rv_hari, context)
        rv_hari.adapter = hariAdapter

        activityAdapter = ActivityAdapter(detailList, this)
        Helper.setRecycleViewVertical(rv_activity, context)
        rv_activity.adapter = activityAdapter

        journeyPresenter = JourneyPresenter(requireContext(), this, requireActivity())

        if (Helper.isLog()) {
            Log.e("tag", "======== value journey "+ Prefs.getBoolean("tooltip_home", false)+"==="+Prefs.getBoolean("tooltip_meditasi", false)+ "==="+Prefs.getBoolean("tooltip_konseling", false)+"===" +Prefs.getBoolean("tooltip_profile", false) +"===" +Prefs.getBoolean("tooltip_reward", false) +"===" +Prefs.getBoolean("tooltip_journal", false) +"===" +Prefs.getBoolean("tooltip_journey", false))
        }

        // setupFinish's counseling button writes these GlobalVar values before switching to the
        // counseling fragment. When they are present, the next onMain opens FinishJourneyActivity
        // with them. The result goes to the host activity because the call goes through
        // requireActivity().
        if (GlobalVar.getInstance().ongoingJourney != null){
            val intent = Intent(context, FinishJourneyActivity::class.java)
            intent.putExtra("journey", GlobalVar.getInstance().ongoingJourney)
            intent.putExtra("title", GlobalVar.getInstance().journeyDetail.title)
            intent.putExtra("link", GlobalVar.getInstance().journeyDetail.thumbnailLink)
            intent.putExtra("done", GlobalVar.getInstance().done)
            intent.putExtra("todo", GlobalVar.getInstance().todo)
            requireActivity().startActivityForResult(intent, 1)
        }

        Helper.sendAmplitude(requireContext(), "view_menu_journey")
    }

    /**
     * Each listener is this fragment, so every tap is sorted by view id in onClick.
     */
    private fun setOnClick(){
        btn_history.setOnClickListener(this)
        btn_refresh.setOnClickListener(this)
        btn_profile.setOnClickListener(this)
        rv_reminder.setOnClickListener(this)
        card_item.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        tv_view_others.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){

            R.id.btn_history ->{
                Helper.sendAmplitude(requireContext(), "click_history_journey")
                val intent = Intent(context, HistoryJourneyActivity::class.java)
                requireActivity().startActivityForResult(intent, 1)
            }

            // Starts the whole load chain again from setupHistory.
            R.id.btn_refresh ->{
                journeyPresenter.getDataHistory(true)
            }

            R.id.btn_profile ->{
                val intent = Intent(activity, ProfileActivity::class.java)
                requireActivity().startActivityForResult(intent, 99)
            }

            // Does nothing until setupDetailJourney has stored journeyDetail.
            R.id.rv_reminder ->{
                if (journeyDetail != null){
                    // The topic name is the title lowercased with spaces turned into underscores,
                    // e.g. "Calm Mind" becomes "calm_mind"; the same form is used in every event
                    // below.
                    Helper.sendAmplitude(requireContext(), "click_atur_reminder", "topic_name", journeyDetail!!.title.lowercase(Locale.getDefault()).replace(" ", "_"))
                    val intent = Intent(context, ReminderJourneyActivity2::class.java)
                    // The time extra is added only when setupReminder found a reminder for the
                    // running journey.
                    if (timeReminder != null) intent.putExtra("time", timeReminder)
                    intent.putExtra("date", dateJourney)
                    intent.putExtra("journey_name", journeyDetail!!.title)
                    intent.putExtra("journey_id", journeyDetail!!.id)
                    requireActivity().startActivityForResult(intent, 1)
                }
            }

            R.id.card_item ->{
                    // Sends journeyDetail as it is at the moment of the tap, together with the
                    // "batal" flag set to true.
                    val intent = Intent(context, DetailJourneyActivity::class.java)
                    intent.putExtra("journey", journeyDetail)
                    intent.putExtra("batal", true)
                    requireActivity().startActivityForResult(intent, 88)

            }

            R.id.tv_cancel ->{
                showDialogDelete()
            }

            // Asks for the journey list with true; the list screen opens from the isNext branch of
            // setupJourney.
            R.id.tv_view_others ->{
                Helper.sendAmplitude(requireContext(), "click_lihat_lain")
                journeyPresenter.getDataJourney(true)
            }
        }
    }

    /**
     * Left empty; ln_loading and ln_refresh are switched directly by the setup callbacks.
     */
    override fun showProgressDialog(show: Boolean) {
    }

    /**
     * Hides both content panels and shows only the retry panel. Any exception from the view access
     * is printed and swallowed.
     */
    override fun showInternetDialog() {
        try {
            ln_loading.visibility = View.GONE
            ln_refresh.visibility = View.VISIBLE
            tv_gagal.text = "Gagal memuat data dari server,\ncoba muat ulang"
            ln_no_journey.visibility = View.GONE
            ln_ada_journey.visibility = View.GONE
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Reset first so a reload without a running journey takes the else branch.
     */
    override fun setupHistory(list: List<JourneyHistory.DataResult>) {
        try {
            ongoingJourney = null
            // If several entries have status "go", the last one in the list wins: with [done, go
            // A, go B] the result is B.
            for(history in list){
                if (history.progressStatus == "go") ongoingJourney = history
            }
            // Sends three independent requests. setupActivity and setupReminder later read
            // ongoingJourney, so it must stay set until they answer.
            if (ongoingJourney != null){
                journeyPresenter.getDetailJourney(ongoingJourney!!.journeyId, false)
                journeyPresenter.getDataActivity(ongoingJourney!!.journeyId)
                journeyPresenter.getDataReminder()
            } else {
                journeyPresenter.getDataJourney(false)
            }

        } catch (e : Exception){
            // If anything fails here, the journey list is shown instead.
            e.printStackTrace()
            journeyPresenter.getDataJourney(false)
        }
    }

    /**
     * With isNext true, the list goes to ListJourneyActivity together with the running journey's
     * id; if ongoingJourney is null, the !! throws and the catch only prints it. With isNext
     * false, the list is shown on this screen.
     */
    override fun setupJourney(list: List<JourneyIndex.DataResult>, isNext: Boolean) {
        try {
            if (isNext){
                val intent = Intent(context, ListJourneyActivity::class.java)
                intent.putParcelableArrayListExtra("list", ArrayList(list))
                intent.putExtra("ongoing", ongoingJourney!!.journeyId)
                requireActivity().startActivityForResult(intent, 1)
            } else {
                ln_loading.visibility = View.GONE
                ln_ada_journey.visibility = View.GONE
                journeyList.clear()
                // A non-empty list shows the picker. An empty list shows the retry panel with a
                // not-found message instead.
                if (list.isNotEmpty()){
                    ln_no_journey.visibility = View.VISIBLE
                    ln_refresh.visibility = View.GONE
                    journeyList.addAll(list)
                    // A new adapter is made on each call, over the same journeyList.
                    journeyAdapter = JourneyAdapter(journeyList, this)
                    Helper.setRecycleViewVertical(recycle_journey, context)
                    recycle_journey.adapter = journeyAdapter
                    journeyAdapter.notifyDataSetChanged()

                    // When the "journey_id" argument matches a listed id, that journey's detail is
                    // requested with isNext true, which opens its detail screen. The id is cleared
                    // even with no match, so it is tried only once.
                    if (selectedJourneyId != null){
                        for (journey in journeyList){
                            if (journey.id == selectedJourneyId) journeyPresenter.getDetailJourney(journey.id, true)
                            if (Helper.isLog()) {
                                Log.e("tag", ("================ noted: setupJourney selectedJourneyId"+journey.id+"====="+selectedJourneyId))
                            }
                        }
                        selectedJourneyId = null
                    }

                } else {
                    if (Helper.isLog()) {
                        Log.e("tag", ("================ noted: journeyDetail" + " list empty "+ list))
                    }
                    ln_no_journey.visibility = View.GONE
                    ln_refresh.visibility = View.VISIBLE
                    tv_gagal.text = "Journey tidak ditemukan"
                }
            }

        } catch (e: Exception){
            e.printStackTrace()
        }
        // Runs whether or not the block above failed; showTooltip shows nothing once its
        // preference flag is false.
        showTooltip()
    }

    override fun onClickJourney(v: View, data: JourneyIndex.DataResult, position: Int) {
        Helper.sendAmplitude(requireContext(), "click_journey", "topic_name", data.title.lowercase(Locale.getDefault()).replace(" ", "_"))
        // Passing true sends the answer to the isNext branch, which opens DetailJourneyActivity
        // and does not store the detail here.
        journeyPresenter.getDetailJourney(data.id, true)
    }

    override fun setupDetailJourney(detail: JourneyDetail.DataResult, isNext: Boolean) {
        try {
            // Only the false branch stores journeyDetail and fills the header card; the running
            // journey's detail comes this way from setupHistory.
            if (isNext){
                val intent = Intent(context, DetailJourneyActivity::class.java)
                intent.putExtra("journey", detail)
                requireActivity().startActivityForResult(intent, 88)
            } else {
                journeyDetail = detail
                Glide.with(requireContext()).load(journeyDetail!!.thumbnailLink).into(iv_journey)
                tv_title_journey.text = journeyDetail!!.title
                tv_durasi.text = "Durasi ${journeyDetail!!.duration} Hari"
                if (Helper.isLog()) {
                    Log.e("tag", ("================ noted: journeyDetail" + " " + journeyDetail!!.title))
                }
            }



        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Turns the activity list into days and picks the one that matches today. If no day matches,
     * the journey is asked to finish. Otherwise the method shows that day and posts a store call
     * for the days up to it.
     */
    override fun setupActivity(list: List<JourneyActivity.DataResult>) {
        try {
            ln_loading.visibility = View.GONE
            ln_refresh.visibility = View.GONE
            ln_no_journey.visibility = View.GONE
            ln_ada_journey.visibility = View.VISIBLE

            // The creation time of the running journey is day 0; if ongoingJourney is null, the !!
            // throws and the catch only prints it.
            val timeOngoing = Helper.getDateServer(ongoingJourney!!.createdAt)

            // All three lists are cleared before the refill, because the adapters hold these same
            // lists.
            dateJourney.clear()
            activityList.clear()
            detailList.clear()


            var selected = -1
            var z = 0
            // Day z is the start plus z days. With 3 activities the days are start, start+1 and
            // start+2; if today formats like start+1, selected becomes 1.
            for (activity in list){
                val calendar = Calendar.getInstance()
                calendar.time = timeOngoing
                calendar.add(Calendar.DATE, z)

                dateJourney.add(calendar.time)
                if (Helper.getFullDateFromDate3(calendar.time) == Helper.getFullDateFromDate3(today)) selected = z
                z++

                if (Helper.isLog()) {
                    Log.e("tag", ("================ noted: calendaer add "+Helper.getFullDateFromDate(calendar.time)))
                }
            }
            // selected stays -1 when today is before the first day, after the last day, or the
            // list is empty. In that case activityList stays empty while dateJourney keeps the
            // built days.
            if (selected == -1){
                if (Helper.isLog()) Log.e("tag", "========== noted: progress finish")
                journeyPresenter.getJourneyFinish(ongoingJourney!!.journeyId, ongoingJourney!!.journey.title.lowercase(Locale.getDefault()).replace(" ", "_"))
            } else {
                if (Helper.isLog()) Log.e("tag", "========== noted: progress selected detail "+selected)

                // Each pair of days is checked, so both flags become true as soon as any pair
                // passes the Helper check. They go to setTulisanProgress together with the first
                // day, the last day, the selected index and the count.
                var beda = false
                var tahun = false
                for (day1 in dateJourney){
                    for (day2 in dateJourney){
                        beda = beda || Helper.isBedaBulan(day1, day2)
                        tahun = tahun || Helper.isBedaTahun(day1, day2)
                    }
                }

                // dateJourney is non-empty here because a day was selected.
                tv_progress_date.text = Html.fromHtml(Helper.setTulisanProgress(dateJourney[0], dateJourney[dateJourney.size-1], beda, tahun, selected, dateJourney.size))
                tv_kegiatan.text = "Kegiatan ${Helper.getFullDateFromDate2(today)}"

                hariAdapter.selectedDate = selected
                hariAdapter.notifyDataSetChanged()

                activityList.addAll(list)
                // Indexes match because activityList and dateJourney are built from the same list
                // in the same order.
                if (activityList[selected].details != null) detailList.addAll(activityList[selected].details!!)
                activityAdapter.notifyDataSetChanged()

                //simpan progress setiap hari sampai hari ini
                selectedDate = dateJourney[selected]
                // The progress of earlier loads is dropped; each store answer below fills in its
                // own day.
                hariProgressList = LinkedHashMap()
                for (z1 in dateJourney.indices){
                    val date1 = dateJourney[z1]
                    if (Helper.isLog()) {
                        Log.e("tag", "========= noted: date after "+Helper.isAfterDate(date1, selectedDate)+"===="+activityList[z1].id+"===="+ongoingJourney!!.journeyId)
                    }

                    // A store call is posted only for days whose isAfterDate result against
                    // selectedDate is 0 or less. Its last flag is true only for a result of
                    // exactly 0, and that call becomes the main day in setupJourneyProgress.
                    if (Helper.isAfterDate(date1, selectedDate) <= 0) journeyPresenter.postJourneyStore(ongoingJourney!!.journeyId, "${activityList[z1].id}", Helper.getFullDateFromDate3(date1)!!, Helper.isAfterDate(date1, selectedDate) == 0)
                }

            }


        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun setupReminder(list: List<JourneyReminder.DataResult>) {
        // The default label is set first, so when no reminder matches the running journey, the
        // label stays at the default.
        tv_reminder.text = "Atur Reminder"
        timeReminder = null

        try {
            for (reminder in list){
                // The last matching reminder wins; if ongoingJourney is null, the !! throws and
                // the default label stays.
                if (reminder.journeyId == ongoingJourney!!.journeyId) timeReminder = reminder
            }

            if (timeReminder != null) tv_reminder.text = timeReminder!!.time

        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun setupDeleteJourney() {
        // Reloads from the history, so setupHistory again decides between a running journey and
        // the picker.
        journeyPresenter.getDataHistory(true)
    }

    /** Reloads the plan so the mood check-in shows as done; the done dialog stays closed. */
    override fun setupChangeDialog() {
        wantShowDone = false
        journeyPresenter.getDataHistory(false)
    }

    /** Reloads the plan; the reload of today's progress then shows the done dialog. */
    override fun setupJourneySuccess() {
        wantShowDone = true
        journeyPresenter.getDataHistory(false)
    }

    /**
     * Shows the tapped day's activities and posts a store call with isToday true, so the main
     * count, progressList and the adapter follow this day. If setupActivity took the finish path,
     * activityList is empty, and the tap ends in the IndexOutOfBoundsException branch.
     */
    override fun OnClickHari(v: View, data: Date, position: Int) {
        try {
            selectedDate = data
            if (Helper.isLog()) Log.e("tag", "============= noted: onclickhari "+position)
            hariAdapter.selectedDate = position
            hariAdapter.notifyDataSetChanged()

            detailList.clear()
            if (activityList[position].details != null) detailList.addAll(activityList[position].details!!)
            activityAdapter.notifyDataSetChanged()
            tv_kegiatan.text = "Kegiatan ${Helper.getFullDateFromDate2(data)}"

            // The tapped day's getFullDateFromDate3 text is the key under which
            // setupJourneyProgress saves its rows.
            journeyPresenter.postJourneyStore(ongoingJourney!!.journeyId, "${activityList[position].id}", Helper.getFullDateFromDate3(data)!!, true)
        } catch (e:IndexOutOfBoundsException){
            e.printStackTrace()
        } catch (e:Exception){
            e.printStackTrace()
        }
    }


    /**
     * Shows an info dialog that cannot be cancelled; its only button just closes it.
     */
    fun showDialogStartJourney() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog2)

        val window: Window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val image: ImageView = dialog.findViewById(
            R.id.iv_dialog)
        val title: TextView = dialog.findViewById(
            R.id.tv_title)
        val content: TextView = dialog.findViewById(
            R.id.tv_detail)
        val button: Button = dialog.findViewById(
            R.id.btn_dialog)

        image.setImageResource(R.drawable.start_journey)
        title.text = "Kamu Siap Memulai"
        content.text = "Selamat berproses bersama Tenang Journey!"
        button.text = "Mulai"
        button.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * The variable names cross the layout ids: cancel is btn_next and only closes the dialog,
     * while next is btn_cancel and deletes the journey. The delete goes to the presenter only
     * while a journey is running; otherwise a failure toast is shown.
     */
    fun showDialogDelete() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_warning_payment)

        val window: Window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val cancel: Button = dialog.findViewById(
            R.id.btn_next)
        cancel.background = resources.getDrawable(R.drawable.button_gradient_yellow_orange)
        cancel.setTextColor(resources.getColor(R.color.colorWhite))
        cancel.text = "Pertahankan"

        val next: Button = dialog.findViewById(
            R.id.btn_cancel)
        next.background = resources.getDrawable(R.drawable.rounded_orange)
        next.setTextColor(resources.getColor(R.color.colorAccentLight))
        next.text = "Batalkan"

        val content: TextView = dialog.findViewById(
            R.id.tv_detail)
        content.text = "Data progres akan dihapus, apakah kamu tetap ingin membatalkan Journey ini?"

        cancel.setOnClickListener {
            dialog.dismiss()
        }
        next.setOnClickListener {
            dialog.dismiss()
            if (ongoingJourney != null) {
                Helper.sendAmplitude(requireContext(), "click_batal_journey", "topic_name", ongoingJourney!!.journey.title.lowercase(Locale.getDefault()).replace(" ", "_"))
                journeyPresenter.deleteJourney(ongoingJourney!!.journeyId)
            }
            else Helper.showToast(requireContext(), "Gagal membatalkan journey")
        }

        dialog.show()
    }

    /**
     * Acts only when the shown day formats like today; taps on other days do nothing. The event's
     * day is indexOf(selectedDate)+1, and indexOf compares Date values exactly, so it is 0 when
     * selectedDate is not an element of dateJourney.
     */
    override fun onClickJourney(v: View, data: JourneyActivity.DataResult.Detail, position: Int) {
        if (Helper.getFullDateFromDate3(selectedDate) == Helper.getFullDateFromDate3(today)){
            //klik card detail jika bukan hari ini tdk dpt dibuka

            if (journeyDetail != null) sendEvent("click_journey_activity", journeyDetail!!.title.lowercase(Locale.getDefault()).replace(" ", "_"), "${data.content?.type?.lowercase(Locale.getDefault())}", dateJourney.indexOf(selectedDate)+1, null)
            // Set when any progress row for this detail is done; then nothing is opened and no pop
            // check is sent.
            var isSelesai  = false
            if (progressList != null){
                for (progress in progressList!!) {
                    if (progress.activityDetailId == data.id && progress.done) isSelesai = true
                    for (detail in detailList) if (progress.activityDetailId == detail.id) progress.done
                }
            }

            if (!isSelesai) {
                // id, colour and activity id travel through the presenter and come back as
                // idDetail, color and idActivity.
                journeyPresenter.getJourneyPopCheck(data.id.toString(), "${data.color}", "${data.activityId}")
                selectedDetail = data
            }
        }
    }

    /**
     * If isAda is true, the content dialog is skipped and goNext runs at once. Otherwise the
     * content is loaded, and setupJourneyContent shows it before goNext.
     */
    override fun setupPopCheck(isAda: Boolean, idDetail: String, color: String, idActivity: String) {
        if (isAda) {
            goNext()
        } else journeyPresenter.getJourneyContent(idDetail, color, idActivity)
    }

    /**
     * Shows the activity's intro before opening it. Touching outside closes it without calling
     * goNext, while the button always calls goNext.
     */
    override fun setupJourneyContent(data: JourneyContent.DataContent, color: String, idActivity: String) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_journey)

        val window: Window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(true)

        val icon: ImageView = dialog.findViewById(
            R.id.img_content)
        Glide.with(requireContext()).load(data.iconLink).into(icon)

        // color must be a colour string that Color.parseColor accepts, such as "#RRGGBB". It
        // throws IllegalArgumentException otherwise.
        icon.background.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP)
        val title: TextView = dialog.findViewById(
            R.id.tv_title)
        title.text = data.typeText
        val desc: TextView = dialog.findViewById(
            R.id.tv_desc)
        desc.text = data.description

        val check: CheckBox = dialog.findViewById(
            R.id.cb_pop)



        val next: Button = dialog.findViewById(
            R.id.btn_next)
        next.setOnClickListener {
            dialog.dismiss()
            // A pop record is posted only when the box is ticked; goNext runs either way.
            if (check.isChecked) {
                if (journeyDetail != null && journeyDetail!!.title != null) sendEvent("click_popup_journey", journeyDetail!!.title.lowercase(Locale.getDefault()).replace(" ", "_"), data.type.lowercase(Locale.getDefault()), null, null)
                journeyPresenter.postJourneyPop(ongoingJourney!!.journeyId, idActivity, data.id)
            }
            goNext()
        }

        dialog.show()
    }

    /**
     * Passes the store id to the progress request, along with the same day key and isToday flag.
     */
    override fun setupJourneyStore(idStore: String, isHari:String, isToday: Boolean) {
        if (Helper.isLog()) Log.e("tag", "=========== noted: setupJourneyStore "+idStore)
        journeyPresenter.getJourneyProgress(idStore,isHari, isToday)
    }

    /**
     * Always saves the rows under their day for the day strip. When isToday is true, the rows also
     * become the main progress: the count, the activity adapter and progressList follow them, and
     * the done dialog may open.
     */
    override fun setupJourneyProgress(data: JourneyProgress.DataResult, isHari:String, isToday: Boolean) {
        if (Helper.isLog()) Log.e("tag", "========== noted: progresslist hari "+isHari+"======="+hariProgressList[isHari])
        //progress hari
        hariProgressList[isHari] = data.details
        hariAdapter.progressList = hariProgressList
        hariAdapter.notifyDataSetChanged()

        //progress hari utama
        if (isToday){
            var count = 0
            // A row counts as done only if it matches a detail of the shown day. With 4 rows and 2
            // matched done rows, the label shows "2/4"; the total is data.details.size, not
            // detailList.size.
            for (progress in data.details){
                for (detail in detailList){
                    if (progress.activityDetailId == detail.id && progress.done) count++

                    //mood tracker yang belum done, cek mood hari ini
                    if (progress.activityDetailId == detail.id && !progress.done && detail.content?.type == "moodtracker") journeyPresenter.getMoodToday(progress.id, detail)
                }
            }
            tv_count.text = "$count/${data.details.size}"

            activityAdapter.timeActivity = selectedDate
            activityAdapter.progressList = data.details
            activityAdapter.notifyDataSetChanged()


            progressList = data.details
            for (progress in progressList!!){
                if (Helper.isLog()) Log.e("tag", "========== noted: progressList id id "+progress.id+"===== "+progress.activityDetailId)
            }
            // Counts the done rows again in the same way as the label, then opens the dialog, and
            // the dialog clears the flag.
            if (wantShowDone){
                var progress = 0
                if (Helper.isLog()) Log.e("tag", "========== noted: wantShowDone isada isada")
                for (progressLis in progressList!!) {
                    for (detail in detailList){
                        if (progressLis.activityDetailId == detail.id && progressLis.done) progress++
                    }
                }

                showDialogDoneJourney(progress, progressList!!.size)
            }
        }
    }

    /**
     * Opens the selected activity according to its content type; each type check is independent.
     * actDetailId is the id of the progress record for selectedDetail, or empty when none matches.
     * Any exception ends here with a failure toast.
     */
    private fun goNext(){
        try {
            var actDetailId = ""

            // The actDetailId found here is passed as the "store" extra to every screen below.
            if (progressList == null){
                Helper.showToast(requireContext(), "Gagal melanjutkan")
            } else {
                for (progress in progressList!!) {
                    // If several rows match, the last one wins.
                    if (progress.activityDetailId == selectedDetail!!.id) actDetailId = progress.id
                }
                if (Helper.isLog()) Log.e("tag", "=========== noted: actDetailId "+actDetailId)


                if (selectedDetail!!.content?.type == "psychoedu"){
                    try {
                        val detailJournal = selectedDetail?.journal
                        // JournalIndex.DataResult is filled by position, with null for fields the
                        // detail's journal does not carry.
                        val journal = JournalIndex.DataResult(detailJournal?.background, detailJournal?.backgroundLink, detailJournal?.banner, detailJournal?.bannerLink, null, detailJournal?.color, null, detailJournal?.details, detailJournal?.goal, detailJournal?.id, null, null, null, detailJournal?.latestHistory, detailJournal?.motivation, null, detailJournal?.status, detailJournal?.title, detailJournal?.totalHistory, detailJournal?.totalPages)
                        val intent = Intent(context, DetailJournalActivity::class.java)
                        intent.putExtra("journal", journal)
                        intent.putExtra("store", actDetailId)
                        intent.putExtra("journey_day", dateJourney.indexOf(selectedDate)+1)
                        intent.putExtra("journey_name", journeyDetail!!.title.lowercase(Locale.getDefault()).replace(" ", "_"))
                        intent.putExtra("source", "journey")
                        requireActivity().startActivityForResult(intent, 88)
                    } catch (e: Exception){
                        try {
                            Helper.showToast(requireContext(), "Gagal melanjutkan journey")
                        } catch (e: Exception){
                            return
                        }
                    }
                }


                // Four content types share the meditation screen. It opens only when the detail
                // has a meditation with a category; otherwise a toast is shown.
                if (selectedDetail!!.content?.type == "meditation" || selectedDetail!!.content?.type == "asleep" || selectedDetail!!.content?.type == "music" || selectedDetail!!.content?.type == "story"){
                    if (selectedDetail!!.meditation != null && selectedDetail!!.meditation!!.category != null){
                        val intent = Intent(context, DetailMeditationActivity::class.java)
                        intent.putExtra("kategori", "${selectedDetail!!.meditation!!.category!!.name}")
                        intent.putExtra("id_kategori", "${selectedDetail!!.meditation!!.category!!.id}")
                        intent.putExtra("id_meditasi", selectedDetail!!.meditation!!.id)
                        intent.putExtra("cover_kategori", selectedDetail!!.meditation!!.category!!.link)
                        intent.putExtra("color_kategori", selectedDetail!!.meditation!!.category!!.color)
                        intent.putExtra("source", "journey")
                        intent.putExtra("store", actDetailId)
                        intent.putExtra("content_type", selectedDetail!!.content?.type)
                        intent.putExtra("journey_day", dateJourney.indexOf(selectedDate)+1)
                        intent.putExtra("journey_name", journeyDetail!!.title.lowercase(Locale.getDefault()).replace(" ", "_"))
                        intent.putExtra("is_download", selectedDetail!!.meditation!!.isDownloadable)

                        requireActivity().startActivityForResult(intent, 88)
                    } else Helper.showToast(requireContext(), "Proses gagal")

                }

                if (selectedDetail?.content?.type == "breath"){
                    val intent = Intent(activity, BubbleDurationActivity::class.java)
                    intent.putExtra("store", actDetailId)
                    intent.putExtra("journey_day", dateJourney.indexOf(selectedDate)+1)
                    intent.putExtra("journey_name", journeyDetail!!.title.lowercase(Locale.getDefault()).replace(" ", "_"))
                    requireActivity().startActivityForResult(intent, 88)
                }

                //artikel dibuka lewat webview
                if (selectedDetail!!.content?.type == "article"){
                    sendEvent("activity_journey_store", journeyDetail!!.title.lowercase(Locale.getDefault()).replace(" ", "_"), "${selectedDetail?.content?.type?.lowercase(Locale.getDefault())}", dateJourney.indexOf(selectedDate)+1, "${selectedDetail?.articleUrl?.lowercase(Locale.getDefault())}")
                    journeyPresenter.postJourneyDone(actDetailId, ongoingJourney!!.id, ongoingJourney!!.journeyId, "${selectedDetail?.activityId}", Helper.getFullDateFromDate3(selectedDate)!!,  false)
                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.putExtra("url", selectedDetail!!.articleUrl)
                    intent.putExtra("kode", 1)
                    intent.putExtra("journey", true)
                    requireActivity().startActivityForResult(intent, 88)
                }

                // Mood details open the mood sheet; the chosen mood then travels on with
                // actDetailId.
                if (selectedDetail?.content?.type == "moodtracker"){
                    showDialogMood(actDetailId)
                }
            }

        } catch (e: Exception){
            try {
                Helper.showToast(requireContext(), "Gagal melanjutkan journey")
            } catch (e: Exception){
                return
            }
        }
    }

    /**
     * Answers the mood check sent from setupJourneyProgress. It posts the detail as done with
     * today's date and true, and clears wantShowDone so no done dialog is pending.
     */
    override fun setupMood(mood: MoodToday2.Data, actId: String, detail: JourneyActivity.DataResult.Detail) {
        sendEvent("activity_journey_store", journeyDetail!!.title.lowercase(Locale.getDefault()).replace(" ", "_"), "${detail.content?.type?.lowercase(Locale.getDefault())}", dateJourney.indexOf(selectedDate)+1, "${detail.content?.typeText?.lowercase(Locale.getDefault())}")
        wantShowDone = false
        journeyPresenter.postJourneyDone(actId, ongoingJourney!!.id, ongoingJourney!!.journeyId, "${detail.activityId}", Helper.getFullDateFromDate3(today)!!, true)
    }

    /**
     * The sheet can be closed without choosing. Each of the five rows passes the string at the
     * same position of array_mood (index 0 to 4) to OnboardingEmotionalActivity, together with
     * actDetailId.
     */
    fun showDialogMood(actDetailId: String){
        val dialog = BottomSheetDialog(requireContext(), R.style.BaseBottomSheetDialog)
        val sheetView = layoutInflater.inflate(R.layout.bottom_sheet_mood, null)

        dialog.setCancelable(true)
        val title = sheetView.findViewById<TextView>(R.id.tv_title)
        val desc = sheetView.findViewById<TextView>(R.id.tv_desc)
        desc?.visibility = View.GONE

        // The "is_member" preference chooses between the two wordings of the question.
        if (Prefs.getBoolean("is_member", false)) title?.text = "Bagaimana perasaanmu saat ini?"
        else title?.text = "Bagaimana perasaan Anda saat ini?"

        val very_sad = sheetView.findViewById<LinearLayout>(R.id.mood_very_sad)
        val sad = sheetView.findViewById<LinearLayout>(R.id.mood_sad)
        val neutral = sheetView.findViewById<LinearLayout>(R.id.mood_neutral)
        val happy = sheetView.findViewById<LinearLayout>(R.id.mood_happy)
        val very_happy = sheetView.findViewById<LinearLayout>(R.id.mood_very_happy)

        very_sad?.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
            intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[0])
            intent.putExtra("source", "journey")
            intent.putExtra("journey", true)
            intent.putExtra("idDetail", actDetailId)
            requireActivity().startActivityForResult(intent, 88)
        }
        sad?.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
            intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[1])
            intent.putExtra("source", "journey")
            intent.putExtra("journey", true)
            intent.putExtra("idDetail", actDetailId)
            requireActivity().startActivityForResult(intent, 88)
        }
        neutral?.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
            intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[2])
            intent.putExtra("source", "journey")
            intent.putExtra("journey", true)
            intent.putExtra("idDetail", actDetailId)
            requireActivity().startActivityForResult(intent, 88)
        }
        happy?.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
            intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[3])
            intent.putExtra("source", "journey")
            intent.putExtra("journey", true)
            intent.putExtra("idDetail", actDetailId)
            requireActivity().startActivityForResult(intent, 88)
        }
        very_happy?.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(activity, OnboardingEmotionalActivity::class.java)
            intent.putExtra("emoticon", resources.getStringArray(R.array.array_mood)[4])
            intent.putExtra("source", "journey")
            intent.putExtra("journey", true)
            intent.putExtra("idDetail", actDetailId)
            requireActivity().startActivityForResult(intent, 88)
        }

        dialog.setContentView(sheetView)
        dialog.show()
    }

    /**
     * The answer to postJourneyPop needs no screen change, because goNext has already run.
     */
    override fun setupPopJourney() {

    }

    /**
     * Clears wantShowDone first, so later progress answers do not open the dialog again. The bar
     * uses total as its max and done as its value.
     */
    fun showDialogDoneJourney(done: Int, total: Int){
        wantShowDone = false

        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_journey2)
        val window: Window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val progressBar:ProgressBar = dialog.findViewById(R.id.pb_bubble) as ProgressBar
        progressBar.max = total
        progressBar.progress = done

        val progress: TextView = dialog.findViewById(R.id.tv_center) as TextView
        progress.text = "$done/$total"
        val hebat: TextView = dialog.findViewById(R.id.tv_hebat) as TextView
        // The greeting uses the first word of the "user" value from Helper.getDecrypt.
        hebat.text = "Hebat, ${Helper.getDecrypt("user")!!.split(" ")[0]}!"
        val content: TextView = dialog.findViewById(R.id.tv_detail) as TextView
        content.text = "Kamu telah menyelesaikan $done dari $total kegiatan. Lanjutkan kegiatan lainnya!"

        val next: Button = dialog.findViewById(R.id.btn_next) as Button

        next.setOnClickListener {
            dialog.dismiss()
            if (Helper.isLog()) Log.e("tag", "========== noted: progress journey "+done+"===="+total+"======"+Helper.getFullDateFromDate3(selectedDate)+"======"+Helper.getFullDateFromDate3(dateJourney[dateJourney.size-1]))
            // Finishing is requested only when every activity is done and the shown day is the
            // last day: 3/3 on the last day finishes, while 3/3 on an earlier day only closes the
            // dialog.
            if (done == total && Helper.getFullDateFromDate3(selectedDate) == Helper.getFullDateFromDate3(dateJourney[dateJourney.size-1])){
                if (Helper.isLog()) Log.e("tag", "========== noted: progress finish")
                journeyPresenter.getJourneyFinish(ongoingJourney!!.journeyId, ongoingJourney!!.journey.title.lowercase(Locale.getDefault()).replace(" ", "_"))
            }

        }

        dialog.show()
    }

    /**
     * Offers counseling or a later finish. The counseling button stores the journey state in
     * GlobalVar, which onMain uses next time to open FinishJourneyActivity. The other button opens
     * it now, but only when both ongoingJourney and journeyDetail are set.
     */
    override fun setupFinish(done: Int, todo: Int) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)

        val window: Window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val image: ImageView = dialog.findViewById(
            R.id.iv_dialog)
        val title: TextView = dialog.findViewById(
            R.id.tv_title)
        val content: TextView = dialog.findViewById(
            R.id.tv_detail)
        val button: Button = dialog.findViewById(
            R.id.btn_next)
        val button2: Button = dialog.findViewById(
            R.id.btn_cancel)

        image.setImageResource(R.drawable.journey_konseling)
        title.text = "Coba Konseling"
        content.text = "Untuk memaksimalkan hasil dari Journey yang kamu jalani, coba lanjutkan dengan sesi konseling bersama psikolog."
        button.text = "Lanjutkan Konseling"
        button.setOnClickListener {
            dialog.dismiss()
            if (ongoingJourney != null) GlobalVar.getInstance().ongoingJourney = ongoingJourney!!.journeyId
            GlobalVar.getInstance().journeyDetail = journeyDetail
            GlobalVar.getInstance().done = done
            GlobalVar.getInstance().todo = todo
            MainActivity.getInstance().gotoCounselingFragment(null)
        }

        button2.text = "Lain kali"
        button2.setOnClickListener {
            dialog.dismiss()
            if (ongoingJourney != null && journeyDetail != null){
                val intent = Intent(context, FinishJourneyActivity::class.java)
                intent.putExtra("journey", ongoingJourney!!.journeyId)
                intent.putExtra("title", journeyDetail!!.title)
                intent.putExtra("link", journeyDetail!!.thumbnailLink)
                intent.putExtra("done", done)
                intent.putExtra("todo", todo)
                requireActivity().startActivityForResult(intent, 1)
            }
        }

        dialog.show()
    }

    /**
     * Shows the tutorial only once: the flag is turned off before the first page appears. A null
     * context is turned into an exception, so the catch below ends the method.
     */
    private fun showTooltip() {
        try {

            if (context == null) throw (NullPointerException("null cannot be cast to non-null type android.app.Activity"))
            if (!(context as Activity).isFinishing) {
                if (Prefs.getBoolean("tooltip_journey", false)){
                    Prefs.putBoolean("tooltip_journey", false)
                    showTooltipPage(0)
                }
            }

        } catch (ex: NullPointerException) {

            ex.printStackTrace()

        } catch (ex: Exception) {

            ex.printStackTrace()

        }

    }

    /**
     * viewTooltip and tooltipText are matched by index: page i points at view i with text i.
     */
    private val viewTooltip = arrayOf(
        R.id.view_journey,
        R.id.btn_history
    )
    private val tooltipText = arrayOf(
        "Pilih rangkaian aktivitas yang ingin kamu ikuti.",
        "History Journey menampilkan aktivitas yang pernah kamu ikuti."
    )

    /**
     * Builds and shows one tooltip page; its button closes the page and opens the next one, until
     * the last page's button shows the finish text. A page whose view is not found shows nothing,
     * and the pages after it are not reached.
     */
    private fun showTooltipPage(page: Int){
        try {
            val view: View?
            view = if (page == 0) requireActivity().findViewById(viewTooltip[page])
            else requireActivity().findViewById(viewTooltip[page])

            if (context == null) throw (NullPointerException("null cannot be cast to non-null type android.app.Activity"))
            if (!(context as Activity).isFinishing) {
                if (view != null) {
                    val tooltip = SimpleTooltip.Builder(activity)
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
                        .focusable(true).build()
                    val indicator = tooltip.findViewById<CircleIndicator>(R.id.indicator_tooltip)

                    // Draws as many dots as there are pages, marking the current page.
                    indicator.createIndicators(viewTooltip.size, page)
                    if (page == viewTooltip.size-1) tooltip.findViewById<Button>(R.id.btn_tooltip).text = "Selesai"

                    tooltip.findViewById<Button>(R.id.btn_tooltip).setOnClickListener {
                        if (tooltip.isShowing) tooltip.dismiss()
                        if (page+1 < viewTooltip.size) showTooltipPage(page+1)
                    }
                    tooltip.show()
                }
            }
        } catch (ex: NullPointerException) {

            ex.printStackTrace()

        } catch (ex: Exception) {

            ex.printStackTrace()

        }


    }

    /**
     * Builds matching key and value lists for one event. Keys always start with topic_name and
     * content_type; day and journey_activity are added only when non-null. With day 3 and no
     * activity, the keys are topic_name, content_type, day and the values are topic, type, "3".
     */
    fun sendEvent (event: String, topicName: String, contentType: String, day: Int?, journeyActivity: String?){
        val key = arrayListOf<String>()
        key.add("topic_name")
        key.add("content_type")
        val value = arrayListOf<String>()
        value.add(topicName)
        value.add(contentType)

        if (day != null){
            key.add("day")
            value.add("$day")
        }

        if (journeyActivity != null){
            key.add("journey_activity")
            value.add(journeyActivity)
        }

        Helper.sendAmplitude(requireContext(), event, key, value)
    }



    /**
     * Refreshes today, so a screen resumed on a later date matches the new day. It then reloads
     * the history, which starts the whole load chain on every resume.
     */
    override fun onResume() {
        super.onResume()
        today = Calendar.getInstance().time
        if (!::journeyPresenter.isInitialized) journeyPresenter = JourneyPresenter(requireContext(), this, requireActivity())
        journeyPresenter.getDataHistory(false)
    }
}
