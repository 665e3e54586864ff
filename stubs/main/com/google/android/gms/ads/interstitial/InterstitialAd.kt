// Stand-in for the Google Mobile Ads SDK's interstitial ad: see com/google/android/gms/ads/AdRequest.kt.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.*

class InterstitialAd private constructor() {
    fun show(activity: Activity) = startAdActivity(activity)

    companion object {
        /** Ads the network can give: none unless a test's own call sets it. */
        var fill = 0

        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            if (fill > 0) { fill--; callback.onAdLoaded(InterstitialAd()) } else callback.onAdFailedToLoad(LoadAdError())
        }
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
