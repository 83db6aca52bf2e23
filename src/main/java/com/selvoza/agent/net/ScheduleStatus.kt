/*
 * Pairs office and pool status, each defaulting to a new default instance.
 */
package com.selvoza.agent.net

data class ScheduleStatus(
    val office: OfficeStatus = OfficeStatus(),
    val pool: PoolStatus = PoolStatus()
)
