/*
 * Drives the full MainActivity under Robolectric through a Compose rule, checking which bottom tab
 * is selected, how overlays and back presses move between screens, that the Insights period
 * survives a slide-in screen, and that the Bank SMS switch requests RECEIVE_SMS. Tabs are matched
 * by label plus selectability, and shown() only reports whether text is present, so it can sit
 * inside waitUntil. The rule launches a fresh activity for each test.
 */
package com.obrolio.upiwallet.settings

import android.Manifest
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obrolio.upiwallet.ui.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Requiring isSelectable as well as the text keeps onNode from matching two nodes, and
     * failing, when a screen also shows the tab's label elsewhere.
     */
    private fun tab(label: String) = rule.onNode(hasText(label) and isSelectable())

    /**
     * This returns false rather than throwing when nothing matches, so waitUntil can poll it and a
     * negated call can wait for text to disappear. Substring matching lets a fragment such as
     * "From " find a longer label.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * The back dispatcher is driven on the UI thread, the same path a real back press takes.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun opensHomeEachTabAndAnOverlayAndBack() {
        tab("Home").assertIsSelected()
        for (label in listOf("Insights", "Review", "Settings")) {
            tab(label).performClick()
            tab(label).assertIsSelected()
        }
        rule.waitUntil(5_000) { shown("Show balance on Home") }

        // An overlay covers the tab and hides the bar; back returns to the same tab.
        rule.onNodeWithText("Update balance").performClick()
        // The overlay counts as open only once its own text shows and the bar's "Insights" label
        // has gone.
        rule.waitUntil(5_000) { shown("Type what each account holds") && !shown("Insights") }
        back()
        rule.waitUntil(5_000) { shown("Show balance on Home") }
        tab("Settings").assertIsSelected()

        // Back on a bare tab other than Home goes Home.
        back()
        // Back is dispatched without a wait, so the test idles the rule before reading the
        // selected tab.
        rule.waitForIdle()
        tab("Home").assertIsSelected()
    }

    @Test
    fun insightsKeepsTheChosenPeriodAcrossASlideScreen() {
        tab("Insights").performClick()
        rule.onNodeWithText("Custom").performClick()
        // Custom followed by OK accepts whatever range the picker offers; the "From " text then
        // marks that a custom range is in effect.
        rule.onNodeWithText("OK").performClick()
        rule.waitUntil(5_000) { shown("From ") }
        rule.onNodeWithText("Map").performClick()
        rule.onNodeWithText("Turn on spending map").performScrollTo().performClick()
        // The button's text disappearing shows that the slide screen now covers Insights.
        rule.waitUntil(5_000) { !shown("Turn on spending map") }
        back()
        rule.waitUntil(5_000) { shown("Turn on spending map") }
        // After back, the custom range is still shown, not reset to a default period.
        assertTrue(shown("From "))
    }

    @Test
    fun settingsAsksForThePermissionBankSmsNeeds() {
        tab("Settings").performClick()
        // Bank SMS sits below the fold of a scrolling list, so the scrollable node is scrolled to
        // it before the click.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Bank SMS"))
        rule.onNodeWithText("Bank SMS").performClick()
        rule.waitForIdle()
        // Robolectric records the activity's latest permission request; the click must have asked
        // for a set that includes RECEIVE_SMS.
        val asked = shadowOf(rule.activity).lastRequestedPermission
        assertTrue(Manifest.permission.RECEIVE_SMS in asked.requestedPermissions)
    }
}
