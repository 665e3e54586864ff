/*
 * Passes the entries held by the shared list state to the activity's CSV exporter.
 */
package com.lordavan.expensereport

import androidx.compose.runtime.MutableState

/** Exports the current entries as CSV. */
internal class ExportCsvAction(
    private val activity: MainActivity,
    private val entries: MutableState<List<Entry>>,
) : () -> Unit {
    /**
     * App.currentEntries is called on each invoke rather than at construction, so the list read is
     * the one present at click time.
     */
    override fun invoke() { activity.exportCsv(App.currentEntries(entries)) }
}
