/*
 * Holds one contact's numeric id, phone, optional name and status string.
 */
package com.selvoza.agent.net

data class ContactDto(
    val id: Long,
    val phone: String,
    val name: String?,
    val status: String
)
