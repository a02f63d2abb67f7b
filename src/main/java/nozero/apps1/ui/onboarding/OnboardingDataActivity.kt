/*
 * Collects gender, birth date, country, dialing code, an optional phone and, for Indonesia only, a
 * city during onboarding, then submits them through OnboardingDataPresenter and moves on to
 * OnboardingMoodActivity. Each field is picked in its own bottom sheet. The gender and birth-date
 * sheets are built fresh from local state. The country and city sheets show lists that the
 * presenter loads page by page and hands back through setupCountry and setupCity, which append to
 * lists kept on the activity, so a reopened sheet shows what was already loaded. After each pick,
 * checkNext restyles the next button, and the button's click repeats the same checks before
 * calling postPhotoProfile; setupProfile then stores the profile and starts the next screen, whose
 * result onActivityResult passes back.
 */
package nozero.apps1.ui.onboarding

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pixplicity.easyprefs.library.Prefs

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_onboarding_data.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.profil.UpdateFoto
import nozero.apps1.ui.onboarding.adapter.CityAdapter
import nozero.apps1.ui.onboarding.adapter.CountryAdapter
import nozero.apps1.utils.Helper.Companion.getDecrypt
import nozero.apps1.utils.Helper.Companion.getFullDateFromDate3
import nozero.apps1.utils.Helper.Companion.isLog
import nozero.apps1.utils.Helper.Companion.saveEncrypt
import nozero.apps1.utils.Helper.Companion.sendAmplitude
import nozero.apps1.utils.Helper.Companion.setStatusBar
import nozero.apps1.utils.Helper.Companion.showToast
import nozero.apps1.utils.hideKeyboard

/**
 * Acts as the presenter's view and as the click listener for both the country and city adapters,
 * so row taps arrive in OnClickCountry and OnClickCity rather than in the sheets themselves.
 */
class OnboardingDataActivity : BaseActivity(), View.OnClickListener, OnboardingDataContract.View, CityAdapter.OnclickCity, CountryAdapter.Onclick {

    private lateinit var onboardingPresenter: OnboardingDataPresenter
    /**
     * A new dialog and inflated view replace these each time the country sheet opens. setupCountry
     * finds its RecyclerView through viewBottomSheetCountry, so a page that arrives before the
     * sheet has ever opened reaches an uninitialized property, which setupCountry catches.
     */
    private lateinit var bottomSheetCountry: BottomSheetDialog
    private lateinit var bottomSheetCity: BottomSheetDialog
    private lateinit var viewBottomSheetCountry: View
    private lateinit var viewBottomSheetCity: View
    private lateinit var countryAdapter: CountryAdapter
    private lateinit var cityAdapter: CityAdapter
    /**
     * Recreated on each opening. setupCountry and setupCity remove these listeners once a page
     * comes back empty, which stops further paging for that sheet instance.
     */
    private lateinit var scrollListenerCountry: RecyclerView.OnScrollListener
    private lateinit var scrollListenerCity: RecyclerView.OnScrollListener
    /**
     * Read by the scroll listeners to tell when the last row is on screen.
     */
    private lateinit var verticalLayoutManagerCountry: LinearLayoutManager
    private lateinit var verticalLayoutManagerCity: LinearLayoutManager

    /**
     * Holds the unfiltered countries in the order they arrive. Pages are appended from the first
     * load in onMain onward and the list is never cleared, so reopening the sheet shows every page
     * fetched so far.
     */
    private var allCountryList = ArrayList<String>()
    /**
     * Holds search results; it is reset when a new query starts or when page 1 of a search comes
     * back.
     */
    private var findCountryList = ArrayList<String>()
    /**
     * The value submitted as gender: male, female, empty, or the free text typed for a custom
     * gender. et_gender holds the label shown on screen instead.
     */
    private var genderValue = ""
    /**
     * Holds whole country entries as the adapter passes them, with fields separated by the marker
     * ;;; . The first field is the name, the second is the dialing code, and the city search reads
     * the third.
     */
    private var selectedCountry = ""
    private var selectedCountryCode = ""
    /**
     * Page counters start at 1 and are raised by the scroll listeners; a new search, or clearing
     * the search box, resets the counter it affects.
     */
    private var pageAllCountry = 1
    private var pageFindCountry = 1
    private var pageCity = 1
    /**
     * The last typed city query, kept so the city sheet reopens with it already in its search box.
     */
    private var searchCity = ""
    /**
     * Holds the cities loaded for the current query in arrival order. It is shown sorted and
     * survives closing the sheet.
     */
    private var cityList = ArrayList<String>()
    /**
     * Holds the picked birth date. It starts at the current moment and only the birth-date sheet's
     * save button changes it.
     */
    private val calendarBirthDate: Calendar = Calendar.getInstance()

