/*
 * Shows one-time meditation packages as selectable price cards and reports the chosen one to a
 * listener. onBindViewHolder hands each DataPackageAll to ViewHolder.bind, which fills in the
 * prices, a discount badge and a styled description, and for warranty packages adds a tappable
 * money-back guarantee link that opens WebViewActivity. Selection is state shared across holders:
 * the adapter keeps the chosen package id and a list of every distinct row layout it has bound. A
 * tap uses that list to reset all tracked rows to the plain border before highlighting its own
 * row. The isDark flag picks dark or light colours and borders on every bind, and the first row is
 * clicked automatically while nothing is selected.
 */
package nozero.apps1.ui.meditation.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.R.id
import nozero.apps1.data.model.packages.DataPackageAll
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.utils.Helper

/**
 * mOnClick is stored in onClick and called from each row's tap handler with the tapped view and
 * its package.
 */
class MeditationPackageOneTimeAdapter(
    private val items: List<DataPackageAll>,
    val mContext: Context?,
    mOnClick: onClickListener
) :
    RecyclerView.Adapter<MeditationPackageOneTimeAdapter.ViewHolder>() {
    /**
     * Holds the id of the chosen package, not its position. A value of -1 means nothing is chosen
     * yet, which makes bind auto-click the row at position 0. Rebound rows compare it with item.id
     * to pick the selected or plain border.
     */
    private var selectedItem = -1
    /**
     * Read on every bind and in the click and draw callbacks. Setting it does not rebind rows, so
     * visible cards change theme only when they are bound again.
     */
    var isDark = false

    private var context: Context? = mContext

    /**
     * Collects the root layout of each distinct row view bound so far, so a tap can reset all of
     * them, including recycled views that now show other packages.
     */
    private var viewList: ArrayList<RelativeLayout> = ArrayList()

    private var onClick: onClickListener? = mOnClick

    /**
     * The host implements this to learn which package was picked. It is called on each tap and on
     * the automatic first-row click.
     */
    interface onClickListener {
        fun onClickItemPackageOneTime(view: View, itemPackage: DataPackageAll)
    }

    // Fungsi untuk membuat ViewHolder baru
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Mengisi layout item dengan view yang sesuai
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pricing_paket, parent, false)

        return ViewHolder(view)
    }

    // Fungsi untuk mengembalikan jumlah item dalam RecyclerView
    override fun getItemCount(): Int {
        return items.size
    }

    // Fungsi untuk mengikat data ke ViewHolder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // All view setup happens in bind. The position is not passed on, so bind reads the
        // holder's own position property.
        holder.bind(item)
    }

    // class ViewHolder merepresentasikan setiap item dalam RecyclerView
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Fungsi untuk mengikat data ke tampilan
        fun bind(@SuppressLint("RecyclerView") item: DataPackageAll) {



            // The contains check keeps a recycled view from being added twice.
            if (!viewList.contains(itemView.findViewById(R.id.rv_meditation))) {

                viewList.add(itemView.findViewById(R.id.rv_meditation))
            }
            // The tap handler runs in this order: reset the tracked rows, highlight this row,
            // notify the listener, then store the id. item.id!! throws if the package has no id.
            itemView.setOnClickListener {
                for (i in viewList) {


                    // Every tracked row gets the plain border for the current theme, which clears
                    // whichever row was highlighted before.
                    val lnItem = i.findViewById<LinearLayout>(R.id.ln_meditation)
                    if (isDark) {
                        lnItem.background =
                            itemView.context.resources.getDrawable(R.drawable.rounded_border_dark)

                    } else {
                        lnItem.background =
                            itemView.context.resources.getDrawable(R.drawable.bg_meditation_pricing_rounded_border_grey)

                    }


                }

                if (isDark) {
                    itemView.findViewById<LinearLayout>(R.id.ln_meditation).background =
                        itemView.context.resources.getDrawable(R.drawable.rounded_border_dark_selected)
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ln_meditation).background =
                        itemView.context.resources.getDrawable(R.drawable.bg_meditation_pricing_rounded_border_blue)
                }

                // Trigger event
                onClick?.apply {
                    onClickItemPackageOneTime(itemView, item)
                }
                selectedItem = item.id!!
            }


            // A package counts as discounted only when priceCut is non-null and non-zero. For
            // priceCut 20 the badge reads "Hemat 20 %", tv_price2 shows priceTotal and tv_price
            // shows initialPrice struck through.
            if (item.priceCut != null && item.priceCut != 0) {
                itemView.findViewById<Button>(R.id.tv_hemat).visibility = View.VISIBLE

                itemView.findViewById<Button>(R.id.tv_hemat).text =
                    "Hemat ${item.priceCut} %"

                itemView.findViewById<TextView>(R.id.tv_price2)
                    .text = Helper.getFormatPrice(item.priceTotal)


                itemView.findViewById<TextView>(R.id.tv_price).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_price)
                    .text = Helper.getFormatPrice(item.initialPrice)

                // OR-ing the strike-through flag keeps the TextView's other paint flags intact.
                itemView.findViewById<TextView>(R.id.tv_price)
                    .paintFlags =
                    itemView.findViewById<TextView>(R.id.tv_price)
                        .paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            } else {
                // Without a discount, the badge and the original price are hidden and only the
                // total is shown.
                itemView.findViewById<Button>(R.id.tv_hemat).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_price).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_price2)
                    .text = Helper.getFormatPrice(item.priceTotal)
            }

            itemView.findViewById<TextView>(R.id.tv_period)
                .text = item.name
            itemView.findViewById<TextView>(R.id.tv_detail)
                .text = ""
            // The formatted highlight price is used only to test whether it appears in the
            // description and to size the bold span.
            val highlightPrice = Helper.getFormatPrice(item.highlightPrice)
            // The bullet prefix makes index 0 the bullet glyph, which both branches colour and
            // make bold through the 0..1 spans.
            val bullet = "• ${item.description}"
            // Warranty packages append a guarantee phrase whose tail is a link; other packages
            // show the bullet text alone.
            if (item.warranty == true) {
                var clickableSpan: ClickableSpan = object : ClickableSpan() {
                    override fun onClick(textView: View) {
                        // The log line is written only when Helper.isLog() allows it; the
                        // analytics event is always sent.
                        if (Helper.isLog()) Log.e("tag", "======= ask button")
                        Helper.logFirebaseEvent(
                            itemView.context,
                            "click_ask_meditasi",
                            "Click Ask Meditasi"
                        )


                        // WebViewActivity is opened with a "url" extra and a "chat" extra of 1.
                        val intent = Intent(
                            itemView.context, WebViewActivity::class.java
                        )
                        intent.putExtra("url", "https://meditation-help.example/panduan.html")
                        intent.putExtra("chat", 1)

                        itemView.context.startActivity(intent)


                    }

                    // super runs first so that the bold typeface, theme colour and removed
                    // underline set here take effect over the default link style.
                    override fun updateDrawState(ds: TextPaint) {

                        super.updateDrawState(ds)
                        ds.typeface = Typeface.DEFAULT_BOLD
                        if (isDark)
                            ds.setColor(itemView.resources.getColor(R.color.nav_dark))
                        else
                            ds.setColor(itemView.resources.getColor(R.color.colorPrimary))
                        ds.isUnderlineText = false
                    }
                }

                // Html.fromHtml parses the text, so all span offsets count characters of the
                // parsed result. The link spans the last 21 characters, which leaves the " +"
                // before them unlinked.
                val spannableString = SpannableString(
                    Html.fromHtml(
                        bullet + " + Garansi uang kembali"
                    )
                )

                if (isDark)
                    spannableString.setSpan(
                        ForegroundColorSpan(itemView.resources.getColor(R.color.nav_dark)),
                        0,
                        1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                else
                    spannableString.setSpan(
                        ForegroundColorSpan(itemView.resources.getColor(R.color.colorPrimary)),
                        0,
                        1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The bold span starts at 18, the length of "• Total per bulan ". For a
                // description starting "Total per bulan " followed by a price formatted to 8
                // characters, indexes 18 to 26 turn bold. item.highlightPrice!! is evaluated only
                // after the formatted price is found in the text.
                if (bullet.contains(highlightPrice) && item.highlightPrice!! > 0 && bullet.contains(
                        "• Total per bulan "
                    )
                ) {
                    spannableString.setSpan(
                        StyleSpan(Typeface.BOLD),
                        18,
                        18 + highlightPrice.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // The link covers the trailing " Garansi uang kembali" text
                spannableString.setSpan(
                    clickableSpan,
                    spannableString.length - 20 - 1,
                    spannableString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )



                itemView.findViewById<TextView>(R.id.tv_detail)
                    .text = spannableString

                // LinkMovementMethod lets the ClickableSpan receive taps on the TextView.
                itemView.findViewById<TextView>(R.id.tv_detail).movementMethod =
                    LinkMovementMethod.getInstance()

            } else {

                // Same bullet and highlight styling as the warranty branch, without the appended
                // phrase or the link.
                val spannableString = SpannableString(
                    Html.fromHtml(
                        bullet
                    )
                )

                if (isDark)
                    spannableString.setSpan(
                        ForegroundColorSpan(itemView.resources.getColor(R.color.nav_dark)),
                        0,
                        1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                else
                    spannableString.setSpan(
                        ForegroundColorSpan(itemView.resources.getColor(R.color.colorPrimary)),
                        0,
                        1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                if (bullet.contains(highlightPrice) && item.highlightPrice!! > 0 && bullet.contains(
                        "• Total per bulan "
                    )
                ) {
                    spannableString.setSpan(
                        StyleSpan(Typeface.BOLD),
                        18,
                        18 + highlightPrice.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }

                itemView.findViewById<TextView>(R.id.tv_detail)
                    .text = spannableString

            }


            // The second detail line is hidden on every bind.
            itemView.findViewById<TextView>(R.id.tv_detail_2)
                .visibility = View.GONE


            // position here is the ViewHolder's own property. While nothing is chosen, binding the
            // first row simulates a tap, so that row is highlighted and the listener receives the
            // default package. After that, selectedItem holds its id and this no longer fires.
            if (selectedItem == -1 && position == 0)
                itemView.performClick()

            // Colours are reapplied on every bind because recycled views keep whatever the
            // previous bind set.
            if (isDark) {
                itemView.findViewById<TextView>(R.id.tv_period)
                    .setTextColor(itemView.context.resources.getColor(R.color.colorWhite))
                itemView.findViewById<TextView>(R.id.tv_price)
                    .setTextColor(itemView.context.resources.getColor(R.color.nav_dark))
                itemView.findViewById<TextView>(R.id.tv_price2)
                    .setTextColor(itemView.context.resources.getColor(R.color.nav_dark))
                itemView.findViewById<TextView>(R.id.tv_detail)
                    .setTextColor(itemView.context.resources.getColor(R.color.icon_dark))
                // The badge gets a dark tint here, while the light branch sets the tint to null so
                // the layout's own badge background shows.
                itemView.findViewById<Button>(R.id.tv_hemat).backgroundTintList =
                    ContextCompat.getColorStateList(itemView.context, R.color.button_dark2)

                // Comparing with the stored id rather than the position keeps the highlight on the
                // right package after rows are recycled.
                if (selectedItem != item.id) {
                    itemView.findViewById<LinearLayout>(R.id.ln_meditation).background =
                        itemView.context.resources.getDrawable(R.drawable.rounded_border_dark)
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ln_meditation).background =
                        itemView.context.resources.getDrawable(R.drawable.rounded_border_dark_selected)
                }

            } else {
                itemView.findViewById<TextView>(R.id.tv_period)
                    .setTextColor(itemView.context.resources.getColor(R.color.textColor))
                itemView.findViewById<TextView>(R.id.tv_price)
                    .setTextColor(itemView.context.resources.getColor(R.color.colorPrimary))
                itemView.findViewById<TextView>(R.id.tv_price2)
                    .setTextColor(itemView.context.resources.getColor(R.color.colorPrimary))
                itemView.findViewById<TextView>(R.id.tv_detail)
                    .setTextColor(itemView.context.resources.getColor(R.color.neutral_level2))
                itemView.findViewById<Button>(R.id.tv_hemat)
                    .backgroundTintList = null
                if (selectedItem != item.id) {
                    itemView.findViewById<LinearLayout>(R.id.ln_meditation).background =
                        itemView.context.resources.getDrawable(R.drawable.bg_meditation_pricing_rounded_border_grey)
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ln_meditation).background =
                        itemView.context.resources.getDrawable(R.drawable.bg_meditation_pricing_rounded_border_blue)
                }

            }

        }


    }

}
