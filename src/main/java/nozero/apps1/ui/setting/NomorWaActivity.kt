/*
 * Lets the user edit a WhatsApp number as a country code field plus a local number field,
 * prefilling both from the stored "phone" value, and sends the joined "code-number" string to
 * NomorWaPresenter. A country picker dialog shows country entries that arrive page by page from
 * the presenter's getNegara, which calls back setupNegara to append each page to either the full
 * list or the search list. Picking an entry in NegaraAdapter sets selectedKode, and the dialog's
 * apply button copies the code part of that entry into the code field. When the presenter calls
 * goToVerifyWa, a verification screen opens, and its OK result is passed back to this activity's
 * caller.
 */
package nozero.apps1.ui.setting

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Timer
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.ui.onboarding.adapter.NegaraAdapter
import nozero.apps1.utils.Helper

class NomorWaActivity : BaseActivity(), View.OnClickListener, NegaraAdapter.Onclick, NomorWaContract.View {

    private lateinit var dialogNegara: Dialog
    private lateinit var rvNegara: RecyclerView
    private lateinit var lnNotNegara: LinearLayout
    private lateinit var negaraAdapter: NegaraAdapter
    private lateinit var scrollListener: RecyclerView.OnScrollListener
    private lateinit var btnTerapkanKode: Button
    lateinit var hubungkanPresenter: NomorWaPresenter
    /**
     * Holds a whole adapter entry split by ";;;", with the dial code as the second part, not just
     * the digits. Empty means nothing is picked, so indexOf in the dialog finds no row.
     */
    private var selectedKode: String = ""
    /**
     * Pages of the unfiltered list are appended here in arrival order. A sorted copy is made each
     * time they are shown, so adapter positions are positions in that sorted copy.
     */
    private val negaraAllList = ArrayList<String>()

    private lateinit var horizontalLayoutManagaer: LinearLayoutManager

    /**
     * Search results are kept apart from the full list so that clearing the search does not lose
     * the pages already loaded.
     */
    private val cariList = ArrayList<String>()

    /**
     * Page 1 is requested in onMain, and each scroll to the bottom of the full list adds one.
     */
    private var pageNegara: Int = 1
    /**
     * Reset to 1 whenever a new search is submitted.
     */
    var pageCari: Int = 1

    /**
     * The layout manager is created only in showDialogNegara, so this works only after the dialog
     * has been opened.
     */
    private fun getLastVisibleItemPosition(): Int {
        return horizontalLayoutManagaer.findLastVisibleItemPosition()
    }

    override fun getLayout(): Int {
        return R.layout.activity_input_wa
    }

    override fun onMain(savedInstanceState: Bundle?) {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        findViewById<EditText>(R.id.edt_kode).setOnClickListener(this)
        // The saved number is expected as "code-number", the same form the next button sends. For
        // example, "62-8123456789" fills "+62" and "8123456789".
        if (Helper.getDecrypt("phone") != ""){
            val oldPhone: String = Helper.getDecrypt("phone")!!
            val split = oldPhone.split("-")
            if (split.size == 2){
                findViewById<EditText>(R.id.edt_kode).setText("+" +split[0])
                findViewById<EditText>(R.id.edt_hp).setText(split[1])
            }else{
                // default phone
                if (oldPhone.startsWith("62")) {
                    findViewById<EditText>(R.id.edt_kode).setText("+62")
                    findViewById<EditText>(R.id.edt_hp).setText(oldPhone.substring(2))
                }else{
                    findViewById<EditText>(R.id.edt_hp).setText(oldPhone)
                }

            }
        }else{
            // With no saved number, the Indonesia entry is preselected so it is highlighted when
            // the dialog opens. Its second part, 62, becomes "+62".
            selectedKode = "Indonesia;;;62;;;IDN"
            val kodex = selectedKode.split(";;;")
            if (kodex.size > 1){
                findViewById<EditText>(R.id.edt_kode).setText("+" + kodex[1])
            }
        }

        // Applies the same 7-character minimum as the text watcher below, for the prefilled text,
        // because the watcher only runs on later edits.
        if (findViewById<EditText>(R.id.edt_hp).text.length < 7){
            findViewById<Button>(R.id.btn_next).setBackgroundResource(R.drawable.bg_button_disable)
            findViewById<Button>(R.id.btn_next).isEnabled = false
        }else{
            findViewById<Button>(R.id.btn_next).setBackgroundResource(R.drawable.bg_button_secondary)
            findViewById<Button>(R.id.btn_next).isEnabled = true
        }

        // The adapter is created before the first request, so setupNegara can hand it items even
        // if the dialog has never been opened.
        negaraAdapter = NegaraAdapter(applicationContext, this)

        hubungkanPresenter = NomorWaPresenter(applicationContext, this, this)
        // A null query asks for the unfiltered list.
        hubungkanPresenter.getNegara(null, pageNegara)

        findViewById<EditText>(R.id.edt_hp).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    if (s.length < 7){
                        findViewById<Button>(R.id.btn_next).setBackgroundResource(R.drawable.bg_button_disable)
                        findViewById<Button>(R.id.btn_next).isEnabled = false
                    }else{
                        findViewById<Button>(R.id.btn_next).setBackgroundResource(R.drawable.bg_button_secondary)
                        findViewById<Button>(R.id.btn_next).isEnabled = true
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.edt_kode -> {
                showDialogNegara()
            }
            R.id.btn_next -> {
                // Strips "+" from the code and joins the two fields with "-". For example, "+62"
                // and "8123456789" become "62-8123456789".
                hubungkanPresenter.postUpdateWa(findViewById<EditText>(R.id.edt_kode).text.toString().replace("+", "")+"-"+findViewById<EditText>(R.id.edt_hp).text)
            }
        }
    }

