package com.lordavan.expensereport

import androidx.compose.runtime.MutableState

/** Records a mileage claim as an expense row. */
internal class AddMileageAction(
    private val activity: MainActivity,
    private val entries: MutableState<List<Entry>>,
) : (Double, Double) -> Unit {
    /**
     * The amount is distance times rate, e.g. 12.5 × 0.45 = 5.625, with no rounding applied here.
     */
    override fun invoke(distance: Double, rate: Double) {
        // Store the claim as an expense and flag it as mileage.
        activity.db.insert(distance * rate, "Mileage", "Mileage", "", distance, true)
        App.refresh(activity, entries)
        activity.toast("Mileage added")
    }
}
