/*
 * Shows the user's finished journal entries for one calendar month. The user can page between
 * months, switch between date and title ordering, open, edit or delete an entry, and manage a PIN.
 * Every fetch goes through HistoryJournalPresenter.getHistoryIndex with a sort key ("time" or
 * "title") and the first and last day of selectedMonth from changeDate. The presenter answers
 * through the view contract, chiefly setupHistory, which builds the list adapter from a JSON
 * object. selectedMonth, sortingJournalValue and dataPin are the state shared between handlers,
 * and every child screen is started with request code 1.
 */
package nozero.apps1.ui.journal

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.pixplicity.easyprefs.library.Prefs

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_history_journal.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.accesskey.AccessKey
import nozero.apps1.data.model.journal.JournalIndex
import nozero.apps1.ui.journal.adapter.HistoryJournalAdapter
import nozero.apps1.utils.Helper

import org.json.JSONObject

/**
 * Acts as the contract view for the presenter, the click listener for its own buttons, and the row
 * callback target for HistoryJournalAdapter, so all list actions end up in this class.
 */
class HistoryJournalActivity : BaseActivity(), View.OnClickListener,
    HistoryJournalContract.View, HistoryJournalAdapter.OnClick {

    private lateinit var journalPresenter: HistoryJournalPresenter
    private lateinit var historyJournalAdapter: HistoryJournalAdapter
    /**
     * PIN state received from the launching intent or from the PIN screen's result; null means no
     * PIN has been set up yet.
     */
    private var dataPin: AccessKey.Data? = null
    /**
     * Holds the display label, not the API key: "Judul (A-Z)" maps to "title" and any other value
     * handled here maps to "time" (or to no fetch in successDeleteHistory and the sorting dialog).
     */
    private var sortingJournalValue = "Tanggal"
    /**
     * Starts at the current moment; after the first month step it is always the 1st of a month at
     * midnight, because both step handlers rebuild it from a "yyyy-MM-01" string.
     */
    private var selectedMonth = Date()

    override fun onMain(savedInstanceState: Bundle?) {
        // Requires the launching intent to carry an extras bundle; the "dataPin" entry itself may
        // be missing, which leaves dataPin null.
        dataPin = intent.extras!!.getParcelable("dataPin")
        setOnClick()
        setOptionPin()
        val date = changeDate()
        // The presenter must be created before the first getHistoryIndex call, and changeDate only
        // reads selectedMonth, so it can run earlier.
        journalPresenter = HistoryJournalPresenter(applicationContext, this, this)
        journalPresenter.getHistoryIndex("time", date[0], date[1])

        // Month labels use an Indonesian locale, so month names are rendered in Indonesian
        // regardless of the device language.
        val apiDateFormat = SimpleDateFormat("MMMM yyyy", Locale("in", "ID"))
        val strDate: String = apiDateFormat.format(selectedMonth)
        tvBulan.text = strDate
        // The screen opens on the current month, so the "next month" button starts greyed out.
        btn_after.backgroundTintList =
            ContextCompat.getColorStateList(applicationContext, R.color.neutral_level5)
        img_after.backgroundTintList =
            ContextCompat.getColorStateList(applicationContext, R.color.colorWhite)

        // The event name is derived from the label: "History Jurnal" becomes "history_jurnal".
        Helper.logFirebaseEvent(
            applicationContext,
            "History Jurnal".toLowerCase(Locale.getDefault()).replace(" ", "_"),
            "History Jurnal"
        )

        initUI()
    }

    override fun getLayout(): Int {
        return R.layout.activity_history_journal
    }

    private fun initUI() {
        // The "is_member" preference switches copy between the informal "kamu" wording and the
        // formal "Anda" wording; the same flag is read again in the delete dialog.
        if (Prefs.getBoolean("is_member", false)) {
            tv_header.text = "Catatan Journalmu"
            tv_message.text =
                Html.fromHtml("Belum ada journal yang selesai. Setiap journal yang <b>telah</b> kamu selesaikan akan <b>muncul</b> di sini. Yuk, isi journalmu sekarang!")
            tv_title_init_pin.text = "Amankan Journalmu"
            tv_desc_init_pin.text =
                "Beri kode keamanan untuk catatan journalmu agar privasimu lebih terjaga"
        } else {
            tv_header.text = "Catatan Journal"
            tv_message.text =
                Html.fromHtml("Belum ada journal yang selesai. Setiap journal yang <b>telah</b> Anda selesaikan akan <b>muncul</b> di sini. Yuk, isi journal Anda sekarang!")
            tv_title_init_pin.text = "Amankan Journal Anda"
            tv_desc_init_pin.text =
                "Beri kode keamanan untuk catatan journal Anda agar privasi Anda lebih terjaga"
        }
    }

    private fun setOptionPin() {
        // Three states: no PIN data shows the set-up icon, and an active or inactive PIN shows the
        // settings row with a matching status text. If isActive is null, no branch runs and
        // visibility is left as it was.
        if (dataPin == null) {
            iv_set_pin.visibility = LinearLayout.VISIBLE
            view_setting_pin.visibility = LinearLayout.GONE
        } else if (dataPin!!.isActive == true) {
            iv_set_pin.visibility = LinearLayout.GONE
            view_setting_pin.visibility = LinearLayout.VISIBLE
            tv_desc_pin.text = "Kode Keamanan Aktif"
        } else if (dataPin!!.isActive == false) {
            iv_set_pin.visibility = LinearLayout.GONE
            view_setting_pin.visibility = LinearLayout.VISIBLE
            tv_desc_pin.text = "Kode Keamanan Tidak Aktif"
        }
    }

    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_start.setOnClickListener(this)
        dropdown_sorting.setOnClickListener(this)
        iv_set_pin.setOnClickListener(this)
        tv_set_pin.setOnClickListener(this)
        btn_before.setOnClickListener(this)
        btn_after.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btn_start -> {
                onBackPressed()
            }
            R.id.dropdown_sorting -> {
                onSortingPressed()
            }
            R.id.iv_set_pin -> {
                Helper.sendAmplitude(this@HistoryJournalActivity, "click_lindungi_ceritamu")
                // The set-up icon opens the PIN screen without any extras, while the settings text
                // below passes the current dataPin so that screen can edit an existing PIN.
                startActivityForResult(
                    Intent(this@HistoryJournalActivity, PinJournalActivity::class.java), 1
                )
            }
            R.id.tv_set_pin -> {
                val intentPin = Intent(this@HistoryJournalActivity, PinJournalActivity::class.java)
                intentPin.putExtra("dataPin", dataPin)
                startActivityForResult(intentPin, 1)
            }
            R.id.btn_before -> {
                // Going through a "yyyy-MM-01" string normalises selectedMonth to the 1st at
                // midnight before subtracting a month. Day-of-month overflow never occurs, and
                // later yyyy-MM comparisons depend only on the month.
                val date: String = SimpleDateFormat("yyyy-MM-01").format(selectedMonth)
                val c = Calendar.getInstance()
                val sdformat = SimpleDateFormat("yyyy-MM-dd")
                val d1: Date = sdformat.parse(date)
                c.time = d1
                c.add(Calendar.MONTH, -1)
                selectedMonth = c.time

                val newDate = changeDate()
                // The current sort label is carried over, so paging months keeps the chosen
                // ordering.
                journalPresenter.getHistoryIndex(
                    if (sortingJournalValue == "Judul (A-Z)") "title" else "time",
                    newDate[0],
                    newDate[1]
                )
                // The list and empty view are hidden and the shimmer shown until setupHistory
                // replaces them with the new result.
                recycle_history.visibility = View.GONE
                rv_no_data.visibility = View.GONE
                shimmer_journal_history.visibility = View.VISIBLE
                val apiDateFormat = SimpleDateFormat("MMMM yyyy", Locale("in", "ID"))
                val strDate: String = apiDateFormat.format(selectedMonth)
                tvBulan.text = strDate
                if (Helper.isLog()) Log.e(
                    "tag",
                    "====== noted: finaldate $strDate====$selectedMonth====$newDate"
                )
                // Moving back always leaves a later month available, so the "next month" button is
                // re-enabled visually.
                btn_after.backgroundTintList =
                    ContextCompat.getColorStateList(applicationContext, R.color.primary_light)
                img_after.backgroundTintList =
                    ContextCompat.getColorStateList(applicationContext, R.color.primary_main)
            }
            R.id.btn_after -> {
                val current = Date()
                val date: String = SimpleDateFormat("yyyy-MM-01").format(selectedMonth)
                val c = Calendar.getInstance()
                val sdformat = SimpleDateFormat("yyyy-MM-dd")
                val d1: Date = sdformat.parse(date)
                c.time = d1
                c.add(Calendar.MONTH, 1)
                // Never move past the current month
                val result = Helper.isAfterDate(c.time, current)
                // When the check fails, nothing changes: no fetch, no label update and no tint
                // change.
                if (result <= 0) {
                    selectedMonth = c.time

                    val newDate1 = changeDate()
                    journalPresenter.getHistoryIndex(
                        if (sortingJournalValue == "Judul (A-Z)") "title" else "time",
                        newDate1[0],
                        newDate1[1]
                    )
                    recycle_history.visibility = View.GONE
                    rv_no_data.visibility = View.GONE
                    shimmer_journal_history.visibility = View.VISIBLE
                    val apiDateFormat1 = SimpleDateFormat("MMMM yyyy", Locale("in", "ID"))
                    val strDate1: String = apiDateFormat1.format(selectedMonth)
                    tvBulan.text = strDate1
                    // Comparing only the yyyy-MM strings ignores days and times: reaching the
                    // current month greys the button, and any earlier month keeps it highlighted.
                    val currentDate: String = SimpleDateFormat("yyyy-MM").format(current)
                    val selectedDate: String =
                        SimpleDateFormat("yyyy-MM").format(selectedMonth)
                    if (selectedDate.equals(currentDate)) {
                        btn_after.backgroundTintList =
                            ContextCompat.getColorStateList(
                                applicationContext,
                                R.color.neutral_level5
                            )
                        img_after.backgroundTintList =
                            ContextCompat.getColorStateList(applicationContext, R.color.colorWhite)
                    } else {
                        btn_after.backgroundTintList =
                            ContextCompat.getColorStateList(
                                applicationContext,
                                R.color.primary_light
                            )
                        img_after.backgroundTintList =
                            ContextCompat.getColorStateList(applicationContext, R.color.primary_main)
                    }
                }
            }
        }
    }

    private fun onSortingPressed() {
        val dialog = Dialog(this@HistoryJournalActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_sorting_journal)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnBack = dialog.findViewById<LinearLayout>(R.id.btn_back)
        val btnNext = dialog.findViewById<Button>(R.id.btn_next)
        val radionGroupSorting = dialog.findViewById<RadioGroup>(R.id.rg_sorting)
        val radioSortingDate = dialog.findViewById<RadioButton>(R.id.rb_sorting_date)
        val radioSortingTitle = dialog.findViewById<RadioButton>(R.id.rb_sorting_title)

        // The current choice is pre-checked before the change listener is attached, so this
        // preselection does not set typeSorting or enable btnNext.
        if (sortingJournalValue == "Tanggal") {
            radioSortingDate.isChecked = true
        } else if (sortingJournalValue == "Judul (A-Z)") {
            radioSortingTitle.isChecked = true
        }

        btnBack.setOnClickListener { dialog.dismiss() }
        // Stays empty until the user changes the radio selection; an empty value makes btnNext
        // just dismiss the dialog.
        var typeSorting = ""

        radionGroupSorting.setOnCheckedChangeListener { _: RadioGroup?, checkedId: Int ->
            when (checkedId) {
                R.id.rb_sorting_date -> {
                    typeSorting = "Tanggal"
                }
                R.id.rb_sorting_title -> {
                    typeSorting = "Judul (A-Z)"
                }
            }
            btnNext.setBackgroundResource(R.drawable.bg_button_secondary)
            btnNext.isEnabled = true
        }

        btnNext.setOnClickListener {
            // A fetch runs only when a new, different label was picked. The label text is updated,
            // and the list for the same month is requested with the matching API key.
            if (sortingJournalValue != typeSorting && typeSorting != "") {
                sortingJournalValue = typeSorting
                tv_sorting.text = sortingJournalValue
                val date = changeDate()
                if (sortingJournalValue == "Tanggal") {
                    Helper.sendAmplitude(this, "view_history_journal", "order_by", "tanggal")
                    journalPresenter.getHistoryIndex("time", date[0], date[1])
                } else if (sortingJournalValue == "Judul (A-Z)") {
                    Helper.sendAmplitude(this, "view_history_journal", "order_by", "judul")
                    journalPresenter.getHistoryIndex("title", date[0], date[1])
                }
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun showProgressDialog(isShow: Boolean) {
        if (isShow) showDialog() else hideDialog()
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setupHistory(data: String?, sortBy: String) {
        shimmer_journal_history.visibility = View.GONE
        // The response is treated as empty only when it is exactly the string "{}"; any other
        // content is parsed as a JSON object keyed by entry group.
        if (data != "{}") {
            rv_no_data.visibility = View.GONE
            recycle_history.visibility = View.VISIBLE
            // Keys are collected in the iteration order of JSONObject, and the adapter receives
            // both the keys and the whole object, plus sortBy to decide how it groups rows.
            val jsonObject = JSONObject(data)
            val keys: Iterator<String> = jsonObject.keys()
            val keyList: MutableList<String> = ArrayList()
            while (keys.hasNext()) {
                keyList.add(keys.next())
            }
            // A new adapter is built on every response rather than updating the old one, so no row
            // state survives a refetch.
            historyJournalAdapter =
                HistoryJournalAdapter(
                    keyList,
                    sortBy,
                    jsonObject,
                    this@HistoryJournalActivity,
                    this
                )
            Helper.setRecycleViewVertical(recycle_history, applicationContext)
            recycle_history.adapter = historyJournalAdapter
            historyJournalAdapter.notifyDataSetChanged()
        } else {
            rv_no_data.visibility = View.VISIBLE
            recycle_history.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The PIN screen and the detail and edit screens all share request code 1. Results are
        // told apart by the extra present: "isPinActive" carries new PIN data, and "isDeleted"
        // triggers a list reload.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.extras != null) {
            if (data.hasExtra("isPinActive")) {
                dataPin = data.getParcelableExtra("isPinActive")
                setOptionPin()
            } else if (data.hasExtra("isDeleted")) {
                successDeleteHistory()
            }
        }
    }

    override fun onClickJournal(v: View, data: JSONObject, position: Int) {
        val intent = Intent(this@HistoryJournalActivity, DetailHistoryJournalActivity::class.java)
        // The nested "journal" object goes through a string and Gson so it becomes a
        // JournalIndex.DataResult that can be put in the intent.
        val journalJson = data.getJSONObject("journal").toString()
        val parser = JsonParser()
        val element = parser.parse(journalJson)
        val journal = Gson().fromJson(element, JournalIndex.DataResult::class.java)
        intent.putExtra("journalId", data.getString("id"))
        // The detail screen receives updatedAt as "date", while the edit screen below receives
        // createdAt under the same key.
        intent.putExtra("date", data.getString("updatedAt"))
        intent.putExtra("journal", journal)
        startActivityForResult(intent, 1)
        // A null title yields the text "null" here, because toString is applied after the safe
        // calls; otherwise spaces become underscores, so "My Day" is sent as "my_day".
        Helper.sendAmplitude(
            applicationContext,
            "view_history_journal",
            "topic_name",
            journal.title?.toLowerCase(Locale.getDefault())?.replace(" ", "_").toString()
        )
    }

    override fun onEditJournal(v: View, data: JSONObject, position: Int) {
        val intent = Intent(this@HistoryJournalActivity, EditHistoryJournalActivity::class.java)
        val journalJson = data.getJSONObject("journal").toString()
        val parser = JsonParser()
        val element = parser.parse(journalJson)
        val journal = Gson().fromJson(element, JournalIndex.DataResult::class.java)
        intent.putExtra("journalId", data.getString("id"))
        intent.putExtra("date", data.getString("createdAt"))
        intent.putExtra("journal", journal)
        startActivityForResult(intent, 1)
    }

    override fun onDeleteJournal(v: View, data: JSONObject, position: Int) {
        val dialog = Dialog(this@HistoryJournalActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_yes_no_horizontal)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val title = dialog.findViewById<TextView>(R.id.tv_title)
        val desc = dialog.findViewById<TextView>(R.id.tv_desc)
        val btnYes = dialog.findViewById<Button>(R.id.btn_yes)
        val btnNo = dialog.findViewById<Button>(R.id.btn_no)
        title.text = "Ingin menghapus journal ini?"
        if (Prefs.getBoolean("is_member", false)) {
            desc.text = "Setelah journal terhapus, kamu tidak dapat mengakses journal ini lagi"
        } else {
            desc.text = "Setelah journal terhapus, Anda tidak dapat mengakses journal ini lagi"
        }
        btnYes.text = "Ya, Hapus"
        btnNo.text = "Batalkan"

        // Only the entry id is passed to the presenter; the list is refreshed later through
        // successDeleteHistory, not here.
        btnYes.setOnClickListener {
            val id: String = data.getString("id")
            journalPresenter.deleteHistory(id)
            dialog.dismiss()
        }

        btnNo.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Reloads the current month with the current ordering; the same reload runs when a child
     * screen reports a deletion.
     */
    override fun successDeleteHistory() {
        val date = changeDate()
        if (sortingJournalValue == "Tanggal") {
            journalPresenter.getHistoryIndex("time", date[0], date[1])
        } else if (sortingJournalValue == "Judul (A-Z)") {
            journalPresenter.getHistoryIndex("title", date[0], date[1])
        }
    }

    // First and last day of the selected month, formatted as yyyy-MM-dd
    private fun changeDate(): List<String> {
        // Example: for any day in April of year Y, this yields "Y-04-01". Parsing it and adding
        // one month gives Y-05-01, and stepping back one day gives "Y-04-30", so the range covers
        // the whole month, leap years included.
        val currentMonth: String = SimpleDateFormat("yyyy-MM-01").format(selectedMonth)
        val c = Calendar.getInstance()
        val sdformat = SimpleDateFormat("yyyy-MM-dd")
        val d1: Date = sdformat.parse(currentMonth)
        c.time = d1
        c.add(Calendar.MONTH, 1)
        c.add(Calendar.DAY_OF_MONTH, -1)
        val list: MutableList<String> = ArrayList()
        list.add(currentMonth)
        list.add(SimpleDateFormat("yyyy-MM-dd").format(c.time))
        return list
    }
}
