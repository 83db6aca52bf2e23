/*
 * Checks that ContactHistoryPanel turns a failed history request into a readable note. The test
 * points the app at a local port where the connection fails, launches MainActivity so Graph is
 * initialised, then replaces the content with the panel alone for contact 7.
 */
package com.selvoza.agent

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import com.selvoza.agent.ui.ContactHistoryPanel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactHistoryPanelTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun historyPanelShowsReadableErrorWhenNoServerAnswers() {
        // Set before launch, because MainActivity's Graph.init reads the property when it builds
        // the Repository.
        System.setProperty("agent.apiUrl", "http://127.0.0.1:1/")
        ActivityScenario.launch(MainActivity::class.java).onActivity { it.setContent { ContactHistoryPanel(7) } }
        // The text after the colon is the connection error's own message, which readableError
        // passes through when no HTTP answer came.
        val note = "Call history unavailable: Failed to connect to /127.0.0.1:1"
        compose.waitUntil(10_000) { compose.onAllNodesWithText(note).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(note).assertExists()
    }
}
