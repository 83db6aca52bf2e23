/*
 * A history load is exactly one of three cases: in progress, loaded with its history, or failed
 * with a message.
 */
package com.selvoza.agent.ui

import com.selvoza.agent.net.ContactHistory

// Contact-history loading state.
sealed interface HistoryState {
    data object Loading : HistoryState
    data class Loaded(val history: ContactHistory) : HistoryState
    data class Failed(val message: String) : HistoryState
}
