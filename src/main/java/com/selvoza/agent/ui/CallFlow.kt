/*
 * Jetpack Compose pieces for one call's flow: a pre-call history panel, the outcome sheet, a lead
 * form for an interested customer and a dialog for sending the contact back, plus the formatting
 * helpers they share. ContactHistoryPanel loads history for a contact id and renders it through
 * HistoryBody, which formats each row with prettyDateTime, outcomeLabel, outcomeColors and rupees.
 * ResultSheet and LeadForm send nothing themselves; each builds a DispositionRequest and passes it
 * to a callback supplied by the caller. The caller also owns the saving and submitting flags that
 * disable their buttons while a request is in flight. The "Call later" path goes through
 * pickCallbackDateTime, whose output string uses the same pattern prettyDateTime parses.
 */
package com.selvoza.agent.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvoza.agent.Graph
import com.selvoza.agent.net.ContactHistory
import com.selvoza.agent.net.DispositionRequest
import com.selvoza.agent.net.LoanType
import com.selvoza.agent.ui.theme.Vf
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Rounded white card with a hairline border — the basic building block. */
@Composable
fun VfCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The width is always forced to fill the parent, and this is applied after any caller
    // modifier, so callers can add padding but cannot make the card narrower. Zero elevation
    // leaves the 1dp border as the only edge.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, Vf.line),
    ) {
        // The caller's content runs in this Column's scope, so its children stack vertically
        // inside 18dp of padding.
        Column(modifier = Modifier.padding(18.dp), content = content)
    }
}

