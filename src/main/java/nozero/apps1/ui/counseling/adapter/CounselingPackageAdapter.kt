/*
 * Shows each counseling package as a card in a RecyclerView list, filling in its badge, price,
 * discount and a stack of description rows built from the package data. Each bound card's row
 * container is tracked in a shared list, so that a tap can turn every tracked card grey before
 * marking the tapped one blue and passing it to the click callback. On each bind, the border is
 * also set from the package chosen through the setter. Packages that allow a psychologist change
 * get a tappable line that opens a dialog with a web page.
 */
package nozero.apps1.ui.counseling.adapter

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.item_counseling_package.view.*

import nozero.apps1.R
import nozero.apps1.data.model.counseling.PackageResponse
import nozero.apps1.utils.Helper

/**
 * The items list is read at bind time, so changes to it show only after the adapter is notified.
 */
class CounselingPackageAdapter(
        private val items: ArrayList<PackageResponse.Data>,
        val mContext: Context?,
        private val onClick: CounselingPackageAdapter.onClickListener): RecyclerView.Adapter<CounselingPackageAdapter.ViewHolder>() {

    private var context: Context? = mContext
    /**
     * Holds the rv_konseling view of every holder bound so far, and the click handler walks it to
     * clear the highlight on other cards.
     */
    private var viewList = ArrayList<RelativeLayout>()
    /**
     * Only read during bind. Setting it does not redraw rows that are already bound, and the click
     * handler never updates it.
     */
    private var selectedPackageCounseling: PackageResponse.Data? = null
    fun setSelectedPackageCounseling(value: PackageResponse.Data?) {
        selectedPackageCounseling = value
    }

    /**
     * Receives the tapped card view and the package bound to it.
     */
    interface onClickListener{
        fun onClickItem(view: View, packageCounseling: PackageResponse.Data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // parent, and RecyclerView attaches it itself.
        val inflatedView = inflater.inflate(R.layout.item_counseling_package, parent, false)
        return ViewHolder(inflatedView)

    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CounselingPackageAdapter.ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    /**
     * Declared inner so bind can reach viewList, selectedPackageCounseling and onClick in the
     * enclosing adapter.
     */
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bind(item: PackageResponse.Data){
            // The contains check stops the list from gaining a duplicate when the same holder view
            // is bound again for another position.
            if(!viewList.contains(itemView.findViewById(R.id.rv_konseling))){
                viewList.add(itemView.findViewById(R.id.rv_konseling))
            }
            // The badge is made visible first because a recycled view may have been hidden for an
            // earlier item with an unknown type.
            itemView.tv_type.visibility = View.VISIBLE
            when(item.type){
                "best-value" -> {itemView.tv_type.text = "Best Value"}
                "best-seller" -> {itemView.tv_type.text = "Best Seller"}
                "first-time" -> {itemView.tv_type.text = "For First Timer"}
                "recommended" -> {itemView.tv_type.text = "Recommended"}
                else -> {itemView.tv_type.visibility = View.GONE}
            }
            itemView.tv_package_name.text = item.name
            itemView.tv_price.text = Helper.getFormatPrice(item.priceTotal)
            itemView.tv_price_session.text = "/"+item.totalSession+"x Sesi"

            // The discount block is hidden by default and shown only for a positive priceCut, so a
            // recycled row never keeps an old discount.
            itemView.ln_diskon.visibility = View.GONE
            if(item.priceCut != null && item.priceCut != 0 && item.priceCut!! > 0){
                itemView.ln_diskon.visibility = View.VISIBLE

                itemView.tv_price2.text = Helper.getFormatPrice(item.initialPrice)
                itemView.tv_price2.setPaintFlags(itemView.tv_price2.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)

                // Values above 100 are shown as an amount and the rest as a percent. For example,
                // 20 gives "- 20%", while 15000 gives "- " followed by the formatted price.
                if(item.priceCut!! > 100){
                    itemView.tv_diskon.text = "- "+ Helper.getFormatPrice(item.priceCut)
                }else{
                    itemView.tv_diskon.text = "- "+ item.priceCut.toString() +"%"
                }

                itemView.tv_diskon.setTextColor(itemView.resources.getColor(R.color.colorAccentLight))
                // The gradient runs from x 0 to the measured width of the discount text, so both
                // accent colours appear across the label.
                val shader: Shader = LinearGradient(
                        0f, 0f, itemView.tv_diskon.paint.measureText(itemView.tv_diskon.text.toString()), itemView.tv_diskon.textSize,
                        intArrayOf(
                                itemView.resources.getColor(R.color.colorAccentLight),
                                itemView.resources.getColor(R.color.colorAccent)
                        ), floatArrayOf(0f, 1f), Shader.TileMode.CLAMP
                    )
                itemView.tv_diskon.paint.setShader(shader)
            }

            // Clears the description rows added by an earlier bind. Without this, each rebind
            // would stack more rows onto the card.
            itemView.ln_description.removeAllViews()
            val view = LayoutInflater.from(itemView.context).inflate(R.layout.item_pricing_desc, null)
            val tv = view.findViewById(R.id.tv_description) as TextView
            var caraKonsel = ""
            // If counselingType is none of the three values, caraKonsel stays empty and the
            // sentence ends with an empty italic part.
            when(item.counselingType) {
                "call" -> { caraKonsel = "call"}
                "text" -> { caraKonsel = "chat"}
                "video" -> { caraKonsel = "vidcall"}
            }
            tv.text = Html.fromHtml("<b>${item.totalSession} sesi</b> konseling melalui <i>$caraKonsel</i>")

            itemView.ln_description.addView(view)

            val view1 = LayoutInflater.from(itemView.context).inflate(R.layout.item_pricing_desc, null)
            val tv1 = view1.findViewById(R.id.tv_description) as TextView
            tv1.text = Html.fromHtml("Durasi <b>${item.duration} menit/sesi</b>")
            itemView.ln_description.addView(view1)

            val view2 = LayoutInflater.from(itemView.context).inflate(R.layout.item_pricing_desc, null)
            val tv2 = view2.findViewById(R.id.tv_description) as TextView
            var level = ""
            // If cluster is null or its tier is neither value, level stays empty and the bold part
            // is blank.
            if(item.cluster?.tier == "senior"){
                level = "pengalaman di atas 4 tahun"
            }else if(item.cluster?.tier == "junior"){
                level = "pengalaman di bawah 4 tahun"
            }
            tv2.text = Html.fromHtml("Konseling bersama psikolog dengan <b>${level}</b>")

            itemView.ln_description.addView(view2)

            val view3 = LayoutInflater.from(itemView.context).inflate(R.layout.item_pricing_desc, null)
            val tv3 = view3.findViewById(R.id.tv_description) as TextView

            // Expects expiredDays to be non-null, because the !! throws otherwise. The largest
            // unit that gives a non-zero count wins. For example, 400 days gives 1 Tahun, 60 gives
            // 2 Bulan, 14 gives 2 Minggu and 5 gives 5 Hari.
            val countExpired = item.expiredDays?.div(365)!!
            var txtCount = ""
            if(countExpired > 0){
                txtCount = "Masa aktif paket berlaku <b>"+countExpired+" Tahun"
            }else{
                val countExpired = item.expiredDays?.div(30)!!
                if(countExpired > 0){
                    txtCount = "Masa aktif paket berlaku <b>"+countExpired+" Bulan"
                }else{
                    val countExpired = item.expiredDays?.div(7)!!
                    if(countExpired > 0){
                        txtCount = "Masa aktif paket berlaku <b>"+countExpired+" Minggu"
                    }else{
                        txtCount = "Masa aktif paket berlaku <b>"+item.expiredDays+" Hari"
                    }
                }
            }

            // The closing bold tag is added here because each branch above opens the bold tag but
            // does not close it.
            tv3.text = Html.fromHtml("$txtCount</b>")

            itemView.ln_description.addView(view3)

            // Two extra rows are added only for the premium category.
            if(item.category == "premium") {
                val view5 = LayoutInflater.from(itemView.context).inflate(R.layout.item_pricing_desc, null)
                val tv5 = view5.findViewById(R.id.tv_description) as TextView
                tv5.text = Html.fromHtml("<b>+ 1 bulan akses premium</b> ke layanan <i>self-care</i> Lumina")
                itemView.ln_description.addView(view5)

                val view6 = LayoutInflater.from(itemView.context).inflate(R.layout.item_pricing_desc, null)
                val tv6 = view6.findViewById(R.id.tv_description) as TextView
                tv6.text = Html.fromHtml("<i><b>Free follow-up</b></i> dari Psikolog setelah sesi konseling selesai")
                itemView.ln_description.addView(view6)
            }

            // The check is written as == true so that a null changablePsycholog counts the same as
            // false.
            if(item.changablePsycholog == true) {
                val view4 = LayoutInflater.from(itemView.context).inflate(R.layout.item_pricing_desc, null)
                val tv4 = view4.findViewById(R.id.tv_description) as TextView
                val clickableSpan: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(textView: View) {
                        Helper.logFirebaseEvent(itemView.context, "click_ask_ganti", "Click Ask Ganti")
                        Helper.sendAmplitude(itemView.context, "view_syarat_ganti_psikolog")
                        val dialog = Dialog(itemView.context)
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        // The dialog cannot be cancelled by back or by tapping outside, so only
                        // the back button set below closes it.
                        dialog.setCancelable(false)
                        dialog.setContentView(R.layout.custom_dialog_webview)
                        val window = dialog.window
                        // A transparent window background lets the dialog layout's own shape show
                        // instead of the default frame.
                        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


                        val webview: WebView =
                                dialog.findViewById<View>(R.id.webview) as WebView
                        webview.settings.javaScriptEnabled = true;
                        // LOAD_NO_CACHE makes the page load from the network each time the dialog
                        // opens.
                        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        webview.loadUrl("https://counseling-help.example/gantipsikolog.html")

                        dialog.findViewById<ImageView>(R.id.backButton).setOnClickListener { dialog.dismiss() }

                        dialog.show()
                    }

                    // Replaces the default link look with bold text in the pricing colour and no
                    // underline.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.setTypeface(Typeface.DEFAULT_BOLD)
                        ds.color = itemView.resources.getColor(R.color.blue_pricing_dark)
                        ds.isUnderlineText = false
                    }
                }

                val ss = SpannableString("Garansi ganti psikolog")
                // The span covers characters 0 to 22, which is the full length of the text, so the
                // whole line responds to a tap.
                ss.setSpan(clickableSpan, 0, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv4.text = ss
                // The ClickableSpan only receives taps when LinkMovementMethod is set on the
                // TextView.
                tv4.setMovementMethod(LinkMovementMethod.getInstance())

                itemView.ln_description.addView(view4)
            }

            // Greys every tracked card, then highlights this one, then calls the callback. Only
            // cards recorded in viewList are reset.
            itemView.setOnClickListener {
                for(view7: RelativeLayout in viewList){
                    view7.findViewById<LinearLayout>(R.id.ln_counseling).background = itemView.context.resources.getDrawable(R.drawable.rounded_border_grey)
                }

                itemView.findViewById<LinearLayout>(R.id.ln_counseling).background = itemView.context.resources.getDrawable(R.drawable.rounded_border_blue_white)
                onClick.onClickItem(itemView, item)
            }

            // The border is set on every bind, because a recycled view may still have the blue
            // border from an earlier tap or selection.
            if(selectedPackageCounseling != null) {
                if(item.id == selectedPackageCounseling!!.id){
                    itemView.findViewById<LinearLayout>(R.id.ln_counseling).background = itemView.context.resources.getDrawable(R.drawable.rounded_border_blue_white)
                }else{
                    itemView.findViewById<LinearLayout>(R.id.ln_counseling).background = itemView.context.resources.getDrawable(R.drawable.rounded_border_grey)
                }
            }else{
                itemView.findViewById<LinearLayout>(R.id.ln_counseling).background = itemView.context.resources.getDrawable(R.drawable.rounded_border_grey)
            }
        }
    }
}
