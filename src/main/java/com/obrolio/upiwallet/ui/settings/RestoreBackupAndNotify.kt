/*
 * Restores a backup into the shared database, then toasts the outcome on the main thread.
 */
package com.obrolio.upiwallet.ui.settings

import android.content.Context
import android.net.Uri
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.util.Backup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun restoreBackupAndNotify(ctx: Context, uri: Uri) {
    // A thrown error becomes a failed Result instead of escaping.
    val outcome = runCatching { Backup.restoreFromUri(ctx, ServiceLocator.db, uri) }
    withContext(Dispatchers.Main) { showRestoreResult(ctx, outcome) }
}