/** Small soft pill label, e.g. an outcome or a call-count badge. */
@Composable
fun VfBadge(text: String, color: Color = Vf.accent, background: Color = Vf.soft) {
    Text(
        text = text,
        color = color,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .background(background, RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

/** Human label for a disposition `outcome` code. */
fun outcomeLabel(outcome: String?): String = when (outcome) {
    "interested" -> "Interested"
    "not_interested" -> "Not interested"
    "call_later" -> "Call later"
    "not_reachable" -> "Not reachable"
    "not_working" -> "Wrong number"
    // A null outcome gets a dash. Any unlisted code falls through to the branch below, so
    // "no_answer" becomes "No answer" instead of being hidden.
    null -> "—"
    else -> outcome.replace('_', ' ').replaceFirstChar { it.uppercase() }
}

/** Colour pair (text, background) for a disposition outcome pill. */
private fun outcomeColors(outcome: String?): Pair<Color, Color> = when (outcome) {
    "interested" -> Vf.good to Vf.goodBg
    "not_interested", "not_working" -> Vf.bad to Vf.badBg
    "call_later" -> Vf.warn to Vf.warnBg
    else -> Vf.gray to Vf.grayBg
}

/**
 * Turns a backend timestamp ("2026-06-07 14:32:00") into a readable "7 Jun, 2:32 PM".
 * Anything unparseable is returned verbatim rather than dropped.
 */
fun prettyDateTime(raw: String?): String {
    // Null, empty and whitespace-only input all show the same dash that outcomeLabel uses for a
    // missing value.
    if (raw.isNullOrBlank()) return "—"
    return try {
        // Locale.US pins the month names and the AM/PM marker, so the output does not change with
        // the device language.
        val parsed = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(raw)
        // Worked example: a time part of 14:32:00 comes out as "2:32 PM", and the day loses its
        // leading zero because of the single "d".
        SimpleDateFormat("d MMM, h:mm a", Locale.US).format(parsed!!)
    } catch (e: Throwable) {
        // Catching Throwable means a malformed value can never crash the history list; the agent
        // just sees the backend text as it arrived.
        raw
    }
}

/** Formats a rupee amount compactly (e.g. "₹25,00,000"), or null when absent. */
fun rupees(v: Double?): String? =
    v?.let { "₹" + NumberFormat.getIntegerInstance(Locale("en", "IN")).format(it.toLong()) }

/**
 * Pre-call history strip. Shows how often this number has been called,
 * when, by whom, with what outcome, and whether it is already a lead. Degrades
 * soft: a lookup failure renders a muted note rather than blocking the call.
 */
@Composable
fun ContactHistoryPanel(contactId: Long) {
    // produceState is keyed on contactId, so a different contact cancels the old load and starts
    // again from Loading. Recomposition for the same id does not refetch.
    val state by
        produceState<HistoryState>(initialValue = HistoryState.Loading, contactId) {
            value =
                try {
                    // HistoryState is a local three-way state: Loading, Loaded with the history,
                    // or Failed with a message.
                    HistoryState.Loaded(Graph.repo.history(contactId))
                } catch (e: Throwable) {
                    // Any failure is turned into a message instead of being rethrown, so the panel
                    // shows a note and never blocks the call UI.
                    HistoryState.Failed(Graph.repo.readableError(e))
                }
        }
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
            .background(Vf.bg, RoundedCornerShape(10.dp))
            .padding(14.dp),
    ) {
        // Copying state into s lets the Failed and Loaded branches smart-cast and read their
        // payloads.
        when (val s = state) {
            HistoryState.Loading -> Text("Checking call history…", color = Vf.muted, fontSize = 13.sp)
            is HistoryState.Failed ->
                Text("Call history unavailable: ${s.message}", color = Vf.muted, fontSize = 13.sp)
            is HistoryState.Loaded -> HistoryBody(s.history)
        }
    }
}

/**
 * Renders the history into the caller's Column, so every Text and Row here stacks vertically. The
 * function has three parts: a lead box, up to five recent calls, and a count of older calls.
 */
@Composable
private fun HistoryBody(history: ContactHistory) {
    // The early return covers only a number with no calls and no lead. A lead with zero calls
    // still goes through the full layout below.
    if (history.totalCalls == 0 && history.lead == null) {
        Text("First call to this number", color = Vf.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Text("No earlier calls recorded.", color = Vf.muted, fontSize = 13.sp)
        return
    }

    // Header: call count.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Call history", color = Vf.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        // The 1/n check keeps the wording singular for a single call. The accent colours appear
        // only when totalCalls is 0, which can happen only when a lead exists.
        VfBadge(
            text = if (history.totalCalls == 1) "Called 1 time" else "Called ${history.totalCalls} times",
            color = if (history.totalCalls > 0) Vf.warn else Vf.accent,
            background = if (history.totalCalls > 0) Vf.warnBg else Vf.soft,
        )
    }

    // Lead status — flagged clearly so a caller knows the pipeline stage.
    history.lead?.let { lead ->
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp)
                .background(Vf.soft, RoundedCornerShape(8.dp))
                .padding(10.dp),
        ) {
            // Each optional lead field adds its " · " separator only when present, so missing
            // fields leave no stray dots.
            Text(
                "Already a lead" + (lead.name?.let { " · $it" } ?: ""),
                color = Vf.accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
            )
            // listOfNotNull drops a missing loan type or amount, for example only an amount gives
            // just "₹25,00,000". When both are missing the string is empty and the line is
            // skipped. rupees drops the fraction through toLong.
            val loan = listOfNotNull(lead.loanType, rupees(lead.loanAmount)).joinToString(" · ")
            if (loan.isNotBlank()) Text(loan, color = Vf.ink, fontSize = 13.sp)
            // The loan status line is always shown, falling back to "Not in pipeline" when the
            // lead has no stage label.
            Text(
                "Loan status: " + (lead.stageLabel ?: "Not in pipeline") +
                    (lead.lender?.let { " · $it" } ?: ""),
                color = Vf.ink, fontSize = 13.sp,
            )
        }
    }

    // Recent call log. Show up to 5.
    val recent = history.calls.take(5)
    // Dividers go above each row. Only the first one gets top padding, which separates the list
    // from the header or lead box above it.
    recent.forEachIndexed { index, call ->
        HorizontalDivider(color = Vf.line, modifier = if (index == 0) Modifier.padding(top = 10.dp) else Modifier)
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier.weight(1f)) {
                Text(prettyDateTime(call.calledAt), color = Vf.ink, fontSize = 13.sp, fontWeight = FontWeight.Medium)
                Text("Called by ${call.agent ?: "—"}", color = Vf.muted, fontSize = 12.sp)
                call.callbackAt?.let { Text("Callback: ${prettyDateTime(it)}", color = Vf.muted, fontSize = 12.sp) }
                call.notes?.takeIf { it.isNotBlank() }?.let { Text(it, color = Vf.muted, fontSize = 12.sp) }
            }
            // The outcome pill reuses the shared colour mapping, so an unknown outcome gets the
            // gray pair.
            val (fg, bg) = outcomeColors(call.outcome)
            VfBadge(outcomeLabel(call.outcome), color = fg, background = bg)
        }
    }
    // The remainder is counted from totalCalls, not from the length of calls. With 8 total calls,
    // five rows are shown and "+ 3 older calls" appears.
    if (history.totalCalls > 5) {
        // Nothing is shown when totalCalls is 5 or fewer.
        Text("+ ${history.totalCalls - 5} older calls", color = Vf.muted, fontSize = 12.sp)
    }
}

/**
 * The disposition step. Five buttons — four report-only outcomes plus
 * "Interested" which opens the lead form. "Call later" opens a callback picker.
 */
