package com.obrolio.upiwallet.ui.settings

import android.content.Context
import com.obrolio.upiwallet.di.ServiceLocator
import com.obrolio.upiwallet.util.Backup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun writeBackupAndNotify(ctx: Context) {
    // runCatching so a failure inside the write lands in the outcome.
    val outcome = runCatching { Backup.writeToDownloads(ctx, ServiceLocator.db) }
    // Only the toast switches to the main thread. The write runs on the caller's dispatcher.
    withContext(Dispatchers.Main) { showWriteResult(ctx, outcome) }
}
