/*
 * Shows the user's downloaded meditation classes and handles opening, starting, cancelling and
 * deleting their audio downloads. When the network is available the presenter is asked for
 * categories and the download list, which return through setupCategories and setupDownload;
 * without a network, getOffline rebuilds the list from the local database and the files reported
 * by Helper.getDownloadedItems. A download starts in setupSesi, which stores the class and session
 * rows through saveToDb and then queues one audio download per session. Progress arrives as local
 * broadcasts, which either redraw the list or open the failure dialog. Database reads run on the
 * disk executor, most writes run on short-lived threads, and view changes go back through
 * runOnUiThread.
 */
package nozero.apps1.ui.setting

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.exoplayer2.offline.DownloadService

import kotlinx.android.synthetic.main.activity_download.*

import org.json.JSONException
import org.json.JSONObject

import nozero.apps1.R
import nozero.apps1.base.BaseActivity
import nozero.apps1.data.model.meditation.CategoryMeditation
import nozero.apps1.data.model.meditation.DownloadMeditation.DataCategory
import nozero.apps1.data.model.meditation.DownloadMeditation.DataResult
import nozero.apps1.data.model.meditation.MeditationAll
import nozero.apps1.data.model.view.DetailMeditation
import nozero.apps1.data.model.view.MeditationSession
import nozero.apps1.service.AudioDownloadService
import nozero.apps1.sqlite.AppDatabase
import nozero.apps1.sqlite.AppExecutors
import nozero.apps1.sqlite.Category
import nozero.apps1.sqlite.ClassMeditasi
import nozero.apps1.sqlite.Session
import nozero.apps1.ui.offline.OfflineMeditasiActivity
import nozero.apps1.ui.setting.adapter.DownloadMeditasiAdapter
import nozero.apps1.utils.GlobalVar
import nozero.apps1.utils.Helper

/**
 * Serves as its own click listener and as all four adapter callbacks, so row taps, download,
 * cancel and delete actions each arrive in one of the on... methods below.
 */
class DownloadActivity : BaseActivity(), DownloadContract.View, View.OnClickListener, DownloadMeditasiAdapter.OnClick, DownloadMeditasiAdapter.OnDownload, DownloadMeditasiAdapter.OnCancel, DownloadMeditasiAdapter.OnDelete {

    private lateinit var downloadPresenter: DownloadPresenter
    /**
     * First built over listOffline in onMain; setupDownload later replaces it with a new adapter
     * over listDownload.
     */
    private lateinit var downloadAdapter: DownloadMeditasiAdapter
    /**
     * Set in onMain and dereferenced with !! in onDestroy, so onDestroy relies on onMain having
     * run.
     */
    var mBroadcaster: LocalBroadcastManager? = null
    /**
     * Kept across calls so showDialogFailed can tell whether a failure dialog is already on
     * screen.
     */
    private var failedDialog: Dialog? = null
    /**
     * Filled from the server result in setupDownload; listOffline is filled only by getOffline
     * from local data.
     */
    var listDownload: ArrayList<DataResult> = arrayListOf()
    var listOffline: ArrayList<DataResult> = arrayListOf()
    /**
     * Used both as the IntentFilter action and as the check in onReceive, so senders must
     * broadcast exactly this action string.
     */
    var MESSAGE_PROGRESS = "download_progress"

    override fun getLayout(): Int {
        return R.layout.activity_download
    }

