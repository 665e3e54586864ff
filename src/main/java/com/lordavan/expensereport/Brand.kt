package com.lordavan.expensereport

import androidx.compose.ui.graphics.Color

/** AI Expense Report brand palette: dark ink tones plus an indigo accent. */
object Brand {
    const val name = "AI Expense Report"
    const val tagline = "Snap receipts, get a clean expense report"

    /**
     * Values are 0xAARRGGBB; the leading FF makes each color fully opaque.
     */
    val ink = Color(0xFF0A2540)
    val inkSoft = Color(0xFF14385E)
    val accent = Color(0xFF6366F1)
    val accentSoft = Color(0xFFEAEBFD)
}
