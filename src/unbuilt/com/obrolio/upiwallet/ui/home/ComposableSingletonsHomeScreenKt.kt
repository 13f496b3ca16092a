/*
 * Holds four composable lambdas as object properties, so each is created once and reused. Two
 * render HomeContent with fixed sample state and empty callbacks; the other two wrap those in
 * WalletBackground as its content.
 */
package com.obrolio.upiwallet.ui.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import com.obrolio.upiwallet.ui.common.WalletBackground

object `ComposableSingletons$HomeScreenKt` {
    /**
     * Uses SampleBudgetState with the second argument true and pendingClassified false. Every
     * callback is empty, so taps do nothing.
     */
    internal val `lambda$-2047303479`: @Composable BoxScope.() -> Unit = {
        HomeContent(
            SampleBudgetState,
            true,
            pendingClassified = false,
            onAddAccounts = { },
            onToggleSync = { },
            onOpenTransactions = { },
            onFixLastPush = { },
            onExportBackup = { },
            onRestoreBackup = { },
            onImportStatement = { },
            onLearnVariant = { }
        )
    }

    /**
     * Puts the SampleBudgetState content inside WalletBackground.
     */
    internal val `lambda$-654910411`: @Composable () -> Unit = {
        WalletBackground(content = `lambda$-2047303479`)
    }

    /**
     * Matches the lambda above except that it reads SampleState.
     */
    internal val `lambda$454426660`: @Composable BoxScope.() -> Unit = {
        HomeContent(
            SampleState,
            true,
            pendingClassified = false,
            onAddAccounts = { },
            onToggleSync = { },
            onOpenTransactions = { },
            onFixLastPush = { },
            onExportBackup = { },
            onRestoreBackup = { },
            onImportStatement = { },
            onLearnVariant = { }
        )
    }

    /**
     * Puts the SampleState content inside WalletBackground.
     */
    internal val `lambda$714095760`: @Composable () -> Unit = {
        WalletBackground(content = `lambda$454426660`)
    }
}
