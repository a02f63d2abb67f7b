/*
 * An Android screen that lets the signed-in user edit their personal profile, then sends the
 * edited profile through the onboarding presenter. initProfile first fills the fields from stored
 * encrypted values. The user then changes gender, birth date, country, dialing code and city
 * through pop-up dialogs, and cekNext tints the next button after each change. The next button
 * checks the fields and the age rule, then calls saveUserData. The presenter answers through
 * setupProfile, which stores the returned values and either finishes or starts phone verification.
 * The country and city lists arrive page by page: setupCountry and setupCity append each page to
 * shared lists, and scroll listeners ask for the next page when the last row shows. onMain must
 * create the presenter and negaraAdapter before any dialog opens, and setupCity uses views that
 * only showDialogKota assigns.
 */
package nozero.apps1.ui.setting

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.app.Dialog

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.imageview.ShapeableImageView
import com.pixplicity.easyprefs.library.Prefs

import java.util.Calendar

import kotlin.UninitializedPropertyAccessException

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.profil.UpdateFoto
import nozero.apps1.ui.onboarding.OnboardingDataContract
import nozero.apps1.ui.onboarding.OnboardingDataPresenter
import nozero.apps1.ui.onboarding.adapter.KotaAdapter
import nozero.apps1.ui.onboarding.adapter.NegaraAdapter
import nozero.apps1.utils.Helper
import nozero.apps1.utils.hideKeyboard

/**
 * Serves as the view for OnboardingDataPresenter and receives row taps from both list adapters, so
 * the presenter callbacks and the dialog code share the fields below.
 */
