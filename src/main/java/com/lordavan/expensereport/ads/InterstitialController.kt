/*
 * Holds at most one loaded interstitial in a shared slot. load fills the slot, or empties it on
 * failure, and show uses it up and starts the next load.
 */
package com.lordavan.expensereport.ads

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/** Keeps one interstitial loaded; [show] shows it, if there is one, and loads the next. */
object InterstitialController {
    private const val UNIT_ID = "ca-app-pub-3940256099942544/1033173712"
    private var ad: InterstitialAd? = null

    fun load(activity: Activity) {
        InterstitialAd.load(activity, UNIT_ID, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(loaded: InterstitialAd) { ad = loaded }
            override fun onAdFailedToLoad(error: LoadAdError) { ad = null }
        })
    }

    fun show(activity: Activity) {
        // Nothing shows until a load has succeeded. The slot is emptied before showing, so one ad
        // never plays twice.
        val loaded = ad ?: return
        ad = null
        loaded.show(activity)
        load(activity)
    }
}
