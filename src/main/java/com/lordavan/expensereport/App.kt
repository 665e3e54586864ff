package com.lordavan.expensereport

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import com.lordavan.expensereport.ads.InterstitialController
import java.io.File

/** The state steps that the action classes take on [MainActivity.App]. */
object App {
    fun refresh(activity: MainActivity, entries: MutableState<List<Entry>>) { entries.value = activity.db.queryAll() }

    fun currentEntries(entries: MutableState<List<Entry>>): List<Entry> = entries.value

    fun setTab(tab: MutableState<Int>, index: Int) { tab.value = index }

    fun setPrefill(prefill: MutableState<MainActivity.Prefill?>, value: MainActivity.Prefill?) { prefill.value = value }

    fun setScanning(scanning: MutableState<Boolean>, value: Boolean) { scanning.value = value }

    fun setAdsRemoved(adsRemoved: MutableState<Boolean>, value: Boolean) { adsRemoved.value = value }

    /** Asks the camera for a photo in the cache, keeping its Uri for the answer. */
    fun launchCamera(activity: MainActivity, ctx: MainActivity, cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>) {
        val uri = FileProvider.getUriForFile(ctx, FILES_AUTHORITY, File(ctx.cacheDir, "receipt.jpg"))
        activity.photoUri = uri
        cameraLauncher.launch(uri)
    }

    /** Runs the export, then shows an interstitial ad unless ads were removed. */
    fun exportThenAd(activity: MainActivity, adsRemoved: MutableState<Boolean>, export: () -> Unit) {
        export()
        if (!adsRemoved.value) InterstitialController.show(activity)
    }
}
