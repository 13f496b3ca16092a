package com.obrolio.upiwallet.ui.nav

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obrolio.upiwallet.domain.insights.InsightsPeriod
import com.obrolio.upiwallet.ui.add.AddTransactionScreen
import com.obrolio.upiwallet.ui.alltxns.AllTransactionsScreen
import com.obrolio.upiwallet.ui.alltxns.AllTransactionsViewModel
import com.obrolio.upiwallet.ui.alltxns.AllTxnsFilters
import com.obrolio.upiwallet.ui.alltxns.categoryDrillFilters
import com.obrolio.upiwallet.ui.budget.BudgetsScreen
import com.obrolio.upiwallet.ui.common.AuroraGlassBackground
import com.obrolio.upiwallet.ui.detail.TransactionDetailScreen
import com.obrolio.upiwallet.ui.home.HomeScreen
import com.obrolio.upiwallet.ui.insights.InsightsScreen
import com.obrolio.upiwallet.ui.insights.InsightsView
import com.obrolio.upiwallet.ui.removed.RemovedPaymentsScreen
import com.obrolio.upiwallet.ui.review.ReviewScreen
import com.obrolio.upiwallet.ui.review.ReviewViewModel
import com.obrolio.upiwallet.ui.settings.AddAccountScreen
import com.obrolio.upiwallet.ui.settings.EditProfileScreen
import com.obrolio.upiwallet.ui.settings.LocationSettingsScreen
import com.obrolio.upiwallet.ui.settings.SettingsScreen
import com.obrolio.upiwallet.ui.settings.UpdateBalanceScreen
import com.obrolio.upiwallet.ui.theme.LocalHazeState
import com.obrolio.upiwallet.ui.theme.Motion
import com.obrolio.upiwallet.ui.theme.rememberReduceMotion
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState

/** Saves a [Route] as its class name, restoring it from [topLevelRoutes] (Home if unknown). */
private val RouteSaver = Saver<Route, String>(
    save = { it::class.simpleName ?: "Home" },
    restore = { name -> topLevelRoutes.firstOrNull { it::class.simpleName == name } ?: Route.Home },
)

/**
 * App root: the full-bleed aurora canvas, the active top-level screen, slide screens and
 * the glass bottom navigation.
 *
 * Navigation is state-driven: bottom-nav routes swap in place and detail/overlay screens
 * slide in over the canvas. A single AnimatedContent drives every transition and the
 * bottom bar hides while a slide screen is open; all motion is zeroed under reduce motion.
 */