    private fun getLastVisibleItemPositionCountry(): Int {
        return verticalLayoutManagerCountry.findLastVisibleItemPosition()
    }

    private fun getLastVisibleItemPositionCity(): Int {
        return verticalLayoutManagerCity.findLastVisibleItemPosition()
    }

    override fun getLayout(): Int {
        return R.layout.activity_onboarding_data
    }

    /**
     * Requests the first page of the unfiltered country list here, before any sheet exists, so the
     * list can be ready when the country sheet first opens.
     */
    override fun onMain(savedInstanceState: Bundle?) {
        setStatusBar(this, resources.getColor(R.color.colorWhite))
        onboardingPresenter = OnboardingDataPresenter(applicationContext, this, this)
        onboardingPresenter.getCountry(null, pageAllCountry)
        sendAmplitude(applicationContext, "onboarding_data")
        hideKeyboard(this)
        setOnClick()
    }

    /**
     * The row container and its text field open the same sheet, so a tap anywhere on a row works.
     */
    private fun setOnClick() {
        btn_back.setOnClickListener(this)
        btn_next.setOnClickListener(this)
        ll_gender.setOnClickListener(this)
        et_gender.setOnClickListener(this)
        ll_birth_date.setOnClickListener(this)
        et_birth_date.setOnClickListener(this)
        ll_country.setOnClickListener(this)
        et_country.setOnClickListener(this)
        ll_country_code.setOnClickListener(this)
        et_country_code.setOnClickListener(this)
        ll_city.setOnClickListener(this)
        et_city.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.ll_gender -> showBottomSheetGender(et_gender.text.toString())
            R.id.et_gender -> showBottomSheetGender(et_gender.text.toString())
            R.id.ll_birth_date -> showBottomSheetBirthDate()
            R.id.et_birth_date -> showBottomSheetBirthDate()
            R.id.ll_country -> showBottomSheetCountry("country")
            R.id.et_country -> showBottomSheetCountry("country")
            R.id.ll_country_code -> showBottomSheetCountry("country_code")
            R.id.et_country_code -> showBottomSheetCountry("country_code")
            R.id.ll_city -> showBottomSheetCity()
            R.id.et_city -> showBottomSheetCity()
            // checkNext only restyles this button and never disables it, so the same
            // required-field checks run again here and an incomplete form returns silently. A city
            // is required only when the country name is exactly Indonesia.
            R.id.btn_next -> {
                if (et_gender.text.length == 0) return
                if (et_birth_date.text.length == 0) return
                if (et_country.text.length == 0) return
                if (et_country.text.toString() == "Indonesia" && et_city.text.length == 0) return
                val today = Calendar.getInstance()
                today.add(Calendar.DATE, 0)
                val dob = calendarBirthDate
                // Age is the difference in calendar years only. A birth date in December 2011
                // gives 13 on any day of 2024. Anything below 13, or 100 and above, stops the
                // submit with a toast and a failed event.
                val age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
                if (age < 13 || age >= 100) {
                    sendAmplitude(applicationContext, "pilih_ttl", "status", "failed")
                    showToast(applicationContext, "Usiamu sekarang belum diperbolehkan untuk menggunakan aplikasi ini")
                    return
                }
                // Strips the plus from the shown dialing code and joins it to the trimmed phone
                // with a dash: +62 and 812345 give 62-812345. An empty phone still yields 62-.
                val phone = et_country_code.text.toString().replace("+", "") + "-" + et_hp.text.toString().trim()
                // The location is the country name and city joined by a semicolon, such as
                // Indonesia;Bandung. Other countries keep a trailing semicolon with nothing after
                // it.
                val kota = if (et_country.text.toString().trim() == "Indonesia") {
                    et_country.text.toString().trim() + ";" + et_city.text
                } else {
                    et_country.text.toString().trim() + ";"
                }
                // Requires the launching intent to carry a name extra and an email to be stored
                // already; if either is missing, this line throws.
                val nama = intent.extras!!.getString("name")!!
                val email = getDecrypt("email")!!
                val birthdate = getFullDateFromDate3(calendarBirthDate.time)!!
                val gender = genderValue
                // The analytics events below fire as soon as the request is issued, not after it
                // completes. A custom gender is reported as tulis rather than as its text.
                onboardingPresenter.postPhotoProfile(nama, email, phone, kota, birthdate, gender, false)
                sendAmplitude(applicationContext, "pilih_gender", "values", if (gender == "male" || gender == "female" || gender == "") gender else "tulis")
                sendAmplitude(applicationContext, "pilih_ttl", "status", "success")
                sendAmplitude(applicationContext, "pilih_negara", "negara", if (et_country.text.toString() == "Indonesia") "Indonesia" else "Luar Negeri")
                if (et_hp.text.toString().trim().isNotEmpty()) sendAmplitude(applicationContext, "isi_hp", "values", "phone") else sendAmplitude(applicationContext, "isi_hp", "values", "empty")
            }
        }
    }

    /**
     * genders is the label currently in et_gender. A label that matches none of the three fixed
     * choices is treated as earlier custom text and put back into the custom field.
     */
    private fun showBottomSheetGender(genders: String) {
        val dialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
        @SuppressLint("InflateParams") val view = layoutInflater.inflate(R.layout.bottom_sheet_gender, null)
        // The choice is held locally for this sheet only. Nothing reaches the activity until save,
        // so closing with back or by cancelling keeps the previous gender.
        var gender = ""
        dialog.setCancelable(true)
        val btnSimpan = view.findViewById<Button?>(R.id.btn_save)
        val btnBack = view.findViewById<Button?>(R.id.btn_back)
        val llMale = view.findViewById<LinearLayout?>(R.id.ll_gender_male)
        val ivMale = view.findViewById<ImageView?>(R.id.iv_radio_gender_male)
        val llFemale = view.findViewById<LinearLayout?>(R.id.ll_gender_female)
        val ivFemale = view.findViewById<ImageView?>(R.id.iv_radio_gender_female)
        val llNone = view.findViewById<LinearLayout?>(R.id.ll_gender_none)
        val ivNone = view.findViewById<ImageView?>(R.id.iv_radio_gender_none)
        val llCustom = view.findViewById<LinearLayout?>(R.id.ll_gender_custom)
        val ivCustom = view.findViewById<ImageView?>(R.id.iv_radio_gender_custom)
        val tvCustom = view.findViewById<TextView?>(R.id.tv_gender_custom)
        val etCustom = view.findViewById<EditText?>(R.id.et_gender_custom)

        if (genders != "") {
            gender = genders
            when (genders) {
                "Laki-laki" -> ivMale?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_checked))
                "Perempuan" -> ivFemale?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_checked))
                "Tidak ingin menyebutkan" -> ivNone?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_checked))
                else -> {
                    // Custom! is an internal marker meaning the text in etCustom is the choice.
                    // The marker itself is never shown or sent.
                    gender = "Custom!"
                    ivCustom?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_checked))
                    tvCustom?.visibility = View.GONE
                    etCustom?.visibility = View.VISIBLE
                    etCustom?.setText(genders)
                }
            }
        }

        // Each fixed option marks its own radio, clears the other three, and hides and empties the
        // custom field, so a later save ignores any text typed there.
        llMale?.setOnClickListener {
            gender = "Laki-laki"
            ivMale?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_checked))
            ivFemale?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_unchecked))
            ivNone?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_unchecked))
            ivCustom?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_unchecked))
            tvCustom?.visibility = View.VISIBLE
            etCustom?.visibility = View.GONE
            etCustom?.setText("")
        }

        llFemale?.setOnClickListener {
            gender = "Perempuan"
            ivMale?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_unchecked))
            ivFemale?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_checked))
            ivNone?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_unchecked))
            ivCustom?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_unchecked))
            tvCustom?.visibility = View.VISIBLE
            etCustom?.visibility = View.GONE
            etCustom?.setText("")
        }

        llNone?.setOnClickListener {
            gender = "Tidak ingin menyebutkan"
            ivMale?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_unchecked))
            ivFemale?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_unchecked))
            ivNone?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_checked))
            ivCustom?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_unchecked))
            tvCustom?.visibility = View.VISIBLE
            etCustom?.visibility = View.GONE
            etCustom?.setText("")
        }

        // Choosing custom keeps whatever is already in the field, so reopening with a custom
        // gender and saving without edits resubmits the same text.
        llCustom?.setOnClickListener {
            gender = "Custom!"
            ivMale?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_unchecked))
            ivFemale?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_unchecked))
            ivNone?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_unchecked))
            ivCustom?.setImageDrawable(resources.getDrawable(R.drawable.ic_radio_checked))
            tvCustom?.visibility = View.GONE
            etCustom?.visibility = View.VISIBLE
        }

        btnSimpan?.setOnClickListener {
            // Custom text is both shown and sent exactly as typed. An empty custom field keeps the
            // sheet open and shows a toast.
            if (gender == "Custom!") {
                if (etCustom?.text.toString() != "") {
                    et_gender.setText(etCustom?.text.toString())
                    genderValue = etCustom?.text.toString()
                    dialog.dismiss()
                    checkNext()
                } else {
                    showToast(this, "Gender tidak boleh kosong!")
                }
            } else {
                // Only the fixed label is shown; the value sent is mapped on the next line.
                et_gender.setText(gender)
                // What is sent: "male", "female", "" for prefer-not-to-say, as in the account settings.
                genderValue = when (gender) { "Laki-laki" -> "male"; "Perempuan" -> "female"; else -> "" }
                dialog.dismiss()
                checkNext()
            }
        }

        btnBack?.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        dialog.show()
    }

    private fun showBottomSheetBirthDate() {
        val dialog = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
        @SuppressLint("InflateParams") val view = layoutInflater.inflate(R.layout.bottom_sheet_birth_date, null)
        dialog.setCancelable(true)
        val btnSimpan = view.findViewById<Button?>(R.id.btn_save)
        val btnBack = view.findViewById<Button?>(R.id.btn_back)
        val picker = view.findViewById<DatePicker?>(R.id.date_picker_birth_date)
        // Reopens on the saved date once one has been picked; otherwise it starts on 1 January
        // 1990, where month 0 is January because months are zero-based.
        if (et_birth_date.text.toString() != "") picker?.init(calendarBirthDate.get(Calendar.YEAR), calendarBirthDate.get(Calendar.MONTH), calendarBirthDate.get(Calendar.DAY_OF_MONTH), null)
        else picker?.init(1990, 0, 1, null)
        // Future dates cannot be picked. The age limits are only checked when next is pressed.
        picker?.maxDate = Date().time
        btnSimpan?.setOnClickListener {
            // Copies the picker into calendarBirthDate and leaves its time-of-day fields as they
            // were when the activity created it.
            calendarBirthDate.set(picker!!.year, picker.month, picker.dayOfMonth)
            // The text is day, month name and year. The month name is taken from array_bulan using
            // the zero-based month as the index, so month 4 uses the fifth entry.
            @Suppress("SENSELESS_COMPARISON")
            et_birth_date.setText("${picker?.dayOfMonth} ${resources.getStringArray(R.array.array_bulan)[picker.month]} ${picker?.year}")
            dialog.dismiss()
            checkNext()
        }
        btnBack?.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        dialog.show()
    }

    private fun showBottomSheetCountry(type: String) {
        // Each opening builds a new dialog, view and adapter and overwrites the fields, so
        // presenter callbacks always update the most recently opened sheet.
        bottomSheetCountry = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
        viewBottomSheetCountry = layoutInflater.inflate(R.layout.bottom_sheet_country, null)
        bottomSheetCountry.setCancelable(true)
        val rvCountry = viewBottomSheetCountry.findViewById<RecyclerView?>(R.id.rv_country)
        val etSearch = viewBottomSheetCountry.findViewById<EditText?>(R.id.et_search_country)
        val ivClearSearch = viewBottomSheetCountry.findViewById<ImageView?>(R.id.iv_clear_search_country)

        // The type tells the adapter whether a tap picks the country or only the dialing code. The
        // adapter echoes it back in OnClickCountry.
        countryAdapter = CountryAdapter(applicationContext, this)
        countryAdapter.setType(type)
        verticalLayoutManagerCountry = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        rvCountry?.layoutManager = verticalLayoutManagerCountry
        try {
            countryAdapter.setItems(allCountryList)
            // The sheet always opens on the full list with the earlier pick highlighted. For
            // country_code, the code pick is looked up instead. indexOf gives -1 when nothing has
            // been picked.
            countryAdapter.setSelectedIndex(allCountryList.indexOf(if (type == "country") selectedCountry else selectedCountryCode))
            rvCountry?.adapter = countryAdapter
            countryAdapter.notifyDataSetChanged()
            // Scrolls to the row before the highlighted entry. Any IndexOutOfBoundsException from
            // these steps is swallowed and the sheet opens anyway.
            rvCountry?.scrollToPosition(allCountryList.indexOf(if (type == "country") selectedCountry else selectedCountryCode) - 1)
        } catch (e: IndexOutOfBoundsException) {
        }

        // Clearing requests page 1 again with an empty string as the query, whereas the load in
        // onMain passes null. Which list the results fill depends on the isFind flag the presenter
        // sends back.
        ivClearSearch?.setOnClickListener {
            etSearch?.setText("")
            findCountryList.clear()
            pageFindCountry = 1
            onboardingPresenter.getCountry("", pageFindCountry)
        }

        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (etSearch.text.toString().trim().isEmpty()) ivClearSearch?.visibility = View.INVISIBLE
                else ivClearSearch?.visibility = View.VISIBLE
            }

            // Each edit posts its own block to run 500 ms later, and earlier blocks still run.
            // Each block reads the text as it is at the moment it runs.
            override fun afterTextChanged(s: Editable) {
                val handler = Handler()
                handler.postDelayed({
                    // The cases are tried in order. Empty text resets the search and reloads it.
                    // Two or more characters start a new search from page 1. A single character
                    // only shows a toast.
                    when {
                        s.toString().trim().isEmpty() -> {
                            findCountryList.clear()
                            pageFindCountry = 1
                            onboardingPresenter.getCountry("", pageFindCountry)
                        }
                        s.toString().trim().length > 1 -> {
                            findCountryList.clear()
                            pageFindCountry = 1
                            onboardingPresenter.getCountry(etSearch.text.toString().trim(), pageFindCountry)
                        }
                        s.toString().trim().length < 2 -> {
                            showToast(applicationContext, "Minimal 2 huruf")
                        }
                    }
                }, 500)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
        })

        // The go key only closes the keyboard, because searching already happens as the text
        // changes.
        etSearch?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                hideKeyboard(this@OnboardingDataActivity)
                return@setOnEditorActionListener true
            }
            false
        }

        // Loads the next page once scrolling stops with the last row visible; for example, with 20
        // rows, position 19 must be on screen. An empty search box pages the full list; otherwise
        // it pages the current search.
        scrollListenerCountry = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val totalItemCount = recyclerView.layoutManager?.itemCount
                if (newState == RecyclerView.SCROLL_STATE_IDLE && totalItemCount == getLastVisibleItemPositionCountry() + 1) {
                    if (etSearch?.text.toString().trim().isEmpty()) {
                        pageAllCountry += 1
                        onboardingPresenter.getCountry(null, pageAllCountry)
                    } else {
                        pageFindCountry += 1
                        onboardingPresenter.getCountry(etSearch?.text.toString().trim(), pageFindCountry)
                    }
                }
            }
        }
        rvCountry?.addOnScrollListener(scrollListenerCountry)
        bottomSheetCountry.setContentView(viewBottomSheetCountry)
        bottomSheetCountry.show()
    }

    /**
     * The city sheet keeps its last query and results between openings through searchCity and
     * cityList, so it reopens where the user left off.
     */
    private fun showBottomSheetCity() {
        bottomSheetCity = BottomSheetDialog(this, R.style.BaseBottomSheetDialog)
        viewBottomSheetCity = layoutInflater.inflate(R.layout.bottom_sheet_city, null)
        bottomSheetCity.setCancelable(true)
        val rvCity = viewBottomSheetCity.findViewById<RecyclerView?>(R.id.rv_city)
        val etSearch = viewBottomSheetCity.findViewById<EditText?>(R.id.et_search_city)
        val ivClearSearch = viewBottomSheetCity.findViewById<ImageView?>(R.id.iv_clear_search_city)
        val tvInitCity = viewBottomSheetCity.findViewById<TextView?>(R.id.tv_init_city)
        val llInitCity = viewBottomSheetCity.findViewById<LinearLayout?>(R.id.ll_init_city)
        val llNoDataCity = viewBottomSheetCity.findViewById<LinearLayout?>(R.id.ll_no_data_city)

        // Setting the text here fires no watcher, because the watcher is attached further down, so
        // reopening does not trigger a new request.
        if (searchCity != "") {
            etSearch?.setText(searchCity)
            ivClearSearch?.visibility = View.VISIBLE
        }

        val redirectSpan: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
                ds.color = resources.getColor(R.color.neutral_level2)
                ds.isUnderlineText = false
            }

            override fun onClick(v: View) {
            }
        }

        // The span restyles part of this note in bold with its own colour; tapping it does
        // nothing.
        val ss = SpannableString("Data ini kami gunakan sebagai informasi lokasi persebaran user Lumio, dan kami jamin keamanannya")
        ss.setSpan(
                redirectSpan,
                30,
                69,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tvInitCity?.text = ss
        // Requires the layout to contain tv_init_city; otherwise the !! throws.
        TextViewCompat.setTextAppearance(tvInitCity!!, R.style.TextViewSmallOpenRegular)

        cityAdapter = CityAdapter(applicationContext, this)
        // The adapter always gets a sorted copy, so cityList itself stays in arrival order for
        // appending later pages.
        cityAdapter.setItems(cityList.sorted())
        verticalLayoutManagerCity = LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        rvCity?.layoutManager = verticalLayoutManagerCity
        rvCity?.adapter = cityAdapter

        // Clearing resets the query, page and list and returns to the intro panel without sending
        // a request.
        ivClearSearch?.setOnClickListener {
            searchCity = ""
            etSearch?.setText("")
            pageCity = 1
            cityList.clear()
            llInitCity?.visibility = View.VISIBLE
            llNoDataCity?.visibility = View.GONE
            rvCity?.visibility = View.GONE
        }

        // Reopening with earlier results shows the list; with none, it shows the intro panel.
        if (cityList.size == 0) {
            llInitCity?.visibility = View.VISIBLE
        } else rvCity?.visibility = View.VISIBLE

        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Stored on every keystroke so the query survives the sheet being closed.
                searchCity = s.toString()
                if (etSearch.text.toString().trim().isEmpty()) ivClearSearch?.visibility = View.INVISIBLE
                else ivClearSearch?.visibility = View.VISIBLE
            }

            override fun afterTextChanged(s: Editable) {
                val handler = Handler()
                handler.postDelayed({
                    // Empty text clears the list and page without changing the panels. Three or
                    // more characters start a search from page 1. One or two characters only show
                    // a toast, so Bo shows the toast and Bog searches.
                    when {
                        s.toString().trim().isEmpty() -> {
                            cityList.clear()
                            pageCity = 1
                        }
                        s.toString().trim().length > 2 -> {
                            cityList.clear()
                            pageCity = 1
                            // The city search needs the third ;;;-separated field of the picked
                            // country entry, so it depends on a country having been chosen first.
                            val split = selectedCountry.split(";;;")
                            onboardingPresenter.getCity(etSearch.text.toString().trim(), pageCity, split[2])
                        }
                        s.toString().trim().length in 1..2 -> {
                            showToast(applicationContext, "Minimal 3 huruf")
                        }
                    }
                }, 500)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
        })

        etSearch?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                hideKeyboard(this@OnboardingDataActivity)
                return@setOnEditorActionListener true
            }
            false
        }

        // Uses the same end-of-list paging as the country sheet, always continuing the current
        // query.
        scrollListenerCity = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val totalItemCount = recyclerView.layoutManager?.itemCount
                if (newState == RecyclerView.SCROLL_STATE_IDLE && totalItemCount == getLastVisibleItemPositionCity() + 1) {
                    pageCity += 1
                    val split = selectedCountry.split(";;;")
                    onboardingPresenter.getCity(etSearch?.text.toString().trim(), pageCity, split[2])
                }
            }
        }
        rvCity?.addOnScrollListener(scrollListenerCity)
        bottomSheetCity.setContentView(viewBottomSheetCity)
        bottomSheetCity.show()
    }

    /**
     * Request 1 is the OnboardingMoodActivity started in setupProfile. When it returns OK with a
     * wantMain extra of any value, this screen passes wantMain=true to its own caller and
     * finishes; otherwise it stays open.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.extras != null) {
                if (data.hasExtra("wantMain")) {
                    val intent = Intent()
                    intent.putExtra("wantMain", true)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    /**
     * Presenter hooks that map onto the base activity's connection and loading dialogs.
     */
    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else hideDialog()
    }

    /**
     * isFind comes from the presenter and selects which list the page is appended to. A search at
     * page 1 starts its list afresh, while the full list is only ever appended. For a page that
     * arrives before the sheet has opened, allCountryList is still filled and the adapter check is
     * skipped; then reading viewBottomSheetCountry throws UninitializedPropertyAccessException,
     * which is caught, so the data is kept.
     */
    override fun setupCountry(model: ArrayList<String>, isFind: Boolean) {
        try {
            if (isLog()) {
                Log.e("tag", "========= noted: list negara $model")
            }
            if (isFind) {
                if (pageFindCountry == 1) {
                    findCountryList.clear()
                }
            }
            for (data in model) {
                if (isFind) findCountryList.add(data)
                else allCountryList.add(data)
            }
            if (this::countryAdapter.isInitialized) {
                // Search results are shown sorted; the full list is shown in arrival order.
                countryAdapter.setItems(if (isFind) findCountryList.sorted() else allCountryList)
                countryAdapter.notifyDataSetChanged()
            }
            val totalSize = if (isFind) findCountryList.size else allCountryList.size
            @Suppress("DEPRECATION")
            val rvCountry = viewBottomSheetCountry.findViewById<RecyclerView?>(R.id.rv_country)
            @Suppress("DEPRECATION")
            val llNoDataCountry = viewBottomSheetCountry.findViewById<LinearLayout?>(R.id.ll_no_data_country)
            // When the active list is empty, the no-data panel replaces the list.
            if (totalSize == 0) {
                rvCountry?.visibility = View.GONE
                llNoDataCountry?.visibility = View.VISIBLE
            } else {
                rvCountry?.visibility = View.VISIBLE
                llNoDataCountry?.visibility = View.GONE
            }
            // An empty page ends paging for this sheet by removing its scroll listener. Reopening
            // the sheet attaches a new listener.
            if (model.size == 0) {
                rvCountry?.removeOnScrollListener(scrollListenerCountry)
            }
        } catch (e: IndexOutOfBoundsException) {
        } catch (e: UninitializedPropertyAccessException) {}
    }

    /**
     * Pages are appended to cityList, with page 1 replacing it, and the adapter receives a sorted
     * copy. The intro panel is hidden as soon as any result arrives.
     */
    override fun setupCity(model: ArrayList<String>) {
        try {
            if (pageCity == 1) {
                cityList.clear()
            }
            for (data in model) {
                cityList.add(data)
            }
            if (this::cityAdapter.isInitialized) {
                cityAdapter.setItems(cityList.sorted())
                cityAdapter.notifyDataSetChanged()
            }
            @Suppress("DEPRECATION")
            val rvCity = viewBottomSheetCity.findViewById<RecyclerView?>(R.id.rv_city)
            @Suppress("DEPRECATION")
            val llNoDataCity = viewBottomSheetCity.findViewById<LinearLayout?>(R.id.ll_no_data_city)
            val llInitCity = viewBottomSheetCity.findViewById<LinearLayout?>(R.id.ll_init_city)
            llInitCity?.visibility = View.GONE
            if (cityList.size == 0) {
                rvCity?.visibility = View.GONE
                llNoDataCity?.visibility = View.VISIBLE
            } else {
                rvCity?.visibility = View.VISIBLE
                llNoDataCity?.visibility = View.GONE
            }
            // An empty page stops further paging until the sheet is opened again.
            if (model.size == 0) {
                rvCity?.removeOnScrollListener(scrollListenerCity)
            }
        } catch (e: IndexOutOfBoundsException) {
        }
    }

    /**
     * Empties the stored results and shows the no-data panel; the page counter is left unchanged.
     */
    override fun errorCity() {
        @Suppress("DEPRECATION")
        val rvCity = viewBottomSheetCity.findViewById<RecyclerView?>(R.id.rv_city)
        @Suppress("DEPRECATION")
        val llNoDataCity = viewBottomSheetCity.findViewById<LinearLayout?>(R.id.ll_no_data_city)
        cityList.clear()
        rvCity?.visibility = View.GONE
        llNoDataCity?.visibility = View.VISIBLE
    }

    override fun verifWa() {
    }

    /**
     * Turns the next button grey or active by changing only its background, using the same checks
     * as the submit path in onClick. Call it after every change to a required field.
     */
    private fun checkNext() {
        if (et_gender.text.isEmpty()) {
            btn_next.setBackgroundResource(R.drawable.bg_button_disable)
        } else if (et_birth_date.text.isEmpty()) {
            btn_next.setBackgroundResource(R.drawable.bg_button_disable)
        } else if (et_country.text.isEmpty()) {
            btn_next.setBackgroundResource(R.drawable.bg_button_disable)
        } else if (et_country.text.toString() == "Indonesia" && et_city.text.isEmpty()) {
            btn_next.setBackgroundResource(R.drawable.bg_button_disable)
        } else {
            btn_next.setBackgroundResource(R.drawable.bg_button_secondary)
        }
    }

    /**
     * Stores each field of the given profile encrypted under its key, clears is_first_login, and
     * opens OnboardingMoodActivity as request 1, whose result onActivityResult handles.
     */
    override fun setupProfile(model: UpdateFoto, first: Boolean) {
        saveEncrypt("user", model.name)
        saveEncrypt("email", model.email)
        saveEncrypt("phone", model.phone)
        saveEncrypt("address", model.address)
        saveEncrypt("born_day", model.bornDay)
        saveEncrypt("gender", model.gender)
        Prefs.putBoolean("is_first_login", false)
        val intent = Intent(applicationContext, OnboardingMoodActivity::class.java)
        startActivityForResult(intent, 1)
    }

    /**
     * Dismisses the sheet first. For the country sheet, it takes the whole entry as the country,
     * also fills the code when the entry has one, and shows the city row only for Indonesia. For
     * the code sheet, it replaces just the dialing code.
     */
    override fun OnClickCountry(country: String, type: String, view: View, position: Int) {
        bottomSheetCountry.dismiss()
        if (type == "country") {
            selectedCountry = country
            val split = country.split(";;;")
            et_country.setText(split[0])
            if (split.size > 1) {
                selectedCountryCode = selectedCountry
                et_country_code.setText("+" + split[1])
            }
            // Hiding the city row does not clear et_city, but the city check and the location
            // string only use it when the country is Indonesia.
            ln_kota.visibility = View.GONE
            if (split[0] == "Indonesia") {
                ln_kota.visibility = View.VISIBLE
            }
            checkNext()
        } else {
            // Picking only a dialing code leaves selectedCountry and the city row unchanged and
            // skips checkNext, since the code is not a required field.
            try {
                selectedCountryCode = country
                countryAdapter.setSelectedIndex(position + 1)
                countryAdapter.notifyDataSetChanged()
                val split = selectedCountryCode.split(";;;")
                if (split.size > 1) {
                    et_country_code.setText("+" + split[1])
                }
            } catch (e: IndexOutOfBoundsException) {
            }
        }
    }

    /**
     * The city is shown as received, and the submit appends this text after the semicolon in the
     * location.
     */
    override fun OnClickCity(clickedCity: String, view: View) {
        bottomSheetCity.dismiss()
        et_city.setText(clickedCity)
        checkNext()
    }
}
