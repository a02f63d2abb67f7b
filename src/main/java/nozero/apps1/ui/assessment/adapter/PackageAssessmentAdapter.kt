/*
 * Renders recommended packages as cards, each with a type label, price, icons, a stack of
 * description rows and a buy button. The adapter takes a fixed item list and a click callback at
 * construction. The owning screen fills listPaket with the user's current packages, and bind reads
 * it to decide whether the buy button forwards taps to the callback or stays disabled with an
 * explanation. Items of type "mindfull" take the meditation path and every other type takes the
 * counseling path; both paths end by applying the tinted label background and the card title.
 * Several description rows carry ClickableSpans that open WebViewActivity.
 */
package nozero.apps1.ui.assessment.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.data.model.assessment.RecommendationAssessment
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.utils.Helper

/**
 * Row count and contents come from items, which the adapter never changes; init copies the
 * constructor arguments into context and onClick.
 */
class PackageAssessmentAdapter(private val items: List<RecommendationAssessment.Data>, val mContext: Context?, mOnClick: onClickListener) : RecyclerView.Adapter<PackageAssessmentAdapter.ViewHolder>() {

    /**
     * The user's existing packages, read on every bind. While this list is empty every buy button
     * is clickable; otherwise the filters in bind may disable it. A change here only affects rows
     * bound after the change.
     */
    var listPaket = mutableListOf<UserPackage>()
    /**
     * Set only in init, from the non-null constructor argument, so the !! in the button listeners
     * cannot throw.
     */
    private var onClick: onClickListener? = null
    private var context: Context? = null

