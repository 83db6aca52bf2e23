/*
 * Defaults to disabled yet open, with no start value set.
 */
package com.selvoza.agent.net

data class PoolStatus(val enabled: Boolean = false, val open: Boolean = true, val start: String? = null)
