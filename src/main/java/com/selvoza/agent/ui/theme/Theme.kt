package com.selvoza.agent.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Every surfaceContainer role is pinned to white, so Material3 containers stay untinted instead of
 * taking the scheme's derived defaults.
 */
private val LightColors = lightColorScheme(
    primary = Vf.Accent,
    onPrimary = androidx.compose.ui.graphics.Color.White,
    primaryContainer = Vf.Soft,
    onPrimaryContainer = Vf.Accent,
    secondary = Vf.AccentDark,
    onSecondary = Color.White,
    secondaryContainer = Vf.Soft,
    onSecondaryContainer = Vf.Accent,
    background = Vf.Bg,
    surface = androidx.compose.ui.graphics.Color.White,
    onBackground = Vf.Ink,
    onSurface = Vf.Ink,
    surfaceVariant = Vf.Soft,
    onSurfaceVariant = Vf.Muted,
    outline = Vf.Line,
    outlineVariant = Vf.Line,
    error = Vf.Bad,
    surfaceContainer = Color.White,
    surfaceContainerHigh = Color.White,
    surfaceContainerHighest = Color.White,
    surfaceContainerLow = Color.White,
    surfaceContainerLowest = Color.White,
)

@Composable
fun VarahiTheme(content: @Composable () -> Unit) {
    // Only this light scheme is applied, whatever the system dark-mode setting.
    MaterialTheme(colorScheme = LightColors, content = content)
}
