/*
 * Lets the agent type a phone number and look up one application through StatusViewModel, whose
 * phone, loading, error and result fields drive the whole screen. Check status is disabled while a
 * lookup runs, and Clear calls reset. The result card puts a fixed placeholder in place of every
 * missing field, so no row is left empty.
 */
package com.selvoza.agent.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Modifier
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selvoza.agent.ui.theme.Vf

/** Looks up a loan application's status by the customer's phone number. */
@Composable
fun StatusScreen(model: StatusViewModel = viewModel()) {
    Column(modifier = Modifier.fillMaxSize().background(Vf.bg).padding(16.dp)) {
        Text("Application status", color = Vf.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // The typed text is held in the view model rather than in remember, so it lasts as long as
        // that model does.
        OutlinedTextField(value = model.phone, onValueChange = { model.phone = it }, label = { Text("Phone number") },
            singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp))
        Row(modifier = Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { model.lookup() }, enabled = !model.loading) { Text("Check status") }
            TextButton(onClick = { model.reset() }) { Text("Clear") }
        }
        if (model.loading) MutedText("Loading…", Modifier.padding(top = 12.dp))
        ErrorNote(model.error)
        model.result?.let { r ->
            VfCard(Modifier.padding(top = 12.dp)) {
                // A blank name counts as missing, so "" or "  " shows "Name not provided" instead
                // of an empty line.
                Text(r.name?.takeIf { it.isNotBlank() } ?: "Name not provided", color = Vf.ink, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                MutedText(r.phone)
                LabelValue("Loan type", r.loanType ?: "—")
                // When rupees gives null, the row shows a dash.
                LabelValue("Loan amount", rupees(r.loanAmount) ?: "—")
                // A null stageLabel is shown as not in the pipeline, not as a dash.
                LabelValue("Loan status", r.stageLabel ?: "Not in pipeline")
                LabelValue("Lender", r.lender ?: "—")
            }
        }
    }
}
