package com.selvoza.agent.net

/**
 * A loan application looked up by phone: the lead's fields, as HistoryLead carries them.
 */
data class ApplicationStatus(
    val phone: String,
    val name: String? = null,
    val loanType: String? = null,
    val loanAmount: Double? = null,
    val stageLabel: String? = null,
    val lender: String? = null,
)
