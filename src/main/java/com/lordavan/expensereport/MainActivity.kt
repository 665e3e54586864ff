/*
 * A single Compose screen records expenses and mileage in ExpenseDb, lists them, and summarises
 * them per category with CSV and PDF exports. Receipt photos from the camera or the gallery go to
 * OCR handlers. A resulting Prefill seeds the amount and merchant fields for review before saving.
 * scanReceipt reads text with ML Kit's on-device recognizer and picks a merchant line and a total.
 * normalizeMoney parses amounts both there and in the form. The remaining top-level functions
 * format money, mileage, categories and timestamps for the list, the report and the exports.
 */
package com.lordavan.expensereport

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts.GetContent
import androidx.activity.result.contract.ActivityResultContracts.TakePicture
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.lordavan.expensereport.ads.InterstitialController
import com.lordavan.expensereport.ads.RewardedController
import kotlinx.coroutines.tasks.await
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The order sets the chip order in the Add tab, and the first item, Meals, is the form's default
 * category.
 */
val CATEGORIES = listOf("Meals", "Travel", "Lodging", "Supplies", "Fuel", "Other")

/** The FileProvider's authority; its paths are R.xml.file_paths. */
const val FILES_AUTHORITY = "com.lordavan.expensereport.files"

/**
 * Shared by the CSV and PDF rows. Locale.US keeps the digits fixed whatever the device locale.
 */
private val DAY = SimpleDateFormat("yyyy-MM-dd", Locale.US)

/** The one activity: the Compose screen, the stored entries and the exports. */
class MainActivity : ComponentActivity() {

    /** A scanned receipt's merchant and amount, waiting in the expense form for review. */
    data class Prefill(val merchant: String, val amount: String)

    // Created on first use, so the helper is not built until something reads or writes entries.
    val db by lazy { ExpenseDb(this) }

