/*
 * Holds the state of a phone-number lookup as Compose observable values, so any UI reading them
 * recomposes when they change. The UI writes phone directly, then calls lookup, which queries
 * Graph.repo in viewModelScope and fills either result or error. reset returns everything to its
 * starting values.
 */
package com.selvoza.agent.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvoza.agent.Graph
import com.selvoza.agent.net.ApplicationStatus
import kotlinx.coroutines.launch

class StatusViewModel : ViewModel() {
    var phone by mutableStateOf("")
    var result by mutableStateOf<ApplicationStatus?>(null)
        private set
    var loading by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set

    fun lookup() {
        if (phone.isBlank()) return
        // Both outputs are cleared before launching, so an old answer or error never shows while
        // the new request is loading.
        loading = true
        error = null
        result = null
        viewModelScope.launch {
            try {
                result = Graph.repo.lookupApplication(phone)
            } catch (t: Throwable) {
                error = Graph.repo.readableError(t)
            } finally {
                // This runs in finally, so loading drops after success and after failure alike.
                loading = false
            }
        }
    }

    fun reset() { phone = ""; result = null; error = null; loading = false }
}
