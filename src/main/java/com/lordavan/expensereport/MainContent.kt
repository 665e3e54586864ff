package com.lordavan.expensereport

import androidx.compose.runtime.Composable

/**
 * Composable content wrapper used by MainActivity.onCreate.
 *
 * Runs the activity's App() inside UpdateGate.
 */
class MainContent(private val activity: MainActivity) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        UpdateGate {
            activity.App()          // App() is the content shown inside UpdateGate
        }
    }
}
