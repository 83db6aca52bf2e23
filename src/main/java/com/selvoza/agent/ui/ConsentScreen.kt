/*
 * Shows a company-phone notice, asks for READ_CALL_LOG access and then calls onDone. The button
 * skips the system dialog when CallLogReader already reports the permission. Otherwise it launches
 * the request, and the launcher's result callback finishes the flow. Both paths set the session's
 * call-monitoring consent flag to true before onDone, so the caller sees the same state either
 * way.
 */
package com.selvoza.agent.ui

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selvoza.agent.Graph
import com.selvoza.agent.util.CallLogReader

/** Notice + runtime request for call-log access. */
@Composable
fun CallMonitoringConsentScreen(onDone: () -> Unit) {
    // Read here because the onClick lambda needs a Context for the permission check, and
    // LocalContext can only be read during composition.
    val context = LocalContext.current
    // Consent is recorded once the permission dialog returns, whatever the answer.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        Graph.session.setCallMonitoringConsent(true)
        onDone()
    }

    // Fills the screen inside 24dp padding and centers the title, notice and button on both axes.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            "Company phone notice",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
        Text(
            "This is a company phone provided by Northwind Lending. To manage work calls, this app " +
            "records the phone's call log (numbers, date, time and duration) for work purposes only." +
            "\n\nPlease allow call-log access to continue.",
            modifier = Modifier.padding(top = 16.dp),
            style = MaterialTheme.typography.bodyLarge
        )
        Button(
            onClick = {
                if (CallLogReader.hasPermission(context)) {
                    // Mirrors the launcher callback in the same order, so the flag is already
                    // stored when the caller reacts to onDone.
                    Graph.session.setCallMonitoringConsent(true)
                    onDone()
                } else launcher.launch(Manifest.permission.READ_CALL_LOG)
            },
            modifier = Modifier.padding(top = 28.dp)
        ) { Text("I understand") }
    }
}
