/*
 * Defines the app's colors as fully opaque ARGB constants. The theme's color scheme reads them,
 * and screens can also use them directly.
 */
package com.selvoza.agent.ui.theme

import androidx.compose.ui.graphics.Color

/** SelvoZa brand palette. */
object Vf {
    val ink      = Color(0xFF172B4D)
    val muted    = Color(0xFF586A82)
    val accent   = Color(0xFF225EC7)
    val accentDark = Color(0xFF16407F)
    val soft     = Color(0xFFEAF1FF)
    val line     = Color(0xFFDCE4EE)
    val bg       = Color(0xFFF3F6FB)
    /**
     * Status colors come in pairs, each with a matching Bg value named after it.
     */
    val good     = Color(0xFF166534)
    val goodBg   = Color(0xFFDCFCE7)
    val warn     = Color(0xFF854D0E)
    val warnBg   = Color(0xFFFEF9C3)
    val bad      = Color(0xFFB42318)
    val badBg    = Color(0xFFFEE4E2)
    val gray     = Color(0xFF374151)
    val grayBg   = Color(0xFFF3F4F6)
}
