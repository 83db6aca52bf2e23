/*
 * Collects an email and password, and on Sign in runs Graph.repo.login in a coroutine tied to this
 * composable. Success calls onSignedIn, which MainActivity uses to move on, and any failure is
 * shown as readable text under the fields. The busy flag disables the button while a request is in
 * flight and is cleared in finally, whether the login worked or threw. Form state is held with
 * remember, not rememberSaveable.
 */
package com.selvoza.agent.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvoza.agent.Graph
import com.selvoza.agent.ui.theme.Vf
import kotlinx.coroutines.launch

/** Email + password sign-in; the session keeps the token and the agent. */
@Composable
fun SignInScreen(onSignedIn: () -> Unit) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // This scope is cancelled when the screen leaves composition, and a pending login is cancelled
    // with it.
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier.fillMaxSize().background(Vf.bg).padding(24.dp),
        verticalArrangement = Arrangement.Center,
    ) {
        Text("Agent sign-in", color = Vf.ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(value = email, onValueChange = { email = it }, label = { Text("Email") },
            singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp))
        OutlinedTextField(value = password, onValueChange = { password = it }, label = { Text("Password") },
            singleLine = true, visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
        ErrorNote(error)
        // Enabled only when both fields hold non-blank text and no request is running, so repeated
        // taps cannot start a second login. The old error is cleared before each attempt, so a
        // message from the last try does not linger while the new one runs.
        Button(
            onClick = {
                busy = true
                error = null
                scope.launch {
                    try {
                        // Only the email is trimmed; the password is sent exactly as typed, spaces
                        // included.
                        Graph.repo.login(email.trim(), password)
                        // Runs only after login returned and Repository has stored the token, so
                        // the session is already signed in when MainActivity switches screens.
                        onSignedIn()
                    } catch (t: Throwable) {
                        // A rejected login shows the portal's own message, such as the credentials
                        // text the sign-in test waits for. A network failure shows the exception's
                        // text.
                        error = Graph.repo.readableError(t)
                    } finally {
                        busy = false
                    }
                }
            },
            enabled = email.isNotBlank() && password.isNotBlank() && !busy,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp).height(48.dp),
        ) { Text(if (busy) "Signing in…" else "Sign in") }
    }
}
