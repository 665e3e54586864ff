package com.lordavan.expensereport

import androidx.compose.runtime.MutableState

/** Switches the visible top-level tab. */
internal class TabSelector(private val tab: MutableState<Int>) : (Int) -> Unit {
    /**
     * The index is passed on as given; no range check happens here.
     */
    override fun invoke(index: Int) { App.setTab(tab, index) }
}
