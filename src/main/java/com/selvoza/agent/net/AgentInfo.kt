package com.selvoza.agent.net

/**
 * The signed-in agent, as login and me return it; Session keeps name and code.
 */
data class AgentInfo(val id: Long, val name: String, val code: String?)