@Composable
fun ResultSheet(
    saving: Boolean,
    onInterested: () -> Unit,
    onResult: (DispositionRequest) -> Unit,
    onBack: () -> Unit,
) {
    // The Context is read during composition because the picker dialogs need it later, inside a
    // click handler where composition locals cannot be read.
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxWidth().padding(top = 18.dp)) {
        Text("What happened on the call?", color = Vf.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)

        // "Interested" sends no request here. It only calls onInterested, so the caller can switch
        // to LeadForm, which sends the full request.
        Button(
            onClick = onInterested,
            enabled = !saving,
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp).height(48.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Vf.good),
        ) { Text("Interested") }

        // The outcome codes here must match the keys in outcomeLabel and outcomeColors; "Wrong
        // number" is sent as "not_working".
        ResultButton("Not interested", saving) { onResult(DispositionRequest(outcome = "not_interested")) }
        // Tapping only opens the pickers. onResult fires after both a date and a time are chosen,
        // so cancelling either dialog sends nothing.
        ResultButton("Call later", saving) {
            pickCallbackDateTime(context) { at -> onResult(DispositionRequest(outcome = "call_later", callbackAt = at)) }
        }
        ResultButton("Not reachable", saving) { onResult(DispositionRequest(outcome = "not_reachable")) }
        ResultButton("Wrong number", saving) { onResult(DispositionRequest(outcome = "not_working")) }

        // Back is disabled while saving as well, so the agent cannot leave the sheet while a
        // request is still in flight.
        TextButton(onClick = onBack, enabled = !saving, modifier = Modifier.padding(top = 6.dp)) {
            Text("Back")
        }
        // The saving flag comes from the caller; this sheet never clears it.
        if (saving) Text("Saving…", color = Vf.muted, fontSize = 13.sp)
    }
}

/**
 * A full-width outlined button, 48dp tall, that is disabled while saving is true.
 */
@Composable
private fun ResultButton(label: String, saving: Boolean, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        enabled = !saving,
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp).height(48.dp),
        border = BorderStroke(1.dp, Vf.line),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = Vf.ink),
    ) { Text(label) }
}

