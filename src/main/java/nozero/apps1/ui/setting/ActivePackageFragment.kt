/*
 * Shows the user's packages split into an active list and a pending list, with buttons that
 * restart MainActivity on the meditation or counseling tab. onMain asks UserPackagePresenter for
 * page 1 with statuses active, pending and extend. setupUserPackage merges each page into
 * clientCounselingArr without duplicate ids and asks for the next page until the last or an empty
 * one arrives, then builds the adapters. Cancelling takes two steps: onCancelSubscription saves
 * the package details and opens a dialog, and that dialog's negative button sends the cancel.
 * After a successful cancel the list reloads from page 1 and wantRefresh starts returning true.
 */
package nozero.apps1.ui.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import nozero.apps1.R
import nozero.apps1.base.BaseFragment
import nozero.apps1.data.model.view.UserPackage
import nozero.apps1.ui.main.MainActivity
import nozero.apps1.ui.meditation.BuyMeditationActivity
import nozero.apps1.ui.setting.adapter.UserPackageAdapter
import nozero.apps1.utils.DialogClickListener2
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

class ActivePackageFragment : BaseFragment(), View.OnClickListener, UserPackageContract.View,
    UserPackageAdapter.OnClick, DialogClickListener2 {

    /**
     * Becomes true only in successCancelHistory and is never reset here; callers read it through
     * wantRefresh.
     */
    private var isRefreshHome = false
    /**
     * These three values are set by onCancelSubscription and read later by onClickNegative, so
     * they stay empty until a cancel dialog has been opened.
     */
    private var subscriptionId = ""
    private var packageName = ""
    private var packageId = ""

    private lateinit var userPackagePresenter: UserPackagePresenter
    /**
     * Collects the packages from every page of one load, and is cleared again whenever page 1
     * arrives.
     */
    private var clientCounselingArr = ArrayList<UserPackage>()

    private lateinit var activePackageAdapter: UserPackageAdapter
    /**
     * Assigned only when at least one pending package exists, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pendingPackageAdapter: UserPackageAdapter

    override fun getLayout(): Int {
        return R.layout.fragment_active_package
    }

    override fun onMain(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<Button>(R.id.btn_meditation).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_counseling).setOnClickListener(this)

        userPackagePresenter = UserPackagePresenter(requireContext(), this, requireActivity())
        // Only page 1 is requested here; each later page is requested from setupUserPackage after
        // the previous one arrives.
        userPackagePresenter.getUserPackage3("active", "pending", "extend", 1)

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_meditation -> {
                goMain("meditasi")
            }
            R.id.btn_counseling -> {
                goMain("konseling")
            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show){
            showDialog()
        }else{
            hideDialog()
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun setupUserPackage(
        list: List<UserPackage>,
        lastPage: Int,
        realPage: Int
    ) {
        // Resetting on page 1 lets a reload, such as the one after a cancel, drop packages the
        // server no longer returns instead of keeping stale rows.
        if (clientCounselingArr.isEmpty() || realPage == 1){
            clientCounselingArr = ArrayList()
        }

        list.forEach {
            // Deduplicates by id with a linear search, so if page 2 repeats id 7 from page 1, that
            // copy is skipped.
            val item = clientCounselingArr.find { dat2 -> dat2.id == it.id }
            if (item == null){
                clientCounselingArr.add(it)
            }
        }

        // Keep requesting pages until the last one, then show everything collected
        if (realPage == lastPage || list.isEmpty()) {
            if (clientCounselingArr.size == 0) {
                requireView().findViewById<LinearLayout>(R.id.ln_no_data).visibility = View.VISIBLE
                requireView().findViewById<NestedScrollView>(R.id.ln_data).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ln_no_data).visibility = View.GONE
                requireView().findViewById<NestedScrollView>(R.id.ln_data).visibility = View.VISIBLE

                // Sorting by ascending id and then reversing each list below puts the highest id
                // first: ids 3, 1, 2 become 1, 2, 3 and are shown as 3, 2, 1.
                val itemSorted = clientCounselingArr.sortedBy { it.id }

                val active = ArrayList<UserPackage>()
                val pending = ArrayList<UserPackage>()
                var active_osubs = false
                var is_subs = false
                itemSorted.forEach {
                    // Statuses pending and extend go to the pending list; any other status,
                    // including null, lands in the active list.
                    if (it.status == "pending" || it.status == "extend") {
                        pending.add(it)
                        val intSubs = it.`package`?.subscriptionInterval
                        // A null subscriptionInterval or one of 0 or below does not count as a
                        // subscription.
                        if(intSubs!=null){
                            if(intSubs>0){
                                is_subs = true
                            }
                        }
                    }else{
                        active.add(it)
                        if(it.payment?.subscriptionStatus=="active"){
                            active_osubs = true
                        }
                    }
                }

                activePackageAdapter = UserPackageAdapter(active.reversed(), requireActivity(), this)
                // The cancel option is turned on only when some pending or extend package has a
                // subscriptionInterval above 0 and some active package has a payment whose
                // subscriptionStatus is "active".
                if(is_subs&&active_osubs){
                    activePackageAdapter.setShowCancel(true)
                }
                Helper.setRecycleViewVertical(requireView().findViewById(R.id.rv_active_package), requireContext())
                requireView().findViewById<RecyclerView>(R.id.rv_active_package).adapter = activePackageAdapter
                activePackageAdapter.notifyDataSetChanged()

                requireView().findViewById<LinearLayout>(R.id.ln_no_data).visibility = View.GONE
                requireView().findViewById<NestedScrollView>(R.id.ln_data).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_bottom).visibility = View.VISIBLE
                val html = "Hubungi <b>info@app.example</b> apabila terdapat kendala atau ingin mengajukan pertanyaan terkait Paket atau langganan"
                // Html.fromHtml with a flags argument exists only from API 24 (N); flag 0 is the
                // legacy mode, and older devices use the single-argument form.
                requireView().findViewById<TextView>(R.id.tv_bottom).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(html, 0)
                } else {
                    Html.fromHtml(html)
                }

                // With no pending packages the section is hidden and pendingPackageAdapter keeps
                // its previous value or stays unassigned.
                if (pending.isEmpty()){
                    requireView().findViewById<LinearLayout>(R.id.ln_pending).visibility = View.GONE
                }else{
                    requireView().findViewById<LinearLayout>(R.id.ln_pending).visibility = View.VISIBLE
                    pendingPackageAdapter = UserPackageAdapter(pending.reversed(), requireActivity(), this)
                    Helper.setRecycleViewVertical(requireView().findViewById(R.id.rv_pending_package), requireContext())
                    requireView().findViewById<RecyclerView>(R.id.rv_pending_package).adapter = pendingPackageAdapter
                    pendingPackageAdapter.notifyDataSetChanged()
                }

            }
        } else {
            // Not yet at the last page, so the next one is fetched: with lastPage 3, page 1 leads
            // to a request for page 2, and page 3 ends the chain.
            userPackagePresenter.getUserPackage3("active", "pending", "extend", realPage + 1)
        }
    }

    /**
     * clientCounselingArr is left as it is; only the visibility of the two containers changes.
     */
    override fun setupEmpty() {
        requireView().findViewById<LinearLayout>(R.id.ln_no_data).visibility = View.VISIBLE
        requireView().findViewById<NestedScrollView>(R.id.ln_data).visibility = View.GONE
    }

    /**
     * The flags clear the existing task, so MainActivity starts fresh and the host activity is
     * then finished. Only "meditasi" sets meditasiId and categoryId to "0"; any other value sets
     * the konseling extra.
     */
    fun goMain(type: String) {
        val mainIntent = Intent(requireActivity(), MainActivity::class.java)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        if (type == "meditasi") {
            mainIntent.putExtra("meditasiId", "0")
            mainIntent.putExtra("categoryId", "0")
        } else {
            mainIntent.putExtra("konseling", "konseling")
        }
        requireActivity().startActivity(mainIntent)
        requireActivity().finish()
    }

    /**
     * The positive button ("Tetap langganan") needs no action; only the negative button leads to a
     * cancel request.
     */
    override fun onClickPositive(activity: Activity) {

    }

    /**
     * If package or its name is null, toString puts the text "null" into the extras. The activity
     * starts with request code 99.
     */
    override fun onChangeSubscription(v: View, data: UserPackage, position: Int) {
        val meditationIntent = Intent(requireContext(), BuyMeditationActivity::class.java)
        meditationIntent.putExtra("meditationId", data.packageId.toString())
        meditationIntent.putExtra("endDatePackage",
            data.endDate.toString())
        meditationIntent.putExtra("packageId", data.`package`?.id.toString())
        meditationIntent.putExtra("packageName", data.`package`?.name.toString())
        startActivityForResult(meditationIntent, 99)
    }

    override fun onCancelSubscription(v: View, data: UserPackage, position: Int) {

        // These are stored in fields because the user's answer arrives later, in onClickNegative.
        // A null subscriptionId is stored as the text "null".
        subscriptionId = data.payment?.subscriptionId.toString()
        packageId = data.packageId.toString()
        packageName = data.`package`?.name.toString()

        // Casting activity to Activity throws if the fragment is not attached at this point.
        Helper.showDialog(activity as Activity,
            R.drawable.ic_cancel_meditation,
            "Cancel langganan?", "Paket ${data.`package`?.name} akan tetap aktif hingga <b>${Helper.formatDate(data.endDate.toString())}</b>. Kemudian paket tidak akan diperpanjang " +
                "secara otomatis.",
            listener = this,
            positiveBtn = "Tetap langganan",
            negativeBtn = "Cancel langganan")
    }

    override fun onClickNegative() {
        Helper.sendAmplitude(requireContext(), "click_cancel_langganan ", "package_name", "package_id", packageName, packageId)
        userPackagePresenter.cancelSubscriptionPackage(subscriptionId)
    }

    /**
     * Marks the subscription as off in GlobalVar and reloads from page 1, which clears
     * clientCounselingArr through the realPage == 1 branch.
     */
    override fun successCancelHistory() {
        isRefreshHome = true
        GlobalVar.getInstance().setSubscription(false)
        userPackagePresenter.getUserPackage3("active", "pending", "extend", 1)
    }

    fun wantRefresh(): Boolean {
        return isRefreshHome
    }
}
