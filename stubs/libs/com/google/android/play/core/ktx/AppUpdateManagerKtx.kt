// Stand-in for play app-update-ktx (com.google.android.play.core.ktx): starts an update flow whose result comes back to a Fragment.
package com.google.android.play.core.ktx

import androidx.fragment.app.Fragment
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.common.IntentSenderForResultStarter

/** The update screen's result reaches fragment.onActivityResult with requestCode. */
fun AppUpdateManager.startUpdateFlowForResult(
    appUpdateInfo: AppUpdateInfo,
    appUpdateType: Int,
    fragment: Fragment,
    requestCode: Int
): Boolean {
    val starter = IntentSenderForResultStarter { intent, code, fillInIntent, flagsMask, flagsValues, extraFlags, options ->
        fragment.startIntentSenderForResult(intent, code, fillInIntent, flagsMask, flagsValues, extraFlags, options)
    }
    return startUpdateFlowForResult(appUpdateInfo, appUpdateType, starter, requestCode)
}
