package com.obrolio.upiwallet.util

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.PowerManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.obrolio.upiwallet.capture.A11yCaptureService

/** Whether each capture-related permission or setting is in place. */
object Permissions {
    fun isLocationGranted(ctx: Context): Boolean = granted(ctx, Manifest.permission.ACCESS_FINE_LOCATION)

    fun isSmsGranted(ctx: Context): Boolean = granted(ctx, Manifest.permission.RECEIVE_SMS)

    /** Our screen service is listed in the system's enabled accessibility services. */
    fun isA11yEnabled(ctx: Context): Boolean {
        val list = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            ?: return false
        val ours = ComponentName(ctx, A11yCaptureService::class.java)
        return list.split(':').any { ComponentName.unflattenFromString(it.trim()) == ours }
    }

    /** The app is exempt from battery optimisation, so the system does not stop capture. */
    fun isBatteryUnrestricted(ctx: Context): Boolean {
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
        return pm.isIgnoringBatteryOptimizations(ctx.packageName)
    }

    private fun granted(ctx: Context, permission: String) =
        ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED
}
