package com.lordavan.expensereport

import android.content.Context
import android.net.Uri
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlinx.coroutines.tasks.await
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

val CATEGORIES = listOf("Meals", "Travel", "Lodging", "Supplies", "Fuel", "Other")

// ===== Real on-device OCR: reads merchant + total off the receipt photo =====
suspend fun scanReceipt(ctx: Context, uri: Uri): ReceiptParse? {
    return try {
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        val image = InputImage.fromFilePath(ctx, uri)
        val result = recognizer.process(image).await()
        val text = result.text
        if (text.isBlank()) return null
        val lines = text.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
        if (lines.isEmpty()) return null

        // Merchant = first line that has a letter.
        val merchant = lines.firstOrNull { line -> line.any { it.isLetter() } }
            ?.take(40) ?: ""

        // Total = largest currency-like amount; prefer ones on "total"-labeled lines (subtotal/tax excluded unless "grand").
        val amtRegex = Regex("""\d{1,3}(?:[.,]\d{3})*[.,]\d{2}|\d+[.,]\d{2}""")
        val candidates = mutableListOf<Pair<Double, Boolean>>() // value, preferred(total-labeled line)
        for (l in lines) {
            val low = l.lowercase()
            val labeled = low.contains("total") || low.contains("amount") || low.contains("balance") || low.contains("due")
            // "subtotal" contains "total", so this cancels the label unless the line also says
            // "grand".
            val excluded = (low.contains("subtotal") || low.contains("sub total") || low.contains("tax")) &&
                !low.contains("grand")
            for (m in amtRegex.findAll(l)) {
                val raw = m.value
                // normalize the last separator to '.'
                val num = normalizeMoney(raw) ?: continue
                candidates.add(num to (labeled && !excluded))
            }
        }
        // Text with no amounts still yields the merchant with an empty amount; null means no text
        // or a failure.
        if (candidates.isEmpty()) return ReceiptParse(merchant, "")
        // A total-labeled amount wins even if smaller; otherwise the largest amount anywhere is
        // used.
        val best = candidates.filter { it.second }.maxByOrNull { it.first }
            ?: candidates.maxByOrNull { it.first }
        ReceiptParse(merchant, best?.let { String.format(Locale.US, "%.2f", it.first) } ?: "")
    } catch (e: Exception) {
        null
    }
}

/** Parses an amount token, treating whichever of '.' or ',' comes last as the decimal separator. */
fun normalizeMoney(token: String): Double? {
    val t = token.trim()
    val lastDot = t.lastIndexOf('.')
    // The later of '.' and ',' is the decimal point: "1.234,56" and "1,234.56" both give 1234.56.
    return (if (t.lastIndexOf(',') > lastDot) t.replace(".", "").replace(',', '.') else t.replace(",", ""))
        .toDoubleOrNull()
}

/**
 * Locale.US keeps "," grouping and "." decimals on any device: 1234.5 gives "$1,234.50".
 */
fun money(v: Double): String = "$" + String.format(Locale.US, "%,.2f", v)

/** Whole numbers without decimals, otherwise one decimal place. */
fun trimNum(v: Double): String {
    val whole = v.toLong()
    // 12.0 gives "12"; 2.5 gives "2.5".
    return if (v == whole.toDouble()) whole.toString() else String.format(Locale.US, "%.1f", v)
}

/**
 * The ellipsis counts toward max, so "abcdef" with max 4 gives "abc…"; max must be at least 1.
 */
fun ellipsize(s: String, max: Int): String =
    if (s.length > max) s.take(max - 1) + "\u2026" else s

/**
 * Matched case-insensitively; unknown categories get a bullet.
 */
fun catGlyph(cat: String): String = when (cat.lowercase()) {
    "meals" -> "\ud83c\udf7d"
    "travel" -> "\u2708"
    "lodging" -> "\ud83c\udfe8"
    "supplies" -> "\ud83d\udce6"
    "fuel" -> "\u26fd"
    "mileage" -> "\ud83d\ude97"
    else -> "\u2022"
}

fun relativeTime(ts: Long): String {
    val diff = System.currentTimeMillis() - ts
    // Integer division truncates, so 90 seconds shows "1m ago".
    val minutes = diff / 60000
    val hours = diff / 3600000
    val days = diff / 86400000
    return when {
        diff < 60000L -> "just now"
        minutes < 60L -> "${minutes}m ago"
        hours < 24L -> "${hours}h ago"
        days < 7L -> "${days}d ago"
        else -> SimpleDateFormat("MMM d", Locale.US).format(Date(ts))
    }
}
