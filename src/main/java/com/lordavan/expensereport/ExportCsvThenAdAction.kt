/*
 * Builds a fresh ExportCsvAction and hands it to App.exportThenAd together with the ad-removal
 * flag.
 */
package com.lordavan.expensereport

import androidx.compose.runtime.MutableState

/** Runs the CSV export through exportThenAd. */
internal class ExportCsvThenAdAction(
    private val activity: MainActivity,
    private val entries: MutableState<List<Entry>>,
    private val adsRemoved: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The CSV export is not run here; App.exportThenAd receives it as a callback.
        App.exportThenAd(activity, adsRemoved, ExportCsvAction(activity, entries))
    }
}