    /** Where the camera was asked to write its photo; read when it reports back. */
    var photoUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ad loading starts before setContent builds the screen.
        RewardedController.load(this)
        InterstitialController.load(this)
        setContent { MainContent(this).invoke() }
    }

    fun toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    /** Writes expenses.csv, a header and a line per entry, to the app's files. */
    fun exportCsv(entries: List<Entry>) {
        // Each export overwrites the same file in the app's private files directory.
        val file = File(filesDir, "expenses.csv")
        // Amounts use %.2f with no grouping, so they never contain a comma. A field with a comma,
        // quote or newline is wrapped in quotes with its inner quotes doubled, so Joe "Diner"
        // becomes "Joe ""Diner""". Every row ends in a newline.
        file.writeText("date,category,merchant,note,miles,amount\n" + entries.joinToString("") { e ->
            listOf(DAY.format(Date(e.ts)), e.category, e.merchant, e.note, trimNum(e.miles), String.format(Locale.US, "%.2f", e.amount))
                .joinToString(",", postfix = "\n") { if (it.any { c -> c in ",\"\n" }) "\"${it.replace("\"", "\"\"")}\"" else it }
        })
        toast("CSV saved to ${file.path}")
    }

    // The saved copy goes under filesDir, while the shared copy goes to cacheDir.
    fun savePdf(entries: List<Entry>) = toast("PDF saved to ${writePdf(entries, File(filesDir, "expense-report.pdf")).path}")

    /** Writes the PDF where the FileProvider covers it and opens the share sheet. */
    fun sharePdf(entries: List<Entry>) {
        // getUriForFile turns the cache copy into a content URI. It throws
        // IllegalArgumentException if the path is not covered by the provider's paths.
        val uri = FileProvider.getUriForFile(this, FILES_AUTHORITY, writePdf(entries, File(cacheDir, "expense-report.pdf")))
        val send = Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri)
        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI.
        startActivity(Intent.createChooser(send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), "Share report"))
    }

    /** A4 pages of 50 lines: the title, a line per entry, the category sums and the total. */
    private fun writePdf(entries: List<Entry>, file: File): File {
        // Entry lines come from the entries argument, while the category sums and the total are
        // queried from the database.
        val lines = listOf(Brand.name, "") + entries.map { "${DAY.format(Date(it.ts))}  ${it.category}  ${it.merchant}  ${money(it.amount)}" } +
            "" + db.sumsByCategory().map { (category, sum) -> "$category: ${money(sum)}" } + "Total: ${money(db.grandTotal())}"
        val doc = PdfDocument()
        val paint = Paint().apply { textSize = 12f }
        lines.chunked(50).forEachIndexed { i, pageLines ->
            val page = doc.startPage(PdfDocument.PageInfo.Builder(595, 842, i + 1).create())
            pageLines.forEachIndexed { j, line -> page.canvas.drawText(line, 40f, 50f + 15f * j, paint) }
            doc.finishPage(page)
        }
        // The document is written before close, because close releases it.
        file.outputStream().use { doc.writeTo(it) }
        doc.close()
        return file
    }

    /** The one screen: the brand header, then tabs to add, list and report. */
    @Composable
    fun App() {
        val activity = this
        // Starts empty until the effect below hands it to App.refresh.
        val entries = remember { mutableStateOf(listOf<Entry>()) }
        val tab = remember { mutableStateOf(0) }
        val prefill = remember { mutableStateOf<Prefill?>(null) }
        val scanning = remember { mutableStateOf(false) }
        val adsRemoved = remember { mutableStateOf(false) }
        val scope = rememberCoroutineScope()
        val gallery = rememberLauncherForActivityResult(GetContent(), OnGalleryResult(scope, scanning, activity, activity, prefill, tab))
        // OCR runs only when the camera reports success and photoUri is set. A cancelled capture
        // leaves the form unchanged.
        val camera = rememberLauncherForActivityResult(TakePicture()) { taken ->
            photoUri?.takeIf { taken }?.let { runOcr(scope, scanning, activity, activity, prefill, tab, it) }
        }
        // Keyed on Unit, so it runs once when App enters composition, not on every recomposition.
        LaunchedEffect(Unit) { App.refresh(activity, entries) }
        val scan = prefill.value
        // Keyed on the current Prefill. A new scan, or clearing it, resets amount and merchant to
        // the scanned values or to empty. Category, note, distance and rate keep their text.
        var amount by remember(scan) { mutableStateOf(scan?.amount ?: "") }
        var merchant by remember(scan) { mutableStateOf(scan?.merchant ?: "") }
        var category by remember { mutableStateOf(CATEGORIES[0]) }
        var note by remember { mutableStateOf("") }
        var distance by remember { mutableStateOf("") }
        var rate by remember { mutableStateOf("") }
        MaterialTheme(lightColorScheme(primary = Brand.accent, secondaryContainer = Brand.accentSoft)) {
            Column(Modifier.fillMaxSize().background(Color.White)) {
                Column(Modifier.fillMaxWidth().background(Brand.ink).padding(16.dp)) {
                    Text(Brand.name, color = Color.White, style = MaterialTheme.typography.titleLarge)
                    Text(Brand.tagline, color = Brand.accentSoft)
                }
                TabRow(tab.value, containerColor = Brand.inkSoft, contentColor = Color.White) {
                    listOf("Add", "Expenses", "Report").forEachIndexed { i, title ->
                        Tab(tab.value == i, { TabSelector(tab)(i) }, text = { Text(title) })
                    }
                }
                Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                    // Tab 0 is Add, 1 is Expenses, and any other index shows the report.
                    when (tab.value) {
                        0 -> {
                            Row {
                                Button(LaunchCameraAction(activity, activity, camera)) { Text("Scan receipt") }
                                TextButton(OpenGalleryAction(gallery)) { Text("From gallery") }
                            }
                            if (scanning.value) Text("Scanning\u2026")
                            if (scan != null) TextButton(ClearPrefillAction(prefill)) { Text("Clear scan") }
                            OutlinedTextField(amount, { amount = it }, label = { Text("Amount") })
                            Row(Modifier.horizontalScroll(rememberScrollState())) {
                                CATEGORIES.forEach { FilterChip(category == it, { category = it }, { Text(it) }) }
                            }
                            OutlinedTextField(merchant, { merchant = it }, label = { Text("Merchant") })
                            OutlinedTextField(note, { note = it }, label = { Text("Note") })
                            Button({
                                // An amount normalizeMoney cannot parse does nothing and keeps the
                                // typed fields. On success the scan is cleared and amount,
                                // merchant and note are emptied, but the chosen category stays.
                                // For example, "12,50" is saved as 12.5.
                                normalizeMoney(amount)?.let {
                                    AddExpenseAction(activity, entries)(it, category, merchant, note)
                                    App.setPrefill(prefill, null)
                                    amount = ""; merchant = ""; note = ""
                                }
                            }) { Text("Add expense") }
                            OutlinedTextField(distance, { distance = it }, label = { Text("Distance (miles)") })
                            OutlinedTextField(rate, { rate = it }, label = { Text("Rate per mile") })
                            Button({
                                val miles = distance.toDoubleOrNull()
                                val perMile = rate.toDoubleOrNull()
                                if (miles != null && perMile != null) AddMileageAction(activity, entries)(miles, perMile).also { distance = "" }
                            }) { Text("Add mileage") }
                        }
                        1 -> entries.value.forEach { e ->
                            Row {
                                // Shows the relative time, the miles for mileage rows, and the
                                // note. The filter below drops an empty note so no stray separator
                                // appears.
                                val details = listOfNotNull(relativeTime(e.ts), if (e.isMileage) "${trimNum(e.miles)} mi" else null, e.note)
                                // Merchants over 28 characters are cut to 27 plus an ellipsis.
                                // weight(1f) lets the text fill the row, so Delete stays at the
                                // end.
                                Text("${catGlyph(e.category)} ${ellipsize(e.merchant, 28)}  ${money(e.amount)}\n" +
                                    details.filter { it.isNotEmpty() }.joinToString(" \u00b7 "), Modifier.weight(1f))
                                TextButton({ DeleteExpenseAction(activity, entries)(e.id) }) { Text("Delete") }
                            }
                        }
                        else -> {
                            // These sums are queried from the database on each recomposition of
                            // this tab rather than derived from entries.
                            db.sumsByCategory().forEach { (c, sum) -> Text("${catGlyph(c)} $c  ${money(sum)}") }
                            Text("Total  ${money(db.grandTotal())}", style = MaterialTheme.typography.titleMedium)
                            Button(ExportCsvThenAdAction(activity, entries, adsRemoved)) { Text("Export CSV") }
                            Button(SavePdfThenAdAction(activity, entries, adsRemoved)) { Text("Save PDF") }
                            Button(SharePdfThenAdAction(activity, entries, adsRemoved)) { Text("Share PDF") }
                            // The offer disappears once adsRemoved turns true, and that flag lives
                            // only in remembered state.
                            if (!adsRemoved.value) TextButton(WatchRewardedAdAction(activity, adsRemoved)) { Text("Watch an ad to remove ads") }
                        }
                    }
                }
            }
        }
    }
}

