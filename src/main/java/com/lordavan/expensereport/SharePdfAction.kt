package com.lordavan.expensereport

import androidx.compose.runtime.MutableState

/** Shares the current entries as a PDF. */
internal class SharePdfAction(
    private val activity: MainActivity,
    private val entries: MutableState<List<Entry>>,
) : () -> Unit {
    /**
     * Entries are read when the share runs, not when this action is built.
     */
    override fun invoke() { activity.sharePdf(App.currentEntries(entries)) }
}
