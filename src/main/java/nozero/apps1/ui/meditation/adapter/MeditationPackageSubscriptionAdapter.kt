/*
 * Builds the rows of a subscription-package pricing list and keeps one row highlighted as the
 * selected one. Each bind fills in the price, the discount badge and the description, then adds
 * tappable links that open WebViewActivity, coloured for the dark or light theme in isDark. A row
 * tap clears the highlight on every row in viewList, highlights the tapped row, reports the item
 * to the onClickListener and stores its id in selectedItem. Later binds read selectedItem to
 * repaint each row's border, and the first row is clicked automatically while nothing is selected.
 */
package nozero.apps1.ui.meditation.adapter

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
import nozero.apps1.data.model.packages.DataPackageAll
import nozero.apps1.ui.payment.WebViewActivity
import nozero.apps1.utils.Helper

/**
 * Items and listener are fixed at construction; isDark can be changed later, but colours are only
 * applied during bind and row clicks, so rows must be rebound to pick up a new theme.
 */
class MeditationPackageSubscriptionAdapter(
    private val items: List<DataPackageAll>,
    val mContext: Context?,
    mOnClick: onClickListener
) : RecyclerView.Adapter<MeditationPackageSubscriptionAdapter.ViewHolder>() {
    private var context: Context?
    private var viewList: ArrayList<RelativeLayout>
    var isDark = false
    /**
     * Id of the selected package, not its adapter position; -1 means nothing is selected yet and
     * triggers the automatic first-row click in bind.
     */
    private var selectedItem: Int
    private var onClick: onClickListener?

    init {
        context = mContext
        selectedItem = -1
        viewList = ArrayList<RelativeLayout>()
        onClick = mOnClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pricing_paket, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Callback fired on every row tap, including the automatic one on the first row, with the row
     * view and its package.
     */
    interface onClickListener {
        fun onClickItemPackageSubscription(view: View, itemPackage: DataPackageAll)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: DataPackageAll) {
            // The contains check keeps recycled holders from adding the same layout twice, so the
            // list grows at most once per created holder.
            if (!viewList.contains(itemView.findViewById<RelativeLayout>(R.id.rv_meditation))) {
                viewList.add(itemView.findViewById<RelativeLayout>(R.id.rv_meditation))
            }
            // Clearing first and then highlighting gives exactly one highlighted row among the
            // tracked layouts, whatever was selected before.
            itemView.setOnClickListener(View.OnClickListener { v ->
                for (raltiveLayout in viewList) {
                    val linearLayout: LinearLayout = raltiveLayout.findViewById(R.id.ln_meditation)
                    if (isDark) {
                        linearLayout.setBackground(
                            itemView.getContext().getResources()
                                .getDrawable(R.drawable.rounded_border_dark)
                        )
                    } else {
                        linearLayout.setBackground(
                            itemView.getContext().getResources()
                                .getDrawable(R.drawable.bg_meditation_pricing_rounded_border_grey)
                        )
                    }
                }
                if (isDark) {
                    itemView.findViewById<LinearLayout>(R.id.ln_meditation)
                        .setBackground(
                            itemView.getContext().getResources()
                                .getDrawable(R.drawable.rounded_border_dark_selected)
                        )
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ln_meditation)
                        .setBackground(
                            itemView.getContext().getResources()
                                .getDrawable(R.drawable.bg_meditation_pricing_rounded_border_blue)
                        )
                }

                // The listener is notified before selectedItem changes, and the id is read with
                // !!, so a package with a null id throws here after the callback has already run.
                onClick?.onClickItemPackageSubscription(this@ViewHolder.itemView, item)

                selectedItem = item.getId()!!
            })

            // A null or zero discount shows only the total price; any other value shows the badge,
            // the total and, when the initial price is positive, the initial price struck through.
            if (item.getPriceCut() != null) {
                if (item.getPriceCut() == 0) {
                    itemView.findViewById<Button>(R.id.tv_hemat).setVisibility(View.GONE)
                    itemView.findViewById<TextView>(R.id.tv_price).setVisibility(View.GONE)
                    itemView.findViewById<TextView>(R.id.tv_price2)
                        .setText(Helper.getFormatPrice(item.getPriceTotal()))
                } else {
                    itemView.findViewById<Button>(R.id.tv_hemat).setVisibility(View.VISIBLE)
                    itemView.findViewById<TextView>(R.id.tv_price).setVisibility(View.VISIBLE)
                    // The badge text joins the raw discount value, so a discount of 20 reads
                    // "Hemat 20%".
                    itemView.findViewById<Button>(R.id.tv_hemat)
                        .setText("Hemat " + item.getPriceCut() + "%")
                    itemView.findViewById<TextView>(R.id.tv_price2)
                        .setText(Helper.getFormatPrice(item.getPriceTotal()))

                    // Throws if a discounted package has a null initial price; a zero initial
                    // price leaves the struck-through view visible but empty.
                    if (item.getInitialPrice()!! > 0) {
                        itemView.findViewById<TextView>(R.id.tv_price)
                            .setText(Helper.getFormatPrice(item.getInitialPrice()))
                        // The flag is combined with OR, so the view's existing paint flags are
                        // kept.
                        itemView.findViewById<TextView>(R.id.tv_price)
                            .setPaintFlags(
                                itemView.findViewById<TextView>(R.id.tv_price).getPaintFlags()
                                        or Paint.STRIKE_THRU_TEXT_FLAG
                            )
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_price).setText("")
                    }
                }
            } else {
                itemView.findViewById<Button>(R.id.tv_hemat).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.tv_price).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.tv_price2)
                    .setText(Helper.getFormatPrice(item.getPriceTotal()))
            }

            itemView.findViewById<TextView>(R.id.tv_period).setText(item.getName())
            // Cleared first so a recycled holder never keeps the previous package's spans before
            // the new text is set below.
            itemView.findViewById<TextView>(R.id.tv_detail).setText("")

            // Formatted highlight price, used only to find and bold that price inside the
            // description text.
            val teksHighlight: String = Helper.getFormatPrice(item.getHighlightPrice())
            val oneDesCriptions = "• " + item.getDescription()

            // A package with warranty gets the description plus a tappable money-back phrase;
            // other packages get the description alone. Both branches colour and bold the first
            // character, the bullet.
            if (item.getWarranty() == true) {
                val maxGaransi = "Garansi uang kembali"
                val clickToGaransi: ClickableSpan = object : ClickableSpan() {
                    // Logs when Helper.isLog() allows it, records an analytics event, then opens
                    // the guide page in WebViewActivity with the chat extra set to 1.
                    override fun onClick(widget: View) {
                        if (Helper.isLog()) {
                            Log.e("tag", "======= ask button")
                        }
                        Helper.logFirebaseEvent(
                            itemView.getContext(),
                            "click_ask_meditasi",
                            "Click Ask Meditasi"
                        )
                        val i = Intent(itemView.getContext(), WebViewActivity::class.java)
                        i.putExtra("url", "https://app-guide.example/panduan.html")
                        i.putExtra("chat", 1)
                        itemView.getContext().startActivity(i)
                    }

                    // Draws the link bold and without underline, in the theme's accent colour
                    // instead of the default link colour.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.setTypeface(Typeface.DEFAULT_BOLD)
                        if (isDark) {
                            ds.setColor(itemView.getResources().getColor(R.color.nav_dark))
                        } else {
                            ds.setColor(itemView.getResources().getColor(R.color.colorPrimary))
                        }
                        ds.setUnderlineText(false)
                    }
                }

                // Span offsets below index into the text after HTML conversion, which can differ
                // in length from the source string.
                val oneMaxGaransi = SpannableString(
                    Html.fromHtml("$oneDesCriptions + $maxGaransi")
                )
                if (isDark) {
                    oneMaxGaransi.setSpan(
                        ForegroundColorSpan(itemView.getResources().getColor(R.color.nav_dark)),
                        0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    oneMaxGaransi.setSpan(
                        ForegroundColorSpan(
                            itemView.getResources().getColor(R.color.colorPrimary)
                        ), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                oneMaxGaransi.setSpan(StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Offset 18 is the length of "• Total per bulan ", so the bold covers
                // teksHighlight.length characters right after that prefix. The condition needs the
                // prefix and the formatted price to appear in the text and a positive highlight
                // price; a null highlight price throws.
                if (oneDesCriptions.contains(teksHighlight) && item.getHighlightPrice()!! > 0 && oneDesCriptions.contains(
                        "• Total per bulan "
                    )
                ) {
                    oneMaxGaransi.setSpan(
                        StyleSpan(Typeface.BOLD),
                        18,
                        18 + teksHighlight.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                // Covers the last maxGaransi.length + 1 characters. With a 50-character text and
                // the 20-character phrase, the link spans indices 29 to 50, one character before
                // the phrase through the end.
                oneMaxGaransi.setSpan(
                    clickToGaransi,
                    oneMaxGaransi.length - maxGaransi.length - 1,
                    oneMaxGaransi.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                itemView.findViewById<TextView>(R.id.tv_detail).setText(oneMaxGaransi)
            } else {
                // Same bullet styling and price bolding as the warranty branch, without a
                // clickable phrase.
                val oneSpan = SpannableString(Html.fromHtml(oneDesCriptions))
                if (isDark) {
                    oneSpan.setSpan(
                        ForegroundColorSpan(itemView.getResources().getColor(R.color.nav_dark)),
                        0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    oneSpan.setSpan(
                        ForegroundColorSpan(
                            itemView.getResources().getColor(R.color.colorPrimary)
                        ), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                oneSpan.setSpan(StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (oneDesCriptions.contains(teksHighlight) && item.getHighlightPrice()!! > 0 && oneDesCriptions.contains(
                        "• Total per bulan "
                    )
                ) {
                    oneSpan.setSpan(
                        StyleSpan(Typeface.BOLD),
                        18,
                        18 + teksHighlight.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                itemView.findViewById<TextView>(R.id.tv_detail).setText(oneSpan)
            }
            val maxSyaratKetentuan = "• Syarat & Ketentuan yang Berlaku"
            // Opens the subscription terms page in WebViewActivity, using the same bold,
            // no-underline drawing as the warranty link but with primary_main in the light theme.
            val clickToSyaratKetentuan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val i = Intent(itemView.getContext(), WebViewActivity::class.java)
                    i.putExtra("url", "https://app-guide.example/syaratlangganan.html")
                    i.putExtra("chat", 1)
                    itemView.getContext().startActivity(i)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.setTypeface(Typeface.DEFAULT_BOLD)
                    if (isDark) {
                        ds.setColor(itemView.getResources().getColor(R.color.nav_dark))
                    } else {
                        ds.setColor(itemView.getResources().getColor(R.color.primary_main))
                    }
                    ds.setUnderlineText(false)
                }
            }
            val onedetailSyaratKetentuan =
                SpannableString(Html.fromHtml(maxSyaratKetentuan))
            // Only "• Syarat & Ketentuan" is clickable
            onedetailSyaratKetentuan.setSpan(
                clickToSyaratKetentuan,
                0,
                20,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            itemView.findViewById<TextView>(R.id.tv_detail_2).setText(onedetailSyaratKetentuan)
            // Without a link movement method a TextView does not route taps to its ClickableSpans,
            // so both links would stay inert.
            itemView.findViewById<TextView>(R.id.tv_detail)
                .setMovementMethod(LinkMovementMethod.getInstance())
            itemView.findViewById<TextView>(R.id.tv_detail_2)
                .setMovementMethod(LinkMovementMethod.getInstance())

            // Runs only for the first row while nothing is selected, so a default package gets
            // highlighted and reported to the listener. Afterwards selectedItem holds an id, and
            // this branch no longer fires unless that id is -1.
            if (selectedItem == -1 && position == 0) {
                itemView.performClick()
            }
            // Applied after the automatic click so the border set below agrees with the
            // selectedItem it just stored.
            if (isDark) {
                itemView.findViewById<TextView>(R.id.tv_period)
                    .setTextColor(itemView.getContext().getResources().getColor(R.color.colorWhite))
                itemView.findViewById<TextView>(R.id.tv_price)
                    .setTextColor(itemView.getContext().getResources().getColor(R.color.nav_dark))
                itemView.findViewById<TextView>(R.id.tv_price2)
                    .setTextColor(itemView.getContext().getResources().getColor(R.color.nav_dark))
                itemView.findViewById<TextView>(R.id.tv_detail)
                    .setTextColor(itemView.getContext().getResources().getColor(R.color.icon_dark))
                itemView.findViewById<TextView>(R.id.tv_detail_2)
                    .setTextColor(itemView.getContext().getResources().getColor(R.color.icon_dark))
                // In the light theme the tint is cleared, so a recycled badge does not keep the
                // dark tint.
                itemView.findViewById<Button>(R.id.tv_hemat).setBackgroundTintList(
                    ContextCompat.getColorStateList(
                        itemView.getContext(),
                        R.color.button_dark2
                    )
                )
                // Recycled holders repaint their border from selectedItem here, so a row scrolled
                // back into view keeps its highlight only if its id matches.
                if (selectedItem == item.getId()) {
                    itemView.findViewById<LinearLayout>(R.id.ln_meditation).setBackground(
                        itemView.getContext().getResources()
                            .getDrawable(R.drawable.rounded_border_dark_selected)
                    )
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ln_meditation).setBackground(
                        itemView.getContext().getResources().getDrawable(R.drawable.rounded_border_dark)
                    )
                }
            } else {
                itemView.findViewById<TextView>(R.id.tv_period)
                    .setTextColor(itemView.getContext().getResources().getColor(R.color.textColor))
                itemView.findViewById<TextView>(R.id.tv_price).setTextColor(
                    itemView.getContext().getResources().getColor(R.color.colorPrimary)
                )
                itemView.findViewById<TextView>(R.id.tv_price2).setTextColor(
                    itemView.getContext().getResources().getColor(R.color.colorPrimary)
                )
                itemView.findViewById<TextView>(R.id.tv_detail).setTextColor(
                    itemView.getContext().getResources().getColor(R.color.neutral_level2)
                )
                itemView.findViewById<TextView>(R.id.tv_detail_2).setTextColor(
                    itemView.getContext().getResources().getColor(R.color.neutral_level2)
                )
                // Removing the tint lets the badge fall back to its layout background in the light
                // theme.
                itemView.findViewById<Button>(R.id.tv_hemat).setBackgroundTintList(null)
                // Light-theme counterpart of the dark border choice: blue border for the selected
                // id, grey for the rest.
                if (selectedItem == item.getId()) {
                    itemView.findViewById<LinearLayout>(R.id.ln_meditation).setBackground(
                        itemView.getContext().getResources()
                            .getDrawable(R.drawable.bg_meditation_pricing_rounded_border_blue)
                    )
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ln_meditation).setBackground(
                        itemView.getContext().getResources()
                            .getDrawable(R.drawable.bg_meditation_pricing_rounded_border_grey)
                    )
                }
            }
        }
    }
}
