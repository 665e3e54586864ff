package com.lordavan.expensereport

import androidx.compose.runtime.MutableState

import com.lordavan.expensereport.ads.RewardedController

/**
 * Shows a rewarded video; earning the reward removes ads for the session, otherwise the user is told
 * the ad isn't ready.
 */
internal class WatchRewardedAdAction(
    private val activity: MainActivity,
    private val adsRemoved: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Argument order matters: the reward action comes before the not-ready fallback, and both
        // are built fresh on each tap.
        RewardedController.show(
            activity,
            UnlockAfterRewardAction(activity, adsRemoved),
            AdNotReadyAction(activity),
        )
    }
}
