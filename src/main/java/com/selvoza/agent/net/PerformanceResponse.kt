/*
 * Pairs Stats with the range string they cover; both are required.
 */
package com.selvoza.agent.net

data class PerformanceResponse(val range: String, val stats: Stats)
