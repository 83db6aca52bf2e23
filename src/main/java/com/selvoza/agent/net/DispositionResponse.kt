/*
 * Carries an optional message, contact status and verified lead id, all nullable.
 */
package com.selvoza.agent.net

data class DispositionResponse(
    val message: String?,
    val contactStatus: String?,
    val verifiedLeadId: Long?
)
