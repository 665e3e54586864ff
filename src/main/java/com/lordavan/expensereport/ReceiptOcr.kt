/*
 * Runs scanReceipt on Dispatchers.Default inside the given scope and keeps the scanning flag on
 * around it. Afterwards it either shows a failure toast or stores merchant and amount as a prefill
 * and selects tab 0.
 */
package com.lordavan.expensereport

import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Scans the receipt off the main thread, then prefills an expense from it or reports failure. */
internal fun runOcr(
    scope: CoroutineScope,
    scanning: MutableState<Boolean>,
    activity: MainActivity,
    ctx: MainActivity,
    prefill: MutableState<MainActivity.Prefill?>,
    tab: MutableState<Int>,
    uri: Uri,
) {
    // Set before launching, so the flag is already on while the coroutine is queued.
    App.setScanning(scanning, true)
    scope.launch {
        // withContext suspends here until the scan returns.
        val parsed = withContext(Dispatchers.Default) { scanReceipt(ctx, uri) }
        // Cleared for both outcomes, before the branch.
        App.setScanning(scanning, false)
        if (parsed == null) {
            activity.toast("Couldn't read that receipt — enter it manually")
        } else {
            // Only merchant and amount carry over from the parsed result.
            App.setPrefill(prefill, MainActivity.Prefill(parsed.merchant, parsed.amount))
            App.setTab(tab, 0)
            activity.toast("Receipt scanned — review and add")
        }
    }
}
