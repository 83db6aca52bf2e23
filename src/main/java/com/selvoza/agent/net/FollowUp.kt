/*
 * Pairs a required contact id and phone with a nullable name, callback time and notes.
 */
package com.selvoza.agent.net

data class FollowUp(
    val contactId: Long,
    val phone: String,
    val name: String?,
    val callbackAt: String?,
    val notes: String?
)
