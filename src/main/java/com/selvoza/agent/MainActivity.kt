/*
 * Launches the app and picks its first screen. Graph.init builds the session and repository, then
 * Compose shows sign-in, the call-log notice or home, chosen from two state flags read from
 * Session. The screens' callbacks flip those flags, so signing in or out changes the screen
 * without rereading preferences.
 */
package com.selvoza.agent

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.selvoza.agent.ui.CallMonitoringConsentScreen
import com.selvoza.agent.ui.HomeScreen
import com.selvoza.agent.ui.SignInScreen
import com.selvoza.agent.ui.theme.VarahiTheme

/** The launcher activity: sign-in, then the call-log notice, then home, by what Session holds. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContent, because the composable below reads Graph.session, a lateinit
        // property that throws until init sets it.
        Graph.init(applicationContext)
        setContent {
            VarahiTheme {
                var signedIn by remember { mutableStateOf(Graph.session.token != null) }
                var consent by remember { mutableStateOf(Graph.session.callMonitoringConsent) }
                when {
                    // Sign-in is checked before consent, so a signed-out phone that already
                    // consented still lands on sign-in. Log-out only clears signedIn and leaves
                    // consent as it was.
                    !signedIn -> SignInScreen(onSignedIn = { signedIn = true })
                    !consent -> CallMonitoringConsentScreen(onDone = { consent = true })
                    else -> HomeScreen(onLoggedOut = { signedIn = false })
                }
            }
        }
    }
}
