package com.selvoza.agent.ui

import com.selvoza.agent.Graph
import com.selvoza.agent.net.DispositionRequest
import com.selvoza.agent.signIn
import com.selvoza.agent.startPortal
import com.selvoza.agent.stubs.Portal
import com.selvoza.agent.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardViewModelTest {
    private var portal: Portal? = null

    @After
    fun stop() { portal?.stop() }

    @Test
    fun statsCountTheDaysCallsARefusedRangeShowsItsMessageAndLogoutEndsTheSession() {
        portal = startPortal()
        signIn()
        val queue = QueueViewModel().apply { load(); waitFor { !loading } }
        queue.submit(DispositionRequest(outcome = "not_reachable", durationSeconds = 12))
        waitFor { !queue.submitting }
        queue.submit(DispositionRequest(outcome = "interested", name = "Meena"))
        waitFor { !queue.submitting }

        val model = DashboardViewModel()
        assertEquals("Asha Rao" to "AG-101", model.agentName to model.agentCode)
        model.load()
        waitFor { model.stats != null }
        val stats = model.stats!!
        assertEquals(listOf(2, 1, 1, 1, 1, 12), listOf(stats.calls, stats.connected, stats.notReachable, stats.interested, stats.verified, stats.callSeconds))

        model.selectRange("yearly")
        waitFor { model.error != null }
        assertEquals("Unknown range: yearly.", model.error)

        var done = false
        model.logout { done = true }
        waitFor { done }
        assertEquals(null, Graph.session.token)
        assertEquals("Agent", model.agentName)
    }
}