    /**
     * The adapter starts bound to listOffline so that getOffline can fill that list and attach
     * this same adapter; the online path swaps in a different adapter later.
     */
    override fun onMain(savedInstanceState: Bundle?) {
        btn_back.setOnClickListener(this)
        btn_meditasi.setOnClickListener(this)

        val activity = this
        downloadAdapter = DownloadMeditasiAdapter(listOffline, this, activity, this, this, this)
        downloadPresenter = DownloadPresenter(applicationContext, this, activity)

        // Online, both presenter requests are fired; offline, only local data is used and no
        // categories are refreshed.
        if (Helper.isNetworkAvailable(applicationContext)) {
            downloadPresenter.getDataKategori()
            downloadPresenter.getMeditationDownload()
        } else {
            getOffline()
        }

        mBroadcaster = LocalBroadcastManager.getInstance(applicationContext)
        val intentFilter = IntentFilter(MESSAGE_PROGRESS)
        // Paired with the unregister call in onDestroy; the receiver must stay registered for the
        // whole life of the screen so progress and errors reach it.
        mBroadcaster!!.registerReceiver(broadcastReceiver, intentFilter)

        // The "source" extra is forced with !!, so launching this screen without it throws before
        // the analytics event is sent.
        val source = intent?.getStringExtra("source")
        Helper.sendAmplitude(applicationContext, "view_menu_download", "source", source!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        mBroadcaster!!.unregisterReceiver(broadcastReceiver)
    }

    /**
     * A broadcast that has an "error" extra opens the failure dialog for the class in
     * "id_meditasi"; any other progress broadcast only redraws the rows, without passing progress
     * values along.
     */
    private val broadcastReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent) {
            if(intent.action.equals(MESSAGE_PROGRESS)){
                // Falls back to 0 when the sender gives no class id, and the failure dialog then
                // looks up class 0.
                val classId = intent.getIntExtra("id_meditasi", 0)

                if(intent.hasExtra("error")){
                    showDialogFailed(classId)
                }else{
                    downloadAdapter.notifyDataSetChanged()
                }


            }
        }
    }

    override fun showProgressDialog(show: Boolean) {
        if (show) showDialog()
        else hideDialog()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_meditasi -> {
                // Hands RESULT_OK with wantMeditasi = true back to the caller instead of opening
                // the meditation screen from here.
                val intent = Intent()
                intent.putExtra( "wantMeditasi", true)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun showInternetDialog() {
        showConnectionFailedDialog()
    }

    /**
     * An empty list shows the no-download placeholder; otherwise rows are rebuilt one result at a
     * time after a category lookup on the disk thread.
     */
    override fun setupDownload(list: List<DataResult>) {
        if(list.isNotEmpty()) {
            ln_no_download.visibility = View.GONE
            rv_download.visibility = View.VISIBLE

            // Cleared and redrawn first, so rows from an earlier call do not stay on screen while
            // the background lookup runs.
            listDownload.clear()
            downloadAdapter.notifyDataSetChanged()
            var db = AppDatabase.getInstance(applicationContext)

            AppExecutors.getInstance().diskIO().execute {
                for (results in list) {
                    if (results.classMeditasi != null) {
                        // categoryId is forced with !!, so a class without a category id throws on
                        // the disk thread.
                        val c = db.categoryDao().loadCategoryById(results.classMeditasi!!.categoryId!!)

                        // Replaces the category link with the playImage stored locally by
                        // setupCategories; when no local category exists, the server link is kept.
                        if (c != null) {
                            val category = results.classMeditasi!!.categoryDownload
                            category!!.link = c.playImage
                        }
                        // Adding on the UI thread keeps listDownload mutated only on the main
                        // thread; results without a class are never added.
                        runOnUiThread {
                            if (results.classMeditasi != null) {
                                listDownload.add(results)
                                downloadAdapter.notifyDataSetChanged()
                            }
                        }
                    }

                }

                // Posted after all per-item posts from the same thread, so it runs after them and
                // the new adapter sees the complete list.
                runOnUiThread {
                    downloadAdapter = DownloadMeditasiAdapter(listDownload, this, this, this, this, this)
                    Helper.setRecycleViewVertical(rv_download, applicationContext)
                    rv_download.adapter = downloadAdapter
                    downloadAdapter.notifyDataSetChanged()
                }
            }

        }else{
            ln_no_download.visibility = View.VISIBLE
            rv_download.visibility = View.GONE
        }
    }

    /**
     * Passes the whole row to OfflineMeditasiActivity under "offline", with request code 1.
     */
    override fun onClickMeditasi(v: View, data: DataResult, position: Int) {
        val nextActivity = Intent(applicationContext, OfflineMeditasiActivity::class.java)
        nextActivity.putExtra("offline", data)
        startActivityForResult(nextActivity, 1)
    }

    override fun onMeditasiDownload(v: View, data: DataResult, position: Int) {
        // classId is forced with !!, while the row id is passed as it stands, possibly null.
        downloadPresenter.getDataSesi(data.classId!!, data.id )
    }

    /**
     * Resets every session of the class to not downloaded and removes each queued download. The
     * per-session UI block also sends the cancel event, so a class with 3 sessions logs 3
     * cancel_download events.
     */
    override fun onCancelDownload(v: View, data: DataResult, position: Int) {

        var db = AppDatabase.getInstance(applicationContext)
        AppExecutors.getInstance().diskIO().execute {

            // Reading on the disk executor keeps the database query off the main thread; each
            // update then runs on its own new thread.
            val session = db!!.sessionDao().loadSessionByClassId(data.classId!!)

            for (s in session){
                s.setDownload(false);
                Thread {
                    db!!.sessionDao().updateSession(s)
                    if(Helper.isLog()) Log.e("tag", "======== noted: updateSession delete "+s)
                }.start()
				runOnUiThread {

					val app = application

					if (app != null) {
					    val event = data.classMeditasi!!.title!!.lowercase()
                        sendAmplitudeDownload("cancel_download", "menu_download", Helper.changeEventName(event.replace(" ", "_")))
                        // Removal is keyed by the session id as text, so it only matches downloads
                        // registered under that same id.
                        DownloadService.sendRemoveDownload(application, AudioDownloadService::class.java, s.sessionId.toString(), true)
					}

					// Clearing the shared classIdDownload marks that no class download is in
					// progress any more.
					GlobalVar.getInstance().classIdDownload = null
					downloadAdapter.notifyDataSetChanged()
				}

            }
        }

    }

    /**
     * Deleting is refused offline because the removal goes through the presenter with the class's
     * server id.
     */
    override fun onDeleteMeditasi(v: View, data: DataResult, position: Int) {
        if (Helper.isNetworkAvailable(applicationContext)) {

            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            // Reuses the dialog_warning_payment layout; the title, texts and button styles are
            // overwritten below for the delete prompt.
            dialog.setContentView(R.layout.dialog_warning_payment)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val btnSubmit = dialog.findViewById<Button>(R.id.btn_next)
            val btnCancel = dialog.findViewById<Button>(R.id.btn_cancel)
            val tvDetail = dialog.findViewById<TextView>(R.id.tv_detail)
            val tvTitle = dialog.findViewById<TextView>(R.id.tv_title)

            tvTitle.visibility = View.VISIBLE
            btnCancel.text = "Kembali"
            btnSubmit.text = "Hapus"
            tvTitle.text = "Hapus meditasi ini?"

            val s = "Meditasi yang terhapus tidak dapat diakses dan didengarkan di menu download secara offline"
            tvDetail.text = Helper.toSpanned(s)
            btnSubmit.background = this.resources.getDrawable(R.drawable.button_gradient_yellow_orange)
            btnSubmit.setTextColor(this.resources.getColor(R.color.colorWhite))

            btnCancel.background = this.resources.getDrawable(R.drawable.rounded_orange)
            btnCancel.setTextColor(this.resources.getColor(R.color.colorAccentLight))

            // The dialog is dismissed before the disk work starts, so repeated taps cannot queue a
            // second delete from the same dialog.
            btnSubmit.setOnClickListener(View.OnClickListener {
                dialog.dismiss()

                var db = AppDatabase.getInstance(applicationContext)
                AppExecutors.getInstance().diskIO().execute {

                    // When no local class row exists, nothing happens and no message is shown.
                    val c = db.classMeditasiDao().loadClassById(data.classId!!)
                    if (c != null){
                        // The server id comes from saveToDb; a class stored without one gets the
                        // failure toast instead of a delete request.
                        if(c.idServer != null){
                            downloadPresenter.removeMeditasiDownload(c.idServer!!, data.classId!!)
                        }else{
                            runOnUiThread(Runnable {
                                Helper.showToast(applicationContext, "Gagal memproses")
                            })
                        }

                    }

                }

            })

            btnCancel.setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        } else {
            Helper.showToast(applicationContext, "Silahkan cek koneksi internet Anda")
        }
    }

    /**
     * Deletes the class row and every session row of the class, each on its own thread, then asks
     * the presenter for a fresh download list.
     */
    override fun removeClass(classId: Int) {
        var db = AppDatabase.getInstance(applicationContext)
        AppExecutors.getInstance().diskIO().execute {
            val classMeditasi = db!!.classMeditasiDao().loadClassById(classId)

            Thread {
                db!!.classMeditasiDao().delete(classMeditasi)
                if(Helper.isLog()) Log.e("tag", "======== noted: updateSession delete")
            }.start()

            // Sessions are loaded by local class id, so all of the class's sessions are removed,
            // whatever their download state.
            val session = db!!.sessionDao().loadSessionByClassId(classId)
            for(s in session){
                Thread {
                    db!!.sessionDao().delete(s)
                    if(Helper.isLog()) Log.e("tag", "======== noted: updateSession delete "+s)
                }.start()
            }

        }

        // Issued right away from the calling thread; it is not chained to the deletions above.
        this.downloadPresenter.getMeditationDownload()
    }

    /**
     * Stores the class and its sessions, marks the class as the one downloading, then queues one
     * download per session.
     */
    override fun setupSesi(data: DetailMeditation, idServer: String) {
        var listSesi: List<MeditationSession> = data.sessions!!
        // Sorting by id queues the downloads in id order; sessions 7, 3, 5 are started as 3, 5, 7.
        listSesi = listSesi.sortedBy { it.id }

        saveToDb(data, idServer)
        // Shared through GlobalVar and cleared again by both cancel paths.
        GlobalVar.getInstance().classIdDownload = data.id!!.toString()

        // With no sessions the range is empty and nothing is queued or logged; otherwise one
        // start_download event is sent per session.
        for (i in 0..listSesi.size-1){
            val event = data.title!!.lowercase()
            sendAmplitudeDownload("start_download", "menu_download", Helper.changeEventName(event.replace(" ", "_")))
            Helper.downloadMedia(applicationContext, Uri.parse(listSesi.get(i).linkAudio), data.categoryId!!, data.id!!, listSesi.get(i).id!!, data.title!!)
        }
    }

    /**
     * Inserts or updates the class and session rows for a download, matching each by its id
     * against everything already stored.
     */
    fun saveToDb(dataClass: DetailMeditation, idServer: String) {

        val db = AppDatabase.getInstance(applicationContext)
        AppExecutors.getInstance().diskIO().execute {

            // All stored classes are scanned; classMeditation only becomes non-null when one has
            // the same class id.
            var classMeditasi = db.classMeditasiDao().loadAllClass()
            if(Helper.isLog()) Log.e("tag", "======== noted: classMeditasi "+classMeditasi.size)
            var classMeditation : DetailMeditation? = null
            for (cl in classMeditasi){
                if(dataClass!!.id == cl!!.classId){
                    classMeditation = dataClass
                }
            }

            if(classMeditation == null){

                // A new class is inserted only after its image bitmap arrives, so the stored row
                // points at a local image file rather than a link.
                Glide.with(applicationContext)
                    .asBitmap()
                    .load(dataClass.link)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap?>?) {

                            try {
                                // The file name comes from the title; "Deep Sleep" becomes
                                // "deep_sleep", so classes with the same title share one image
                                // name.
                                val image = dataClass.title!!.lowercase().replace(" ", "_")
                                val pathImage = Helper.saveImage(applicationContext, image, resource)

                                if(Helper.isLog()) Log.e("tag", "======== noted: category pathImage $pathImage")

                                // Each nullable flag from the server is stored as false when
                                // missing.
                                val newClass = ClassMeditasi(
                                        dataClass.id!!,
                                        dataClass.categoryId!!,
                                        dataClass.title,
                                        dataClass.type,
                                        dataClass.minutes,
                                        pathImage,
                                        dataClass.description,
                                        if(dataClass.statusActive != null) dataClass.statusActive!! else false,
                                        if(dataClass.newMeditasi != null) dataClass.newMeditasi!! else false,
                                        if(dataClass.isRecommended != null) dataClass.isRecommended!! else false,
                                        if(dataClass.isPremium != null) dataClass.isPremium!! else false,
                                        if(dataClass.isDownloadable != null) dataClass.isDownloadable!! else false)
                                // The server id is not part of the constructor and is set
                                // afterwards; the delete flow later reads it back.
                                newClass.idServer = idServer

                                Thread {
                                    db.classMeditasiDao().insertClass(newClass)
                                    if(Helper.isLog()) Log.e("tag", "======== noted: newClass "+newClass.id)
                                }.start()
                            } catch (e: Exception) {
                                // Any failure while saving the image or building the row is
                                // printed and the class is simply not inserted.
                                e.printStackTrace()
                            }
                        }
                    })
            }else{

                // The update path keeps the stored image path and category id and overwrites only
                // text fields, flags and the server id.
                val c = db!!.classMeditasiDao().loadClassById(dataClass.id!!)
                if(c != null){
                    c!!.title = dataClass.title
                    c!!.type = dataClass.type
                    c!!.minutes = dataClass.minutes
                    c!!.description = dataClass.description
                    c!!.isStatusActive = if(dataClass.statusActive != null) dataClass.statusActive!! else false
                    c!!.isNewClass = if(dataClass.newMeditasi != null) dataClass.newMeditasi!! else false
                    c!!.isRecommended = if(dataClass.isRecommended != null) dataClass.isRecommended!! else false
                    c!!.isPremium = if(dataClass.isPremium != null) dataClass.isPremium!! else false
                    c!!.isDownloadable = if(dataClass.isDownloadable != null) dataClass.isDownloadable!! else false
                    c!!.idServer = idServer

                    Thread {
                        db!!.classMeditasiDao().updateClass(c)
                        if(Helper.isLog()) Log.e("tag", "======== noted: updateClass "+c)
                    }.start()

                }

            }

			// Sessions are handled like the class: each incoming session is looked up among all
			// stored rows by sessionId, then inserted or updated.
			var sessionMeditasi = db.sessionDao().loadAllSession()
			if(Helper.isLog()) Log.e("tag", "======== noted: sessionMeditasi "+sessionMeditasi.size)
			for (dataSesi in dataClass!!.sessions!!) {
				var sessionMedi : MeditationSession? = null
				for (sesi in sessionMeditasi){
					if(dataSesi!!.id == sesi!!.sessionId){
						sessionMedi = dataSesi
					}
				}

				// Description parts are joined with "#####" between them; parts "A", "B", "C" give
				// "A#####B#####C", a single part gives no separator and a null list gives an empty
				// string.
				var desc = ""
				if(sessionMedi == null){

					if (dataSesi.description != null) {
						var i = 0
						for (description in dataSesi.description!!) {
							desc += description!!.description
							i += 1

							if (i < dataSesi.description!!.size)
								desc += "#####"
						}
					}


					// The history flag is true whenever historyMeditasi is present, and free is
					// forced with !!, so a session without that field throws on the disk thread.
					val newSesi = Session(dataClass.categoryId!!, dataClass.id!!,
							dataSesi!!.id!!,
							dataSesi.title,
							desc,
							dataSesi.free!!,
							dataSesi.historyMeditasi != null)

					Thread {
					    db.sessionDao().insertSession(newSesi)
						if(Helper.isLog()) Log.e("tag", "======== noted: newSesi "+newSesi.id)
                    }.start()

				}else{

					// desc is still empty here, so the joined text is built fresh for the update
					// as well.
					val s = db!!.sessionDao().loadSessionById(sessionMedi!!.id!!)
					if(s != null){

						if (sessionMedi.description != null) {
							var i = 0
							for (description in sessionMedi.description!!) {
								desc += description!!.description
								i += 1

								if (i < sessionMedi.description!!.size)
									desc += "#####"
							}
						}

						s!!.title = sessionMedi!!.title
						s.description = desc
						s!!.isFree = sessionMedi!!.free!!
						// Stores true exactly when the session has a historyMeditasi value.
						s.setHistory(when (sessionMedi!!.historyMeditasi != null) {
                            true -> {
                                true
                            }
                            else -> {
                                false
                            }
                        })

						Thread {
						    db.sessionDao().updateSession(s)
							if(Helper.isLog()) Log.e("tag", "======== noted: updateSession "+s)
                        }.start()
					}

				}
			}
        }

    }

    /**
     * Only one failure dialog is shown at a time; a broadcast that arrives while it is showing is
     * ignored.
     */
    fun showDialogFailed(classId: Int) {
        if(Helper.isLog()) Log.e("tag", "======= noted: showDialogFailed $classId")
        try {
            // Makes sure failedDialog exists so the isShowing check below cannot hit null.
            if (failedDialog == null) failedDialog = Dialog(this);

            // Skips the dialog once the activity is finishing, when showing a window could fail.
            if (!this@DownloadActivity.isFinishing()) {

                //showing dialog
                if (!failedDialog!!.isShowing()) {

                    // A fresh dialog is built every time one is shown, so listeners always capture
                    // the current classId.
                    failedDialog = Dialog(this)
                    failedDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    failedDialog!!.setCancelable(false);
                    failedDialog!!.setContentView(R.layout.custom_dialog)
                    failedDialog!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val ivDialog = failedDialog!!.findViewById<ImageView>(R.id.iv_dialog)
                    val tvTitle = failedDialog!!.findViewById<TextView>(R.id.tv_title)
                    val tvDetail = failedDialog!!.findViewById<TextView>(R.id.tv_detail)
                    val btnNext = failedDialog!!.findViewById<Button>(R.id.btn_next)
                    val btnCancel = failedDialog!!.findViewById<Button>(R.id.btn_cancel)


                    ivDialog.setImageDrawable(this.resources.getDrawable(R.drawable.ic_dialog_failed))

                    tvTitle.text = "Gagal Mendownload"
                    tvDetail.text = "Terjadi error saat sedang mendownload. Anda tetap dapat melanjutkan proses download atau membatalkannya."

                    btnNext.setText("Lanjutkan Download")
                    // Continuing only closes the dialog; nothing here restarts or changes the
                    // download.
                    btnNext.setOnClickListener {
                        failedDialog!!.dismiss()
                    }

                    btnCancel.setText("Batalkan Download")
                    // Cancelling mirrors onCancelDownload: the cancel event is sent once using the
                    // stored class title, then each session's download is removed and its row
                    // marked not downloaded.
                    btnCancel.setOnClickListener {
                        failedDialog!!.dismiss()

                        var db = AppDatabase.getInstance(applicationContext)
                        AppExecutors.getInstance().diskIO().execute {

                            val c = db.classMeditasiDao().loadClassById(classId)

                            if(c != null){
								val event = c.title!!.lowercase()
								sendAmplitudeDownload("cancel_download", "menu_download", Helper.changeEventName(event.replace(" ", "_")))
                            }


                            // Sessions are loaded by class id, so every session of the class is
                            // reset, including ones that had already finished.
                            val session = db!!.sessionDao().loadSessionByClassId(classId)

                            for (s in session){
								// Download removal is posted to the UI thread while the row update
								// runs on a new thread, so the two finish in no fixed order.
								runOnUiThread {

									val application = application
									if (application != null) {
										DownloadService.sendRemoveDownload(application, AudioDownloadService::class.java, s.sessionId.toString(), true)
									}

								}
                                s.setDownload(false);


                                Thread {
                                    db.sessionDao().updateSession(s)
                                    if(Helper.isLog()) Log.e("tag", "======== noted: updateSession delete "+s)
                                }.start()


                            }

							// Posted after the loop, so the shared id is cleared and rows redrawn
							// after all per-session removals were posted.
							runOnUiThread {
								GlobalVar.getInstance().classIdDownload = null
								downloadAdapter.notifyDataSetChanged()
							}

                        }

                    }

                    failedDialog!!.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds listOffline from local rows, listing a class only when each of its sessions is
     * marked downloaded and has a matching entry in the downloaded items.
     */
    fun getOffline(){

        var db = AppDatabase.getInstance(applicationContext)
        AppExecutors.getInstance().diskIO().execute {

            // Clearing first keeps repeated calls from listing a class twice.
            listOffline.clear()
            val listC = db.classMeditasiDao().loadAllClass()
            for (c in listC){
                val dataSession = db.sessionDao().loadSessionByClassId(c.classId)

                val list = Helper.getDownloadedItems(applicationContext)

                // Classes without stored sessions are skipped entirely.
                if(dataSession.size > 0) {

                    var b = 0
                    for (dataSesi in dataSession){
                        if (dataSesi!!.isDownload){

                            var isFile = false
                            for (download in list){
                                if(download.sessionId == dataSesi.sessionId){
                                    isFile = true
                                }
                            }

                            // A session marked downloaded but missing from the downloaded items is
                            // reset: its audio data is cleared and its flag set to false in the
                            // database.
                            if(isFile){
                                b += 1
                            }else{
								dataSesi.setAudioData(null)
                                dataSesi.setDownload(false);
                                Thread {
                                    db.sessionDao().updateSession(dataSesi)
                                    if(Helper.isLog()) Log.e("tag", "======== noted: update session false "+ dataSesi.isDownload +"==="+dataSesi.id)
                                }.start()

                            }

                        }
                    }

                    // Example: a class with 3 sessions, two marked and found, one not marked, ends
                    // with b = 2, so it is left out.
                    if(b == dataSession.size) {
						val result = DataResult()
						result.classId = c.classId

						val data = DetailMeditation()
						data.newMeditasi = c.isNewClass
						data.id = c.classId
						data.categoryId = c.categoryId
						data.title = c.title
						data.type = c.type
						data.minutes = c.minutes
						data.description = c.description
						data.statusActive = c.isStatusActive
						data.isRecommended = c.isRecommended
						data.isPremium = c.isPremium
						data.isDownloadable = c.isDownloadable
						data.link = c.imageData

						val category = DataCategory()

						// This c shadows the class; every class field needed was already copied
						// above, and from here on c is the category.
						val c = db.categoryDao().loadCategoryById(c.categoryId!!)
						if (c != null) {
							category.name = c.name
							category.color = c.color
							category.link = c.playImage
						}
						data.categoryDownload = category
						result.classMeditasi = data
						listOffline.add(result)

						if(Helper.isLog()) Log.e("tag", "======== noted: getoffline "+b+"==="+dataSession.size+"==="+result.classMeditasi!!.title)
					}
                }

            }

            // The adapter bound here is the one built over listOffline in onMain, so it shows the
            // list just rebuilt.
            runOnUiThread {

                if(listOffline.size > 0) {

                    ln_no_download.visibility = View.GONE
                    rv_download.visibility = View.VISIBLE

                    Helper.setRecycleViewVertical(rv_download, applicationContext)
                    rv_download.adapter = downloadAdapter
                    downloadAdapter.notifyDataSetChanged()
                    if(Helper.isLog()) Log.e("tag", "======== noted: setListDownload "+listOffline.size)

                }else{
                    ln_no_download.visibility = View.VISIBLE
                    rv_download.visibility = View.GONE

                }

            }

        }

    }

    /**
     * Stores each category from the server: unknown ids get their image downloaded and a new row
     * inserted with the local path, known ids get their text, status and color updated while the
     * stored image is kept.
     */
    override fun setupCategories(list: List<MeditationAll.MeditationData>) {

        var db = AppDatabase.getInstance(applicationContext)

        AppExecutors.getInstance().diskIO().execute {

            var category = db.categoryDao().loadAllCategory()
            if(Helper.isLog()) Log.e("tag", "======== noted: category "+category.size)

            for (mdata in list){
                // meditationCategories is forced with !!, so a group without a category list
                // throws on the disk thread.
                for (d in mdata.meditationCategories!!) {
                    var categori : CategoryMeditation? = null

                    for (cat in category){
                        if(d!!.id == cat!!.categoryId){
                            categori = d
                        }
                    }

                    if(categori == null){

                        Glide.with(applicationContext)
                            .asBitmap()
                            .load(d.link)
                            .into(object : SimpleTarget<Bitmap?>() {
                                override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap?>?) {

                                    try {
                                        // The image file name is the lowercased category name with
                                        // underscores, so "Morning Calm" becomes "morning_calm".
                                        val image = d.name!!.lowercase().replace(" ", "_")
                                        var pathImage = Helper.saveImage(applicationContext, image, resource)

                                        if(Helper.isLog()) Log.e("tag", "======== noted: category pathImage $pathImage")

                                        // statusActive is forced with !!, so a new category
                                        // without a status is caught by the handler below and not
                                        // inserted.
                                        val newCategory = Category(d.name, d.description,
                                                d.statusActive!!, pathImage, d.color, d.id!!)

                                        Thread {
                                            db.categoryDao().insertCategory(newCategory)
                                            if(Helper.isLog()) Log.e("tag", "======== noted: category "+newCategory.id)
                                        }.start()

										
                                    } catch (e: java.lang.Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            })

                    }else{

                        // Reloads the stored row by id so the edit keeps fields the server data
                        // does not carry, such as the image path.
                        val c = db.categoryDao().loadCategoryById(d.id!!)
                        if(c != null) {

                            c!!.name = d.name
                            c!!.description = d.description
                            // Unlike the class flags, the category status has no false default and
                            // throws when the server omits it.
                            c!!.isStatusActive = d.statusActive!!
                            c!!.color = d.color
                            Thread {
                                db!!.categoryDao().updateCategory(c)
                                if(Helper.isLog()) Log.e("tag", "======== noted: category "+c)
                            }.start()

                        }

                    }
                }
            }

        }
    }

	/**
	 * Sends one event to both Amplitude and Firebase with the same source and class_name
	 * properties.
	 */
	fun sendAmplitudeDownload(event: String, source: String, className: String){
		val eventProperties = JSONObject()
		try {
			eventProperties.put("source", ""+source)
			eventProperties.put("class_name", ""+className)
		} catch (e: JSONException) {
		}
		Amplitude.getInstance().logEvent(event, eventProperties)

		// Firebase gets the same values through a Bundle, since its logging takes a Bundle instead
		// of a JSONObject.
		val bundle = Bundle()
		bundle.putString("source", source)
		bundle.putString("class_name", className)
		Helper.logFirebaseEvent(applicationContext, event, bundle)
	}

}