class AkunPersonalActivity : BaseActivity(), View.OnClickListener, OnboardingDataContract.View,NegaraAdapter.Onclick,
    KotaAdapter.OnclickKota {
    private lateinit var negaraAdapter: NegaraAdapter
    private lateinit var kotaAdapter: KotaAdapter
    private lateinit var akunPersonalPresenter: OnboardingDataPresenter
    /**
     * Holds "male", "female", an empty string for "not stated", or free text typed by the user;
     * saveUserData sends it to the presenter unchanged.
     */
    var genderValue = ""
    /**
     * selectedNegara and selectedKode hold whole adapter entries, which OnClick splits on ";;;",
     * e.g. "Indonesia;;;62" gives the name "Indonesia" and the code "62".
     */
    private var selectedNegara = ""
    private var selectedKode = ""
    /**
     * negaraAllList gathers every page of the unfiltered country list across the screen's
     * lifetime, while cariList holds only the current search's pages.
     */
    private val negaraAllList = arrayListOf<String>()
    private val cariList = arrayListOf<String>()
    /**
     * Page counters start at 1; each scroll listener raises its counter by one per request, and a
     * new search or a cleared search sets it back to 1.
     */
    private var pageNegara = 1
    private var pageCari = 1
    private val kotaList = arrayListOf<String>()
    private var pageKota = 1
    private lateinit var rvKota:RecyclerView
    private lateinit var rvNegara:RecyclerView
    private lateinit var lnInit:LinearLayout
    private lateinit var lnNotNegara:LinearLayout
    private lateinit var lnNotKota:LinearLayout
    private lateinit var btnTerapkanKode:Button
    /**
     * Both managers are created fresh by their dialog and read only by the two helpers below,
     * which back the paging check in the scroll listeners.
     */
    private lateinit var horizontalLayoutManagaer: LinearLayoutManager
    private lateinit var horizontalLayoutManagaer2: LinearLayoutManager
    /**
     * Only valid after showDialogNegara has assigned horizontalLayoutManagaer; the country scroll
     * listener is its only caller.
     */
    private fun getLastVisibleItemPosition(): Int {
        return horizontalLayoutManagaer.findLastVisibleItemPosition()
    }
    private fun getLastVisibleItemPosition2(): Int {
        return horizontalLayoutManagaer2.findLastVisibleItemPosition()
    }

    /**
     * Kept as fields so setupCountry and setupCity can detach them once a page arrives empty,
     * which stops further page requests.
     */
    private lateinit var scrollListener:RecyclerView.OnScrollListener
    private lateinit var scrollListener2:RecyclerView.OnScrollListener
    /**
     * Each dialog is rebuilt on every open; OnClick and OnclickKota dismiss whichever instance was
     * shown last.
     */
    private lateinit var dialogNegara: Dialog
    private lateinit var dialogKota: Dialog

    override fun getLayout(): Int {
        return R.layout.activity_akun_personal2
    }

    override fun onMain(savedInstanceState: Bundle?) {
        negaraAdapter = NegaraAdapter(applicationContext,this)
        // The activity is passed as both the view and the second argument, and every presenter
        // callback below lands on this instance.
        akunPersonalPresenter = OnboardingDataPresenter(applicationContext, this, this)
        // Requests page 1 of the full country list at start, so the list is likely filled when the
        // user first opens the country dialog. A reply that comes before the dialog exists still
        // lands in negaraAllList.
        akunPersonalPresenter.getCountry(null,pageNegara)
        val negara: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
                ds.color = resources.getColor(R.color.colorBlack3)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {

            }
        }
        val sb = SpannableString("Nomor Ponsel (Opsional)")
        if (sb.indexOf("Nomor Ponsel ", 0, false) > 0) {
            sb.setSpan(negara, sb.indexOf("Nomor Ponsel ", 0, false), sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        findViewById<TextView>(R.id.tv_nomor).text = sb
        initProfile()
        setOnClick()
        // Logs one analytics event each time the screen is created.
        Helper.logFirebaseEvent(applicationContext, "view_akun_personal", "View Akun Personal")

    }

    /**
     * Each field is filled only when its stored value is non-empty, and the name watcher is
     * attached after the fields are filled.
     */
    private fun initProfile() {
        findViewById<EditText>(R.id.edt_email).setText(Helper.getDecrypt("email"))
        findViewById<EditText>(R.id.edt_name).setText(Helper.getDecrypt("user"))
        // Stored codes are shown as localized labels: "male" and "female" map to string resources,
        // other text is shown as typed, and an empty value shows the "not stated" label.
        // genderValue keeps the raw code, not the label.
        if(Helper.getDecrypt("gender")!=""){
            genderValue = ""+Helper.getDecrypt("gender")
            if(Helper.getDecrypt("gender")== "female"){
                findViewById<EditText>(R.id.edt_gender).setText(resources.getString(R.string.gender_female))
            }else if(Helper.getDecrypt("gender")== "male"){
                findViewById<EditText>(R.id.edt_gender).setText(resources.getString(R.string.gender_male))
            }else{
                findViewById<EditText>(R.id.edt_gender).setText(Helper.getDecrypt("gender"))
            }
        }else{
            findViewById<EditText>(R.id.edt_gender).setText("Tidak ingin menyebutkan")
        }
        // The phone is stored as "<code>-<number>", the same shape saveUserData builds. "62-81234"
        // gives "+62" and "81234". A value with no dash but starting with "62", e.g. "6281234", is
        // split the same way. Anything else goes whole into the number field and leaves the code
        // field as laid out.
        if(Helper.getDecrypt("phone")!=""){
            var phone = Helper.getDecrypt("phone")!!
            val s = phone.split("-")
            if(s.size == 2){
                findViewById<EditText>(R.id.edt_kode).setText("+${s[0]}")
                findViewById<EditText>(R.id.edt_hp).setText(s[1])
            }else if(phone.startsWith("62")){
                findViewById<EditText>(R.id.edt_kode).setText("+62")
                findViewById<EditText>(R.id.edt_hp).setText(phone.substring(2))
            }else{
                findViewById<EditText>(R.id.edt_hp).setText(phone)
            }
        }
        // The city row starts hidden and is shown only when a city is known or the address has no
        // country part.
        findViewById<LinearLayout>(R.id.ln_kota).visibility = View.GONE
        // The address is stored as "<country>;<city>". "Indonesia;Bandung" fills both fields and
        // shows the city row. "Japan;" splits into "Japan" and an empty string (Kotlin's split
        // keeps trailing empties), so the city row stays hidden. A value with no ";" at all is
        // read as an Indonesian city.
        if(Helper.getDecrypt("address")!=""){
            var address = Helper.getDecrypt("address")!!
            val sNegara = address.split(";")
            if(sNegara.size == 2){
                findViewById<EditText>(R.id.edt_negara).setText(sNegara[0])
                if(sNegara[1].isNotEmpty()){
                    findViewById<EditText>(R.id.edt_kota).setText(sNegara[1])
                    findViewById<LinearLayout>(R.id.ln_kota).visibility = View.VISIBLE
                }
            }else{
                findViewById<EditText>(R.id.edt_negara).setText("Indonesia")
                findViewById<EditText>(R.id.edt_kota).setText(Helper.getDecrypt("address"))
                findViewById<LinearLayout>(R.id.ln_kota).visibility = View.VISIBLE
            }
        }
        // The birth date is read as year-month-day, e.g. "1990-05-17", which shows "17
        // <array_bulan[4]> 1990". The DatePicker's month is zero-based, hence the -1.
        if(Helper.getDecrypt("born_day")!=""){
            val sTanggal = Helper.getDecrypt("born_day").toString().split("-")
            if(sTanggal.size > 1){
                findViewById<EditText>(R.id.edt_birth).setText(sTanggal[2]+" "+resources.getStringArray(R.array.array_bulan)[sTanggal[1].toInt()-1]+" "+sTanggal[0])
                findViewById<DatePicker>(R.id.date_picker).init(sTanggal[0].toInt(),sTanggal[1].toInt()-1,sTanggal[2].toInt(),null)
            }
        }
        // Tints the next button once for the loaded values; the watcher then re-checks on every
        // edit of the name.
        cekNext()
        findViewById<EditText>(R.id.edt_name).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                cekNext()
            }
        })

    }

    private fun setOnClick() {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<EditText>(R.id.edt_gender).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_next).setOnClickListener(this)
        findViewById<EditText>(R.id.edt_birth).setOnClickListener(this)
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.btn_save).setOnClickListener(this)
        findViewById<EditText>(R.id.edt_negara).setOnClickListener(this)
        findViewById<EditText>(R.id.edt_kode).setOnClickListener(this)
        findViewById<EditText>(R.id.edt_kota).setOnClickListener(this)
    }

    /**
     * Every tap on the main screen is dispatched here by view id; the list rows and gender dialog
     * buttons have their own listeners.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                this.onBackPressed()
            }

            R.id.edt_gender -> {
                onGenderPressed(findViewById<EditText>(R.id.edt_gender).text.toString())
            }

            // The birth date picker is an inline overlay (rv_lahir), not a dialog; btn_cancel
            // hides it without changing the field.
            R.id.edt_birth -> {
                findViewById<RelativeLayout>(R.id.rv_lahir).visibility = View.VISIBLE
            }

            R.id.btn_cancel -> {
                findViewById<RelativeLayout>(R.id.rv_lahir).visibility = View.GONE
            }

            // Formats the picker's date as "day monthName year", using the zero-based month as the
            // index into array_bulan, then re-checks the next button.
            R.id.btn_save -> {
                findViewById<RelativeLayout>(R.id.rv_lahir).visibility = View.GONE
                findViewById<EditText>(R.id.edt_birth).setText( "" +
                        findViewById<DatePicker>(R.id.date_picker).dayOfMonth.toString() + " "+resources.getStringArray(
                    R.array.array_bulan
                )[findViewById<DatePicker>(
                            R.id.date_picker
                        ).month] + " " + findViewById<DatePicker>(
                            R.id.date_picker
                        ).year
                )
                cekNext()
            }

            // The same country dialog serves both fields; opening it from the code field switches
            // it to dialing-code mode.
            R.id.edt_negara,R.id.edt_kode -> {
                showDialogNegara(v.id == R.id.edt_kode)
            }
            R.id.edt_kota -> {
                showDialogKota()
            }

            // Applies the same required-field rule as cekNext, but returns silently, so a grey
            // button does nothing on tap. The city is required only when the country reads
            // "Indonesia".
            R.id.btn_next -> {
                if (findViewById<EditText>(R.id.edt_gender).text.isEmpty() || findViewById<EditText>(R.id.edt_birth).text.isEmpty() || findViewById<EditText>(R.id.edt_negara).text.isEmpty() ||
                    findViewById<EditText>(R.id.edt_name).text.isEmpty() || (findViewById<EditText>(
                        R.id.edt_negara
                    ).text.toString() == "Indonesia" && findViewById<EditText>(R.id.edt_kota).text.isEmpty())){
                    return
                }
                val instance = Calendar.getInstance()
                // Kotlin's indexed set maps to Calendar.set(year, month, day), so the picker's
                // date replaces the date part while the current time of day stays.
                instance[findViewById<DatePicker>(R.id.date_picker).year, findViewById<DatePicker>(R.id.date_picker).month] = findViewById<DatePicker>(R.id.date_picker).dayOfMonth
                val c = Calendar.getInstance()
                c.add(Calendar.DAY_OF_MONTH, 0)
                // The age rule compares calendar years only: a difference of 13 up to 99 inclusive
                // passes, even if this year's birthday has not come yet, e.g. born late in the
                // year 13 years ago passes in January.
                if(c[Calendar.YEAR]-instance[Calendar.YEAR]in 13..99){
                    // Rebuilds the phone in stored form and compares it with the saved value. With
                    // "+62" and "81234" that gives "62-81234": a match saves without verification,
                    // and any difference asks the user to verify first.
                    val phone = if(Helper.getDecrypt("phone")!=""){
                        Helper.getDecrypt("phone")!!
                    }else{
                        ""
                    }
                    if(phone == findViewById<EditText>(R.id.edt_kode).text.toString().replace("+","")+"-"+(findViewById<EditText>(R.id.edt_hp).text.toString().trim())){
                        saveUserData(false)
                    }else{
                        showAlertHp()
                    }
                }else{
                    // Only the failed age check reports "pilih_ttl" failed; the success event is
                    // sent in saveUserData.
                    Helper.sendAmplitude(applicationContext,"pilih_ttl","status","failed")
                    Helper.showToast(applicationContext,"Usiamu sekarang belum diperbolehkan untuk menggunakan aplikasi ini")
                }
            }
        }
    }

    /**
     * Forwards the presenter's loading state to the progress dialog helpers of BaseActivity.
     */
    override fun showProgressDialog(show:Boolean) {
        if (show) showDialog()
        else hideDialog()
    }

    /**
     * Stores the values the server returned rather than the typed ones, so the next initProfile
     * shows exactly what was saved.
     */
    override fun setupProfile(data: UpdateFoto,verifHP:Boolean) {
        Helper.saveEncrypt("user", data.name)
        Helper.saveEncrypt("email", data.email)
        Helper.saveEncrypt("phone", data.phone)
        Helper.saveEncrypt("address", data.address)
        Helper.saveEncrypt("born_day", data.bornDay)
        Helper.saveEncrypt("gender", data.gender)
        // With verifHP the screen stays open and asks the presenter for WhatsApp verification;
        // otherwise it confirms with a toast and closes.
        if(verifHP){
            akunPersonalPresenter.getVerifyWa()
        }else{
            if(Helper.isLog()){
                Log.e("tag","====== noted: bornday updatefoto "+data.bornDay)
            }
            Helper.showToast(applicationContext,"Berhasil mengupdate profil")
            finish()
        }

    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * Called once per fetched page; isCari tells search results apart from the unfiltered list.
     */
    override fun setupCountry(list: ArrayList<String>, isCari: Boolean) {
        try {
            if(Helper.isLog()){
                Log.e("tag","========= noted: list negara "+list)
            }
            if(isCari){
                // Page 1 of a search starts a new result set, so old matches are dropped; later
                // pages append.
                if(pageCari==1){
                    cariList.clear()
                }
            }
            for (i in list){
                if(isCari){
                    cariList.add(i)
                }else{
                    negaraAllList.add(i)
                }
            }
            // The adapter always receives a sorted copy, so row positions follow alphabetical
            // order, not arrival order.
            if(negaraAdapter != null){
                negaraAdapter.setItems(if(isCari)cariList.sorted() else negaraAllList.sorted())
                negaraAdapter.notifyDataSetChanged()
            }
            // Switches between the list and the not-found panel, based on the whole accumulated
            // list rather than this page alone.
            if((if(isCari) cariList.size else negaraAllList.size) == 0){
                rvNegara.visibility = View.GONE
                lnNotNegara.visibility = View.VISIBLE
            }else{
                rvNegara.visibility = View.VISIBLE
                lnNotNegara.visibility = View.GONE
            }
            // An empty page is taken as the end of the data, so the listener stops asking for more
            // until the dialog is opened again.
            if(list.size == 0){
                rvNegara.removeOnScrollListener(scrollListener)
            }
        }catch (e : IndexOutOfBoundsException){

        }catch (e : UninitializedPropertyAccessException){

        }
    }

    /**
     * Appends the page to kotaList and rebinds the adapter. It uses kotaAdapter, rvKota, lnInit,
     * lnNotKota and scrollListener2, which only showDialogKota assigns, so city requests must come
     * from that dialog.
     */
    override fun setupCity(arr: ArrayList<String>) {
        for (i in arr){
            kotaList.add(i)
        }
        kotaAdapter.setItems(kotaList.sorted())
        kotaAdapter.notifyDataSetChanged()
        // Hides the dialog's initial panel once any answer has arrived.
        lnInit.visibility = View.GONE
        if(kotaList.size == 0){
            rvKota.visibility = View.GONE
            lnNotKota.visibility = View.VISIBLE
        }else{
            rvKota.visibility = View.VISIBLE
            lnNotKota.visibility = View.GONE
        }
        // As in setupCountry, an empty page ends paging for this dialog.
        if(arr.size == 0){
            rvKota.removeOnScrollListener(scrollListener2)
        }
    }

    /**
     * Drops all loaded cities and shows the not-found panel.
     */
    override fun errorCity() {
        kotaList.clear()
        rvKota.visibility = View.GONE
        lnNotKota.visibility = View.VISIBLE
    }

    /**
     * Builds a new gender dialog on each call. genderName is the label now shown in the field, and
     * it decides which choice starts checked.
     */
    private fun onGenderPressed(genderName: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_gender)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnBack = dialog.findViewById(R.id.btn_back) as Button
        val btnNext = dialog.findViewById(R.id.btn_next) as Button
        val rgGender = dialog.findViewById(R.id.rg_gender) as RadioGroup
        val rb1 = dialog.findViewById(R.id.rb_gender1) as RadioButton
        val rb2 = dialog.findViewById(R.id.rb_gender2) as RadioButton
        val rb4 = dialog.findViewById(R.id.rb_gender4) as RadioButton
        val rbTulis = dialog.findViewById(R.id.rb_gender3) as RadioButton
        val tulisText = dialog.findViewById(R.id.tulisText) as TextView
        val edtGender = dialog.findViewById(R.id.edt_gender) as EditText
        val lnTulis = dialog.findViewById(R.id.ln_tulis) as LinearLayout

        // Snapshot taken before any change, so the back button undoes whatever the radio buttons
        // or typed text wrote into genderValue.
        val genderAwal = genderValue
        btnBack.setOnClickListener {
            genderValue = genderAwal
            dialog.dismiss()
        }
        // The labels are compared with fixed Indonesian strings. Any other text, including a
        // custom gender, opens in free-text mode with that text prefilled.
        if (genderName == "Laki-laki") {
            rb1.isChecked = true
        } else if (genderName == "Perempuan") {
            rb2.isChecked = true
        } else if (genderName == "Tidak ingin menyebutkan") {
            rb4.isChecked = true
        } else {
            rbTulis.isChecked = true
            edtGender.visibility = View.VISIBLE
            tulisText.visibility = View.GONE
            edtGender.setText(genderName)
        }

        // rbTulis is checked and unchecked by hand here and in cekGender, so the free-text choice
        // acts as one more option of the group.
        rgGender.setOnCheckedChangeListener { _, checkedId ->
            // a cleared selection (-1) keeps the current value
            if(checkedId == R.id.rb_gender1){
                genderValue = "male"
            }else if(checkedId == R.id.rb_gender2){
                genderValue = "female"
            }else if(checkedId == R.id.rb_gender4){
                genderValue = ""
            }
            // Picking a fixed option leaves free-text mode: rbTulis is unchecked and the text
            // field is hidden.
            rbTulis.isChecked = false
            tulisText.visibility = View.VISIBLE
            edtGender.visibility = View.GONE
            // When genderValue still holds custom text, it is kept in the hidden field so a switch
            // back to free text shows it again.
            if(genderValue != "male" && genderValue != "female" && genderValue != ""){
                edtGender.setText(genderValue)
            }
            btnNext.setBackgroundResource(R.drawable.button_gradient_yellow_orange)

        }
        // A prefilled custom gender puts the dialog straight into free-text mode, with the next
        // button's state based on that text.
        if(edtGender.text.toString().isNotEmpty()){
            cekGender(
                rgGender,
                rbTulis,
                btnNext,
                tulisText,
                edtGender
            )
        }
        rbTulis.setOnClickListener {
            cekGender(rgGender,rbTulis,btnNext,tulisText,edtGender)
        }
        lnTulis.setOnClickListener {
            cekGender(rgGender,rbTulis,btnNext,tulisText,edtGender)
        }
        // Confirms only when a fixed option is checked, or when free text is chosen and not empty.
        // The raw value is then turned back into the label shown on the main screen.
        btnNext.setOnClickListener {
            if ((rgGender.checkedRadioButtonId == -1) && !rbTulis.isChecked) return@setOnClickListener
            if ((rgGender.checkedRadioButtonId == -1) && (rbTulis.isChecked)) {
                if (edtGender.text.isEmpty()) return@setOnClickListener
            }
            // "male" becomes "Laki-laki", "female" becomes "Perempuan", an empty value becomes
            // "Tidak ingin menyebutkan", and custom text is shown as is.
            val gender = when(genderValue){
                "male"->{
                    "Laki-laki"
                }
                "female"->{
                    "Perempuan"
                }
                ""->{
                    "Tidak ingin menyebutkan"
                }
                else->{
                    genderValue
                }
            }
            findViewById<EditText>(R.id.edt_gender).setText(gender)
            dialog.dismiss()
            cekNext()
        }
        dialog.show()
    }

    /**
     * Switches the gender dialog into free-text mode. clearCheck must run first: it fires the
     * group's listener, which hides the text field, and the lines after it show the field again.
     */
    private fun cekGender(
        rgGender: RadioGroup,
        rbTulis: RadioButton,
        btnNext: Button,
        tulisText: TextView,
        edtGender: EditText
    ) {
        rgGender.clearCheck()
        rbTulis.isChecked = true
        // The next button stays grey until non-blank text is present.
        btnNext.setBackgroundResource(R.drawable.button_card_gray)
        tulisText.visibility = View.GONE
        edtGender.visibility = View.VISIBLE
        if(edtGender.text.toString().isEmpty()){
            edtGender.setText("")
        }
        // Existing non-blank text becomes the value at once, so confirming without typing keeps
        // the prefilled custom gender.
        if(edtGender.text.toString().trim().isNotEmpty()){
            genderValue = edtGender.text.toString()
        }
        // the typed text becomes the gender value
        edtGender.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Blank text greys the button but leaves genderValue as it was; any non-blank text
            // replaces it and enables the button.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (edtGender.text.toString().trim().isEmpty()) {
                    btnNext.setBackgroundResource(R.drawable.button_card_gray)
                } else {
                    genderValue = edtGender.text.toString()
                    btnNext.setBackgroundResource(R.drawable.button_gradient_yellow_orange)
                }
            }
        })
    }

    /**
     * isKode picks the dialog's mode: the header text, the adapter type, which selection is
     * highlighted, and whether the apply button shows. A tap in country mode closes the dialog at
     * once through OnClick, while code mode waits for the apply button.
     */
    private fun showDialogNegara(isKode:Boolean){
        try {
            dialogNegara = Dialog(this)
            dialogNegara.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogNegara.setCancelable(false)
            dialogNegara.setContentView(R.layout.custom_kode_negara)
            val window = dialogNegara.window
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val edtCari = dialogNegara.findViewById(R.id.edt_search) as EditText
            edtCari.imeOptions = EditorInfo.IME_ACTION_GO
            // These fields are reassigned on each open, so setupCountry and OnClick always act on
            // the dialog shown last.
            rvNegara = dialogNegara.findViewById(R.id.recycle_kode_negara) as RecyclerView
            lnNotNegara = dialogNegara.findViewById(R.id.ln_not_found) as LinearLayout
            dialogNegara.findViewById<Button>(R.id.btn_next).visibility = View.GONE
            dialogNegara.findViewById<TextView>(R.id.tv_header).text = if(isKode) "Pilih Kode Negara" else "Pilih Negara"
            horizontalLayoutManagaer =
                LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
            rvNegara.layoutManager = horizontalLayoutManagaer
            try {
                // The index is taken from the same sorted list the adapter gets, so it matches the
                // row positions; it is -1 when nothing has been chosen yet.
                val sortedNegara = negaraAllList.sorted()
                negaraAdapter.setItems(sortedNegara)
                negaraAdapter.setType(if(isKode) "kode" else "negara")
                negaraAdapter.setSelectedIndex(sortedNegara.indexOf(if(isKode) selectedKode else selectedNegara))
                rvNegara.adapter = negaraAdapter
                negaraAdapter.notifyDataSetChanged()
                // Scrolls to the row before the selection, so the chosen entry appears just below
                // the top; a selection at index 10 scrolls to 9.
                rvNegara.scrollToPosition(sortedNegara.indexOf(if(isKode) selectedKode else selectedNegara)-1)
            }catch (e : IndexOutOfBoundsException){

            }

            val lnDelete = dialogNegara.findViewById(R.id.btn_delete) as LinearLayout
            // Clearing the search starts the unfiltered listing again from page 1.
            lnDelete.setOnClickListener {
                edtCari.setText("")
                cariList.clear()
                pageCari = 1
                akunPersonalPresenter.getCountry("",pageCari)
            }
            edtCari.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Each edit schedules its own check 500 ms later and reads the text at that
                    // time. A blank field reloads the unfiltered list, three or more characters
                    // start a search, and one or two characters only show a hint.
                    val handler = Handler()
                    handler.postDelayed({
                        if (s.toString().trim().isEmpty()) {
                            cariList.clear()
                            pageCari = 1
                            akunPersonalPresenter.getCountry("",pageCari)
                        } else if (s.toString().trim().length > 2) {
                            cariList.clear()
                            pageCari = 1
                            akunPersonalPresenter.getCountry(edtCari.text.toString().trim(),pageCari)
                        } else if (s.toString().trim().length in 1..2) {
                            Helper.showToast(applicationContext, "Minimal 3 huruf")
                        }

                    }, 500)
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                // The delete button shows only while the search text has non-space characters.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if ((edtCari.text.toString() == "") || (edtCari.text.toString().trim().isEmpty())) {
                        lnDelete.visibility = View.INVISIBLE
                    } else {
                        lnDelete.visibility = View.VISIBLE
                    }
                }
            })
            // The GO key only closes the keyboard; the search itself is run by the text watcher.
            edtCari.setOnEditorActionListener { _, i, _ ->
                if (i == EditorInfo.IME_ACTION_GO) {
                    hideKeyboard(this)
                    return@setOnEditorActionListener true
                }
                false
            }
            dialogNegara.findViewById<ImageButton>(R.id.btn_back).setOnClickListener { dialogNegara.dismiss()
            hideKeyboard(this)}

            // Requests the next page when scrolling stops with the last row on screen. With 20
            // rows and row 19 last visible, 19+1 equals 20, so it fires. Whether the search field
            // is empty decides between the unfiltered page and the search page counters.
            scrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val totalItemCount = recyclerView.layoutManager?.itemCount
                    val lastVisiblePosition: Int = getLastVisibleItemPosition() + 1
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && (totalItemCount != null) && (totalItemCount == lastVisiblePosition)) {
                        if(edtCari.text.toString().trim().isEmpty()){
                            pageNegara += 1
                            akunPersonalPresenter.getCountry(null,pageNegara)
                        }else{
                            pageCari += 1
                            akunPersonalPresenter.getCountry(edtCari.text.toString().trim(),pageCari)
                        }

                    }


                }

            }
            rvNegara.addOnScrollListener(scrollListener)
            // The apply button is used only in code mode. It is grey until the adapter reports a
            // selection, and it writes the code part of selectedKode, e.g. "+62".
            btnTerapkanKode = dialogNegara.findViewById(R.id.btn_next) as Button
            if(isKode){
                btnTerapkanKode.visibility = View.VISIBLE
            }else{
                btnTerapkanKode.visibility = View.GONE
            }
            if(negaraAdapter.getSelectedIndex()==-1){
                btnTerapkanKode.setBackgroundResource(R.drawable.button_card_gray)
            }else{
                btnTerapkanKode.setBackgroundResource(R.drawable.button_gradient_yellow_orange)
            }
            btnTerapkanKode.setOnClickListener {
                val sCountry = selectedKode.split(";;;")
                // Entries without a ";;;" code part leave the code field unchanged.
                if(sCountry.size>1){
                    findViewById<EditText>(R.id.edt_kode).setText("+${sCountry[1]}")
                }
                dialogNegara.dismiss()
            }
            dialogNegara.show()
        }catch (e : Exception){
            e.printStackTrace()
        }
    }
    /**
     * Builds the city dialog and a new KotaAdapter on each open, starting from the cities already
     * loaded. Every request passes the fixed "IDN", which fits the city row being shown only for
     * Indonesia.
     */
    private fun showDialogKota(){
        dialogKota = Dialog(this)
        dialogKota.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogKota.setCancelable(false)
        dialogKota.setContentView(R.layout.custom_kota)
        val window = dialogKota.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val edtCari = dialogKota.findViewById(R.id.edt_search) as EditText
        edtCari.imeOptions = EditorInfo.IME_ACTION_GO
        rvKota = dialogKota.findViewById(R.id.recycle_kota) as RecyclerView
        lnNotKota = dialogKota.findViewById(R.id.ln_not_found)
        lnInit = dialogKota.findViewById(R.id.ln_init) as LinearLayout
        kotaAdapter = KotaAdapter(this,this)
        kotaAdapter.setItems(kotaList.sorted())
        horizontalLayoutManagaer2 =
            LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        rvKota.layoutManager = horizontalLayoutManagaer2
        rvKota.adapter = kotaAdapter

        dialogKota.findViewById<LinearLayout>(R.id.btn_cari).visibility = View.GONE
        val lnDelete = dialogKota.findViewById(R.id.btn_delete) as LinearLayout
        // Clearing the search restarts the unfiltered city listing at page 1.
        lnDelete.setOnClickListener {
            edtCari.setText("")
            pageKota = 1
            akunPersonalPresenter.getCity("",pageKota,"IDN")
        }
        edtCari.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val handler = Handler()
                val teks = s.toString()
                handler.postDelayed({
                    // Drops a delayed check whose text has changed since it was scheduled, so a
                    // burst of typing sends only one request, 500 ms after the last edit.
                    if (s.toString() != teks) return@postDelayed
                    if (s.toString().trim().isEmpty()) {
                        kotaList.clear()
                        pageKota = 1
                        akunPersonalPresenter.getCity("",pageKota,"IDN")
                    } else if (s.toString().trim().length > 2) {
                        kotaList.clear()
                        pageKota = 1
                        akunPersonalPresenter.getCity(edtCari.text.toString().trim(),pageKota,"IDN")
                    } else if (s.toString().trim().length in 1..2) {
                        Helper.showToast(applicationContext, "Minimal 3 huruf")
                    }

                }, 500)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if ((edtCari.text.toString() == "") || (edtCari.text.toString().trim().isEmpty())) {
                    lnDelete.visibility = View.INVISIBLE
                } else {
                    lnDelete.visibility = View.VISIBLE
                }
            }
        })
        edtCari.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_GO) {
                hideKeyboard(this)
                return@setOnEditorActionListener true
            }
            false
        }
        dialogKota.findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            dialogKota.dismiss()
            hideKeyboard(this)}

        // Same last-row paging rule as the country list, always continuing with the current search
        // text, blank or not.
        scrollListener2 = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val totalItemCount = recyclerView.layoutManager?.itemCount
                val lastVisiblePosition: Int = getLastVisibleItemPosition2() + 1
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (totalItemCount != null) && (totalItemCount == lastVisiblePosition)) {
                        pageKota += 1
                        akunPersonalPresenter.getCity(edtCari.text.toString().trim(),pageKota,"IDN")
                }
            }

        }
        rvKota.addOnScrollListener(scrollListener2)
        dialogKota.show()
    }

    /**
     * Receives row taps from NegaraAdapter. The type string decides the case: "negara" applies the
     * country at once, and any other type only marks the row as the pending dialing code.
     */
    override fun OnClick(value: String, type: String, view: View, index: Int) {
        if(type == "negara"){
            dialogNegara.dismiss()
            selectedNegara = value
            val sCountry = value.split(";;;")
            findViewById<EditText>(R.id.edt_negara).setText(sCountry[0])
            // Choosing a country that carries a code also sets the dialing code and marks it as
            // the selected code for the next time the dialog opens.
            if(sCountry.size>1){
                selectedKode = selectedNegara
                findViewById<EditText>(R.id.edt_kode).setText("+${sCountry[1]}")
            }
            // The city row is shown only for Indonesia, matching the rule in cekNext and
            // saveUserData.
            findViewById<LinearLayout>(R.id.ln_kota).visibility = View.GONE
            if(sCountry[0] == "Indonesia"){
                findViewById<LinearLayout>(R.id.ln_kota).visibility = View.VISIBLE

            }
            cekNext()
        }else{
            try {
                selectedKode = value
                // The selection is only highlighted here; edt_kode changes only when the apply
                // button is pressed.
                negaraAdapter.setSelectedIndex(index)
                negaraAdapter.notifyDataSetChanged()
                if(negaraAdapter.getSelectedIndex()==-1){
                    btnTerapkanKode.setBackgroundResource(R.drawable.button_card_gray)
                }else{
                    btnTerapkanKode.setBackgroundResource(R.drawable.button_gradient_yellow_orange)
                }
            }catch (e : IndexOutOfBoundsException){

            }
        }
    }

    /**
     * Fills the city field with the tapped name and re-checks the next button.
     */
    override fun OnclickKota(kota: String, view: View) {
        dialogKota.dismiss()
        findViewById<EditText>(R.id.edt_kota).setText(kota)
        cekNext()
    }

    /**
     * Only sets the next button's look: a null tint shows the normal background and disableColor
     * greys it. The same rule is enforced in onClick.
     */
    private fun cekNext() {
        if (
            findViewById<EditText>(R.id.edt_gender).text.isNotEmpty() && findViewById<EditText>(R.id.edt_birth).text.isNotEmpty() && findViewById<EditText>(R.id.edt_negara).text.isNotEmpty() &&
            findViewById<EditText>(R.id.edt_name).text.isNotEmpty() && (findViewById<EditText>(
                R.id.edt_negara
            ).text.toString() != "Indonesia" || (findViewById<EditText>(R.id.edt_kota).text.isNotEmpty()))
        ) {
            findViewById<RelativeLayout>(R.id.btn_next).backgroundTintList =
                null
        } else {
            findViewById<RelativeLayout>(R.id.btn_next).backgroundTintList =
                ContextCompat.getColorStateList(applicationContext,
                    R.color.disableColor)
        }
    }

    /**
     * Reuses a shared dialog layout for the phone-change warning. "Verifikasi Sekarang" saves with
     * verification requested, and "Batalkan Perubahan" closes the dialog without saving.
     */
    private fun showAlertHp() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog_init_mood_tracker)
        val window = dialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val imgDialog = dialog.findViewById(R.id.img_dialog) as ShapeableImageView
        imgDialog.setImageResource(R.drawable.ic_verif_hape)
        imgDialog.setContentPadding(resources.getDimension(R.dimen.margin_normal).toInt(),resources.getDimension(
            R.dimen.margin_normal
        ).toInt(),resources.getDimension(
            R.dimen.margin_normal
        ).toInt(),0)
        val btnYes = dialog.findViewById(R.id.btn_yes) as Button
        btnYes.text = "Verifikasi Sekarang"
        val btnNo = dialog.findViewById(R.id.btn_no) as Button
        btnNo.text = "Batalkan Perubahan"
        val ivClose = dialog.findViewById(R.id.iv_close) as ImageView
        ivClose.visibility = View.GONE
        dialog.findViewById<TextView>(R.id.tv_title).text = "Nomor HP belum terverifikasi"
        val desc = dialog.findViewById(R.id.tv_desc) as TextView
        // Members get the informal Indonesian "kamu" and others the formal "Anda"; the rest of the
        // text is the same.
        if(Prefs.getBoolean("is_member",false)){
            desc.text = "Untuk mengubah nomor HP, kamu perlu melakukan verifikasi terlebih dahulu."
        }else{
            desc.text = "Untuk mengubah nomor HP, Anda perlu melakukan verifikasi terlebih dahulu."
        }
        btnYes.setOnClickListener {
            dialog.dismiss()
            saveUserData(true)
        }
        btnNo.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Builds the request from the current fields. The phone is "<code>-<number>" without "+", e.g.
     * "62-81234", or "62-" when the number is empty. The country is "<country>;<city>" for
     * Indonesia and "<country>;" otherwise, the format initProfile reads back.
     */
    private fun saveUserData(isVerifHP:Boolean) {
        val instance = Calendar.getInstance()
        instance[findViewById<DatePicker>(R.id.date_picker).year, findViewById<DatePicker>(R.id.date_picker).month] = findViewById<DatePicker>(R.id.date_picker).dayOfMonth

        val phone = findViewById<EditText>(R.id.edt_kode).text.toString().replace("+","")+"-"+(findViewById<EditText>(R.id.edt_hp).text.toString().trim())
        val negara = if(findViewById<EditText>(R.id.edt_negara).text.toString().trim() == "Indonesia"){
            findViewById<EditText>(R.id.edt_negara).text.toString().trim()+";"+findViewById<EditText>(R.id.edt_kota).text.toString()
        }else{
            findViewById<EditText>(R.id.edt_negara).text.toString().trim()+";"
        }
        val fullName = findViewById<EditText>(R.id.edt_name).text.toString().trim()
        // The email is sent as stored, since this screen only displays it.
        val email = Helper.getDecrypt("email")!!
        val bornDay = Helper.getFullDateFromDate3(instance.time)!!

        // The presenter's result comes back through setupProfile, with isVerifHP passed along as
        // verifHP.
        akunPersonalPresenter.postPhotoProfile(fullName, email, phone, negara, bornDay,genderValue,isVerifHP)

        // Analytics are sent right after the request is started, before the save succeeds. Custom
        // gender text is reported as "tulis", and any country other than Indonesia as "Luar
        // Negeri".
        Helper.sendAmplitude(applicationContext,"pilih_gender","values",if(genderValue != "male" && genderValue != "female" && genderValue != "") "tulis" else genderValue)
        Helper.sendAmplitude(applicationContext,"pilih_ttl","status","success")
        Helper.sendAmplitude(applicationContext,"pilih_negara","negara",if(findViewById<EditText>(R.id.edt_negara).text.toString() == "Indonesia") "Indonesia" else "Luar Negeri")
        if(findViewById<EditText>(R.id.edt_hp).text.toString().trim().isNotEmpty()) Helper.sendAmplitude(applicationContext,"isi_hp","values","phone") else Helper.sendAmplitude(applicationContext,"isi_hp","values","empty")

    }

    /**
     * Opens the WhatsApp verification screen tagged with source "setting", using request code 1.
     */
    override fun verifWa() {
        val intent = Intent(applicationContext,VerifyWaUserActivity::class.java)
        intent.putExtra("source","setting")
        startActivityForResult(intent,1)
    }

}
