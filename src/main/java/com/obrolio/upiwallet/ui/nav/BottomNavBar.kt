package com.obrolio.upiwallet.ui.nav

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.obrolio.upiwallet.ui.common.IconHome
import com.obrolio.upiwallet.ui.common.IconInsights
import com.obrolio.upiwallet.ui.common.IconPlus
import com.obrolio.upiwallet.ui.common.IconReview
import com.obrolio.upiwallet.ui.common.IconSettings
import com.obrolio.upiwallet.ui.theme.coral500
import com.obrolio.upiwallet.ui.theme.glassSurface
import com.obrolio.upiwallet.ui.theme.magenta500
import com.obrolio.upiwallet.ui.theme.textPrimary
import com.obrolio.upiwallet.ui.theme.textTertiary
import com.obrolio.upiwallet.ui.theme.violet500
import com.obrolio.upiwallet.ui.theme.walletShapes

// Hoisted bottom-nav icon slots as stable lambdas.
private object NavTabIcons {
    /**
     * Each lambda is built once, when the object initialises. Every recomposition then passes the
     * same instance, and the tint colour is its only input.
     */
    val home: @Composable (Color) -> Unit = { IconHome(it) }
    val insights: @Composable (Color) -> Unit = { IconInsights(it) }
    val review: @Composable (Color) -> Unit = { IconReview(it) }
    val settings: @Composable (Color) -> Unit = { IconSettings(it) }
}

/** A bottom-bar tab: its route, label and icon slot. */
private class NavTab(val route: Route, val label: String, val icon: @Composable (Color) -> Unit)

/** The four tabs in bar order; the add button sits between the second and the third. */
private val navTabs = listOf(
    NavTab(Route.Home, "Home", NavTabIcons.home),
    NavTab(Route.Insights, "Insights", NavTabIcons.insights),
    NavTab(Route.Review, "Review", NavTabIcons.review),
    NavTab(Route.Settings, "Settings", NavTabIcons.settings),
)

/**
 * Floating glass bottom bar: the four top-level tabs around a centre add button. Review carries
 * a dot while questions are open.
 */
@Composable
fun BottomNavBar(
    currentRoute: Route,
    hasOpenQuestions: Boolean,
    onNavigate: (Route) -> Unit,
    onAddTransaction: () -> Unit,
) {
    Row(
        modifier = Modifier
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .fillMaxWidth()
            .height(68.dp)
            .glassSurface(shape = walletShapes.extraLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        navTabs.forEachIndexed { i, tab ->
            if (i == 2) AddButton(onAddTransaction)
            NavItem(
                tab = tab,
                selected = tab.route == currentRoute,
                badge = tab.route == Route.Review && hasOpenQuestions,
                onClick = { onNavigate(tab.route) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun NavItem(tab: NavTab, selected: Boolean, badge: Boolean, onClick: () -> Unit, modifier: Modifier) {
    val tint = if (selected) textPrimary else textTertiary
    Column(
        modifier = modifier
            .fillMaxHeight()
            .selectable(selected = selected, role = Role.Tab, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Box {
            tab.icon(tint)
            if (badge) {
                Box(
                    Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 3.dp, y = (-2).dp)
                        .size(8.dp)
                        .background(coral500, CircleShape),
                )
            }
        }
        Spacer(Modifier.height(3.dp))
        Text(text = tab.label, color = tint, style = MaterialTheme.typography.labelMedium)
    }
}

/** The raised violet-to-magenta circle that opens Add transaction. */
@Composable
private fun AddButton(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .padding(horizontal = 6.dp)
            .size(52.dp)
            .clip(CircleShape)
            .background(Brush.linearGradient(listOf(violet500, magenta500)))
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { contentDescription = "Add transaction" },
        contentAlignment = Alignment.Center,
    ) {
        IconPlus(tint = textPrimary)
    }
}