    fun showDialogNegara() {
        // A new dialog, with new views and a new layout manager, is built on each opening, while
        // the adapter and the loaded lists are reused.
        dialogNegara = Dialog(this)
        dialogNegara.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogNegara.setCancelable(false)
        dialogNegara.setContentView(R.layout.custom_kode_negara)
        val window: Window = dialogNegara.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val edtCari: EditText = dialogNegara.findViewById(R.id.edt_search)
        edtCari.imeOptions = EditorInfo.IME_ACTION_GO
        rvNegara = dialogNegara.findViewById(R.id.recycle_kode_negara)
        lnNotNegara = dialogNegara.findViewById(R.id.ln_not_found)
        dialogNegara.findViewById<Button>(R.id.btn_next).visibility = View.GONE
        dialogNegara.findViewById<TextView>(R.id.tv_header).text = "Pilih Kode Negara"
        horizontalLayoutManagaer = LinearLayoutManager(
                applicationContext,
                LinearLayoutManager.VERTICAL,
                false
        )
        rvNegara.layoutManager = horizontalLayoutManagaer

        try {
            // The same sorted order is used for the items and for indexOf, so selectedIndex
            // matches an adapter position. indexOf gives -1 when selectedKode is not in the list.
            negaraAdapter.setItems(negaraAllList.sorted())
            negaraAdapter.setType("kode")
            negaraAdapter.selectedIndex = negaraAllList.sorted().indexOf(selectedKode)
            rvNegara.adapter = negaraAdapter
            negaraAdapter.notifyDataSetChanged()

            rvNegara.scrollToPosition(negaraAllList.sorted().indexOf(selectedKode))
        }catch (ignored: IndexOutOfBoundsException){ }

        val button: LinearLayout = dialogNegara.findViewById(R.id.btn_delete)
        button.setOnClickListener {
            edtCari.setText("")
        }
        edtCari.addTextChangedListener(object : TextWatcher {
            // Acts as a debounce. Each edit cancels the pending task and schedules
            // SearchNegaraTask 500 ms later, so only a pause in typing starts it. Dismissing the
            // dialog cancels any task still waiting.
            private var timer = Timer()
            private val DELAY: Long = 500 // milliseconds

            init {
                dialogNegara.setOnDismissListener { timer.cancel() }
            }

            override fun afterTextChanged(s: Editable) {
                timer.cancel()
                timer = Timer()
                timer.schedule(SearchNegaraTask(this@NomorWaActivity, edtCari), DELAY)
            }

            override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
                // The clear button is shown only while the search text has non-space characters.
                if (edtCari.text.toString().trim().isEmpty()) {
                    button.visibility = View.INVISIBLE
                } else {
                    button.visibility = View.VISIBLE
                }
            }
        })

