/*
 * Holds a call outcome, the only required field, plus optional duration, callback time, notes and
 * lead details, each null unless set.
 */
package com.selvoza.agent.net

data class DispositionRequest(
    val outcome: String,
    val durationSeconds: Int? = null,
    val callbackAt: String? = null,
    val notes: String? = null,
    val name: String? = null,
    val age: Int? = null,
    val address: String? = null,
    val loanTypeId: Long? = null,
    val employment: String? = null,
    val referenceName: String? = null,
    val loanAmount: Double? = null,
    val monthlyIncome: Double? = null,
    val gender: String? = null
)
