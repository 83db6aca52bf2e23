package com.selvoza.agent.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvoza.agent.Graph
import com.selvoza.agent.net.DispositionRequest
import com.selvoza.agent.net.FollowUp
import com.selvoza.agent.net.LoanType
import kotlinx.coroutines.launch
import java.net.HttpURLConnection

/**
 * Loads the follow-up queue and loan types, and submits dispositions. When the caller sets
 * [callStartMillis], the elapsed time since then is sent as `DispositionRequest.durationSeconds`,
 * but only when the request doesn't already carry a duration.
 */
class FollowUpsViewModel : ViewModel() {
    var items by mutableStateOf<List<FollowUp>>(emptyList())
        private set
    var loanTypes by mutableStateOf<List<LoanType>>(emptyList())
        private set
    var loading by mutableStateOf(true)
        private set

    // Load and submit failures.
    var error by mutableStateOf<String?>(null)
        private set
    // Non-error message shown after a submit, including a 409 conflict.
    var notice by mutableStateOf<String?>(null)
        private set
    var submitting by mutableStateOf(false)
        private set

    // The follow-up currently being dispositioned (null = sheet closed).
    var selected by mutableStateOf<FollowUp?>(null)
        private set

    // Set by the caller when a call starts; cleared on open.
    var callStartMillis: Long? = null

    fun load() {
        loading = true; error = null
        viewModelScope.launch {
            try {
                items = Graph.repo.followUps().followUps
                // Loan types are fetched once; an empty result is fetched again on the next load.
                if (loanTypes.isEmpty()) loanTypes = Graph.repo.loanTypes()
            } catch (e: Throwable) {
                error = Graph.repo.readableError(e)
            } finally {
                // Runs on failure too, so the spinner always stops.
                loading = false
            }
        }
    }

    /** Opens the disposition sheet for [item]; a new call attempt starts with a clean error/notice + timer. */
    fun open(item: FollowUp) {
        error = null; notice = null
        callStartMillis = null
        selected = item
    }

    fun close() {
        // The sheet cannot be closed while a submit is in flight.
        if (submitting) return
        error = null
        selected = null
    }

    /**
     * Submits the disposition for [selected]; a missing durationSeconds is filled from the elapsed time
     * since [callStartMillis].
     */
    fun submit(request: DispositionRequest) {
        val item = selected ?: return
        // A second submit while one is in flight is dropped.
        if (submitting) return
        submitting = true; error = null; notice = null
        // Measured now, before the request starts, so network time is not counted; 95,500 ms
        // elapsed gives 95 seconds.
        val durationSecs = callStartMillis?.let { ((System.currentTimeMillis() - it) / 1000).toInt() }
        viewModelScope.launch {
            try {
                // A duration already in the request takes precedence over the measured one.
                Graph.repo.disposition(item.contactId, request.copy(durationSeconds = request.durationSeconds ?: durationSecs))
                notice = "Saved: ${outcomeLabel(request.outcome)}"
                selected = null
                load()
            } catch (e: Throwable) {
                // A 409 conflict means the follow-up was already handled: show the message, close and reload.
                val code = Graph.repo.httpCode(e)
                val msg = Graph.repo.readableError(e)
                // A 409 is shown as a notice rather than an error.
                if (code == HttpURLConnection.HTTP_CONFLICT) {
                    notice = msg; selected = null; load()
                } else {
                    error = msg
                }
            } finally {
                submitting = false
            }
        }
    }
}