    init {
        context = mContext
        onClick = mOnClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the root's layout params are resolved.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_paket_rekomendasi, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Declared as an inner class so that bind can read listPaket and onClick from the adapter.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Captured once when the holder is created, before any bind changes the tint, so each bind
         * can restore the enabled look on a recycled row.
         */
        private val defaultButtonTint = itemView.findViewById<Button>(R.id.btn_paket).backgroundTintList
        fun bind(item: RecommendationAssessment.Data) {

            // Rows are recycled, so bind first undoes what a previous item may have left: a
            // visible notice, the grey tint, a click listener and extra description rows. Without
            // this reset, a row reused from a disabled card would stay grey or keep old rows.
            itemView.findViewById<TextView>(R.id.tv_aktif).visibility = View.GONE
            itemView.findViewById<Button>(R.id.btn_paket).backgroundTintList = defaultButtonTint
            itemView.findViewById<Button>(R.id.btn_paket).setOnClickListener(null)
            // mutate gives this row its own drawable state, so tinting the bg_item shape does not
            // recolor other users of the same drawable.
            val drawable = itemView.resources.getDrawable(R.drawable.bg_stroke_label).mutate() as LayerDrawable
            val shape = drawable.findDrawableByLayerId(R.id.bg_item) as GradientDrawable
            itemView.findViewById<LinearLayout>(R.id.ln_description).removeAllViews()
            // Only the exact type "mindfull" gets the meditation layout; every other value,
            // including null, goes to the counseling branch.
            if (item.packageType == "mindfull"){
                shape.setTint(Color.parseColor("#82B973"))
                itemView.findViewById<ImageView>(R.id.img_tipe_paket).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_tipe_paket).text = "Meditasi"
                // The month count comes from integer division, so 90 expiredDays shows "/3 bulan".
                // expiredDays must be non-null here or !! throws.
                itemView.findViewById<TextView>(R.id.tv_price).text = Helper.getFormatPrice(item.`package`.priceTotal)+"/"+(item.`package`.expiredDays!!/30)+" bulan"
                itemView.findViewById<ImageView>(R.id.img_paket).setImageResource(R.drawable.ic_recom_mindfull)
                // Each row is inflated without a parent and added to ln_description by hand; both
                // branches reuse the item_pricing_desc layout for every row.
                val viewDesc = LayoutInflater.from(itemView.context).inflate(R.layout.item_pricing_desc, null)
                val desc = viewDesc.findViewById<View>(R.id.tv_description) as TextView
                // The per-month price divides the total by whole months: 300000 over 90 days
                // becomes 300000/3 = 100000. Packages shorter than 30 days show the total, which
                // avoids dividing by zero months.
                val price = if (item.`package`.expiredDays!!>=30) Helper.getFormatPrice(item.`package`.priceTotal?.div((item.`package`.expiredDays!!/30))) else Helper.getFormatPrice(item.`package`.priceTotal)
                desc.text = Html.fromHtml("Harga per bulan  <b>$price</b>")
                itemView.findViewById<LinearLayout>(R.id.ln_description).addView(viewDesc)

                // A null warranty counts as false, so this row appears only when the flag is
                // exactly true.
                if (item.`package`.warranty == true){
                    // Logs an analytics event, then opens WebViewActivity on the guide page with
                    // the chat extra set to 1.
                    val clickableSpan1: ClickableSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            if (Helper.isLog())
                                Log.e("tag","======= ask button")
                            Helper.logFirebaseEvent(itemView.context,"click_ask_meditasi","Click Ask Meditasi")
                            val intent = Intent(itemView.context, WebViewActivity::class.java)
                            intent.putExtra("url","https://pages.example/panduan.html")
                            intent.putExtra("chat",1)
                            itemView.context.startActivity(intent)
                        }

                        // Draws the link bold in the primary color without the default underline;
                        // the other link spans in bind repeat this styling.
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.typeface = Typeface.DEFAULT_BOLD
                            ds.color = itemView.resources.getColor(R.color.colorPrimary)
                            ds.isUnderlineText = false
                        }
                    }
                    val viewDesc2 = LayoutInflater.from(itemView.context).inflate(R.layout.item_pricing_desc, null)
                    val desc2 = viewDesc2.findViewById<View>(R.id.tv_description) as TextView
                    val spanboldStationPrice = StyleSpan(Typeface.BOLD)
                    val descWarranty = SpannableString("Garansi uang kembali")
                    // The last 20 characters are the clickable warranty link
                    descWarranty.setSpan(spanboldStationPrice, 0, descWarranty.length-20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // "Garansi uang kembali" is exactly 20 characters, so length-20 is 0 and the
                    // link covers the whole text, from 0 to 20.
                    descWarranty.setSpan(clickableSpan1, descWarranty.length-20,descWarranty.length , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    desc2.text = descWarranty
                    // LinkMovementMethod routes taps on the text to the ClickableSpan; without it
                    // the link would be drawn but would not respond.
                    desc2.movementMethod = LinkMovementMethod.getInstance()
                    itemView.findViewById<LinearLayout>(R.id.ln_description).addView(viewDesc2)
                }
                val clickableSpanStation: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val intent = Intent(itemView.context, WebViewActivity::class.java)
                        intent.putExtra("url","https://pages.example/syaratlangganan.html")
                        intent.putExtra("chat",1)
                        itemView.context.startActivity(intent)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.typeface = Typeface.DEFAULT_BOLD
                        ds.color = itemView.resources.getColor(R.color.colorPrimary)
                        ds.isUnderlineText = false
                    }
                }
                val descSyratKetentuan = SpannableString(Html.fromHtml("Lihat Syarat & Ketentuan yang Berlaku"))
                // The span covers indices 0 to 24, which is "Lihat Syarat & Ketentuan": 6
                // characters for "Lihat ", 7 for "Syarat ", 2 for "& " and 9 for "Ketentuan". The
                // trailing words stay plain.
                descSyratKetentuan.setSpan(clickableSpanStation, 0, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val viewDesc3 = LayoutInflater.from(itemView.context).inflate(R.layout.item_pricing_desc, null)
                val desc3 = viewDesc3.findViewById<View>(R.id.tv_description) as TextView
                desc3.text = descSyratKetentuan
                desc3.movementMethod = LinkMovementMethod.getInstance()
                itemView.findViewById<LinearLayout>(R.id.ln_description).addView(viewDesc3)

                // With no existing packages nothing can block a purchase, so the button forwards
                // taps straight away.
                if (listPaket.isEmpty()){
                    itemView.findViewById<Button>(R.id.btn_paket).setOnClickListener {
                        onClick!!.onClickItem(itemView, item)
                    }
                }else{
                    // A user package blocks this card when its type is "meditasi", it has a
                    // subscription id, and either its status is "active" or "change" or its
                    // subscription id equals "xyz". The item itself was matched on "mindfull"
                    // above.
                    val activeMeditationPackages = listPaket.filter {it.packageType == "meditasi" && it.payment?.subscriptionId != null  && (it.payment?.subscriptionStatus == "active" || it.payment?.subscriptionStatus == "change" || it.payment?.subscriptionId=="xyz")}
                    if (activeMeditationPackages.isNotEmpty()){
                        // A blocked button gets the disabled tint and keeps the null listener set
                        // at the top of bind, so taps do nothing.
                        itemView.findViewById<Button>(R.id.btn_paket).backgroundTintList = ContextCompat.getColorStateList(itemView.context, R.color.disableColor)
                        itemView.findViewById<TextView>(R.id.tv_aktif).visibility = View.VISIBLE
                        // Applies the same test, narrowed to status "pending". If any package
                        // matches, the notice describes it as about to become active rather than
                        // already active.
                        val pendingMeditationPackages = listPaket.filter {it.packageType == "meditasi" && it.status == "pending" && it.payment?.subscriptionId != null  && (it.payment?.subscriptionStatus == "active"|| it.payment?.subscriptionStatus == "change" || it.payment?.subscriptionId=="xyz")}
                        itemView.findViewById<TextView>(R.id.tv_aktif).text = "Saat ini kamu belum bisa membeli paket ini karena kamu sedang memiliki ${if (pendingMeditationPackages.isNotEmpty()) "Paket akan Aktif Meditasi Langganan" else "Paket Aktif Meditasi Langganan" }"
                    }else{
                        itemView.findViewById<Button>(R.id.btn_paket).setOnClickListener {
                            onClick!!.onClickItem(itemView, item)
                        }
                    }
                }

            }else{
                shape.setTint(Color.parseColor("#B375A5"))
                itemView.findViewById<ImageView>(R.id.img_tipe_paket).visibility = View.VISIBLE
                // "cslcall" shows the call icon, "cslvideo" the video icon, and any other type the
                // chat icon.
                if (item.packageType == "cslcall"){
                    itemView.findViewById<ImageView>(R.id.img_tipe_paket).setImageResource(R.drawable.ic_call)
                }else if (item.packageType == "cslvideo"){
                    itemView.findViewById<ImageView>(R.id.img_tipe_paket).setImageResource(R.drawable.ic_video)
                }else {
                    itemView.findViewById<ImageView>(R.id.img_tipe_paket).setImageResource(R.drawable.ic_chat)
                }
                itemView.findViewById<TextView>(R.id.tv_tipe_paket).text = "Konseling"
                // The price reads as the total over the session count; 3 sessions gives "/3x
                // Sesi".
                itemView.findViewById<TextView>(R.id.tv_price).text = Helper.getFormatPrice(item.`package`.priceTotal)+"/"+item.`package`.totalSession+"x Sesi"
                itemView.findViewById<ImageView>(R.id.img_paket).setImageResource(R.drawable.ic_recom_konseling)


                val viewDuration = LayoutInflater.from(itemView.context).inflate(R.layout.item_pricing_desc, null)
                val durationDesc = viewDuration.findViewById<View>(R.id.tv_description) as TextView
                durationDesc.text = Html.fromHtml("Durasi per sesi <b>${item.`package`.duration} Menit</b>")
                itemView.findViewById<LinearLayout>(R.id.ln_description).addView(viewDuration)

                if (item.`package`.description!=null){
                    val desc = item.`package`.description!!
                    // Each ";"-separated segment becomes its own trimmed row, so "A; B" yields the
                    // rows "A" and "B". An empty description string still produces one empty row.
                    val des = desc.split(";")
                    for (i in des){
                        val viewDesc = LayoutInflater.from(itemView.context).inflate(R.layout.item_pricing_desc, null)
                        val desc = viewDesc.findViewById<View>(R.id.tv_description) as TextView
                        val descText = SpannableString(i.trim())
                        val descTextNoted: CharSequence = descText
                        if (Helper.isLog())
                            Log.e("tag","========== noted: paket lebih hemat dibanding ${descTextNoted.indexOf("Paket lebih hemat")}======${descTextNoted.indexOf("dibanding")}======$descText")
                        // This span's onClick is empty and the row gets no movement method, so the
                        // span only draws the matched price bold in the primary color.
                        val clickableSpan1: ClickableSpan = object : ClickableSpan() {
                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                ds.typeface = Typeface.DEFAULT_BOLD
                                ds.color = itemView.resources.getColor(R.color.colorPrimary)

                                ds.isUnderlineText = false
                            }

                            override fun onClick(widget: View) {

                            }
                        }
                        // The searched text is the formatted highlightPrice followed by "/1x
                        // sesi". It must appear in the segment exactly, case included.
                        val priceHighlight = "${Helper.getFormatPrice(item.`package`.highlightPrice)}/1x sesi"

                        // Highlights the per-session price inside the description line
                        if (descTextNoted.indexOf(priceHighlight)>=0){
                            if (Helper.isLog())
                                Log.e("tag","======= noted: pricehighlith $priceHighlight=====${descTextNoted.indexOf(priceHighlight)}======${descTextNoted.indexOf(priceHighlight)}${priceHighlight.length}")
                            // Only the first occurrence is styled, from its index to that index
                            // plus the length of the searched text.
                            descText.setSpan(clickableSpan1, descTextNoted.indexOf(priceHighlight), descTextNoted.indexOf(priceHighlight)+priceHighlight.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        desc.text = descTextNoted
                        desc.text = descTextNoted
                        itemView.findViewById<LinearLayout>(R.id.ln_description).addView(viewDesc)
                    }

                }
                if (Helper.isLog())
                    Log.e("tag","======== desc ${item.`package`.description}")


                val viewDesc2 = LayoutInflater.from(itemView.context).inflate(R.layout.item_pricing_desc, null)
                val desc2 = viewDesc2.findViewById<View>(R.id.tv_description) as TextView
                if (Helper.isLog())
                    Log.e("tag","======== type ${(item.`package`.expiredDays!!/30)}=======${(item.`package`.expiredDays!!/365)}")

                // Picks the largest whole unit by integer division: 400 days gives 1 tahun, 90
                // gives 3 bulan, 45 gives 1 bulan, 14 gives 2 minggu, and 5 stays 5 Hari. Each
                // string opens a bold tag that description closes.
                val type = if (item.`package`.expiredDays!!/365>0){
                    "Berlaku <b>${(item.`package`.expiredDays!!/365)} tahun"
                }else{
                    if (item.`package`.expiredDays!!/30>0){
                        "Berlaku <b>${(item.`package`.expiredDays!!/30)} bulan"
                    }else{
                        if (item.`package`.expiredDays!!/7>0){
                            "Berlaku <b>${(item.`package`.expiredDays!!/7)} minggu"
                        }else{
                            "Berlaku <b>${(item.`package`.expiredDays)} Hari"
                        }
                    }
                }

                // For 90 days this produces "Berlaku <b>3 bulan</b>".
                val description = "${type}</b>"

                if (item.`package`.warranty==true){
                    val clickableSpan1: ClickableSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            Helper.logFirebaseEvent(itemView.context,"click_ask_garansi","Click Ask Garansi")
                            val intent = Intent(itemView.context, WebViewActivity::class.java)
                            intent.putExtra("url","https://pages.example/garansi.html")
                            intent.putExtra("chat",1)
                            itemView.context.startActivity(intent)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.typeface = Typeface.DEFAULT_BOLD
                            ds.color = itemView.resources.getColor(R.color.colorPrimary)
                            ds.isUnderlineText = false
                        }
                    }
                    // The warranty path strips the tags and bolds with spans instead, because the
                    // link must live in the same text. For 90 days daysText is "Berlaku 3 bulan +
                    // Garansi uang kembali", 38 characters.
                    val expBold = description.replace("<b>","").replace("</b>","")
                    val spanboldStationPrice = StyleSpan(Typeface.BOLD)
                    val daysText = SpannableString("$expBold + Garansi uang kembali")
                    // Bold the validity after "Berlaku ", link the trailing warranty text
                    daysText.setSpan(spanboldStationPrice, 8, daysText.length-20-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The suffix " + Garansi uang kembali" has 23 characters. In the 38-character
                    // example, bold runs from 8 to 16, covering "3 bulan " including its trailing
                    // space, and "+" at index 16 stays plain. The link runs from 17 to 38,
                    // covering " Garansi uang kembali". The start index 8 skips "Berlaku ".
                    daysText.setSpan(clickableSpan1, daysText.length-20-1,daysText.length , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    desc2.text = daysText
                    desc2.movementMethod = LinkMovementMethod.getInstance()
                }else{
                    // Without a warranty, Html.fromHtml renders the tags, which bolds the
                    // duration.
                    desc2.text = Html.fromHtml(description)
                }
                itemView.findViewById<LinearLayout>(R.id.ln_description).addView(viewDesc2)
                // The row appears only when changablePsycholog is exactly true.
                if (item.`package`.changablePsycholog == true){
                    val viewDesc3 = LayoutInflater.from(itemView.context).inflate(R.layout.item_pricing_desc, null)
                    val desc3 = viewDesc3.findViewById<View>(R.id.tv_description) as TextView
                    val clickableSpan1: ClickableSpan = object : ClickableSpan() {
                        // Logs an analytics event, then opens the second warranty page in
                        // WebViewActivity with chat set to 1.
                        override fun onClick(widget: View) {
                            Helper.logFirebaseEvent(itemView.context,"click_ask_ganti","Click Ask Ganti")
                            val intent = Intent(itemView.context, WebViewActivity::class.java)
                            intent.putExtra("url","https://pages.example/garansi2.html")
                            intent.putExtra("chat",1)
                            itemView.context.startActivity(intent)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.typeface = Typeface.DEFAULT_BOLD
                            ds.color = itemView.resources.getColor(R.color.colorPrimary)
                            ds.isUnderlineText = false
                        }
                    }
                    val descWarranty = SpannableString("Garansi ganti psikolog")
                    // "Garansi ganti psikolog" is 22 characters, so the link from 0 to 22 covers
                    // all of it.
                    descWarranty.setSpan(clickableSpan1, 0,22 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    desc3.text = descWarranty
                    desc3.movementMethod = LinkMovementMethod.getInstance()
                    itemView.findViewById<LinearLayout>(R.id.ln_description).addView(viewDesc3)
                }

                if (listPaket.isEmpty()){
                    itemView.findViewById<Button>(R.id.btn_paket).setOnClickListener {
                        onClick!!.onClickItem(itemView, item)
                    }
                }else{
                    // Any instant package the user holds, of any type including meditation, blocks
                    // every counseling card.
                    val instantPackages = listPaket.filter {it.`package`?.isInstant == true }
                    val hasInstantPackage = instantPackages.isNotEmpty()

                    // Regular packages are non-meditation ones whose isInstant is exactly false; a
                    // package with a null isInstant falls in neither list.
                    val regularPackages = listPaket.filter {it.packageType != "meditasi" && it.`package`?.isInstant == false}
                    val hasRegularPackage = regularPackages.isNotEmpty()
                    Log.e("tag","====== noted: adapter $hasInstantPackage=====$hasRegularPackage====${item.`package`.isInstant}")
                    if (hasInstantPackage){
                        itemView.findViewById<Button>(R.id.btn_paket).backgroundTintList = ContextCompat.getColorStateList(itemView.context, R.color.disableColor)
                        itemView.findViewById<TextView>(R.id.tv_aktif).text = "Saat ini kamu belum bisa membeli paket ini karena kamu sedang memiliki Paket Konseling Aktif"
                        itemView.findViewById<TextView>(R.id.tv_aktif).visibility = View.VISIBLE
                    }else {
                        // Regular packages block only non-instant cards, so a user holding one can
                        // still buy an instant package. The !! runs only when hasRegularPackage is
                        // true, because && stops early; it then throws if the item's isInstant is
                        // null.
                        if (hasRegularPackage && !item.`package`.isInstant!!){
                            itemView.findViewById<Button>(R.id.btn_paket).backgroundTintList = ContextCompat.getColorStateList(itemView.context, R.color.disableColor)
                            itemView.findViewById<TextView>(R.id.tv_aktif).text = "Saat ini kamu belum bisa membeli paket ini karena kamu sedang memiliki Paket Konseling Aktif"
                            itemView.findViewById<TextView>(R.id.tv_aktif).visibility = View.VISIBLE
                        }else{
                            // Neither rule applies, so attaching the listener enables the button.
                            // The disabled cases rely on the listener cleared at the top of bind.
                            itemView.findViewById<Button>(R.id.btn_paket).setOnClickListener {
                                onClick!!.onClickItem(itemView, item)
                            }
                        }
                    }
                }
            }
            // Applied after both branches so the label shows whichever tint its branch chose.
            itemView.findViewById<LinearLayout>(R.id.ln_tipe_paket).background = drawable
            // An instant package gets the instant-counseling title in either branch; any other
            // package, including one with a null isInstant, shows its own name.
            if (item.`package`.isInstant == true){
                itemView.findViewById<TextView>(R.id.tv_name).text = "Konseling Instan"
            }else{
                itemView.findViewById<TextView>(R.id.tv_name).text = item.`package`.name
            }
        }
    }

    /**
     * Receives the tapped row view and its item. bind attaches this callback only to buy buttons
     * it leaves enabled.
     */
    interface onClickListener{
        fun onClickItem(view: View, result: RecommendationAssessment.Data)

    }

}
