/*
 * Carries only a platform name, which is "android" unless another value is passed.
 */
package com.selvoza.agent.net

data class HeartbeatRequest(
    val platform: String = "android"
)
