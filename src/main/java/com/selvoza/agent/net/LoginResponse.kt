/*
 * Pairs a token string with an AgentInfo; both fields are required and non-null.
 */
package com.selvoza.agent.net

data class LoginResponse(val token: String, val agent: AgentInfo)
