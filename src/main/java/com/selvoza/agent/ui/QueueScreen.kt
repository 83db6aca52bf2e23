/*
 * Shows the agent's call queue from QueueViewModel state. It loads once on entry, then draws a
 * progress header, an office-hours banner, notices and errors, and one of four bodies: loading,
 * pool not open, all done, or the current contact. The contact card runs its own three-step flow:
 * card, then result sheet, then lead form. That step lives in remembered state keyed by contact
 * id, so each new contact starts back at the card. Calling stores a start time on the model before
 * dialing. Skip, return and submit all go through model methods, and the action buttons disable
 * while model.submitting is set.
 */
package com.selvoza.agent.ui

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoza.agent.net.ContactDto
import com.selvoza.agent.net.OfficeStatus
import com.selvoza.agent.net.PoolStatus
import com.selvoza.agent.ui.theme.Vf
import com.selvoza.agent.util.Phone

/**
 * The agent's call queue.
 *
 * One contact at a time, with Call / Skip / Return buttons.
 * After a call the screen switches to the call-result form.
 *
 * Skip keeps a number on the agent's own plate. Return hands it back
 * to the office pool for someone else.
 */
@Composable
fun QueueScreen(
    modifier: Modifier = Modifier,
    model: QueueViewModel = viewModel(),
) {
    // LaunchedEffect(Unit) runs when the screen enters composition and not on later
    // recompositions. Within this screen, later reloads come from the Refresh button.
    LaunchedEffect(Unit) { model.load() }

    // Saved plus pending is the progress denominator. For example, 3 saved and 5 pending give a
    // total of 8, so the bar shows 3/8 = 0.375.
    val total = model.savedToday + model.pending
    val schedule = model.schedule
    // This is true only when schedule and pool are both present, the pool is enabled, and it is
    // not open. A null schedule or pool makes the chain null, and "== true" turns that into false.
    val poolClosed = schedule?.pool?.let { it.enabled && !it.open } == true
    val current = model.current

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Vf.bg)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        // Progress + refresh
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "Today's calls", color = Vf.ink, fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    "${model.savedToday} ${if (model.savedToday == 1) "call" else "calls"} saved · ${model.pending} pending",
                    color = Vf.muted, fontSize = 14.sp,
                )
            }
            // Refresh is disabled while a load or a submission is running, so a reload cannot
            // start on top of either.
            TextButton(onClick = { model.load() }, enabled = !model.loading && !model.submitting) {
                refreshButtonContent()
            }
        }
        // The zero-total case returns 0f directly, because 0f / 0 would be NaN.
        LinearProgressIndicator(
            progress = { if (total == 0) 0f else model.savedToday.toFloat() / total },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp)
                .height(6.dp),
            color = Vf.accent,
            trackColor = Vf.line,
            strokeCap = StrokeCap.Round,
            gapSize = 0.dp,
            drawStopIndicator = {},
        )

        // Office-hours banner
        schedule?.office?.let { OfficeBanner(it) }
        // While a contact card is shown, the card draws model.error at its own bottom. Here the
        // error is drawn only when there is no card, so it never appears twice.
        if (current == null) ErrorNote(model.error)
        model.notice?.let {
            Text(it, color = Vf.good, fontSize = 13.sp, modifier = Modifier.padding(top = 10.dp))
        }

        // Branch order matters. Loading wins over everything. The pool-closed message appears only
        // when no contact is held, so a contact already assigned still shows while the pool is
        // closed. With no contact and an open or absent pool, the agent sees All done.
        if (model.loading) {
            MutedText("Loading…", modifier = Modifier.padding(top = 24.dp))
        } else if (poolClosed && current == null) {
            // poolClosed can only be true when schedule and its pool were non-null, which is what
            // the !! relies on.
            PoolNotOpen(model.schedule!!.pool)
        } else if (current == null) {
            AllDone(model.savedToday)
        } else {
            // Keying on the contact id discards the card's remembered step and dialog flag when
            // the contact changes, so the next contact opens at Step.Card.
            key(current.id) {
                ContactCard(model = model, dto = current)
            }
        }
    }
}

@Composable
private fun OfficeBanner(status: OfficeStatus) {
    // An office with hours disabled gets no banner at all.
    if (!status.enabled) return
    // Only "open" and "done" have their own styles. Any other status value falls through to the
    // warning-styled "not started" text. For example, status "open" with end "18:00" becomes
    // "Office open · till 18:00", and a missing end drops the suffix.
    val (text, bg, fg) = when (status.status) {
        "open" -> Triple("Office open" + (status.end?.let { " · till $it" } ?: ""), Vf.goodBg, Vf.good)
        "done" -> Triple("Office closed for today", Vf.grayBg, Vf.gray)
        else -> Triple(
            "Office not started" + (status.start?.let { " · starts $it" } ?: ""),
            Vf.warnBg, Vf.warn,
        )
    }
    Text(
        text,
        color = fg,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .background(bg, RoundedCornerShape(10.dp))
            .padding(horizontal = 14.dp, vertical = 10.dp),
    )
}

