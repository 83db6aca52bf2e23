/*
 * Holds one call record; every field is nullable and defaults to null, so any subset may be given.
 */
package com.selvoza.agent.net

data class HistoryCall(
    val calledAt: String? = null,
    val agent: String? = null,
    val outcome: String? = null,
    val callbackAt: String? = null,
    val notes: String? = null,
)
