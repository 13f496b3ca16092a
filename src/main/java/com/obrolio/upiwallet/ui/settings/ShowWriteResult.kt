/*
 * Shows a long toast naming the saved backup file, or a fixed failure notice.
 */
package com.obrolio.upiwallet.ui.settings

import android.content.Context
import android.widget.Toast
import com.obrolio.upiwallet.util.Backup

internal fun showWriteResult(ctx: Context, outcome: Result<Backup.WriteResult>) {
    val text = if (outcome.isSuccess) {
        // getOrThrow cannot throw here because isSuccess was checked.
        val w = outcome.getOrThrow()
        Backup.savedMessage(w.fileName, w.keptOlder)
    } else {
        "Couldn't save the backup. Any earlier backup file is left as it was."
    }
    Toast.makeText(ctx, text, Toast.LENGTH_LONG).show()
}
