/*
 * Tests DashboardViewModel against a live HTTP server. The first test records two calls through
 * QueueViewModel, then checks the day's counts, the error text for a range the portal refuses, and
 * that logout clears the session. The second uses a bare local server that holds back the daily
 * answer until the weekly one has arrived. It checks that a late answer for an earlier range does
 * not overwrite the stats of the range now chosen.
 */
package com.selvoza.agent.ui

import android.os.Looper
import com.selvoza.agent.Graph
import com.selvoza.agent.net.DispositionRequest
import com.selvoza.agent.pointAppAt
import com.selvoza.agent.signIn
import com.selvoza.agent.startPortal
import com.selvoza.agent.stubs.Portal
import com.selvoza.agent.waitFor
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
        // The first submit records not reachable with 12 seconds of talk, and the second records
        // interested with a name and no duration.
        queue.submit(DispositionRequest(outcome = "not_reachable", durationSeconds = 12))
        waitFor { !queue.submitting }
        queue.submit(DispositionRequest(outcome = "interested", name = "Meena"))
        waitFor { !queue.submitting }

        val model = DashboardViewModel()
        assertEquals("Asha Rao" to "AG-101", model.agentName to model.agentCode)
        model.load()
        waitFor { model.stats != null }
        val stats = model.stats!!
        // The calls count of 2 and the callSeconds of 12 come straight from the two submits, since
        // only the first sent a duration. The other four counts are each 1.
        assertEquals(listOf(2, 1, 1, 1, 1, 12), listOf(stats.calls, stats.connected, stats.notReachable, stats.interested, stats.verified, stats.callSeconds))

        // "yearly" is not one of the screen's ranges, and the portal's refusal message becomes
        // model.error.
        model.selectRange("yearly")
        waitFor { model.error != null }
        assertEquals("Unknown range: yearly.", model.error)

        var done = false
        // The logout request runs asynchronously, so the test waits for the callback before
        // checking the session.
        model.logout { done = true }
        waitFor { done }
        assertEquals(null, Graph.session.token)
        // The test expects agentName to read "Agent" once Session no longer holds a name.
        assertEquals("Agent", model.agentName)
    }

    @Test
    fun statsOfAnEarlierRangeThatAnswersLateDoNotReplaceTheChosenRangesStats() {
        val dailyHeld = CountDownLatch(1)
        val dailyAnswered = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A cached thread pool lets the weekly request be served while the daily handler is
            // still blocked.
            executor = Executors.newCachedThreadPool()
            // The handler echoes the range and reports calls as the range's length, so daily gives
            // 5 and weekly gives 6, which tells the two answers apart.
            createContext("/api/performance") { ex ->
                val range = ex.requestURI.query.substringAfter("range=")
                // Holds the daily answer back until the test releases it, after weekly is already
                // shown.
                if (range == "daily") dailyHeld.await()
                val bytes = """{"range":"$range","stats":{"calls":${range.length}}}""".toByteArray()
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
                if (range == "daily") dailyAnswered.countDown()
            }
            start()
        }
        pointAppAt("http://127.0.0.1:${server.address.port}/")
        try {
            val model = DashboardViewModel()
            // load's request is the one the server treats as daily and holds back, and selectRange
            // then asks for weekly straight away.
            model.load()
            model.selectRange("weekly")
            waitFor { model.stats != null }
            dailyHeld.countDown()
            dailyAnswered.await()
            // Gives the late daily answer time to reach the main looper. The assertion then checks
            // it was dropped: calls must be 6, not 5.
            repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
            assertEquals("weekly" to "weekly".length, model.range to model.stats!!.calls)
        } finally {
            server.stop(0)
        }
    }
}