        edtCari.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                // A search needs at least 3 non-space characters. The result list and its page are
                // reset before page 1 is requested. Returning true consumes the GO action, and
                // other actions fall through to false.
                if (edtCari.text.toString().trim().length > 2){

                    cariList.clear()
                    pageCari = 1
                    hubungkanPresenter.getNegara(edtCari.text.toString().trim(), pageCari)


                    return@setOnEditorActionListener true
                }else{
                    Helper.showToast(applicationContext, "Minimal 3 huruf")
                    return@setOnEditorActionListener true
                }


            }
            false
        }

        dialogNegara.findViewById<ImageButton>(R.id.btn_back)
                .setOnClickListener { dialogNegara.dismiss() }

        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The next page is loaded when scrolling stops with the last row visible. For
                // example, with 20 items the last visible index is 19, plus 1 gives 20, which
                // equals the count. The search text decides whether the full list or the search
                // list advances.
                val totalItemCount: Int? = recyclerView.layoutManager?.itemCount
                // load the next page once the last item is visible
                val lastVisibleItem: Int = getLastVisibleItemPosition() + 1
                if (totalItemCount != null) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && totalItemCount == lastVisibleItem) {
                        if (edtCari.text.toString().trim().isEmpty()){
                            pageNegara++
                            hubungkanPresenter.getNegara(null, pageNegara)
                        }else{
                            pageCari++
                            hubungkanPresenter.getNegara(edtCari.text.toString().trim(), pageCari)
                        }
                    }
                }
            }
        }
        rvNegara.addOnScrollListener(scrollListener)
        btnTerapkanKode = dialogNegara.findViewById(R.id.btn_next)
        btnTerapkanKode.visibility = View.VISIBLE
        // The apply button's background only shows whether a row is selected. Clicking it still
        // runs in either case.
        if (negaraAdapter.selectedIndex == -1) {
            btnTerapkanKode.setBackgroundResource(R.drawable.button_card_gray)
        } else {
            btnTerapkanKode.setBackgroundResource(R.drawable.button_gradient_yellow_orange)
        }
        btnTerapkanKode.setOnClickListener {
            // An empty selectedKode splits into one part, so the code field is left unchanged.
            val kodex = selectedKode.split(";;;")
            if (kodex.size > 1){
                findViewById<EditText>(R.id.edt_kode).setText("+" + kodex[1])
            }


            dialogNegara.dismiss()
        }
        dialogNegara.show()

    }

    /**
     * Adapter callback. It stores the tapped entry and its position, then redraws so the highlight
     * moves. btnTerapkanKode is set in showDialogNegara, so this expects the dialog to be open.
     */
    override fun OnClick(kode: String, type: String, view: View, position: Int) {
        selectedKode = kode
        negaraAdapter.selectedIndex = position
        negaraAdapter.notifyDataSetChanged()
        if (negaraAdapter.selectedIndex == -1) {
            btnTerapkanKode.setBackgroundResource(R.drawable.button_card_gray)
        } else {
            btnTerapkanKode.setBackgroundResource(R.drawable.button_gradient_yellow_orange)
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun showProgressDialog(show: Boolean) {
        if (show){
            showDialog()
        }else{
            hideDialog()
        }
    }

    /**
     * Receives one page from the presenter. Page 1 of a search replaces the old results, and other
     * pages are appended. The adapter then gets a sorted copy of whichever list matches. If the
     * dialog was never opened, touching rvNegara throws UninitializedPropertyAccessException,
     * which is caught, and the page stays stored for the next opening.
     */
    override fun setupNegara(list: ArrayList<String>, isCari: Boolean) {
        try {
            if (Helper.isLog()) Log.e("tag", "========= noted: list negara $list")

            if (isCari){
                if (pageCari == 1){
                    cariList.clear()
                }
            }
            list.forEach {
                if (isCari){
                    cariList.add(it)
                }else{
                    negaraAllList.add(it)
                }
            }
            if (this::negaraAdapter.isInitialized) {
                negaraAdapter.setItems((if (isCari) cariList else negaraAllList).sorted())
                negaraAdapter.notifyDataSetChanged()
            }

            // The "not found" view depends on the whole accumulated list, not on this page, so an
            // empty later page keeps earlier rows visible.
            if ((if (isCari) cariList else negaraAllList).size == 0) {
                rvNegara.visibility = View.GONE
                lnNotNegara.visibility = View.VISIBLE
            } else {
                rvNegara.visibility = View.VISIBLE
                lnNotNegara.visibility = View.GONE
            }

            // An empty page is taken as the end of the data, and paging stops. The next opening of
            // the dialog adds a new listener.
            if (list.size == 0) rvNegara.removeOnScrollListener(scrollListener)
        }catch (_: java.lang.IndexOutOfBoundsException){ }
        catch (_: UninitializedPropertyAccessException){ }
    }

    /**
     * Request code 1 is the one checked in onActivityResult.
     */
    override fun goToVerifyWa() {
        val intent = Intent(applicationContext, VerifyWaUserActivity::class.java)
        intent.putExtra("source", "setting")
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Passes the verification on only when the result is OK and carries the "verifyWa" extra.
        // The caller then gets RESULT_OK with verifyWa set to true, and this screen closes.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                data?.let {
                    if (it.extras != null && it.hasExtra("verifyWa")) {
                        val intent = Intent()
                        intent.putExtra("verifyWa", true)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
    }

}
