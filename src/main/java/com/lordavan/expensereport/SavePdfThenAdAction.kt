/*
 * Builds a fresh SavePdfAction and hands it to App.exportThenAd together with the ad-removal flag.
 */
package com.lordavan.expensereport

import androidx.compose.runtime.MutableState

/** Runs the PDF save through exportThenAd. */
internal class SavePdfThenAdAction(
    private val activity: MainActivity,
    private val entries: MutableState<List<Entry>>,
    private val adsRemoved: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The PDF save is not run here; App.exportThenAd receives it as a callback.
        App.exportThenAd(activity, adsRemoved, SavePdfAction(activity, entries))
    }
}
