/*
 * Collects a dialling code and a phone number, submits them through the presenter, and then opens
 * the activation link that comes back. onMain wires the views, sets a default code and asks the
 * presenter for the first page of countries. The presenter replies through setupNegara, setupGopay
 * and the progress and connection callbacks. The country dialog reuses one adapter and shares the
 * paging counters and both lists with setupNegara, so browse pages and search pages fill separate
 * lists. When the web view step finishes with the expected extra, a result goes back to the caller
 * and this screen closes.
 */
package nozero.apps1.ui.payment

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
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

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Timer
import java.util.TimerTask

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.ui.onboarding.adapter.NegaraAdapter
import nozero.apps1.utils.Helper

import org.json.JSONObject

/**
 * Serves as the click listener for its own views, as the adapter's row callback and as the
 * presenter's view, all on the same instance.
 */
class HubungkanGopayActivity : BaseActivity(), View.OnClickListener, NegaraAdapter.Onclick,
    HubungkanGopayContract.View {

    /**
     * Rebuilt on every showDialogNegara call, so this field and the view fields set there always
     * point at the dialog shown last.
     */
    private lateinit var dialogNegara: Dialog
    private lateinit var negaraAdapter: NegaraAdapter
    /**
     * Vertical despite its name; getLastVisibleItemPosition reads it to tell when the list end is
     * visible.
     */
    private lateinit var horizontalLayoutManagaer: LinearLayoutManager
    private lateinit var rvNegara: RecyclerView
    private lateinit var scrollListener: RecyclerView.OnScrollListener
    private lateinit var lnNotNegara: LinearLayout
    private lateinit var btnTerapkanKode: Button
    /**
     * Created in onMain after negaraAdapter, so the adapter already exists when any presenter
     * callback arrives.
     */
    internal lateinit var hubungkanPresenter: HubungkanGopayPresenter

    /**
     * Three fields joined by ";;;" with the dialling code second, e.g. "Indonesia;;;62;;;IDN"
     * splits into three parts and index 1 gives "62".
     */
    private var selectedKode = ""
    /**
     * Gathers every browse page and is never cleared, so pages append in arrival order and are
     * only sorted for display.
     */
    private val negaraAllList = ArrayList<String>()
    /**
     * Holds search results and is emptied whenever a search restarts at page 1.
     */
    private val cariList = ArrayList<String>()

    /**
     * Pages start at 1; the scroll listener advances pageNegara or pageCari depending on whether
     * the search box is empty.
     */
    private var pageNegara = 1
    internal var pageCari = 1

    private fun getLastVisibleItemPosition(): Int {
        return horizontalLayoutManagaer.findLastVisibleItemPosition()
    }

    override fun getLayout(): Int {
        return R.layout.activity_input_gopay
    }

    override fun onMain(savedInstanceState: Bundle?) {
        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        findViewById<EditText>(R.id.edt_kode).setOnClickListener(this)

        // Default before any list loads, which puts "+62" in edt_kode.
        selectedKode = "Indonesia;;;62;;;IDN"
        val spl = selectedKode.split(";;;")
        if (spl.size > 1)
            findViewById<EditText>(R.id.edt_kode).setText("+${spl[1]}")

        negaraAdapter = NegaraAdapter(applicationContext, this)
        hubungkanPresenter = HubungkanGopayPresenter(
            applicationContext,
            this,
            this
        )

        // Runs before the dialog exists, so setupNegara fills negaraAllList and then hits the
        // unset rvNegara, which it catches.
        hubungkanPresenter.getNegara(null, pageNegara)


        findViewById<EditText>(R.id.edt_hp).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // The button tint doubles as the enabled flag: under 7 characters it gets the disabled
            // colour, and from 7 on it is set to null, which the btn_next handler tests. "81234"
            // stays disabled, "8123456" enables it.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                p0?.let {
                    if (it.length < 7) {
                        findViewById<Button>(R.id.btn_next).backgroundTintList =
                            ContextCompat.getColorStateList(
                                applicationContext,
                                R.color.disableColor
                            )
                    } else {
                        findViewById<Button>(R.id.btn_next).backgroundTintList = null
                    }
                }
            }

        })

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.edt_kode -> {
                showDialogNegara()
            }

            R.id.btn_next -> {
                // A non-null tint means the number is too short, and the tap does nothing.
                if (findViewById<Button>(R.id.btn_next).backgroundTintList == null) {
                    // Passes the code without "+", e.g. "62", together with the raw number text.
                    val kode = selectedKode.split(";;;")
                    if (kode.size > 1) {
                        hubungkanPresenter.postGopay(
                            kode[1],
                            findViewById<EditText>(R.id.edt_hp).text.toString()
                        )
                    } else {
                        Helper.showToast(applicationContext, "Gagal melanjutkan")
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh non-cancelable picker each time, loads the current browse list into the
     * shared adapter and wires search, paging and apply.
     */
    fun showDialogNegara() {
        dialogNegara = Dialog(this)
        dialogNegara.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogNegara.setCancelable(false)
        dialogNegara.setContentView(R.layout.custom_kode_negara)
        val window: Window = dialogNegara.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val edtCari = dialogNegara.findViewById<EditText>(R.id.edt_search)
        edtCari.imeOptions = EditorInfo.IME_ACTION_GO
        rvNegara = dialogNegara.findViewById(R.id.recycle_kode_negara)
        lnNotNegara = dialogNegara.findViewById(R.id.ln_not_found)

        dialogNegara.findViewById<Button>(R.id.btn_next).visibility = View.GONE
        dialogNegara.findViewById<TextView>(R.id.tv_header).text = "Pilih Kode Negara"

        horizontalLayoutManagaer =
            LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)

        rvNegara.layoutManager = horizontalLayoutManagaer

        try {
            // A sorted copy keeps the selected index in line with what the adapter shows; indexOf
            // returns -1 when selectedKode is not in the loaded list.
            val newList = negaraAllList.sorted()
            negaraAdapter.setItems(newList)
            negaraAdapter.setType("kode")

            negaraAdapter.setSelectedIndex(newList.indexOf(selectedKode))
            rvNegara.adapter = negaraAdapter
            negaraAdapter.notifyDataSetChanged()

            rvNegara.scrollToPosition(newList.indexOf(selectedKode))
        } catch (e: IndexOutOfBoundsException) {
        }

        dialogNegara.findViewById<LinearLayout>(R.id.btn_delete).setOnClickListener {
            edtCari.setText("")
        }

        edtCari.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The clear control is shown only while the trimmed text is not empty.
                if (edtCari.text.toString().trim().isEmpty()) {
                    dialogNegara.findViewById<LinearLayout>(R.id.btn_delete).visibility =
                        View.INVISIBLE
                } else {
                    dialogNegara.findViewById<LinearLayout>(R.id.btn_delete).visibility =
                        View.VISIBLE
                }
            }

            // Each change cancels the pending search and schedules a new one, so a request goes
            // out only after 500 ms with no typing.
            private var timer: Timer = Timer()
            private val DELAY: Long =
                500 // Milliseconds

            // Restarts the search delay on every change
            override fun afterTextChanged(s: Editable) {
                timer.cancel()
                timer = Timer()
                timer.schedule(
                    object : TimerTask() {
                        override fun run() {
                            // TimerTask runs on the timer's own thread, so reading the field and
                            // calling the presenter are moved to the UI thread.
                            runOnUiThread {
                                val cari = edtCari.text.toString().trim()
                                // Needs at least 3 trimmed characters; shorter text sends nothing
                                // and the list keeps its current items.
                                if (cari.length > 2) {
                                    // Starting again at page 1 makes setupNegara clear cariList
                                    // before adding the new results.
                                    pageCari = 1
                                    hubungkanPresenter.getNegara(cari, pageCari)
                                }
                            }
                        }
                    },
                    DELAY
                )
            }
        })

        edtCari.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_GO -> {
                    // The GO key searches at once under the same 3-character rule, or shows a
                    // toast. Both branches return true, so the key event is consumed.
                    if (edtCari.text.toString().trim().length > 2) {
                        cariList.clear()
                        pageCari = 1
                        hubungkanPresenter.getNegara(edtCari.text.toString().trim(), pageCari)
                        return@setOnEditorActionListener true
                    } else {
                        Helper.showToast(applicationContext, "Minimal 3 huruf")
                        return@setOnEditorActionListener true
                    }
                }
                else -> false
            }
        }

        dialogNegara.findViewById<ImageButton>(R.id.btn_back)
            .setOnClickListener {
                dialogNegara.dismiss()
            }

        // Asks for the next page once scrolling stops with the last row visible, e.g. 20 items
        // with last visible position 19 triggers a request.
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                val totalItem = layoutManager?.itemCount
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    totalItem == this@HubungkanGopayActivity.getLastVisibleItemPosition() + 1
                ) {
                    if (edtCari.text.toString().trim().isEmpty()) {
                        pageNegara++
                        hubungkanPresenter.getNegara(null, pageNegara)
                    } else {
                        pageCari++
                        hubungkanPresenter.getNegara(
                            edtCari.text.toString().trim(),
                            pageCari
                        )
                    }
                }
            }
        }
        rvNegara.addOnScrollListener(scrollListener)

        btnTerapkanKode = dialogNegara.findViewById(R.id.btn_next)
        btnTerapkanKode.visibility = View.VISIBLE

        // Grey while no row is selected, gradient once one is.
        if (negaraAdapter.selectedIndex == -1)
            btnTerapkanKode.setBackgroundResource(R.drawable.button_card_gray)
        else
            btnTerapkanKode.setBackgroundResource(R.drawable.button_gradient_yellow_orange)

        // selectedKode already changed when a row was tapped; this handler only copies its code
        // into the visible field before closing.
        btnTerapkanKode.setOnClickListener {
            val spl = selectedKode.split(";;;")
            if (spl.size > 1)
                findViewById<EditText>(R.id.edt_kode).setText("+${spl[1]}")
            dialogNegara.dismiss()
        }

        dialogNegara.show()
    }

    /**
     * Adapter row callback that stores the tapped entry, moves the highlight and recolours the
     * apply button created in showDialogNegara.
     */
    override fun OnClick(kode: String, type: String, view: View, position: Int) {
        selectedKode = kode
        negaraAdapter.setSelectedIndex(position)
        negaraAdapter.notifyDataSetChanged()

        if (negaraAdapter.selectedIndex == -1)
            btnTerapkanKode.setBackgroundResource(R.drawable.button_card_gray)
        else
            btnTerapkanKode.setBackgroundResource(R.drawable.button_gradient_yellow_orange)
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun showProgressDialog(show: Boolean) {
        if (show)
            showDialog()
        else
            hideDialog()
    }

    /**
     * Presenter callback shared by browse and search pages; isCari says which list the page
     * belongs to.
     */
    override fun setupNegara(list: ArrayList<String>, isCari: Boolean) {
        // The lists are updated before any dialog view is touched, so if the dialog was never
        // opened the UninitializedPropertyAccessException from rvNegara leaves the data in place
        // and is ignored.
        try {

            if (Helper.isLog())
                Log.e("tag", "========= noted: list negara $list")

            // The first page of a search replaces earlier results, and later pages append.
            if (isCari && pageCari == 1)
                cariList.clear()

            list.forEach { ls ->
                if (isCari)
                    cariList.add(ls)
                else
                    negaraAllList.add(ls)
            }

            // Shows a sorted copy of whichever list received the page.
            if (::negaraAdapter.isInitialized) {
                val newList = if (isCari) {
                    cariList
                } else {
                    negaraAllList
                }
                negaraAdapter.setItems(newList.sorted())
                negaraAdapter.notifyDataSetChanged()
            }

            val newList = if (isCari) {
                cariList
            } else {
                negaraAllList
            }
            // An empty list hides the recycler and shows the not-found panel.
            if (newList.size == 0) {
                rvNegara.visibility = View.GONE
                lnNotNegara.visibility = View.VISIBLE
            } else {
                rvNegara.visibility = View.VISIBLE
                lnNotNegara.visibility = View.GONE
            }

            // An empty page means no more data; removing the listener stops paging until the
            // dialog is rebuilt, which adds a new listener.
            if (list.size == 0) {
                rvNegara.removeOnScrollListener(scrollListener)
            }
        } catch (e: IndexOutOfBoundsException) {
        } catch (e: UninitializedPropertyAccessException) {
        }
    }

    /**
     * Scans "actions" for "activation-link-app" (deep link) and "activation-link-url" (web link);
     * if a name repeats, the last entry wins.
     */
    override fun setupGopay(data: JSONObject) {
        if (data.has("actions")) {
            val actions = data.getJSONArray("actions")
            val length = actions.length()
            var deep = ""
            var url = ""
            for (i in 0 until length) {
                val aksi = actions.get(i) as JSONObject
                if (aksi.getString("name") == "activation-link-app")
                    deep = aksi.getString("url")
                if (aksi.getString("name") == "activation-link-url")
                    url = aksi.getString("url")
            }
            // A deep link takes priority over the web link.
            if (deep != "") {
                val gojekIntent = Intent(Intent.ACTION_VIEW)
                gojekIntent.data = Uri.parse(deep)
                // Limiting the intent to one package makes resolveActivity return null when that
                // app is missing, which falls back to the web view.
                gojekIntent.setPackage("com.gojek.app")
                if (gojekIntent.resolveActivity(packageManager) != null) {
                    startActivity(gojekIntent)
                } else {
                    val intent = Intent(applicationContext, WebViewActivity::class.java)
                    intent.putExtra(
                        "url",
                        if (url == "" || Helper.isDev()) deep else url
                    )
                    intent.putExtra("title", "Aktivasi Gopay")
                    intent.putExtra("waiting", true)
                    // Request code 9 is what onActivityResult checks for.
                    startActivityForResult(intent, 9)
                }
            } else {
                val intent = Intent(applicationContext, WebViewActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("title", "Aktivasi Gopay")
                intent.putExtra("waiting", true)
                startActivityForResult(intent, 9)
            }

            if (Helper.isLog())
                Log.e("tag", "========= noted: deeplink gopay $deep")
        } else {
            // A response without "actions" only shows a toast.
            Helper.showToast(applicationContext, "Gagal melanjutkan.")
        }
    }

    /**
     * Only an OK result for request 9 that carries "wantBuy" sends "wantBalance" back and
     * finishes; any other result leaves the screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9 && resultCode == RESULT_OK) {
            val extra = data?.extras
            if (extra != null && data.hasExtra("wantBuy")) {
                val intent = Intent()
                intent.putExtra("wantBalance", true)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

}
