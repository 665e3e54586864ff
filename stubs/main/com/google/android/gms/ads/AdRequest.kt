// Stand-in for the Google Mobile Ads SDK: an ad service is not rebuilt here, and tests must supply ads.
// Like a network with no fill, it gives no ad unless a test's own call sets a fill (RewardedAd.fill,
// InterstitialAd.fill). A shown ad starts the SDK's AdActivity; a shown rewarded ad is earned at once.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Intent
import com.google.android.gms.ads.rewarded.RewardItem

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}

internal fun startAdActivity(activity: Activity) =
    activity.startActivity(Intent().setClassName(activity, "com.google.android.gms.ads.AdActivity"))
