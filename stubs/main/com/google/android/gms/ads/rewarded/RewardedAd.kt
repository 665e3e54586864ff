// Stand-in for the Google Mobile Ads SDK's rewarded ad: see com/google/android/gms/ads/AdRequest.kt.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.*

class RewardedAd private constructor() {
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        startAdActivity(activity)
        listener.onUserEarnedReward(object : RewardItem {})
    }

    companion object {
        /** Ads the network can give: none unless a test's own call sets it. */
        var fill = 0

        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            if (fill > 0) { fill--; callback.onAdLoaded(RewardedAd()) } else callback.onAdFailedToLoad(LoadAdError())
        }
    }
}

interface RewardItem

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()
