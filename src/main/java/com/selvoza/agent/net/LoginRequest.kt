/*
 * Carries email and password; deviceName falls back to "android" when it is omitted.
 */
package com.selvoza.agent.net

data class LoginRequest(val email: String, val password: String, val deviceName: String = "android")
