package com.lordavan.expensereport.ads

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/** Keeps one rewarded video loaded; [show] plays it and loads the next. */
object RewardedController {
    private const val UNIT_ID = "ca-app-pub-3940256099942544/5224354917"
    private var ad: RewardedAd? = null

    fun load(activity: Activity) {
        RewardedAd.load(activity, UNIT_ID, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(loaded: RewardedAd) { ad = loaded }
            override fun onAdFailedToLoad(error: LoadAdError) { ad = null }
        })
    }

    /** Plays the loaded ad, running [onReward] once earned, or runs [onNotReady]. */
    fun show(activity: Activity, onReward: () -> Unit, onNotReady: () -> Unit) {
        val loaded = ad ?: return onNotReady()
        ad = null
        loaded.show(activity) { onReward() }
        load(activity)
    }
}
