/*
 * Every field has a default, so an instance built with no arguments has no phone, zero calls, an
 * empty call list and no lead.
 */
package com.selvoza.agent.net

data class ContactHistory(
    val phone: String? = null,
    val totalCalls: Int = 0,
    val calls: List<HistoryCall> = emptyList(),
    val lead: HistoryLead? = null
)