/** What [scanReceipt] reads off a receipt. */
data class ReceiptParse(val merchant: String, val amount: String)

/** On-device OCR: reads merchant + total off the receipt photo. */
suspend fun scanReceipt(ctx: Context, uri: Uri): ReceiptParse? {
    return try {
        // Any failure reading the image or running recognition lands in the catch and returns
        // null, the same result as a receipt with no text.
        val image = InputImage.fromFilePath(ctx, uri)
        val result = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS).use { it.process(image).await() }
        val text = result.text
        if (text.isBlank()) return null
        // Blank lines are dropped, so the merchant and amount searches see only real text.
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
            // A line counts as labeled if it mentions total, amount, balance or due. "Subtotal"
            // also contains "total", which is why the exclusion below is needed.
            val labeled = low.contains("total") || low.contains("amount") || low.contains("balance") || low.contains("due")
            // Subtotal and tax lines lose their preference unless they also say grand, so "Grand
            // total incl. tax" stays preferred.
            val excluded = (low.contains("subtotal") || low.contains("sub total") || low.contains("tax")) &&
                !low.contains("grand")
            // The regex takes only numbers with two decimals, with or without thousands groups,
            // such as 1,234.56, 1.234,56 or 19.44. A bare 20 is never a candidate.
            for (m in amtRegex.findAll(l)) {
                // normalize the last separator to '.'
                val num = normalizeMoney(m.value) ?: continue
                candidates.add(num to (labeled && !excluded))
            }
        }
        // When no amount is found, the merchant is still returned, with an empty amount.
        if (candidates.isEmpty()) return ReceiptParse(merchant, "")
        // Preferred candidates win even when smaller. With "Subtotal 18.00", "Tax 1.44", "Total
        // 19.44" and "Cash 20.00", only 19.44 is preferred, so it is chosen. With no preferred
        // candidate, the largest amount anywhere is taken.
        val best = candidates.filter { it.second }.maxByOrNull { it.first }
            ?: candidates.maxByOrNull { it.first }
        // Locale.US keeps a dot decimal in the prefilled amount.
        ReceiptParse(merchant, best?.let { String.format(Locale.US, "%.2f", it.first) } ?: "")
    } catch (e: Exception) {
        null
    }
}

