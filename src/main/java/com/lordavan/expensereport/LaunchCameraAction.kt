/*
 * Forwards the activity, a second MainActivity reference and the camera launcher to
 * App.launchCamera when invoked.
 */
package com.lordavan.expensereport

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

/** Launches the camera through the camera launcher. */
internal class LaunchCameraAction(
    private val activity: MainActivity,
    private val ctx: MainActivity,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
) : () -> Unit {
    /**
     * activity and ctx are separate properties, so both are passed even when they are the same
     * MainActivity.
     */
    override fun invoke() { App.launchCamera(activity, ctx, cameraLauncher) }
}
