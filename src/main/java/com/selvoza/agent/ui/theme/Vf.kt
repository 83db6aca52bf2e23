package com.selvoza.agent.ui.theme

import androidx.compose.ui.graphics.Color

/** SelvoZa brand palette. */
object Vf {
    /**
     * Values are 0xAARRGGBB; the leading FF makes every colour fully opaque.
     */
    val Ink      = Color(0xFF172B4D)
    val Muted    = Color(0xFF586A82)
    val Accent   = Color(0xFF225EC7)
    val AccentDark = Color(0xFF16407F)
    val Soft     = Color(0xFFEAF1FF)
    val Line     = Color(0xFFDCE4EE)
    val Bg       = Color(0xFFF3F6FB)
    /**
     * Each status colour has a lighter *Bg partner.
     */
    val Good     = Color(0xFF166534)
    val GoodBg   = Color(0xFFDCFCE7)
    val Warn     = Color(0xFF854D0E)
    val WarnBg   = Color(0xFFFEF9C3)
    val Bad      = Color(0xFFB42318)
    val BadBg    = Color(0xFFFEE4E2)
    val Gray     = Color(0xFF374151)
    val GrayBg   = Color(0xFFF3F4F6)
}
