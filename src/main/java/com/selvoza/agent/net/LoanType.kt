/*
 * Pairs a numeric Long id with a name; neither field may be null.
 */
package com.selvoza.agent.net

data class LoanType(val id: Long, val name: String)
