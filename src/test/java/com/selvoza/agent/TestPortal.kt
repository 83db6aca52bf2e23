package com.selvoza.agent

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.selvoza.agent.stubs.Portal
import java.time.Clock
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Starts the stand-in portal (stubs/) with its clock at [hour]:00 and points the app's Graph at it. */
fun startPortal(hour: Int = 11): Portal {
    val zone = ZoneId.systemDefault()
    val clock = Clock.fixed(LocalDateTime.of(2026, 6, 8, hour, 0).atZone(zone).toInstant(), zone)
    val portal = Portal(Portal.load("stubs/portal-seed.json"), clock).start()
    pointAppAt(portal.url)
    return portal
}

/** Points the app's Graph at the server at [url], as the system property `agent.apiUrl` does. */
fun pointAppAt(url: String) {
    System.setProperty("agent.apiUrl", url)
    Graph.init(ApplicationProvider.getApplicationContext())
}

/** Signs in through the app's Repository, as the sign-in screen does. */
fun signIn(email: String = "asha@agents.test", password: String = "asha-pass") =
    runBlocking { Graph.repo.login(email, password) }

/** Runs the main looper until [done] holds; view models resume there after each request. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
