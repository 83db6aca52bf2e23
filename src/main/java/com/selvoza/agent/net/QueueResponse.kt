/*
 * Carries a dated contact batch, its count and optional schedule status.
 */
package com.selvoza.agent.net

data class QueueResponse(
    val date: String,
    val count: Int,
    val contacts: List<ContactDto>,
    val schedule: ScheduleStatus? = null
)
