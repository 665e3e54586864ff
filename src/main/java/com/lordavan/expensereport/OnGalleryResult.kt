/*
 * Takes the gallery picker's Uri and, when present, starts receipt OCR through runOcr with the
 * shared scope and UI states.
 */
package com.lordavan.expensereport

import android.net.Uri

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/** Gallery picker result: OCRs a photo when one was chosen. `(Uri?) -> Unit`. */
internal class OnGalleryResult(
    private val scope: CoroutineScope,
    private val scanning: MutableState<Boolean>,
    private val activity: MainActivity,
    private val ctx: MainActivity,
    private val prefill: MutableState<MainActivity.Prefill?>,
    private val tab: MutableState<Int>,
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        // A null Uri skips runOcr, so no scan, toast, prefill or tab change happens.
        if (uri != null) runOcr(scope, scanning, activity, ctx, prefill, tab, uri)
    }
}
