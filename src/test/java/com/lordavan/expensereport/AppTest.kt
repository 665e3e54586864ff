/*
 * Drives MainActivity under Robolectric, finding nodes by their visible text. Each screen test
 * calls launch first, then checks toasts, intents it started, results it received, and files in
 * filesDir. The fill counts on InterstitialAd and RewardedAd decide which ads load.
 */
package com.lordavan.expensereport

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.compose.setContent
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import kotlinx.coroutines.test.StandardTestDispatcher
import org.apache.pdfbox.Loader
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w600dp-h2000dp")
class AppTest {
    /** A standard dispatcher resumes the screen's coroutines on the main thread, as on a device. */
    @get:Rule val compose = createEmptyComposeRule(StandardTestDispatcher())
    /**
     * Stays null in tests that never launch, such as the helper test, so close() skips it.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    private lateinit var activity: MainActivity
    private val adActivity = "com.google.android.gms.ads.AdActivity"
    /**
     * Subtotal 4.50 + 7.50 = 12.00 and tax 0.96 give the total 12.96. The scan tests expect 12.96
     * in the form, not the larger Cash 20.00.
     */
    private val cafe = arrayOf("CORNER CAFE", "Latte 4.50", "Bagel 7.50", "Subtotal 12.00", "Tax 0.96", "TOTAL 12.96", "Cash 20.00")

    /** FileProvider keeps its roots across tests, though each test has its own data folder. */
    @Before fun forgetFileProviderRoots() = ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()

    @After fun close() { scenario?.close() }

