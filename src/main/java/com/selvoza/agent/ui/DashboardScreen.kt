/*
 * Renders the agent dashboard from DashboardViewModel's state: the greeting and agent code, one
 * chip per report range, any error, the stats card once stats arrive, and a Log out button. Each
 * chip sends its key to selectRange, and the card shows only while stats is non-null. onLoggedOut
 * is handed to the model's logout, so the model decides when it runs. LabelValue is the two-column
 * row that StatusScreen also uses.
 */
package com.selvoza.agent.ui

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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoza.agent.ui.theme.Vf

/**
 * Each pair is the key sent as the performance range query, then the chip's label.
 */
private val ranges = listOf("daily" to "Today", "weekly" to "This week", "monthly" to "This month")

/** The agent's greeting, performance stats for a range, and Log out. */
@Composable
fun DashboardScreen(onLoggedOut: () -> Unit, model: DashboardViewModel = viewModel()) {
    // Keyed on Unit, so load runs each time the screen enters composition. That includes every
    // return to the Dashboard tab, because HomeScreen drops this screen while another tab shows.
    LaunchedEffect(Unit) { model.load() }

    Column(
        modifier = Modifier.fillMaxSize().background(Vf.bg).verticalScroll(rememberScrollState()).padding(16.dp),
    ) {
        Text("Hello, ${model.agentName}", color = Vf.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // The code line is left out entirely when the agent has no code.
        model.agentCode?.let { Text("Agent code $it", color = Vf.muted, fontSize = 14.sp) }

        Row(modifier = Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip is selected when its key equals model.range, so a range outside this list
            // leaves no chip selected.
            ranges.forEach { (r, label) ->
                FilterChip(selected = model.range == r, onClick = { model.selectRange(r) }, label = { Text(label) })
            }
        }
        ErrorNote(model.error)

        model.stats?.let { s ->
            VfCard(Modifier.padding(top = 12.dp)) {
                LabelValue("Calls", "${s.calls}")
                LabelValue("Connected", "${s.connected}")
                LabelValue("Not reachable", "${s.notReachable}")
                LabelValue("Not interested", "${s.notInterested}")
                LabelValue("Interested", "${s.interested}")
                LabelValue("Call later", "${s.callLater}")
                LabelValue("Verified leads", "${s.verified}")
                // callSeconds is split with integer division into whole minutes and leftover
                // seconds; for example, 65 becomes "1 min 5 s".
                LabelValue("Talk time", "${s.callSeconds / 60} min ${s.callSeconds % 60} s")
            }
        }

        OutlinedButton(
            onClick = { model.logout(onLoggedOut) },
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp).height(46.dp),
            border = BorderStroke(1.dp, Vf.line),
        ) { Text("Log out", color = Vf.bad) }
    }
}

/** One "label ... value" line of a card. */
@Composable
fun LabelValue(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // weight(1f) gives the label the remaining width, which pushes the value to the right
        // edge.
        Text(label, color = Vf.muted, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(value, color = Vf.ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}