@Composable
fun AppShell() {
    // One HazeState, provided through LocalHazeState to every glass surface.
    val hazeState = rememberHazeState()

    // Current top-level page; Home is the launcher.
    val currentRoute = rememberSaveable(stateSaver = RouteSaver) { mutableStateOf<Route>(Route.Home) }
    // Slide-screen page that renders ON TOP of the bottom bar (detail / overlay).
    val detailIdState = rememberSaveable { mutableStateOf<String?>(null) }
    // An open overlay is saved with rememberSaveable, so it is restored along with the route and
    // detail id.
    val overlayState = rememberSaveable { mutableStateOf<Overlay?>(null) }
    // Insights period, chosen by the Home summary taps and the Insights chips.
    val currentInsightsPeriod = rememberSaveable { mutableStateOf(InsightsPeriod.MONTH) }
    // Insights view (Chart / Categories / Map) — lifted here so it survives the slide-screen
    // round-trip (Location settings ⇄ Insights) like the period does.
    val currentInsightsView = rememberSaveable { mutableStateOf(InsightsView.CHART) }

    // The single shared all-transactions ledger; the Insights drill-down and the
    // home full-history entry hand it a filter set.
    val allTxnsModel: AllTransactionsViewModel = viewModel(factory = AllTransactionsViewModel.factory)

    // Read once per composition and captured by both the page transition and the bar fades, so
    // both follow the same setting.
    val reduceMotion = rememberReduceMotion()

    // Shared Review VM — drives the bottom-bar pending-question badge.
    val reviewModel: ReviewViewModel = viewModel(factory = ReviewViewModel.factory)
    val reviewState by reviewModel.state.collectAsStateWithLifecycle()
    // Reads the delegated review state inside derivedStateOf, so whatever reads hasOpenQuestions
    // updates only when the boolean flips, not on every review state emission.
    val hasOpenQuestions by remember {
        derivedStateOf { reviewState.hasOpenQuestions }
    }

    // System back: off Home (with no slide screen / overlay open) go to Home;
    // on Home the activity default applies.
    val offHomeBase = currentRoute.value != Route.Home && detailIdState.value == null && overlayState.value == null
    // Enabled only on a bare non-Home tab. While a detail or overlay is open this handler stays
    // off, so system back never swaps the tab hidden underneath.
    BackHandler(enabled = offHomeBase) { currentRoute.value = Route.Home }

    // Provided above both the page animator and the bottom bar, so every glass surface reads the
    // same HazeState.
    CompositionLocalProvider(LocalHazeState provides hazeState) {
        // The aurora canvas (the live hazeSource) fills the screen.
        Box(Modifier.fillMaxSize()) {
            // Only the background is a haze source. Glass surfaces blur this canvas, not the page
            // content drawn above it.
            AuroraGlassBackground(Modifier.fillMaxSize().hazeSource(hazeState))

            // The active page. Bottom-nav routes and slide screens share this animator.
            val page = ShellTarget(detailIdState.value, overlayState.value, currentRoute.value)
            // ShellTarget is a data class, so a transition runs only when detail id, overlay or
            // route actually changes. Writing the same value again does not animate.
            AnimatedContent(
                targetState = page,
                modifier = Modifier.fillMaxSize(),
                transitionSpec = { shellTransition(reduceMotion) },
                label = "shell",
            ) { target ->
                when {
                    // Detail is checked before overlay, so a transaction opened from the Removed
                    // or All transactions overlay draws over it. Its back clears only the detail
                    // id, and the overlay underneath shows again.
                    target.detailId != null -> TransactionDetailScreen(
                        target.detailId,
                        onBack = { detailIdState.value = null },
                    )
                    target.overlay != null -> when (target.overlay) {
                        // Add account replaces this overlay instead of stacking on it. Its back
                        // sets the overlay to null and returns to the bottom-nav page, not to
                        // Update balance.
                        Overlay.UPDATE_BALANCE -> UpdateBalanceScreen(
                            onBack = { overlayState.value = null },
                            onAddAccount = { overlayState.value = Overlay.ADD_ACCOUNT },
                        )
                        Overlay.ADD_ACCOUNT -> AddAccountScreen(
                            onBack = { overlayState.value = null },
                        )
                        Overlay.EDIT_PROFILE -> EditProfileScreen(
                            onBack = { overlayState.value = null },
                        )
                        Overlay.ADD_TXN -> AddTransactionScreen(
                            onBack = { overlayState.value = null },
                        )
                        Overlay.LOCATION_SETTINGS -> LocationSettingsScreen(
                            onBack = { overlayState.value = null },
                        )
                        Overlay.BUDGETS -> BudgetsScreen(
                            onBack = { overlayState.value = null },
                        )
                        // Opening a transaction keeps the overlay set. Closing the detail lands
                        // back on this list.
                        Overlay.REMOVED -> RemovedPaymentsScreen(
                            onBack = { overlayState.value = null },
                            onOpenTransaction = { id -> detailIdState.value = id },
                        )
                        // The shared model is passed in, so the filters set by startFrom just
                        // before this overlay opens are the ones it shows.
                        Overlay.ALL_TXNS -> AllTransactionsScreen(
                            onBack = { overlayState.value = null },
                            onOpenTransaction = { id -> detailIdState.value = id },
                            model = allTxnsModel,
                        )
                    }
                    else -> when (target.route) {
                        Route.Home -> HomeScreen(
                            onRowTap = { id -> detailIdState.value = id },
                            onAddMoney = { overlayState.value = Overlay.UPDATE_BALANCE },
                            onTodayTap = {
                                currentInsightsPeriod.value = InsightsPeriod.DAY
                                currentRoute.value = Route.Insights
                            },
                            onThisWeekTap = {
                                currentInsightsPeriod.value = InsightsPeriod.WEEK
                                currentRoute.value = Route.Insights
                            },
                            onThisMonthTap = {
                                currentInsightsPeriod.value = InsightsPeriod.MONTH
                                currentRoute.value = Route.Insights
                            },
                            onSeeAll = {
                                // Full history: reset to an unfiltered ledger.
                                allTxnsModel.startFrom(AllTxnsFilters())
                                overlayState.value = Overlay.ALL_TXNS
                            },
                            onAddBudget = { overlayState.value = Overlay.BUDGETS },
                        )
                        // The period and view are read from the hoisted state on each composition
                        // of this page, so a Home summary tap that sets the period is shown on
                        // arrival.
                        Route.Insights -> {
                            val period = currentInsightsPeriod.value
                            val insightsView = currentInsightsView.value
                            InsightsScreen(
                                period = period,
                                onPeriodChange = { currentInsightsPeriod.value = it },
                                view = insightsView,
                                onViewChange = { currentInsightsView.value = it },
                                onOpenLocationSettings = { overlayState.value = Overlay.LOCATION_SETTINGS },
                                onOpenTransaction = { id -> detailIdState.value = id },
                                onViewTransactions = { category, drillPeriod, custom ->
                                    // Open the shared ledger pre-filtered to the clicked group,
                                    // keeping the period context (Today/This week/…) intact.
                                    allTxnsModel.startFrom(
                                        categoryDrillFilters(category, drillPeriod, custom),
                                    )
                                    overlayState.value = Overlay.ALL_TXNS
                                },
                                onNavigateToReview = { currentRoute.value = Route.Review },
                            )
                        }
                        Route.Review -> ReviewScreen(
                            onOpenTransaction = { id -> detailIdState.value = id },
                            onEditProfile = { overlayState.value = Overlay.EDIT_PROFILE },
                            model = reviewModel,
                        )
                        Route.Settings -> SettingsScreen(
                            onUpdateBalance = { overlayState.value = Overlay.UPDATE_BALANCE },
                            onEditProfile = { overlayState.value = Overlay.EDIT_PROFILE },
                            onOpenLocationSettings = { overlayState.value = Overlay.LOCATION_SETTINGS },
                            onSetBudget = { overlayState.value = Overlay.BUDGETS },
                            onViewRemoved = { overlayState.value = Overlay.REMOVED },
                        )
                    }
                }
            }

            // The bottom bar hides ONLY while a slide screen or overlay covers it;
            // bottom-nav route swaps keep it visible. It fades, zeroed under reduce motion.
            val barVisible = detailIdState.value == null && overlayState.value == null
            // Declared after AnimatedContent inside the Box, so the bar draws over the page. Its
            // visibility uses the same null checks that make a page a slide screen.
            AnimatedVisibility(
                visible = barVisible,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = fadeIn(tween(if (reduceMotion) 0 else 220)),
                exit = fadeOut(tween(if (reduceMotion) 0 else 220)),
            ) {
                // The bar is only visible with no detail or overlay open, so changing the route
                // here never leaves a slide screen covering the new tab.
                BottomNavBar(
                    currentRoute = currentRoute.value,
                    hasOpenQuestions = hasOpenQuestions,
                    onNavigate = { currentRoute.value = it },
                    onAddTransaction = { overlayState.value = Overlay.ADD_TXN },
                )
            }
        }
    }
}