    private fun launch() { scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it } }
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)
    /**
     * Counts substring matches over all nodes, so zero or several matches give a Boolean instead
     * of failing as onNodeWithText would.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Recognition runs off the main thread, so this polls for up to 20 seconds instead of reading
     * the toast once.
     */
    private fun awaitToast(text: String) = compose.waitUntil(20_000) { toast() == text }
    private fun addExpense(amount: String, category: String, merchant: String) {
        type("Amount", amount); click(category); type("Merchant", merchant); click("Add expense")
    }

    /** A receipt photo, black text on white, as a PNG file. */
    private fun receipt(vararg lines: String): File {
        // Height is 80 px plus 50 per line. The seven cafe lines give 600 by 430, and no lines
        // give a blank 600 by 80 image that reads as nothing.
        val image = BufferedImage(600, 80 + 50 * lines.size, BufferedImage.TYPE_INT_RGB)
        with(image.createGraphics()) {
            color = Color.WHITE; fillRect(0, 0, image.width, image.height)
            color = Color.BLACK; font = Font("SansSerif", Font.PLAIN, 30)
            // Baselines sit at y = 60 + 50i, so the first line is at 60 and the seventh at 360,
            // inside the 430 px height.
            lines.forEachIndexed { i, line -> drawString(line, 30, 60 + 50 * i) }
        }
        return File.createTempFile("receipt", ".png").also { ImageIO.write(image, "png", it) }
    }

    @Test fun startsOnTheBrandedAddTab() {
        launch()
        compose.onNodeWithText(Brand.name).assertIsDisplayed()
        compose.onNodeWithText(Brand.tagline).assertIsDisplayed()
        compose.onNodeWithText("Add expense").assertExists()
    }

    /**
     * Totals: 12.50 + 40.00 + 12.5 mi at 0.4 per mile (5.00) = 57.50. The Fuel entry with amount
     * ten never parses, and deleting Hotel leaves 12.50 + 5.00 = 17.50.
     */
    @Test fun addsListsReportsAndDeletesEntries() {
        launch()
        addExpense("12.50", "Meals", "Cafe")
        assertEquals("Expense added", toast())
        addExpense("40", "Lodging", "Hotel")
        type("Distance (miles)", "12.5"); type("Rate per mile", "0.4"); click("Add mileage")
        assertEquals("Mileage added", toast())
        addExpense("ten", "Fuel", "Ghost")
        click("Expenses")
        assertTrue(shows("Cafe  $12.50") && shows("Hotel  $40.00") && shows("Mileage  $5.00") && shows("12.5 mi"))
        assertFalse(shows("Ghost"))
        click("Report")
        assertTrue(shows("Lodging  $40.00") && shows("Total  $57.50"))
        click("Expenses")
        // Hotel is the middle of three entries, so index 1 picks it whether the list runs oldest
        // or newest first.
        compose.onAllNodesWithText("Delete")[1].performClick()
        assertFalse(shows("Hotel"))
        click("Report")
        assertTrue(shows("Total  $17.50") && !shows("Lodging"))
    }

    @Test fun helpersParseAndFormat() {
        // Both the comma-decimal and the dot-decimal form with a thousands separator give 1234.56;
        // a second dot followed by a letter gives null.
        assertEquals(listOf(1234.56, 1234.56, null), listOf("1.234,56", "1,234.56", "12.3.x").map(::normalizeMoney))
        assertEquals("$1,234.50", money(1234.5))
        assertEquals(listOf("12", "2.5"), listOf(12.0, 2.5).map(::trimNum))
        assertEquals(listOf("abc\u2026", "abc"), listOf("abcdef", "abc").map { ellipsize(it, 4) })
        val now = System.currentTimeMillis()
        // Ages are in seconds before now: 0 s reads just now, 90 s rounds down to 1m, 7200 s is 2h
        // and 259200 s is 3d.
        assertEquals(listOf("just now", "1m ago", "2h ago", "3d ago"), listOf(0L, 90L, 7200L, 259200L).map { relativeTime(now - it * 1000) })
        assertTrue(relativeTime(now - 8 * 86400000L).matches(Regex("[A-Z][a-z]{2} \\d+")))
        assertEquals(listOf("\u2708", "\ud83d\ude97", "\u2022"), listOf("TRAVEL", "Mileage", "Parking").map(::catGlyph))
    }

    @Test fun galleryPickScansTheReceiptUnlessCancelledOrUnreadable() {
        launch()
        // Each call clicks the button and takes the picker intent it started, so every
        // receiveResult answers a fresh launch.
        val pick = { click("From gallery"); shadowOf(activity).nextStartedActivityForResult.intent.also { assertEquals("image/*", it.type) } }
        shadowOf(activity).receiveResult(pick(), RESULT_CANCELED, null)
        compose.waitForIdle()
        assertNull(toast())
        shadowOf(activity).receiveResult(pick(), RESULT_OK, Intent().setData(Uri.fromFile(receipt())))
        awaitToast("Couldn't read that receipt — enter it manually")
        shadowOf(activity).receiveResult(pick(), RESULT_OK, Intent().setData(Uri.fromFile(receipt(*cafe))))
        compose.onNodeWithText("Scanning\u2026").assertExists()
        awaitToast("Receipt scanned — review and add")
        assertTrue(shows("CORNER CAFE") && shows("12.96") && !shows("Scanning"))
        click("Clear scan")
        assertFalse(shows("CORNER CAFE") || shows("12.96"))
    }

    @Test fun cameraPhotoPrefillsTheFormOnTheAddTab() {
        launch()
        click("Scan receipt")
        val shot = shadowOf(activity).nextStartedActivityForResult.intent
        val photo = shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(photo)!!.use { it.write(receipt(*cafe).readBytes()) }
        // Leaving the Add tab before the result means the prefilled values only show if the scan
        // brings that tab back.
        click("Report")
        shadowOf(activity).receiveResult(shot, RESULT_OK, null)
        awaitToast("Receipt scanned — review and add")
        assertTrue(shows("CORNER CAFE") && shows("12.96"))
    }

    @Test fun exportsStoredEntriesAsCsvPdfAndShare() {
        val db = ExpenseDb(ApplicationProvider.getApplicationContext())
        // 59 Fuel rows plus one Meals row make 60 entries, so the CSV has 61 lines with its header
        // and the PDF runs to two pages.
        repeat(59) { db.insert(10.0, "Fuel", "Station $it", "", 0.0, false) }
        db.insert(12.5, "Meals", "Cafe, \"Downtown\"", "team", 0.0, false)
        launch()
        click("Report")
        click("Export CSV")
        val csv = File(activity.filesDir, "expenses.csv").readLines()
        assertEquals(listOf("date,category,merchant,note,miles,amount", "61"), listOf(csv[0], "${csv.size}"))
        // The merchant holds a comma and quotes, so the field is quoted and its inner quotes
        // doubled. Miles of 0.0 print as 0, and the amount prints with two decimals.
        assertTrue(csv.any { it.endsWith(",Meals,\"Cafe, \"\"Downtown\"\"\",team,0,12.50") })
        assertEquals("CSV saved to ${activity.filesDir}/expenses.csv", toast())
        click("Save PDF")
        Loader.loadPDF(File(activity.filesDir, "expense-report.pdf")).use { assertEquals(2, it.numberOfPages) }
        click("Share PDF")
        // The share goes through a chooser; the ACTION_SEND intent sits in its EXTRA_INTENT.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "application/pdf", send.action to send.type)
        val pdf = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        activity.contentResolver.openInputStream(pdf)!!.use { assertEquals("%PDF", String(it.readNBytes(4))) }
    }

    @Test fun watchingWithNoAdLoadedSaysNotReady() {
        launch()
        click("Report")
        click("Watch an ad to remove ads")
        // No rewarded fill is set here, so no ad is loaded when the button asks for one.
        assertEquals("Ad not ready yet — try again in a moment", toast())
    }

    @Test fun interstitialFollowsExportsUntilAnEarnedRewardRemovesAds() {
        // The first interstitial fill is taken before the first export, and the reload in show
        // takes the second. An ad is still loaded at the last export, so its absence there comes
        // from the removed ads.
        RewardedAd.fill = 1
        InterstitialAd.fill = 2
        launch()
        click("Report")
        click("Export CSV")
        assertTrue(File(activity.filesDir, "expenses.csv").exists())
        assertEquals(adActivity, shadowOf(activity).nextStartedActivity.component!!.className)
        click("Watch an ad to remove ads")
        assertEquals("Extra export unlocked — ads removed for this session", toast())
        assertEquals(adActivity, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(shows("Watch an ad"))
        click("Export CSV")
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test fun requiredUpdateHoldsTheAppAtTheGate() {
        launch()
        val store = FakeAppUpdateManager(activity).apply { setUpdateAvailable(2, AppUpdateType.IMMEDIATE) }
        activity.setContent { UpdateGate(store) { activity.App() } }
        compose.mainClock.advanceTimeBy(1000)
        compose.waitForIdle()
        assertTrue(store.isImmediateFlowVisible)
        // The gate sets held before starting the flow, so the branded screen is gone from
        // composition.
        compose.onNodeWithText(Brand.name).assertDoesNotExist()
    }
}
