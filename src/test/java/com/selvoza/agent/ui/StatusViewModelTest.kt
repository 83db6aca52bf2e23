/*
 * Checks StatusViewModel against a Portal that each test starts and the @After hook stops. One
 * test saves an interested lead through QueueViewModel and then looks it up by a padded phone
 * number. The other checks the server's message for an unknown number and that a blank number
 * starts no lookup.
 */
package com.selvoza.agent.ui

import com.selvoza.agent.Graph
import com.selvoza.agent.net.DispositionRequest
import com.selvoza.agent.signIn
import com.selvoza.agent.startPortal
import com.selvoza.agent.stubs.Portal
import com.selvoza.agent.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatusViewModelTest {
    /**
     * This is nullable so that stop() can end whichever portal the test started, or skip the call
     * when none was set.
     */
    private var portal: Portal? = null

    @After
    fun stop() { portal?.stop() }

    @Test
    fun aSavedLeadShowsInHistoryAndIsFoundByPhone() {
        portal = startPortal()
        signIn()
        val queue = QueueViewModel().apply { load(); waitFor { !loading } }
        queue.submit(DispositionRequest(outcome = "interested", name = "Ravi K", loanTypeId = 1, loanAmount = 2_500_000.0))
        waitFor { !queue.submitting }
        assertEquals("Saved: Interested", queue.notice)
        // This reads the saved lead directly through Graph.repo.history for contact 1, apart from
        // either view model.
        val lead = runBlocking { Graph.repo.history(1) }.lead!!
        assertEquals(listOf("Ravi K", "Home", "New lead"), listOf(lead.name, lead.loanType, lead.stageLabel))

        val model = StatusViewModel()
        // The number is padded with spaces so that the lookup still has to find the lead saved
        // above.
        model.phone = " 9800000001 "
        model.lookup()
        waitFor { !model.loading }
        assertEquals(2_500_000.0, model.result!!.loanAmount)
        assertEquals("Ravi K", model.result!!.name)
    }

    @Test
    fun unknownPhoneShowsTheServersMessageAndBlankSendsNothing() {
        portal = startPortal()
        signIn()
        val model = StatusViewModel()
        model.phone = "9811111111"
        model.lookup()
        waitFor { !model.loading }
        assertEquals("No application found for this number.", model.error)

        model.reset()
        model.phone = "   "
        model.lookup()
        // This is checked right after lookup() with no wait, because a blank phone must leave
        // loading false and error null.
        assertFalse(model.loading)
        assertEquals(null, model.error)
    }
}
