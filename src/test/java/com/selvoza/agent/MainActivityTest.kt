/*
 * Drives the whole app under Robolectric against the test Portal. Before each test a fresh portal
 * starts and the call-log and call permissions are granted, so the checks for them succeed; the
 * portal is stopped afterwards. The tests walk through sign-in, the notice and the queue; dialling
 * and scheduling a callback; and the dashboard, lead form, status lookup and log-out. Each step
 * waits on screen text, because every screen fills in only after a network round trip.
 * launchSignedIn skips sign-in and the notice by writing the session directly before launching.
 */
package com.selvoza.agent

import android.Manifest
import android.app.Application
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.selvoza.agent.net.DispositionRequest
import com.selvoza.agent.stubs.Portal
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var portal: Portal

    @Before
    fun start() {
        // startPortal also reruns Graph.init, so each test gets a new Graph pointed at the new
        // portal's URL.
        portal = startPortal()
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE)
    }

    @After
    fun stop() { portal.stop() }

    /**
     * substring = true lets a longer line that contains the text still match; the wait gives up
     * after ten seconds.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun launchSignedIn(): ActivityScenario<MainActivity> {
        signIn()
        // Consent is written to Session before launch, because MainActivity reads it into its
        // state when it first composes.
        Graph.session.setCallMonitoringConsent(true)
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * The date and time pickers are platform dialogs, not Compose nodes, so they are confirmed
     * through Robolectric's ShadowDialog. Idling the main looper lets the dialog's listener run
     * before the next step.
     */
    private fun confirmLatestDialog() {
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun signInThenCallLogNoticeThenQueueWithHistory() {
        // The session is fresh here, so the first screen is sign-in.
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("Agent sign-in").assertExists()
        compose.onNodeWithText("Email").performTextInput("asha@agents.test")
        compose.onNodeWithText("Password").performTextInput("nope")
        compose.onNodeWithText("Sign in").performClick()
        // A wrong password keeps the agent on sign-in and shows the portal's own message through
        // readableError.
        waitForText("These credentials do not match our records.")

        compose.onNodeWithText("Password").performTextClearance()
        compose.onNodeWithText("Password").performTextInput("asha-pass")
        compose.onNodeWithText("Sign in").performClick()
        // After login the consent flag is still false, so the notice comes before home.
        waitForText("Company phone notice")
        compose.onNodeWithText("I understand").performClick()

        // Home opens on the Queue tab, where the first contact has no call history yet.
        waitForText("First call to this number")
        compose.onNodeWithText("9800000001").assertExists()
        compose.onNodeWithText("Ravi Kumar").assertExists()
    }

    @Test
    fun dialStartsTheCallAndCallLaterSavesAFollowUp() {
        val scenario = launchSignedIn()
        waitForText("First call to this number")
        // The button is scrolled into view before the click.
        compose.onNodeWithText("Call").performScrollTo().performClick()
        scenario.onActivity {
            // Robolectric records the ACTION_CALL intent instead of dialling, and
            // nextStartedActivity returns the intent the Call button sent.
            val intent = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_CALL to "tel:9800000001", intent.action to intent.dataString)
        }
        compose.onNodeWithText("What happened on the call?").assertExists()

        // Call later opens a date picker and then a time picker; confirming both saves the
        // outcome.
        compose.onNodeWithText("Call later").performScrollTo().performClick()
        assertTrue(ShadowDialog.getLatestDialog() is DatePickerDialog)
        confirmLatestDialog()
        assertTrue(ShadowDialog.getLatestDialog() is TimePickerDialog)
        confirmLatestDialog()
        waitForText("Saved: Call later")

        // The Follow-ups tab should now list the callback for the number just dialled.
        compose.onNodeWithText("Follow-ups").performClick()
        waitForText("1 callback to make")
        waitForText("9800000001")
    }

    @Test
    fun dashboardLeadFormStatusAndLogOut() {
        signIn()
        // Records a 65-second not-reachable call before launch so the dashboard has talk time to
        // show: 65 / 60 gives 1 min and 65 % 60 gives 5 s.
        runBlocking { Graph.repo.disposition(1, DispositionRequest(outcome = "not_reachable", durationSeconds = 65)) }
        // Both signIn calls log in the same agent, and each one overwrites the stored token.
        launchSignedIn()
        compose.onNodeWithText("Dashboard").performClick()
        waitForText("Hello, Asha Rao")
        waitForText("1 min 5 s")

        compose.onNodeWithText("Queue").performClick()
        waitForText("9800000002")
        compose.onNodeWithText("Call").performScrollTo().performClick()
        compose.onNodeWithText("Interested").performScrollTo().performClick()
        // An Interested result opens the lead form, and Name * is filled in before saving.
        compose.onNodeWithText("Name *").performTextInput("Meena Iyer")
        compose.onNodeWithText("Save lead & next").performScrollTo().performClick()
        waitForText("Saved: Interested")

        compose.onNodeWithText("Status").performClick()
        compose.onNodeWithText("Phone number").performTextInput("9800000002")
        compose.onNodeWithText("Check status").performClick()
        // The test expects "New lead" as the stage of the lead just saved, with the name entered
        // on the form.
        waitForText("New lead")
        compose.onNodeWithText("Meena Iyer").assertExists()

        compose.onNodeWithText("Dashboard").performClick()
        // Log out is on the dashboard; after it, MainActivity shows sign-in again.
        compose.onNodeWithText("Log out").performScrollTo().performClick()
        waitForText("Agent sign-in")
    }
}
