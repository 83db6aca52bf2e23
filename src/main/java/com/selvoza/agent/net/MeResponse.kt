/*
 * Groups AgentInfo with today's Stats; schedule is optional and defaults to null.
 */
package com.selvoza.agent.net

data class MeResponse(val agent: AgentInfo, val today: Stats, val schedule: ScheduleStatus? = null)