/** Date then time picker; hands back the chosen "2026-06-07 18:00:00". */
fun pickCallbackDateTime(context: Context, onPicked: (String) -> Unit) {
    // One snapshot of "now" seeds both pickers and sets the earliest date the date picker allows.
    val cal = Calendar.getInstance()
    // The time dialog opens only from inside the date callback, so the two dialogs appear in
    // order. The false argument selects a 12-hour clock.
    DatePickerDialog(context, { _, year, month, day ->
        TimePickerDialog(context, { _, hour, minute ->
            val chosen = Calendar.getInstance().apply { set(year, month, day, hour, minute, 0) }
            // DatePicker months start at 0, and Calendar.set expects the same, so no shift is
            // needed. Seconds are forced to 0, so 6:00 PM comes out as "... 18:00:00".
            onPicked(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(chosen.time))
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show()
    }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
        .apply { datePicker.minDate = cal.timeInMillis }
        .show()
}

/**
 * Single-screen lead form. Only the name is required; every other field is
 * optional.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun LeadForm(
    loanTypes: List<LoanType>,
    submitting: Boolean,
    onBack: () -> Unit,
    onSubmit: (DispositionRequest) -> Unit,
) {
    // Plain remember keeps the field values only while the form stays in composition. Numbers are
    // kept as raw strings and parsed only on submit.
    var name by remember { mutableStateOf("") }
    var age by remember { mutableStateOf("") }
    var gender by remember { mutableStateOf<String?>(null) }
    var employment by remember { mutableStateOf<String?>(null) }
    // Holds the whole LoanType object; only its id goes into the request.
    var loanType by remember { mutableStateOf<LoanType?>(null) }
    var loanAmount by remember { mutableStateOf("") }
    var income by remember { mutableStateOf("") }
    var reference by remember { mutableStateOf("") }
    // Shared by the anchor field, the menu and each item, so choosing an item both records the
    // type and closes the menu.
    var typeMenuOpen by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxWidth().padding(top = 18.dp)) {
        Text("Customer & loan details", color = Vf.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)

        // Personal
        OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Name *") },
            singleLine = true, modifier = Modifier.fillMaxWidth().padding(top = 10.dp))

        // Loan type dropdown.
        ExposedDropdownMenuBox(expanded = typeMenuOpen, onExpandedChange = { typeMenuOpen = it },
            modifier = Modifier.padding(top = 8.dp)) {
            // The field is read-only and ignores typing, so a loan type can come only from the
            // menu. It shows an empty string until a type is chosen.
            OutlinedTextField(value = loanType?.name ?: "", onValueChange = {}, readOnly = true,
                label = { Text("Loan type") }, trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = typeMenuOpen) },
                modifier = Modifier.menuAnchor().fillMaxWidth())
            ExposedDropdownMenu(expanded = typeMenuOpen, onDismissRequest = { typeMenuOpen = false }) {
                // With an empty loanTypes list the menu opens with no items, and the type stays
                // null.
                loanTypes.forEach { lt ->
                    DropdownMenuItem(text = { Text(lt.name) }, onClick = { loanType = lt; typeMenuOpen = false })
                }
            }
        }

        OutlinedTextField(value = loanAmount, onValueChange = { loanAmount = it }, label = { Text("Loan amount (₹)") },
            singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
        OutlinedTextField(value = income, onValueChange = { income = it }, label = { Text("Monthly income (₹)") },
            singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp))

        // Employment + age + gender
        Text("Employment", color = Vf.muted, fontSize = 13.sp, modifier = Modifier.padding(top = 12.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // These chips toggle: tapping the selected one clears employment back to null. The
            // gender chips below do not work this way.
            FilterChip(selected = employment == "employee", onClick = { employment = if (employment == "employee") null else "employee" }, label = { Text("Employee") })
            FilterChip(selected = employment == "self_employed", onClick = { employment = if (employment == "self_employed") null else "self_employed" }, label = { Text("Self-employed") })
        }

        OutlinedTextField(value = age, onValueChange = { age = it }, label = { Text("Age") },
            singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp))

        Text("Gender", color = Vf.muted, fontSize = 13.sp, modifier = Modifier.padding(top = 12.dp))
        FlowRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // "Unknown" is the chip for null, so at any time exactly one gender chip is selected,
            // and choosing Unknown sends no gender.
            FilterChip(selected = gender == null, onClick = { gender = null }, label = { Text("Unknown") })
            FilterChip(selected = gender == "male", onClick = { gender = "male" }, label = { Text("Male") })
            FilterChip(selected = gender == "female", onClick = { gender = "female" }, label = { Text("Female") })
            FilterChip(selected = gender == "other", onClick = { gender = "other" }, label = { Text("Other") })
        }

        // Reference
        OutlinedTextField(value = reference, onValueChange = { reference = it }, label = { Text("Reference name") },
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp))

        Text("Name is required. Everything else is optional.", color = Vf.muted, fontSize = 12.sp,
            modifier = Modifier.padding(top = 8.dp))

        // Actions — Back (left) and Save & next (right, primary).
        Row(modifier = Modifier.fillMaxWidth().padding(top = 14.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            OutlinedButton(onClick = onBack, enabled = !submitting, modifier = Modifier.weight(1f).height(48.dp), border = BorderStroke(1.dp, Vf.line)) { Text("Back") }
            // The only check is on enablement; the name must be non-blank. Optional text is
            // trimmed, and anything blank or unparsable becomes null. For example, an age of
            // "25.5" fails toIntOrNull and is sent as null.
            Button(
                onClick = {
                    onSubmit(
                        DispositionRequest(
                            outcome = "interested",
                            name = name.trim(),
                            age = age.trim().toIntOrNull(),
                            referenceName = reference.trim().ifBlank { null },
                            loanTypeId = loanType?.id,
                            employment = employment,
                            loanAmount = loanAmount.trim().toDoubleOrNull(),
                            monthlyIncome = income.trim().toDoubleOrNull(),
                            gender = gender,
                        )
                    )
                },
                enabled = name.isNotBlank() && !submitting,
                modifier = Modifier.weight(1.4f).height(48.dp),
            ) { Text(if (submitting) "Saving…" else "Save lead & next") }
        }
    }
}

/** Confirmation for returning a contact to the shared pool, with an optional note. */
@Composable
fun ReturnContactDialog(onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // The note starts empty each time the dialog enters composition. It is passed on untrimmed and
    // may be empty.
    var note by remember { mutableStateOf("") }
    // Send only calls onConfirm and does not dismiss the dialog. It stays on screen until the
    // caller stops composing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Send contact for callback?") },
        text = {
            Column {
                Text("It goes back to the shared pool for another agent. Your name is recorded.")
                OutlinedTextField(value = note, onValueChange = { note = it },
                    label = { Text("Reason / note") }, modifier = Modifier.fillMaxWidth().padding(top = 12.dp))
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(note) }) { Text("Send") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        containerColor = Color.White,
    )
}

/**
 * Shows a shaded error box below the field above it.
 */
@Composable
fun ErrorNote(message: String?) {
    // Only null hides the box; an empty string still draws an empty red box.
    if (message == null) return
    Text(message, color = Vf.bad, fontSize = 13.sp,
        modifier = Modifier.fillMaxWidth().padding(top = 10.dp).background(Vf.badBg, RoundedCornerShape(8.dp)).padding(10.dp))
}

/**
 * Unlike the other helpers, this one takes its colour from the MaterialTheme scheme instead of the
 * fixed palette.
 */
@Composable
fun MutedText(text: String, modifier: Modifier = Modifier) {
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, modifier = modifier)
}
