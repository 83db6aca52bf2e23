/*
 * Keeps a count beside the follow-up list; the list defaults to empty, but count has no default.
 */
package com.selvoza.agent.net

data class FollowUpsResponse(
    val count: Int,
    val followUps: List<FollowUp> = emptyList()
)
