package com.lordavan.expensereport

import androidx.compose.runtime.MutableState

/** Deletes one expense by id, then reloads the list. */
internal class DeleteExpenseAction(
    private val activity: MainActivity,
    private val entries: MutableState<List<Entry>>,
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        activity.db.delete(id)
        // Reload from the database afterwards so the deleted row leaves the list.
        App.refresh(activity, entries)
    }
}