/**
 * Navigation target for the active page. [detailId] / [overlay] non-null = slide screen
 * on top; otherwise [route] is the bottom-nav page (single source keyed by the animator).
 */
private data class ShellTarget(
    val detailId: String?,
    val overlay: Overlay?,
    val route: Route,
)

/**
 * Shared page transition used for BOTH bottom-nav swaps and slide-screen
 * push/pop. Subtle vertical drift + fade when entering or leaving a slide screen;
 * a plain cross-fade otherwise. Zeroed under reduce motion.
 */
private fun AnimatedContentTransitionScope<ShellTarget>.shellTransition(reduceMotion: Boolean):
    ContentTransform {
    /**
     * Zero-length fades still give a ContentTransform, so pages swap instantly rather than
     * skipping the content change.
     */
    if (reduceMotion) return fadeIn(tween(0)) togetherWith fadeOut(tween(0))
    val ease = Motion.easingStandard
    /**
     * Any non-null detail id or overlay counts as a slide screen. Going from an overlay to a
     * detail is slide-to-slide and only cross-fades.
     */
    val withInitialSlide =
        initialState.detailId != null || initialState.overlay != null
    val withTargetSlide =
        targetState.detailId != null || targetState.overlay != null
    /**
     * The vertical offset is one sixth of the content height. For example, a 1200 px page drifts
     * 200 px.
     */
    return when {
        // entering a slide screen → slide UP + fade in
        !withInitialSlide && withTargetSlide ->
            (slideInVertically(tween(220, easing = ease)) { it / 6 } +
                fadeIn(tween(220))) togetherWith fadeOut(tween(220))
        // leaving a slide screen → slide DOWN + fade out
        withInitialSlide && !withTargetSlide ->
            fadeIn(tween(220)) togetherWith
                (slideOutVertically(tween(220, easing = ease)) { it / 6 } + fadeOut(tween(220)))
        // tab-to-tab / slide-to-slide → cross-fade
        else ->
            fadeIn(tween(220)) togetherWith fadeOut(tween(220))
    }
}
