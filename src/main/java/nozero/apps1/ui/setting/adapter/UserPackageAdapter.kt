package nozero.apps1.ui.setting.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nozero.apps1.R
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.utils.Helper

/**
 * The user's packages on the subscriptions screen: name, status and end date. An active
 * subscription can be changed, and cancelled when setShowCancel(true) was called.
 */
class UserPackageAdapter(
    private val mModelList: List<UserPackage>,
    mActivity: Activity,
    mOnClick: OnClick
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var activity: Activity? = mActivity
    var onClick: OnClick? = mOnClick
    private var showCancel = false

    interface OnClick {
        fun onChangeSubscription(v: View, data: UserPackage, position: Int)
        fun onCancelSubscription(v: View, data: UserPackage, position: Int)
    }

    fun setShowCancel(show: Boolean) {
        showCancel = show
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_package, parent, false)
        return ModelHolder(view)
    }

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        (h as ModelHolder).bind(mModelList[position])
    }

    override fun getItemCount(): Int {
        return mModelList.size
    }

    inner class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: UserPackage) {
            itemView.findViewById<TextView>(R.id.tv_name).text = item.`package`?.name ?: ""
            itemView.findViewById<TextView>(R.id.tv_status).text = when (item.status) {
                "pending" -> "Menunggu pembayaran"
                "extend" -> "Menunggu perpanjangan"
                else -> "Aktif"
            }
            itemView.findViewById<TextView>(R.id.tv_date).text =
                if (item.endDate != null) "Berlaku hingga ${Helper.formatDate(item.endDate)}" else ""

            // Only a subscription the server reports as active can be changed or cancelled.
            val subscribed = item.payment?.subscriptionId != null && item.payment?.subscriptionStatus == "active"
            val btnChange = itemView.findViewById<Button>(R.id.btn_change)
            val btnCancel = itemView.findViewById<Button>(R.id.btn_cancel)
            btnChange.visibility = if (subscribed) View.VISIBLE else View.GONE
            btnCancel.visibility = if (subscribed && showCancel) View.VISIBLE else View.GONE
            btnChange.setOnClickListener { onClick?.onChangeSubscription(it, item, adapterPosition) }
            btnCancel.setOnClickListener { onClick?.onCancelSubscription(it, item, adapterPosition) }
        }
    }
}
