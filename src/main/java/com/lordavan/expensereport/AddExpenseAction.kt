package com.lordavan.expensereport

import androidx.compose.runtime.MutableState

/** Inserts a manually entered expense, then reloads the list and confirms. */
internal class AddExpenseAction(
    private val activity: MainActivity,
    private val entries: MutableState<List<Entry>>,
) : (Double, String, String, String) -> Unit {
    override fun invoke(amount: Double, category: String, merchant: String, note: String) {
        // A distance of 0.0 and false mark this as a plain expense, not mileage.
        activity.db.insert(amount, category, merchant, note, 0.0, false)
        // Reload after the insert so the list shows the new row.
        App.refresh(activity, entries)
        activity.toast("Expense added")
    }
}
