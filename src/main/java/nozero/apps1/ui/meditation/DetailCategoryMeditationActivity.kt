/*
 * Shows one meditation category passed in the launch extras under "kategori" and asks the
 * presenter to load that category's meditations by id. The contract callbacks
 * setRecommendationMeditation and setRegularMeditation then fill a recommendation pager and a
 * two-column grid. The grid is split into tabs by item type, and each tab click rebuilds the grid
 * through changeList. Optional id extras make the screen open one meditation automatically once
 * the list arrives. Every detail screen is started with request code 1, and onActivityResult can
 * start another one from the returned id.
 */
package nozero.apps1.ui.meditation

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import java.io.Serializable
import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.activity_detail_category_meditation.*

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.meditation.CategoryMeditation
import nozero.apps1.data.model.view.DetailMeditation
import nozero.apps1.ui.meditation.adapter.ButtonTabAdapter
import nozero.apps1.ui.meditation.adapter.MeditationAllAdapter
import nozero.apps1.ui.meditation.adapter.MeditationRecommendationAdapter
import nozero.apps1.utils.Helper

class DetailCategoryMeditationActivity : BaseActivity(), View.OnClickListener,
    DetailCategoryMeditationContract.View, ButtonTabAdapter.OnClickTabButton,
    MeditationRecommendationAdapter.OnClickRecommendation {

    /**
     * Read from the "kategori" extra. Much of the code later unwraps it with !!, so it is expected
     * to be present.
     */
    private var category: CategoryMeditation? = null
    /**
     * True for "lelap" categories or when the system is in night mode. It is passed to every
     * adapter and drives setDarkMode.
     */
    private var isDark : Boolean = false
    /**
     * -1 means no meditation was requested through the extras. checkIsMeditation sets it back to
     * -1 after opening the match.
     */
    private var selectedMeditationId: Int = -1
    private var selectedCategoryId: Int = -1
    /**
     * Forwarded as "meditationSessionId" only when it is greater than zero.
     */
    private var selectedSesiId: Int = -1
    private lateinit var detailCategoryMeditationPresenter: DetailCategoryMeditationPresenter

    private lateinit var meditationAllAdapter: MeditationAllAdapter
    private lateinit var meditationAllList : ArrayList<DetailMeditation>

    private lateinit var buttonTabAdapter: ButtonTabAdapter
    /**
     * Runs parallel to typeList: entry i is true only for the selected tab. It is rebuilt on each
     * setRegularMeditation, so onClickTabButton can only run after the first load.
     */
    private lateinit var activeList: ArrayList<Boolean>
    /**
     * Distinct item types in first-seen order, with null mapped to "Lain". It is never cleared, so
     * types from repeated loads accumulate.
     */
    private lateinit var typeList: ArrayList<String>
    private var sourceFrom: String? = null

    /**
     * Every item loaded so far, across all tabs. It is sent whole as "listMeditasi" to each detail
     * screen.
     */
    private lateinit var listMeditation: ArrayList<DetailMeditation>

    override fun getLayout(): Int = R.layout.activity_detail_category_meditation

    override fun onMain(savedInstanceState: Bundle?) {
        btn_back.setOnClickListener(this)

        detailCategoryMeditationPresenter = DetailCategoryMeditationPresenter(this, this, this)

        // All extra parsing sits behind this check, so launching without extras leaves category
        // null.
        if (intent.extras != null) {
            category = intent.extras!!.getParcelable<CategoryMeditation>("kategori")

            detailCategoryMeditationPresenter.getDataDetailCategoryMeditation(
                category?.id.toString()
            )

            if (Helper.isLog()) Log.e("tag", "========== noted: category meditasi ${category!!.type}")

            // Both ids must be numeric strings, because toInt throws on any other text. They are
            // stored only when both are nonzero. For example, meditasiId "12" with categoryId "0"
            // leaves both at -1, so nothing opens automatically.
            if (intent.extras!!.containsKey("meditasiId") && intent.extras!!.containsKey("categoryId")) {
                if (intent.extras!!.getString("meditasiId")!!.toInt() != 0 && intent.extras!!.getString("categoryId")!!.toInt() != 0) {
                    selectedMeditationId = intent.extras!!.getString("meditasiId")!!.toInt()
                    selectedCategoryId = intent.extras!!.getString("categoryId")!!.toInt()
                }
                // The session id is read only inside the meditation/category branch, so it has no
                // effect on its own.
                if (intent.extras!!.containsKey("meditationSessionId") && intent.extras!!.getString(
                        "meditationSessionId"
                    )!!.toInt() != 0
                ) {
                    selectedSesiId = intent.extras!!.getString("meditationSessionId")!!.toInt()
                }
            }

            if (intent.extras!!.containsKey("source")) {
                sourceFrom = intent.extras!!.getString("source")
            }

        }

        tv_title.text = category?.name
        typeList = ArrayList()

        // "lelap" forces dark colours and hides the tab bar and series header, whatever the system
        // theme.
        if (category?.type == "lelap") {
            isDark = true

            ln_tab.visibility = View.GONE
            tv_seri.visibility = View.GONE
            tv_seri2.visibility = View.GONE

        } else {
            // Masks uiMode down to the night bits. Only UI_MODE_NIGHT_YES gives dark, and
            // UNDEFINED is treated as light.
            val nightModeFlags = resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK
            when (nightModeFlags) {
                Configuration.UI_MODE_NIGHT_YES -> {
                    isDark = true
                }
                Configuration.UI_MODE_NIGHT_NO -> {
                    isDark = false
                }
                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    isDark = false
                }
            }

            ln_tab.visibility = View.VISIBLE
            tv_seri.visibility = View.VISIBLE
            tv_seri2.visibility = View.VISIBLE

        }
        // Runs after isDark is settled, because it chooses every colour from it.
        setDarkMode()

        listMeditation = ArrayList()

        // Event names are lowercased and spaces become underscores. For a name "Deep Sleep", the
        // first key becomes "view_categorydeep_sleep", since no space follows "Category".
        Helper.logFirebaseEvent(applicationContext, "View Category${category!!.name!!}".lowercase(Locale.getDefault()).replace(" ","_"), "View Category${category!!.name!!}")
        Helper.sendAmplitude(applicationContext, "view_category", "topik_type", "${category!!.name!!}".lowercase(Locale.getDefault()).replace(" ","_"))
        Helper.sendAmplitude(applicationContext, "view_category_meditasi", "category_type", "${category!!.name!!.toString()}".lowercase(Locale.getDefault()).replace(" ","_"))

    }

    /**
     * Marks only the clicked position as active. For example, position 2 of three tabs gives
     * [false, false, true]. It then refreshes the tab adapter so the highlight moves.
     */
    override fun onClickTabButton(v: View, data: String, position: Int) {

        for (i in 0 until activeList.size) {
            activeList[i] = i == position
        }

        changeList(data)
        buttonTabAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
        }
    }

    /**
     * Builds a new adapter and a 2-column GridLayoutManager on each call rather than updating the
     * old one. Items with a null type match the tab "Lain". The header text has only two variants:
     * "seri" gets the series text, and every other type gets the instant text.
     */
    fun changeList(type: String) {
        meditationAllList = ArrayList()
        meditationAllList.addAll(listMeditation.filter { e-> (e.type ?: "Lain")==type})
        // category!!.id is required here, so calling changeList before a category is loaded would
        // crash.
        meditationAllAdapter = MeditationAllAdapter(meditationAllList, category?.name.toString(), category?.id!!, category?.link.toString(), category?.color.toString(), category?.type.toString(),this)
        meditationAllAdapter.isDark = isDark
        val mLayoutManager = GridLayoutManager(applicationContext, 2)
        recycle_meditation.layoutManager = mLayoutManager
        recycle_meditation.adapter = meditationAllAdapter
        meditationAllAdapter.notifyDataSetChanged()

        if (type == "seri"){
            tv_seri.text = "Meditasi Seri"
            tv_seri2.text = "Rangkaian 10 sesi meditasi berkelanjutan"
        }else{
            tv_seri.text = "Meditasi Instan"
            tv_seri2.text = "Solusi cepat 1 sesi meditasi singkat"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 covers every detail screen this activity starts. A result is acted on
        // only when it is RESULT_OK and carries "wantMeditasi".
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK &&
                data != null && data.extras != null &&
                data.hasExtra("wantMeditasi")
            ) {
                // Starts another detail screen for the id in the result, again with code 1. Its
                // own result comes back here too, so one detail screen can hand off to the next.
                val intent = Intent(applicationContext, DetailMeditationActivity::class.java)
                intent.putExtra("kategori", category!!.name!!)
                intent.putExtra("id_kategori", category!!.id!!)
                intent.putExtra("id_meditasi", data.extras!!.getInt("id_meditasi"))
                intent.putExtra("cover_kategori", category!!.link!!)
                intent.putExtra("color_kategori", category!!.color!!)
                intent.putExtra("listMeditasi", listMeditation)
                intent.putExtra("is_download", data.extras!!.getBoolean("is_download"))
                intent.putExtra("product_type", category!!.type)

                startActivityForResult(intent, 1)
            }
        }
    }

    override fun onClickRecommendation(v: View, data: DetailMeditation) {
        // Logs the category and title keys, lowercased with spaces replaced by underscores.
        Helper.sendAmplitude(applicationContext, "click_judul_meditasi", "category_type", "judul_type", "${category?.name.toString().lowercase(Locale.getDefault()).replace(" ","_")}", "${data.title.toString().lowercase(Locale.getDefault())}".replace(" ","_"))
        val intent = Intent(applicationContext, DetailMeditationActivity::class.java)
        intent.putExtra("kategori", category?.name)
        // The casts to Serializable? pick the putExtra overload that accepts a nullable value,
        // since Int? cannot use the primitive overload.
        intent.putExtra("id_kategori", category?.id as Serializable?)
        intent.putExtra("id_meditasi", data.id as Serializable?)
        intent.putExtra("cover_kategori", category?.link)
        intent.putExtra("color_kategori", category?.color)
        intent.putExtra("listMeditasi", listMeditation)
        intent.putExtra("is_download", data.isDownloadable as Serializable?)
        intent.putExtra("product_type", category?.type)

        startActivityForResult(intent, 1)
    }

    /**
     * The light branch paints the header in the category's own colour string. Color.parseColor
     * throws for strings it cannot parse, so category.color must be a valid colour such as
     * "#RRGGBB".
     */
    private fun setDarkMode() {
        if (isDark) {
            Helper.setStatusBar(this, resources.getColor(R.color.top_dark))
            topLayout.setBackgroundColor(resources.getColor(R.color.top_dark))
            bgLayout.setBackgroundColor(resources.getColor(R.color.top_dark))
            tv_seri.setTextColor(resources.getColor(R.color.colorWhite))
            tv_seri2.setTextColor(resources.getColor(R.color.icon_dark))
            ln_tab.setBackgroundColor(resources.getColor(R.color.tab_dark))
            line1.setBackgroundColor(resources.getColor(R.color.tab_dark))
            ln_background.setBackgroundColor(resources.getColor(R.color.bg_dark))
        } else {
            Helper.setStatusBar(this, Color.parseColor(category!!.color))
            topLayout.setBackgroundColor(Color.parseColor(category!!.color))
            bgLayout.setBackgroundColor(Color.parseColor(category!!.color))
            tv_seri.setTextColor(resources.getColor(R.color.colorGray5))
            tv_seri2.setTextColor(resources.getColor(R.color.colorGray5))
            ln_tab.setBackgroundColor(resources.getColor(R.color.colorWhite))
            line1.setBackgroundColor(resources.getColor(R.color.line))
            ln_background.setBackgroundColor(resources.getColor(R.color.colorWhite))
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedMeditationDialog()
    }

    override fun setRecommendationMeditation(list: List<DetailMeditation>) {
        // Keeps only items whose isRecommended is exactly true, so null counts as not recommended.
        var recomendationList = list.filter { e-> e.isRecommended == true}

        shimmer_recommendation_meditation.visibility = View.GONE

        val recommendationAdapter =
            MeditationRecommendationAdapter(applicationContext, recomendationList, this)
        recommendationAdapter.isDark = isDark

        // The adapter is attached even when the filtered list is empty. In that case only the
        // container is hidden below.
        pager_recommendation_meditation.adapter = recommendationAdapter
        indicator_recommendation_meditation.setViewPager(pager_recommendation_meditation)

        if (recomendationList.isEmpty()) {
            rv_rekom.visibility = View.GONE
        }else{
            rv_rekom.visibility = View.VISIBLE
        }
    }

    override fun setRegularMeditation(list: List<DetailMeditation>) {
        shimmer_meditation_regular.visibility = View.GONE
        shimmer_button_tab.visibility = View.GONE

        recycle_meditation.visibility = View.VISIBLE

        // Appends rather than replaces, so a second call adds to the items already shown.
        listMeditation.addAll(list)

        // Runs after listMeditation is filled, because the auto-open search and the list sent to
        // the detail screen both read it.
        checkIsMeditation()

        // For example, item types [seri, null, seri, instan] give typeList ["seri", "Lain",
        // "instan"].
        for (item: DetailMeditation in list) {
            val typeDetail =if (item.type == null) "Lain" else item.type!!
            if (!typeList.contains(typeDetail)) {
                typeList.add(typeDetail)
            }
        }

        activeList = ArrayList()

        // Only index 0 starts active, and its items fill the grid. With three types, activeList
        // becomes [true, false, false] and changeList("seri") runs once.
        for (i in 0 until typeList.size){
            if (i == 0){
                activeList.add(true)
                changeList(typeList[i])
            }else{
                activeList.add(false)
            }
        }

        // The tab adapter shares activeList itself, so onClickTabButton edits what the adapter
        // reads before notifyDataSetChanged.
        buttonTabAdapter = ButtonTabAdapter(
            typeList,
            applicationContext,
            this,
            activeList,
            category!!.color!!, "${category!!.id!!}"
        )
        buttonTabAdapter.isDark = isDark
        Helper.setRecycleViewHorizontal(recycle_button, applicationContext)
        recycle_button.adapter = buttonTabAdapter

    }

    // Opens the meditation requested through the launch extras once the list has loaded
    private fun checkIsMeditation(){
        // Skipped unless the launch extras supplied both nonzero ids.
        if (selectedMeditationId != -1) {
            for (meditation in listMeditation) {
                if (Helper.isLog()) {
                    Log.e(
                        "selectedMeditasiId",
                        "===== selectedMeditasiId ${meditation.id.toString()}===== selectedCategoryId ${category!!.id} === ${meditation.title}"
                    )
                }
                // Both the meditation id and the category id must match. A requested meditation in
                // a different category never opens.
                if (meditation.id == selectedMeditationId && category!!.id == selectedCategoryId) {

                    // Resetting both ids means later loads through setRegularMeditation cannot
                    // open the same meditation again. It also stops later loop iterations from
                    // matching.
                    selectedMeditationId = -1
                    selectedCategoryId = -1

                    val intent =
                        Intent(applicationContext, DetailMeditationActivity::class.java)
                    intent.putExtra("kategori", category!!.name!!)
                    intent.putExtra("id_meditasi", meditation.id!!)
                    intent.putExtra("id_kategori", category!!.id!!)
                    intent.putExtra("cover_kategori", category!!.link!!)
                    intent.putExtra("color_kategori", category!!.color!!)
                    intent.putExtra("listMeditasi", listMeditation)

                    sourceFrom?.let {
                        intent.putExtra("source", it)
                    }

                    if (selectedSesiId > 0) {
                        intent.putExtra("meditationSessionId", "$selectedSesiId")
                    }

                    intent.putExtra("is_download", meditation.isDownloadable as Serializable?)
                    intent.putExtra("product_type", category!!.type)

                    startActivityForResult(intent, 1)
                }
            }
        }
    }

}
