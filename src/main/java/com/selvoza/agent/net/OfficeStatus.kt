/*
 * Defaults to disabled with status "off" and no start or end time.
 */
package com.selvoza.agent.net

data class OfficeStatus(val enabled: Boolean = false, val status: String = "off", val start: String? = null, val end: String? = null)
