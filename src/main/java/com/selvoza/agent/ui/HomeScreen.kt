/*
 * Shows a tab row and, below it, only the screen of the selected tab. The index is kept with
 * rememberSaveable, so it survives configuration changes. onLoggedOut goes only to the dashboard,
 * the one tab here that offers Log out.
 */
package com.selvoza.agent.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

private val tabs = listOf("Queue", "Follow-ups", "Dashboard", "Status")

/** Home: one tab each for the queue, follow-ups, dashboard and application status. */
@Composable
fun HomeScreen(onLoggedOut: () -> Unit) {
    var tab by rememberSaveable { mutableIntStateOf(0) }
    Column(modifier = Modifier.fillMaxSize()) {
        TabRow(selectedTabIndex = tab, containerColor = Color.White) {
            tabs.forEachIndexed { i, title ->
                Tab(selected = tab == i, onClick = { tab = i }, text = { Text(title) })
            }
        }
        // Any index past 2 shows Status. The index is only ever set from the tabs list, so it
        // stays within 0 to 3.
        when (tab) {
            0 -> QueueScreen()
            1 -> FollowUpsScreen()
            2 -> DashboardScreen(onLoggedOut = onLoggedOut)
            else -> StatusScreen()
        }
    }
}
