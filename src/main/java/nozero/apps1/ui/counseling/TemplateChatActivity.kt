/*
 * Shows the user's quick-message templates in a list and lets them add, open and bulk-delete
 * templates. The list comes from either a TemplateChatResponse passed in the launching intent or a
 * fetch through TemplateChatPresenter, which calls back into templateChat or templateChatDeleted.
 * The add and view screens are started through one result launcher, and a RESULT_OK from either
 * triggers a refetch. A long press enters selection mode, where the isSelected and showCheckBox
 * flags on the shared item objects drive both the adapter and the delete count. When a fetch has
 * happened, going back returns the latest list to the caller.
 */
package nozero.apps1.ui.counseling

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.counseling.TemplateChatResponse
import nozero.apps1.utils.Helper

/**
 * The activity is its own click listener, presenter view and adapter callback, so all list and
 * button events come back here.
 */
class TemplateChatActivity : BaseActivity(), View.OnClickListener, TemplateChatContract.View,
    TemplateChatAdapter.OnclickTemplateChat {


    private lateinit var templateChatPresenter: TemplateChatPresenter
    private lateinit var templateChatAdapter: TemplateChatAdapter
    /**
     * Shared by the add screen and the detail screen, so every RESULT_OK they return causes the
     * same refetch.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    /**
     * The same item objects back the adapter, so flag changes made here show after
     * notifyDataSetChanged.
     */
    private var templateChat: TemplateChatResponse? = null
    private var isDeletedTemplateChat = false
    /**
     * Becomes true only after templateChat receives fetched data, so a list passed in the intent
     * and never refetched is not sent back on exit.
     */
    private var isNotifyTemplateChat = false


    companion object {
        const val EXTRA_DATA_TEMPLATE_CHAT = "EXTRA_DATA_TEMPLATE_CHAT"
    }

    /**
     * Registration happens during construction, which keeps it ahead of the activity reaching
     * STARTED, as the result API requires.
     */
    init {
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    // Relies on onMain having created the presenter, since a result can only
                    // arrive after the screen launched something.
                    templateChatPresenter.getTemplateChat()
                    // Scrolls to the top so the refreshed list starts at its first row.
                    findViewById<RecyclerView>(R.id.rv_template_chat).smoothScrollToPosition(0)


                }
            }
    }

    override fun getLayout(): Int = R.layout.activity_template_chat


    override fun onMain(savedInstanceState: Bundle?) {
        Helper.setStatusBar(this, resources.getColor(R.color.colorPrimary))

        // Created before initUI because initUI may call getTemplateChat straight away.
        templateChatPresenter = TemplateChatPresenter(this, this, this)

        initUI()
        setOnClick()
    }

    private fun initUI() {
        // With a list in the intent, it is shown directly and no network call is made.
        if (intent.hasExtra(EXTRA_DATA_TEMPLATE_CHAT)) {
            findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
            findViewById<NestedScrollView>(R.id.ln_template).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_add_template_chat).visibility = View.VISIBLE

            templateChat = intent.getParcelableExtra(EXTRA_DATA_TEMPLATE_CHAT)
            templateChat?.data?.let { setUpRecyclerView(it) }
        } else {
            templateChatPresenter.getTemplateChat()
        }

    }

    override fun onBackPressed() {

        // Puts the latest list in the result before finishing, so the caller can update without
        // fetching again.
        if (isNotifyTemplateChat) {

            val result = Intent()
            result.putExtra(EXTRA_DATA_TEMPLATE_CHAT, templateChat)
            setResult(RESULT_OK, result)
            finish()
        }

        super.onBackPressed()
    }

    //DO SET ONCLICK LISTENER
    private fun setOnClick() {
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener(this@TemplateChatActivity)
        findViewById<Button>(R.id.btn_add_template_chat).setOnClickListener(this@TemplateChatActivity)
        findViewById<Button>(R.id.btn_add_template_chat_no).setOnClickListener(this@TemplateChatActivity)
        findViewById<RelativeLayout>(R.id.btn_trash).setOnClickListener(this@TemplateChatActivity)
        findViewById<ImageButton>(R.id.btn_cancel).setOnClickListener(this@TemplateChatActivity)

    }

    //DO CLICK LISTENER
    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.btn_back -> {
                onBackPressed()

            }
            R.id.btn_add_template_chat -> {

                // 15 templates is the maximum
                if (templateChat?.data?.size == 15) {
                    dialogFullTemplateChat()
                } else {

                    val intent = Intent(this, TemplateChatAddActivity::class.java)
                    resultLauncher.launch(intent)

                }

            }
            // This button launches the add screen without checking the count.
            R.id.btn_add_template_chat_no -> {

                val intent = Intent(this, TemplateChatAddActivity::class.java)
                resultLauncher.launch((intent))


            }
            R.id.btn_trash -> {
                // When no list is loaded, selectedTemplate is null and the tap does nothing.
                val selectedTemplate = templateChat?.data?.filter {
                    it.isSelected
                }

                if (selectedTemplate != null) {
                    if (selectedTemplate.isNotEmpty()) {
                        // Collects only ids. For example, if items a and c are selected, the
                        // dialog gets [a, c] and reports 2 templates.
                        val listId = arrayListOf<String>()
                        selectedTemplate.forEach {
                            listId.add(it.id)
                        }

                        dialogDeleteTemplateMessage(listId)
                    } else {
                        // An empty selection shows a toast, and no dialog opens.
                        Helper.showToast(
                            applicationContext,
                            "Silahkan pilih template pesan yang ingin kamu hapus"
                        )

                    }

                }


            }
            R.id.btn_cancel -> {
                // Leaves selection mode and clears every checkbox and selection.
                checkDeleteTemplate(false)

            }
        }


    }


    //DO SHOW PROGRESS BAR
    override fun showProgressDialog(show: Boolean) {
        if (show) {
            showDialog()
        } else {
            hideDialog()
        }
    }

    //DO SHOW NO INTERNET CONNECTION
    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    //DO HANDLING RESULT FROM API
    @SuppressLint("SetTextI18n")
    override fun templateChat(data: TemplateChatResponse) {
        // Marks that fresh data exists, which makes onBackPressed return it.
        isNotifyTemplateChat = true
        templateChat = data

        // An empty list shows the no-data layout and hides the add button. The old adapter is left
        // in place, but its list is hidden.
        if (data.data.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.GONE
            findViewById<NestedScrollView>(R.id.ln_template).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_add_template_chat).visibility = View.VISIBLE
            setUpRecyclerView(data.data)
        } else {
            findViewById<LinearLayout>(R.id.ll_no_data).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.ln_template).visibility = View.GONE
            findViewById<Button>(R.id.btn_add_template_chat).visibility = View.GONE

        }
    }

    /**
     * Leaves selection mode first so the old flags are reset, then fetches the list again.
     */
    override fun templateChatDeleted() {
        checkDeleteTemplate(false)
        templateChatPresenter.getTemplateChat()
    }

    /**
     * Builds a new adapter over the given list each time, so it always points at the current
     * items.
     */
    private fun setUpRecyclerView(data: List<TemplateChatResponse.Data>) {
        templateChatAdapter = TemplateChatAdapter(
            data,
            this,
            this
        )

        Helper.setRecycleViewVertical(findViewById(R.id.rv_template_chat), applicationContext)
        findViewById<RecyclerView>(R.id.rv_template_chat).adapter = templateChatAdapter
        templateChatAdapter.notifyDataSetChanged()
    }

    override fun onclickTemplateChat(data: TemplateChatResponse.Data, view: View) {

        val intent = Intent(this, TemplateChatViewActivity::class.java)
        intent.putExtra(EXTRA_DATA_TEMPLATE_CHAT, data)
        resultLauncher.launch(intent)
    }

    override fun onSelectedTemplateChat(data: TemplateChatResponse.Data, view: View) {
        // Flips the flag on the shared object, then recounts from the whole list. With 3 selected,
        // unticking one shows "2".
        data.isSelected = !data.isSelected

        val countDataSelected = templateChat?.data?.filter {
            it.isSelected
        }?.size.toString()

        findViewById<TextView>(R.id.tv_count_delete).text = countDataSelected
        templateChatAdapter.notifyDataSetChanged()
    }

    override fun onclickLongTemplateChat(data: TemplateChatResponse.Data, view: View) {

        // Finds the item by id in the activity's own list and marks it, so selection mode opens
        // with this item already counted.
        val template = templateChat?.data?.firstOrNull {
            it.id == data.id
        }
        template?.isSelected = true
        checkDeleteTemplate(true)

    }

    /**
     * Needs setUpRecyclerView to have run first, because the final notify uses the lateinit
     * adapter.
     */
    private fun checkDeleteTemplate(isDelete: Boolean) {
        if (isDelete) {

            // True shows checkboxes, swaps the back button and header for cancel, the count and
            // the trash button, and hides the add button.
            isDeletedTemplateChat = true
            templateChat?.data?.forEach {
                it.showCheckBox = true
            }

            findViewById<ImageButton>(R.id.btn_back).visibility = View.GONE
            findViewById<ImageButton>(R.id.btn_cancel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_count_delete).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.btn_trash).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_header).visibility = View.GONE
            findViewById<Button>(R.id.btn_add_template_chat).visibility = View.GONE



            // Any selections already made are counted here. After a long press, this is usually 1.
            findViewById<TextView>(R.id.tv_count_delete).text = templateChat?.data?.filter {
                it.isSelected
            }?.size.toString()

        } else {

            // False also clears isSelected on every item, so the next selection mode starts empty.
            isDeletedTemplateChat = false
            templateChat?.data?.forEach {
                it.showCheckBox = false
                it.isSelected = false
            }

            findViewById<ImageButton>(R.id.btn_back).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.btn_cancel).visibility = View.GONE
            findViewById<TextView>(R.id.tv_count_delete).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.btn_trash).visibility = View.GONE
            findViewById<TextView>(R.id.tv_header).visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_add_template_chat).visibility = View.VISIBLE


        }
        templateChatAdapter.notifyDataSetChanged()
    }

    /**
     * A confirmation dialog that cannot be dismissed by tapping outside, so the user must pick yes
     * or no.
     */
    private fun dialogDeleteTemplateMessage(ids: List<String>) {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        // Reuses a general warning layout and restyles its buttons for this prompt.
        dialog.setContentView(R.layout.dialog_warning_payment)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val buttonOK = dialog.findViewById(R.id.btn_next) as Button
        val buttonNOk = dialog.findViewById(R.id.btn_cancel) as Button
        val textDescription = dialog.findViewById(R.id.tv_detail) as TextView


        buttonOK.background = ContextCompat.getDrawable(
            applicationContext,
            R.drawable.button_gradient_yellow_orange
        )

        buttonOK.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorWhite))
        buttonNOk.background =
            ContextCompat.getDrawable(applicationContext, R.drawable.rounded_orange)
        buttonNOk.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorAccentLight)
        )

        buttonOK.text = "Ya"
        buttonNOk.text = "Tidak"
        // Puts the number of ids in the question. For example, 2 selected items gives a count of
        // 2.
        textDescription.text = Helper.toSpanned("Apakah kamu yakin ingin hapus ${ids.size} template pesan cepat ini?")

        buttonOK.setOnClickListener {

            // Sends the ids to the presenter and closes the dialog without waiting for the reply.
            templateChatPresenter.deleteTemplateChat(ids)
            dialog.dismiss()
        }

        buttonNOk.setOnClickListener {


            dialog.dismiss()

        }

        dialog.show()
    }

    /**
     * Shown when the 15-template limit blocks adding, and it offers a way into deletion.
     */
    private fun dialogFullTemplateChat() {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_dialog)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val imageView = dialog.findViewById(R.id.iv_dialog) as ImageView
        // Swaps the layout's default image for the full-list illustration.
        imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_full_template_chat))

        val buttonOK = dialog.findViewById(R.id.btn_next) as Button
        val buttonNOk = dialog.findViewById(R.id.btn_cancel) as Button
        val textDescription = dialog.findViewById(R.id.tv_detail) as TextView
        val textTitle = dialog.findViewById(R.id.tv_title) as TextView
        // The title view is made visible only for this dialog.
        textTitle.visibility = View.VISIBLE

        buttonOK.text = "Hapus Template"
        buttonNOk.text = "Kembali"
        textTitle.text = "Gagal Menambahkan"
        textDescription.text =
            Helper.toSpanned("Jumlah template pesan cepatmu mencapai batas maksimum. Silahkan hapus salah satu untuk menambahkan template baru")

        // Switches straight into selection mode so the user can choose templates to remove and
        // free a slot.
        buttonOK.setOnClickListener {

            dialog.dismiss()
            checkDeleteTemplate(true)

        }

        buttonNOk.setOnClickListener {

            dialog.dismiss()

        }

        dialog.show()
    }
}
