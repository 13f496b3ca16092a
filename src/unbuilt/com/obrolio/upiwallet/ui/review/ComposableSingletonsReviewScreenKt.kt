/*
 * Holds fixed composable lambdas. Two draw review list items: a loading skeleton and an
 * all-caught-up message. Two pairs draw ReviewContent inside WalletBackground, and in each pair
 * the outer lambda hands its BoxScope lambda to the background as content.
 */
package com.obrolio.upiwallet.ui.review

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obrolio.upiwallet.ui.common.WalletBackground
import com.obrolio.upiwallet.ui.home.RecentSkeleton

/** Composable lambdas for the review list items and the review previews. */
@Suppress("ClassName")
internal object `ComposableSingletons$ReviewScreenKt` {
    internal val `lambda$1490749183`: @Composable LazyItemScope.() -> Unit = {
        RecentSkeleton()
    }

    internal val `lambda$_589994621`: @Composable LazyItemScope.() -> Unit = {
        AllCaughtUp()
    }

    /**
     * Passes false first, with SampleRows and SampleBackedOut supplying the sample data.
     */
    internal val `lambda$1003369577`: @Composable BoxScope.() -> Unit = {
        ReviewContent(ReviewUiState(false, SampleRows, SampleBackedOut))
    }

    internal val `lambda$623434197`: @Composable () -> Unit = {
        WalletBackground(content = `lambda$1003369577`)
    }

    /**
     * Only the first argument is given, so every other field keeps its default.
     */
    internal val `lambda$_157197662`: @Composable BoxScope.() -> Unit = {
        ReviewContent(ReviewUiState(false))
    }

    internal val `lambda$949707446`: @Composable () -> Unit = {
        WalletBackground(content = `lambda$_157197662`)
    }
}
