/*
 * Holds a lead summary; every field defaults to null, and loanAmount is a Double.
 */
package com.selvoza.agent.net

data class HistoryLead(
    val name: String? = null,
    val loanType: String? = null,
    val loanAmount: Double? = null,
    val stageLabel: String? = null,
    val lender: String? = null,
)
