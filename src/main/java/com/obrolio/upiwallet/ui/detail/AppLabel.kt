package com.obrolio.upiwallet.ui.detail

import android.content.pm.PackageManager

/**
 * The installed app's own name for [packageName] as the phone shows it; the package name itself
 * when the app is not installed or not visible to us.
 */
fun appLabel(pm: PackageManager?, packageName: String): String =
    runCatching { pm?.getApplicationLabel(pm.getApplicationInfo(packageName, 0))?.toString() }
        .getOrNull()?.takeIf { it.isNotBlank() } ?: packageName
