/*
 * Shows the agent's scheduled callbacks and walks one callback from dialling to a recorded
 * outcome. FollowUpsScreen takes all of its state from FollowUpsViewModel: items, loading, error
 * and notice fill the list, and a non-null selected swaps the list for FollowUpCall. FollowUpCall
 * keeps only its current step locally. The Dial step stores callStartMillis on the model before
 * the dialler opens, and the Result and Lead steps pass their outcome to model.submit. model.close
 * leaves the call view both from the system Back gesture and from the on-screen back button.
 */
package com.selvoza.agent.ui

import android.Manifest
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoza.agent.net.FollowUp
import com.selvoza.agent.ui.theme.Vf
import com.selvoza.agent.util.Phone

/**
 * The agent's scheduled callbacks: a list of the contacts to call back; tapping one
 * opens a full-screen call view (three steps — the call card, then the result, then
 * the lead form).
 */
@Composable
fun FollowUpsScreen(modifier: Modifier = Modifier, model: FollowUpsViewModel = viewModel()) {
    // With a Unit key this runs load once, when the screen enters composition. It sits above the
    // branch on selected, so moving between the list and the call view does not reload; only
    // Refresh loads again.
    LaunchedEffect(Unit) { model.load() }

    val selected = model.selected
    if (selected != null) {
        // A follow-up is open: show its call view; Back returns to the list.
        BackHandler { model.close() }
        // Keying on contactId gives each contact its own composition, so the remembered step in
        // FollowUpCall starts again at Card for a newly selected follow-up instead of carrying
        // over from the last one.
        key(selected.contactId) {
            FollowUpCall(model = model, up = selected, modifier = modifier)
        }
        // Returning early means the list below is not composed while a call view is open.
        return
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Vf.bg)
            .padding(16.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Follow-ups", color = Vf.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                // The count picks singular or plural, e.g. size 1 gives "1 callback to make" and
                // size 0 gives "0 callbacks to make".
                Text(
                    if (model.items.size == 1) "1 callback to make" else "${model.items.size} callbacks to make",
                    color = Vf.muted, fontSize = 14.sp,
                )
            }
            TextButton(onClick = { model.load() }, enabled = !model.loading) { Text("Refresh") }
        }

        // Surface a failure on the list.
        ErrorNote(model.error)
        model.notice?.let {
            Text(it, color = Vf.good, fontSize = 13.sp, modifier = Modifier.padding(top = 10.dp))
        }

        when {
            // Loading is tested first, so during a refresh the old items are hidden, and the
            // empty-state card only appears once loading has finished with no items.
            model.loading -> MutedText("Loading…", Modifier.padding(top = 24.dp))
            model.items.isEmpty() -> {
                VfCard(Modifier.padding(top = 16.dp)) {
                    Text("No callbacks scheduled.", color = Vf.ink, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "A contact you park as \"Follow up\" after a call shows here.",
                        color = Vf.muted, fontSize = 13.sp,
                    )
                }
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.padding(top = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Items are keyed by contactId so rows keep their identity across refreshes;
                    // LazyColumn requires these keys to be unique within the list.
                    items(model.items, key = { it.contactId }) { up ->
                        FollowUpCard(up, onCall = { model.open(up) })
                    }
                }
            }
        }
    }
}

@Composable
private fun FollowUpCard(up: FollowUp, onCall: () -> Unit) {
    VfCard {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(up.phone, color = Vf.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // A null or blank name both fall back to the same placeholder.
                Text(up.name?.takeIf { it.isNotBlank() } ?: "Name not provided", color = Vf.muted, fontSize = 14.sp)
            }
            // A follow-up without callbackAt shows "No time set" rather than an empty badge.
            VfBadge(
                up.callbackAt?.let { prettyDateTime(it) } ?: "No time set",
                color = Vf.warn,
                background = Vf.warnBg,
            )
        }
        up.notes?.takeIf { it.isNotBlank() }?.let { MutedText(it, Modifier.padding(top = 6.dp)) }
        Button(
            onClick = onCall,
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp).height(46.dp),
        ) { Text("Call", fontWeight = FontWeight.Bold) }
    }
}

/**
 * The full-screen call view for a follow-up, in three steps — the call card, then the
 * result, then the lead form. Back returns to the list (via [FollowUpsScreen]'s
 * BackHandler).
 */
@Composable
private fun FollowUpCall(model: FollowUpsViewModel, up: FollowUp, modifier: Modifier) {
    val context = LocalContext.current
    // The step is held with remember, not rememberSaveable, so it survives recomposition but is
    // lost when this view leaves composition.
    var step by remember { mutableStateOf(FollowStep.Card) }

    // Start the call timer, open the dialler and move on to the result step.
    fun dial() {
        // The start time is recorded before the dialler is handed the number, and dial is the only
        // path to the Result step, so it is set whether permission was already held or was just
        // granted.
        model.callStartMillis = System.currentTimeMillis()
        Phone.call(context, up.phone)
        step = FollowStep.Result
    }

    // The launcher is registered on every composition as the API requires; on denial nothing
    // happens and the view stays on the Card step.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) dial()
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Vf.bg)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        // Disabled while a submission is in flight so this button cannot close the view
        // mid-submit.
        TextButton(onClick = { model.close() }, enabled = !model.submitting) {
            Text("‹ Follow-ups")
        }
        VfCard(Modifier.padding(top = 4.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                VfBadge("Callback", color = Vf.warn, background = Vf.warnBg)
                // A missing callback time shows as an empty string here, leaving only the Callback
                // badge.
                Text(
                    up.callbackAt?.let { prettyDateTime(it) } ?: "",
                    color = Vf.muted, fontSize = 12.sp, textAlign = TextAlign.End,
                    modifier = Modifier.weight(1f),
                )
            }
            Text(up.phone, color = Vf.ink, fontSize = 26.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp))
            Text(up.name?.takeIf { it.isNotBlank() } ?: "Name not provided", color = Vf.muted, fontSize = 15.sp)

            when (step) {
                FollowStep.Card -> {
                    ContactHistoryPanel(contactId = up.contactId)
                    // Permission is checked on each tap, so revoking it later sends the next tap
                    // through the request dialog.
                    Button(
                        onClick = {
                            if (Phone.hasCallPermission(context)) dial()
                            else permLauncher.launch(Manifest.permission.CALL_PHONE)
                        },
                        enabled = !model.submitting,
                        modifier = Modifier.fillMaxWidth().padding(top = 16.dp).height(50.dp),
                    ) { Text("Dial", fontWeight = FontWeight.Bold) }
                }
                // "Interested" only advances to the lead form without submitting; every other
                // outcome is submitted straight away through the model.
                FollowStep.Result ->
                    ResultSheet(
                        saving = model.submitting,
                        onInterested = { step = FollowStep.Lead },
                        onResult = { model.submit(it) },
                        onBack = { step = FollowStep.Card },
                    )

                FollowStep.Lead -> {
                    // Back from the lead form returns to the result choices, not to the call card.
                    LeadForm(
                        loanTypes = model.loanTypes,
                        submitting = model.submitting,
                        onBack = { step = FollowStep.Result },
                        onSubmit = { model.submit(it) },
                    )
                }
            }

            // One error note sits below whichever step is showing, so a failed submit is visible
            // on both Result and Lead.
            ErrorNote(model.error)
        }
    }
}
