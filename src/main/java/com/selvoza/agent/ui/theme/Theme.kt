/*
 * Builds one light Material 3 color scheme from the Vf palette and applies it to whatever content
 * is wrapped in VarahiTheme.
 */
package com.selvoza.agent.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Every surfaceContainer role is set to white, so components drawn on those roles stay plain white
 * rather than tinted. The primary and secondary containers share the soft tone.
 */
private val LightColors = lightColorScheme(
    primary = Vf.accent,
    onPrimary = Color.White,
    primaryContainer = Vf.soft,
    onPrimaryContainer = Vf.accent,
    secondary = Vf.accentDark,
    onSecondary = Color.White,
    secondaryContainer = Vf.soft,
    onSecondaryContainer = Vf.accent,
    background = Vf.bg,
    surface = Color.White,
    onBackground = Vf.ink,
    onSurface = Vf.ink,
    surfaceVariant = Vf.soft,
    onSurfaceVariant = Vf.muted,
    outline = Vf.line,
    outlineVariant = Vf.line,
    error = Vf.bad,
    surfaceContainer = Color.White,
    surfaceContainerHigh = Color.White,
    surfaceContainerHighest = Color.White,
    surfaceContainerLow = Color.White,
    surfaceContainerLowest = Color.White,
)

@Composable
fun VarahiTheme(content: @Composable () -> Unit) {
    // No dark scheme is chosen, so content stays light whatever the system setting.
    MaterialTheme(colorScheme = LightColors, content = content)
}
