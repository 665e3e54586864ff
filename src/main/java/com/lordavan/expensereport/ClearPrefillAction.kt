/*
 * Resets the shared receipt prefill state to null through App.setPrefill.
 */
package com.lordavan.expensereport

import androidx.compose.runtime.MutableState

/** Clears a pending receipt prefill. */
internal class ClearPrefillAction(private val prefill: MutableState<MainActivity.Prefill?>) : () -> Unit {
    override fun invoke() { App.setPrefill(prefill, null) }
}
