package nozero.apps1.ui.counseling.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import nozero.apps1.R
import nozero.apps1.data.model.SessionHistory
import nozero.apps1.data.model.auth.User
import nozero.apps1.data.model.counseling.PsychologistProfile
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.databinding.ItemSessionCounselingClientBinding
import nozero.apps1.utils.Helper

/**
 * The client's counseling packages on the counseling tab, one card per package with its sessions
 * (ClientCounselingProgressAdapter) below. Instant packages show the instant card and always list
 * their session; plus/couple packages show the package card, whose session list folds open and
 * shut on a tap. A tap on a session is handed to the listener with the package's details.
 */
class ClientCounselingAdapter(val mContext: Context) : RecyclerView.Adapter<ClientCounselingAdapter.ViewHolder>() {

    private val data = ArrayList<UserPackage>()
    private var onItemClickListener: OnItemClickListener? = null

    /** Id of the package whose session list is folded open; null means all are folded. */
    var idShow: String? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    fun addDataList(items: ArrayList<UserPackage>) {
        data.addAll(items)
        notifyDataSetChanged()
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    fun updateData(items: ArrayList<UserPackage>) {
        // The caller may pass the same list it added before, so it is copied before clearing.
        val copy = ArrayList(items)
        data.clear()
        data.addAll(copy)
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClickListener(
            position: Int,
            session: SessionHistory,
            user: User?,
            psikolog: PsychologistProfile?,
            packageData: UserPackage.Package?,
            konselingCategory: UserPackage.KonselingCategory?
        )

        fun onItemMemberListener(position: Int, data: SessionHistory, nama: String, image: String?, duration: Int, psi: String, psikolog: PsychologistProfile?)
    }

    /**
     * "Hari ini, 14.05", "Kemarin, 14.05", or day and month such as "03 Maret, 14.05".
     */
    private fun getDateName(inputDate: Date): String {
        val calendar = Calendar.getInstance()
        val today = Helper.getFullDateFromDate3(calendar.time)
        calendar.add(Calendar.DATE, -1)
        val yesterday = Helper.getFullDateFromDate3(calendar.time)
        val hour = SimpleDateFormat("HH.mm", Locale("in", "ID")).format(inputDate)
        return when (Helper.getFullDateFromDate3(inputDate)) {
            today -> "Hari ini, $hour"
            yesterday -> "Kemarin, $hour"
            else -> SimpleDateFormat("dd MMMM, HH.mm", Locale("in", "ID")).format(inputDate)
        }
    }

    inner class ViewHolder(val binding: ItemSessionCounselingClientBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: UserPackage) {
            val isInstant = item.`package`?.isInstant == true
            binding.tvBadgeInstant.visibility = View.GONE
            binding.tvBadgePlus.visibility = View.GONE
            binding.viewClientInstant.visibility = if (isInstant) View.VISIBLE else View.GONE
            binding.viewClientPlus.visibility = if (isInstant) View.GONE else View.VISIBLE

            if (item.psikolog?.link != null) {
                Glide.with(itemView)
                    .load(item.psikolog?.link)
                    .placeholder(R.mipmap.heroimage_rilieved)
                    .into(binding.ivClientCounseling)
            } else {
                Glide.with(itemView).clear(binding.ivClientCounseling)
            }

            binding.tvType.text = when {
                isInstant -> "Konseling Instan"
                item.konselingCategory?.counselingType == "couple" -> "Konseling Pasangan"
                else -> "Konseling Plus"
            }
            binding.tvPackageName.text = if (isInstant) item.psikolog?.name ?: "Konseling Instan" else item.`package`?.name
            binding.tvCategoryName.text = item.`package`?.category?.replaceFirstChar { it.uppercase() }
            binding.llPackageName.visibility = if (isInstant) View.GONE else View.VISIBLE
            binding.tvDate.text = if (item.endDate == null) "" else "Berakhir pada ${Helper.getBuyDate2(item.endDate)}"

            // Last chat time and unread badge.
            val latest = item.latestDate
            if (latest == null) {
                binding.tvLastChat.visibility = View.GONE
                binding.tvLastChatInstant.visibility = View.GONE
            } else {
                binding.tvLastChat.visibility = View.VISIBLE
                binding.tvLastChatInstant.visibility = View.VISIBLE
                binding.tvLastChat.text = getDateName(latest)
                binding.tvLastChatInstant.text = getDateName(latest)
                val unread = item.unreadCount ?: 0
                if (unread != 0) {
                    val badge = if (isInstant) binding.tvBadgeInstant else binding.tvBadgePlus
                    badge.visibility = View.VISIBLE
                    badge.text = "$unread"
                }
            }

            // Sessions of the package, in id order.
            val sessions: MutableList<SessionHistory> = ArrayList(item.sessionHistory ?: emptyList())
            sessions.sortBy { it.id ?: 0 }
            val adapter = ClientCounselingProgressAdapter()
            adapter.isInstant = isInstant
            adapter.isDone = item.status != "active" && item.status != "pending"
            adapter.setDataList(sessions, item.`package`, item.psikolog)
            adapter.setOnItemClickListener(object : ClientCounselingProgressAdapter.OnItemClickListener {
                override fun onItemClickListener(position: Int, data: SessionHistory) {
                    onItemClickListener?.onItemClickListener(
                        position, data, item.user, item.psikolog, item.`package`, item.konselingCategory
                    )
                }
            })
            binding.rvListSession.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
            binding.rvListSession.isNestedScrollingEnabled = false
            binding.rvListSession.adapter = adapter

            // Instant packages always show their session; the others fold open on a tap.
            val expanded = isInstant || item.id == idShow
            binding.rvListSession.visibility = if (expanded) View.VISIBLE else View.GONE
            binding.divider.visibility = if (expanded) View.VISIBLE else View.GONE
            binding.ivIcon.rotation = if (expanded) 180f else 0f
            binding.btnExpand.setOnClickListener {
                if (!isInstant) {
                    idShow = if (item.id == idShow) null else item.id
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSessionCounselingClientBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }
}
