// Stand-in for judemanutd AutoStarter (com.judemanutd.autostarter): opens the phone maker's "auto start" settings screen when the device has one.
package com.judemanutd.autostarter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

class AutoStartPermissionHelper private constructor() {

    /** Settings screens that let the user allow auto start, by phone maker. */
    private val screens: Map<String, List<ComponentName>> = mapOf(
        "xiaomi" to listOf(ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
        "redmi" to listOf(ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
        "oppo" to listOf(
            ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity")
        ),
        "vivo" to listOf(
            ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")
        ),
        "huawei" to listOf(
            ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")
        ),
        "honor" to listOf(ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
        "asus" to listOf(ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity")),
        "letv" to listOf(ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"))
    )

    private fun available(context: Context): List<ComponentName> {
        // The library knows more phone makers than the table above; on a maker missing here this
        // stub finds no screen, and getAutoStartPermission returns false.
        val maker = Build.MANUFACTURER?.lowercase() ?: return emptyList()
        val pm = context.packageManager
        return screens[maker].orEmpty().filter { component ->
            pm.resolveActivity(Intent().setComponent(component), PackageManager.MATCH_DEFAULT_ONLY) != null
        }
    }

    fun isAutoStartPermissionAvailable(context: Context): Boolean = available(context).isNotEmpty()

    /** Opens the first available screen; false when the device has none or it cannot be opened. */
    fun getAutoStartPermission(context: Context): Boolean {
        for (component in available(context)) {
            try {
                context.startActivity(Intent().setComponent(component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return true
            } catch (e: Exception) {
                // Try the next screen of this maker.
            }
        }
        return false
    }

    companion object {
        private val shared by lazy { AutoStartPermissionHelper() }

        @JvmStatic
        fun getInstance(): AutoStartPermissionHelper = shared
    }
}
