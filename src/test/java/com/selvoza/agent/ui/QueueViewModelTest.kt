/*
 * Tests QueueViewModel against the test Portal, whose clock startPortal fixes at a chosen hour,
 * and loaded builds a model and waits for its first load. The cases cover the contacts, loan types
 * and schedule, an empty queue while the pool is closed, skipping and returning a contact, and
 * recording a result. The last case includes a second model whose copy of the queue has gone
 * stale.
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QueueViewModelTest {
    private var portal: Portal? = null

    @After
    fun stop() { portal?.stop() }

    private fun loaded() = QueueViewModel().apply { load(); waitFor { !loading } }

    @Test
    fun loadGivesTheAgentsContactsCountsLoanTypesAndSchedule() {
        portal = startPortal()
        signIn()
        val model = loaded()
        assertEquals(listOf(1L, 2L, 3L), model.contacts.map { it.id })
        assertEquals(0, model.savedToday)
        assertEquals(listOf("Home", "Personal", "Business"), model.loanTypes.map { it.name })
        assertEquals("open", model.schedule!!.office.status)
        assertTrue(model.schedule!!.pool.open)
    }

    @Test
    fun closedPoolHandsOutNone() {
        // At hour 8 the portal reports the office as not started and the pool as closed, so no
        // contacts come back.
        portal = startPortal(hour = 8)
        signIn()
        val model = loaded()
        assertEquals(emptyList<Long>(), model.contacts.map { it.id })
        assertEquals(false, model.schedule!!.pool.open)
        assertEquals("not_started", model.schedule!!.office.status)
    }

    @Test
    fun skipMovesToTheEndAndReturnHandsTheContactToTheNextAgent() {
        portal = startPortal()
        signIn()
        val model = loaded()
        // skip is checked at once, with no wait: contact 1 moves to the end, giving 2, 3, 1.
        model.skip()
        assertEquals(listOf(2L, 3L, 1L), model.contacts.map { it.id })

        // Returns the current contact, 2, with a padded reason; the history checks below expect
        // the reason stored trimmed.
        model.returnContact("  wrong person  ")
        waitFor { !model.submitting }
        // After the return, the next contact, 3, becomes current.
        assertEquals(3L, model.current!!.id)
        assertEquals("Contact returned to the pool.", model.notice)
        val history = runBlocking { Graph.repo.history(2) }
        assertEquals("returned", history.calls.single().outcome)
        assertEquals("wrong person", history.calls.single().notes)

        // A second agent signs in on the same Graph, and its queue should include the returned
        // contact 2. The ids are sorted before comparing, so their order does not matter.
        signIn("vikram@agents.test", "vikram-pass")
        assertEquals(listOf(2L, 4L), loaded().contacts.map { it.id }.sorted())
    }

    @Test
    fun submitRecordsTheCallAndAConflictBecomesANotice() {
        portal = startPortal()
        signIn()
        val model = loaded()
        // A second model loaded at the same moment, which still holds contact 1 after the first
        // model records a result for it.
        val stale = loaded()
        // Backdates the call start by five seconds, so the recorded talk time is at least 5, which
        // the me() check below relies on.
        model.callStartMillis = System.currentTimeMillis() - 5_000
        model.submit(DispositionRequest(outcome = "not_interested"))
        waitFor { !model.submitting }
        assertEquals("Saved: Not interested", model.notice)
        assertEquals(1, model.savedToday)
        assertEquals(2L, model.current!!.id)
        val call = runBlocking { Graph.repo.history(1) }.calls.single()
        assertEquals("not_interested" to "Asha Rao", call.outcome to call.agent)
        assertTrue(runBlocking { Graph.repo.me() }.today.callSeconds >= 5)
        assertEquals(listOf(2L, 3L), loaded().contacts.map { it.id })

        // The stale model's current contact, 1, already has a result. The test expects a notice
        // rather than an error, no saved count and a move on to contact 2.
        stale.submit(DispositionRequest(outcome = "not_reachable"))
        waitFor { !stale.submitting }
        assertEquals("This contact is no longer in your queue.", stale.notice)
        assertEquals(null, stale.error)
        assertEquals(0, stale.savedToday)
        assertEquals(2L, stale.current!!.id)
    }
}