/** Parses an amount token, treating whichever of '.' or ',' comes last as the decimal separator. */
fun normalizeMoney(token: String): Double? {
    val t = token.trim()
    val lastDot = t.lastIndexOf('.')
    // If the last comma comes after the last dot, the dots are removed and the comma becomes the
    // decimal point, so "1.234,56" gives 1234.56. Otherwise the commas are removed, so "1,234.56"
    // gives 1234.56. Text that is still not a number yields null.
    return (if (t.lastIndexOf(',') > lastDot) t.replace(".", "").replace(',', '.') else t.replace(",", ""))
        .toDoubleOrNull()
}

/**
 * Grouped with two decimals, so 1234.5 gives $1,234.50. The dollar sign comes before any minus
 * sign, as in $-5.00.
 */
fun money(v: Double): String = "$" + String.format(Locale.US, "%,.2f", v)

/** Whole numbers without decimals, otherwise one decimal place. */
fun trimNum(v: Double): String {
    val whole = v.toLong()
    // For example, 12.0 prints as 12 and 12.34 as 12.3.
    return if (v == whole.toDouble()) whole.toString() else String.format(Locale.US, "%.1f", v)
}

/**
 * The result is never longer than max, so a 30-character name with max 28 becomes 27 characters
 * plus the ellipsis. max must be at least 1, because take rejects a negative count.
 */
fun ellipsize(s: String, max: Int): String =
    if (s.length > max) s.take(max - 1) + "\u2026" else s

/**
 * Matching ignores case. Each known name has its own glyph, and any other category, including an
 * empty one, gets a bullet.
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
    // Integer division truncates each unit, so 90 minutes gives 1h ago and 47 hours gives 1d ago.
    // A future timestamp gives a negative diff and reads just now.
    val diff = System.currentTimeMillis() - ts
    val minutes = diff / 60000
    val hours = diff / 3600000
    val days = diff / 86400000
    // Anything seven days or older falls through to a month and day with no year.
    return when {
        diff < 60000L -> "just now"
        minutes < 60L -> "${minutes}m ago"
        hours < 24L -> "${hours}h ago"
        days < 7L -> "${days}d ago"
        else -> SimpleDateFormat("MMM d", Locale.US).format(Date(ts))
    }
}
