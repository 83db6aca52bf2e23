package com.selvoza.agent.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selvoza.agent.Graph
import com.selvoza.agent.net.ContactDto
import com.selvoza.agent.net.DispositionRequest
import com.selvoza.agent.net.LoanType
import com.selvoza.agent.net.ScheduleStatus
import kotlinx.coroutines.launch
import java.net.HttpURLConnection

/**
 * The agent's personal call queue: the current contact, skipping, returning it to the pool
 * and saving a disposition for it.
 */
class QueueViewModel : ViewModel() {

    var contacts by mutableStateOf<List<ContactDto>>(emptyList()); private set
    var loanTypes by mutableStateOf<List<LoanType>>(emptyList()); private set
    var loading by mutableStateOf(true); private set
    var error by mutableStateOf<String?>(null); private set
    var notice by mutableStateOf<String?>(null); private set
    var submitting by mutableStateOf(false); private set
    var schedule by mutableStateOf<ScheduleStatus?>(null); private set

    /** Contacts the agent has saved so far today, counted up as they work. */
    var savedToday by mutableStateOf(0); private set

    /** Wall-clock time (ms) the current call started, used to stamp the call duration. */
    var callStartMillis: Long? = null

    var index by mutableStateOf(0); private set

    val current: ContactDto? get() = contacts.getOrNull(index)
    /**
     * After the last contact is handled, index runs past the end; current is then null and this
     * stays at 0.
     */
    val pending: Int get() = (contacts.size - index).coerceAtLeast(0)

    fun load() {
        loading = true
        error = null
        notice = null
        viewModelScope.launch {
            try {
                val resp = Graph.repo.queue()
                contacts = resp.contacts
                schedule = resp.schedule
                index = 0
                // Seed today's count from the server; a failure here is ignored.
                runCatching { Graph.repo.me() }.onSuccess { savedToday = it.today.calls }
                // Loan types are fetched only while the list is empty; if this throws, the new
                // contacts are already set alongside the error.
                if (loanTypes.isEmpty()) loanTypes = Graph.repo.loanTypes()
            } catch (t: Throwable) {
                error = Graph.repo.readableError(t)
            } finally {
                loading = false
            }
        }
    }

    fun skip() {
        callStartMillis = null
        error = null
        notice = null
        current?.let {
            // The current contact is moved to the end, so index stays put and the next contact
            // slides into it; with one contact left it stays current.
            val mutable = contacts.toMutableList()
            mutable.removeAt(index)
            mutable.add(it)
            contacts = mutable
        }
    }

    /** Hand the current contact back into the pool, with an optional reason. */
    fun returnContact(reason: String?) {
        val contact = current ?: return
        if (submitting) return
        submitting = true
        error = null
        notice = null
        viewModelScope.launch {
            try {
                // A blank or whitespace-only reason is sent as null.
                Graph.repo.cancel(contact.id, reason?.trim()?.ifBlank { null })
                callStartMillis = null
                index += 1
                notice = "Contact returned to the pool."
            } catch (t: Throwable) {
                error = Graph.repo.readableError(t)
            } finally {
                submitting = false
            }
        }
    }

    fun submit(request: DispositionRequest, onSaved: () -> Unit = {}) {
        val contact = current ?: return
        // One flag guards both submit and returnContact, so a second tap during a request is
        // dropped.
        if (submitting) return
        submitting = true
        error = null
        notice = null
        // Stamp how long the call lasted, if its start time was recorded.
        val elapsed = callStartMillis?.let { ((System.currentTimeMillis() - it) / 1000).toInt() }
        viewModelScope.launch {
            try {
                // A duration already in the request wins; measured time is cut to whole seconds,
                // so 95,900 ms sends 95.
                Graph.repo.disposition(contact.id, request.copy(durationSeconds = request.durationSeconds ?: elapsed))
                callStartMillis = null
                savedToday += 1
                index += 1
                notice = "Saved: ${outcomeLabel(request.outcome)}"
                onSaved()
            } catch (t: Throwable) {
                // 409: move past this contact and show the server's message instead of an error.
                val code = Graph.repo.httpCode(t)
                val msg = Graph.repo.readableError(t)
                // Unlike a normal save, savedToday is not counted, but onSaved still runs.
                if (code == HttpURLConnection.HTTP_CONFLICT) {
                    callStartMillis = null
                    index += 1
                    notice = msg
                    onSaved()
                } else {
                    error = msg
                }
            } finally {
                submitting = false
            }
        }
    }
}
