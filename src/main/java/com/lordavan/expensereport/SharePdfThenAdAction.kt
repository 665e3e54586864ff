/*
 * Builds a fresh SharePdfAction and hands it to App.exportThenAd together with the ad-removal
 * flag.
 */
package com.lordavan.expensereport

import androidx.compose.runtime.MutableState

/** Runs the PDF share through exportThenAd. */
internal class SharePdfThenAdAction(
    private val activity: MainActivity,
    private val entries: MutableState<List<Entry>>,
    private val adsRemoved: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The PDF share is not run here; App.exportThenAd receives it as a callback.
        App.exportThenAd(activity, adsRemoved, SharePdfAction(activity, entries))
    }
}
