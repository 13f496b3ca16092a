/*
 * Turns a restore Result into toast text: the restore summary on success, otherwise the error's
 * message or a fixed fallback.
 */
package com.obrolio.upiwallet.ui.settings

import android.content.Context
import android.widget.Toast
import com.obrolio.upiwallet.util.Backup

internal fun showRestoreResult(ctx: Context, outcome: Result<Backup.RestoreResult>) {
    val text = outcome.fold(
        onSuccess = { Backup.restoreSummary(it) },
        onFailure = { it.message ?: "Couldn't restore that file" },
    )
    Toast.makeText(ctx, text, Toast.LENGTH_LONG).show()
}