@Composable
private fun PoolNotOpen(pool: PoolStatus) {
    VfCard(Modifier.padding(top = 16.dp)) {
        Text(
            "Numbers not open yet", color = Vf.ink, fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // Without a pool start time the text falls back to a generic check-back message.
        MutedText(
            if (pool.start != null) "Today's numbers open at ${pool.start}." else "Please check back shortly.",
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

@Composable
private fun AllDone(saved: Int) {
    VfCard(Modifier.padding(top = 16.dp)) {
        Text(
            "All done for today", color = Vf.ink,
            fontSize = 17.sp, fontWeight = FontWeight.SemiBold,
        )
        // Only exactly 1 uses the singular. 0 gives "0 calls", 1 gives "1 call", 2 gives "2
        // calls".
        MutedText(
            "$saved ${if (saved == 1) "call" else "calls"} saved today. Tap Refresh if new numbers were given to you.",
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

@Composable
private fun ContactCard(model: QueueViewModel, dto: ContactDto) {
    val context = LocalContext.current
    // The step is local to this card. It survives recomposition but resets whenever the caller's
    // key on the contact id changes.
    var step by remember { mutableStateOf(Step.Card) }
    var showReturn by remember { mutableStateOf(false) }

    // The start time is written to the model before Phone.call is invoked. The step then moves to
    // Result straight away, whether or not the call connects.
    fun dial() {
        model.callStartMillis = System.currentTimeMillis()
        Phone.call(context, dto.phone)
        step = Step.Result
    }

    // The launcher dials only when permission is granted. A denial leaves the card on Step.Card
    // with nothing else done.
    val permLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) dial()
    }

    // On confirm, the dialog is hidden first, then the value it returns is passed to
    // model.returnContact.
    if (showReturn) {
        ReturnContactDialog(
            onDismiss = { showReturn = false },
            onConfirm = {
                showReturn = false
                model.returnContact(it)
            },
        )
    }

    VfCard(Modifier.padding(top = 16.dp)) {
        // Badge row
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Only status "in_progress" gets the warning-colored callback badge. Every other
            // status, including unknown ones, shows "New contact".
            if (dto.status == "in_progress") {
                VfBadge(
                    "Callback due",
                    Vf.warn, Vf.warnBg,
                )
            } else {
                VfBadge("New contact")
            }
            Text(
                "Contact #${dto.id}", color = Vf.muted, fontSize = 12.sp,
                modifier = Modifier.weight(1f), textAlign = TextAlign.End,
            )
        }

        Text(
            dto.phone,
            color = Vf.ink, fontSize = 26.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 12.dp),
        )
        // Both a null name and a blank name (for example "  ") show the placeholder text.
        Text(
            dto.name?.takeIf { it.isNotBlank() } ?: "Name not provided",
            color = Vf.muted, fontSize = 15.sp,
        )

        when (step) {
            Step.Card -> {
                ContactHistoryPanel(dto.id)

                // Permission is checked at tap time. If it is missing, the system request is
                // launched and dialing happens later in the launcher callback.
                Button(
                    onClick = {
                        if (Phone.hasCallPermission(context)) dial()
                        else permLauncher.launch(Manifest.permission.CALL_PHONE)
                    },
                    enabled = !model.submitting,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp)
                        .height(50.dp),
                ) { callButtonContent() }

                // Above a font scale of 1.1 the two buttons stack full width. For example, a scale
                // of 1.3 stacks them, while 1.0 puts them side by side at equal weight.
                val fontScale = LocalDensity.current.fontScale
                // Each button is a lambda taking a Modifier so the same definition can be sized by
                // fillMaxWidth inside the Column or by weight inside the Row. Modifier.weight is
                // only available in the Row's scope, so the modifier has to be passed in from
                // there.
                val skip = @Composable { m: Modifier ->
                    OutlinedButton(
                        onClick = { model.skip() },
                        enabled = !model.submitting,
                        modifier = m.height(46.dp),
                        border = BorderStroke(1.dp, Vf.line),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Vf.ink),
                    ) { skipButtonContent() }
                }
                val returnBtn = @Composable { m: Modifier ->
                    OutlinedButton(
                        onClick = { showReturn = true },
                        enabled = !model.submitting,
                        modifier = m.height(46.dp),
                        border = BorderStroke(1.dp, Vf.line),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Vf.bad),
                    ) { returnButtonContent() }
                }

                if (fontScale > 1.1f) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 10.dp),
                    ) {
                        skip(Modifier.fillMaxWidth())
                        returnBtn(Modifier.fillMaxWidth())
                    }
                } else {
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 10.dp),
                    ) {
                        skip(Modifier.weight(1f))
                        returnBtn(Modifier.weight(1f))
                    }
                }

                Text(
                    "Skip = this number comes back later today. Return = it goes back to the office pool for another agent.",
                    color = Vf.muted, fontSize = 12.sp,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }

            // Back goes to the card without submitting anything. A callback result is
            // submitted straight away, while a lead opens the lead form first.
            Step.Result -> ResultSheet(
                saving = model.submitting,
                onInterested = { step = Step.Lead },
                onResult = { model.submit(it) },
                onBack = { step = Step.Card },
            )

            // Back from the lead form returns to the result sheet rather than the card. The lead
            // itself is submitted through the same model.submit used for plain results.
            Step.Lead -> LeadForm(
                loanTypes = model.loanTypes,
                submitting = model.submitting,
                onBack = { step = Step.Result },
                onSubmit = { model.submit(it) },
            )
        }

        // This error note sits inside the card, under whichever step is showing. The screen-level
        // note is skipped while a card is present.
        ErrorNote(model.error)
    }
}

/**
 * These small wrappers hold the button labels used by the Refresh, Call, Skip and Return buttons
 * above.
 */
@Composable
private fun refreshButtonContent() = Text("Refresh")

@Composable
private fun callButtonContent() = Text("Call", fontWeight = FontWeight.Bold)

@Composable
private fun skipButtonContent() = Text("Skip")

@Composable
private fun returnButtonContent() = Text("Return")
