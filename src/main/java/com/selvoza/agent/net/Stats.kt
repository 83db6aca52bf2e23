/*
 * Holds per-outcome call counts and total call seconds, every counter defaulting to zero.
 */
package com.selvoza.agent.net

data class Stats(
    val calls: Int = 0,
    val connected: Int = 0,
    val notReachable: Int = 0,
    val notInterested: Int = 0,
    val interested: Int = 0,
    val callLater: Int = 0,
    val verified: Int = 0,
    val callSeconds: Int = 0
)
