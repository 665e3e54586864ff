package com.lordavan.expensereport

import androidx.compose.runtime.MutableState

/** Reward earned in the rewarded video: removes ads for this session and confirms. */
internal class UnlockAfterRewardAction(
    private val activity: MainActivity,
    private val adsRemoved: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        App.setAdsRemoved(adsRemoved, true) // ad-free this session
        // The toast promises session-only removal; keep it in step with how adsRemoved is kept.
        activity.toast("Extra export unlocked — ads removed for this session")
    }
}
