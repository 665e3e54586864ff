package com.lordavan.expensereport

/** The rewarded ad wasn't ready; asks the user to try again. */
internal class AdNotReadyAction(private val activity: MainActivity) : () -> Unit {
    /**
     * This only informs the user; no retry is scheduled, so they must tap again.
     */
    override fun invoke() { activity.toast("Ad not ready yet — try again in a moment") }
}
