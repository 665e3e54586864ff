package com.lordavan.expensereport

import androidx.compose.runtime.MutableState

/** Saves the current entries as a PDF. */
internal class SavePdfAction(
    private val activity: MainActivity,
    private val entries: MutableState<List<Entry>>,
) : () -> Unit {
    /**
     * This takes the entry list as it stands when the action is invoked.
     */
    override fun invoke() { activity.savePdf(App.currentEntries(entries)) }
}
