/*
 * Checks Play for an update once, when the gate first composes, and shows content until an answer
 * arrives. A failed check, or no immediate update, leaves the content shown.
 */
package com.lordavan.expensereport

import android.app.Activity
import androidx.compose.runtime.*
import androidx.compose.ui.platform.LocalContext
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/** Shows [content], unless Google Play reports an immediate update: then it starts that update's flow instead. */
@Composable
fun UpdateGate(
    manager: AppUpdateManager = AppUpdateManagerFactory.create(LocalContext.current),
    content: @Composable () -> Unit,
) {
    val activity = LocalContext.current as Activity
    // Remembered so recompositions keep the hold; once it is true, content leaves composition.
    var held by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        manager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                // Set before the flow starts, so content is dropped while the update screen covers
                // the app.
                held = true
                manager.startUpdateFlow(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE))
            }
        }
    }
    if (!held) content()
}
