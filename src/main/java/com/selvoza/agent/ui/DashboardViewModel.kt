package com.selvoza.agent.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvoza.agent.Graph
import com.selvoza.agent.net.Stats
import kotlinx.coroutines.launch

/** Loads the agent's performance stats for the dashboard's range toggle + header greeting. */
class DashboardViewModel : ViewModel() {
    var range by mutableStateOf("daily")
        private set
    var stats by mutableStateOf<Stats?>(null)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    /**
     * Falls back to "Agent" when the session holds no name.
     */
    val agentName: String get() = Graph.session.agentName ?: "Agent"
    val agentCode: String? get() = Graph.session.agentCode

    /**
     * range is set before load() because load() reads it when it starts the request.
     */
    fun selectRange(r: String) { range = r; load() }

    fun load() {
        // Only the error is cleared here; the previous stats stay visible until the new range
        // loads. An answer for a range no longer selected is dropped.
        error = null
        val r = range
        viewModelScope.launch {
            try { Graph.repo.performance(r).stats.let { if (range == r) stats = it } }
            catch (e: Throwable) { if (range == r) error = Graph.repo.readableError(e) }
        }
    }

    /** Logs out, then calls [onDone]. */
    fun logout(onDone: () -> Unit) {
        viewModelScope.launch {
            Graph.repo.logout()
            onDone()
        }
    }
}
