/*
 * Lets the user pick one counseling topic from the server's categories and forwards that choice,
 * with the extras it was started with, to CounselingPsychologistActivity. onMain reads the extras,
 * creates the presenter and asks for categories only on a redeem start. The presenter answers
 * through setupCategoryCounseling, which builds one radio button per category. Checking a button
 * stores the category id, which Next needs before it launches the next screen. A wantHome or
 * wantBuy result is passed up to this activity's caller.
 */
package nozero.apps1.ui.counseling

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.response.CategoryCounselingResponse
import nozero.apps1.utils.Helper

class FormTopicCounselingActivity : BaseActivity(), View.OnClickListener,FormTopicCounselingContract.View {
    private lateinit var formTopicCounselingPresenter : FormTopicCounselingPresenter

    /**
     * Stays null until a radio button is checked; while it is null, the Next button does nothing.
     */
    private var selectedCounseling : Int? = null
    /**
     * The same category id as text, used for the analytics event and the selectedTopic extra.
     */
    private var selectedTopic = ""
    private var source = ""
    /**
     * Starts as "s2" and is replaced by the jenis extra when the intent carries one.
     */
    private var jenisPaket : String = "s2"

    override fun getLayout(): Int {
        return R.layout.activity_form_topik
    }

    override fun onMain(savedInstanceState: Bundle?) {
        if (intent.hasExtra("source")){
            source = intent.getStringExtra("source")!!
        }

        formTopicCounselingPresenter = FormTopicCounselingPresenter(applicationContext, this, this)

        if(intent.hasExtra("jenis")){
            jenisPaket = intent.getStringExtra("jenis")!!
        }

        findViewById<RelativeLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        // Categories are requested only when a redeem extra is present, using the counselingType
        // extra as the type.
        if (intent.extras!=null && intent.hasExtra("redeem")){
            formTopicCounselingPresenter.getCategoryCounseling(
                intent.getStringExtra("counselingType").toString()
            )
        }

        Helper.setStatusBar(this,resources.getColor(R.color.colorPrimary))
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog() else {
            // A callback can arrive after the activity is destroyed; hiding the dialog is skipped
            // then.
            if (isDestroyed) return
            hideDialog()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    override fun setupCategoryCounseling(list: List<CategoryCounselingResponse.Data>) {
        // Clearing first makes a repeated call replace the buttons instead of adding more.
        findViewById<RadioGroup>(R.id.rg_answer).removeAllViews()
        for(i in list){
            val radioBtn = RadioButton(applicationContext)
            val params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0,20,0,20)
            radioBtn.layoutParams = params
            // A fresh id per button lets the checked-change listener below match the checked id to
            // a child.
            radioBtn.id = View.generateViewId()
            radioBtn.text = i.name
            radioBtn.setTextAppearance(applicationContext, R.style.TextViewMediumOpenRegular)
            radioBtn.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorGray5))
            radioBtn.background = ContextCompat.getDrawable(applicationContext, R.drawable.rounded_border_grey)
            // The default radio circle is removed, and the custom drawable is drawn on the left
            // instead.
            radioBtn.setButtonDrawable(null)
            radioBtn.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.custom_radiobutton2),null,null,null)
            radioBtn.compoundDrawablePadding = 20
            radioBtn.setPadding(30,30,30,30)
            findViewById<RadioGroup>(R.id.rg_answer).addView(radioBtn)
        }

        // The second lambda argument is the checked button's id, not a position. Matching it
        // against the children relies on child i having been built from list[i]. With three
        // categories and the second one checked, i = 1 matches, selectedCounseling becomes
        // list[1].id, and the other two buttons go back to the grey border.
        findViewById<RadioGroup>(R.id.rg_answer).setOnCheckedChangeListener { radioGroup, index ->
            for(i in 0 until radioGroup.childCount){
                val btnView = radioGroup.getChildAt(i) as RadioButton
                if (btnView.id == index){
                    btnView.background = ContextCompat.getDrawable(applicationContext, R.drawable.rounded_border_blue)
                    this.selectedCounseling = list[i].id
                    this.selectedTopic = list[i].id.toString()
                } else {
                    btnView.background = ContextCompat.getDrawable(applicationContext, R.drawable.rounded_border_grey)
                }
                btnView.compoundDrawablePadding = 20
                btnView.setPadding(30,30,30,30)
            }
            // Once a topic is picked, the tint is removed from the Next button.
            findViewById<Button>(R.id.btn_next).backgroundTintList = null
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btn_back -> onBackPressed()
            R.id.btn_next -> {
                if (Helper.isLog()) Log.e("tag","======== noted topik $selectedCounseling")
                if (this.selectedCounseling!=null){
                    Helper.sendAmplitude(this,"pilih_topik","topik","source",this.selectedTopic,"list_konselor")
                    val intent = Intent(applicationContext, CounselingPsychologistActivity::class.java)
                    // Optional extras are copied only when present, so the next screen sees the
                    // same missing keys.
                    if (this.intent.hasExtra("redeem")){
                        intent.putExtra("redeem", this.intent.getStringExtra("redeem"))
                    }
                    intent.putExtra("source", this.source)
                    if (this.intent.hasExtra("free")) intent.putExtra("free", this.intent.getBooleanExtra("free", false))
                    intent.putExtra("selectedTopic", this.selectedCounseling!!)
                    if (this.intent.hasExtra("voucher")) intent.putExtra("voucher", this.intent.getParcelableExtra<Parcelable>("voucher"))
                    if (this.intent.hasExtra("selectedPackage")) intent.putExtra("selectedPackage", this.intent.getParcelableExtra<Parcelable>("selectedPackage"))
                    if (this.intent.hasExtra("jenis")) intent.putExtra("jenis", this.intent.getStringExtra("jenis"))
                    intent.putExtra("selectedTopic", this.selectedTopic)
                    intent.putExtra("selectedTypePackageCounseling", "plus")
                    // Request code 9 is checked again in onActivityResult.
                    startActivityForResult(intent,9)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with extras is read; a cancelled or empty result leaves this screen
        // open.
        if (requestCode==9 && resultCode== RESULT_OK && data!=null && data.extras!=null){
            // Relaying the flag in a new OK result passes the same request one more screen up the
            // stack, and this screen finishes.
            if (data.hasExtra("wantHome")){
                val intent = Intent()
                intent.putExtra("wantHome", true)
                setResult(RESULT_OK, intent)
                finish()
            }
            if (data.hasExtra("wantBuy")){
                val intent = Intent()
                intent.putExtra("wantBuy", true)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }
}
