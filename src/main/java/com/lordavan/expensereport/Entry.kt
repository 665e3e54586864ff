/*
 * Holds one stored expense or mileage row as read back from ExpenseDb.
 */
package com.lordavan.expensereport

data class Entry(
    val id: Long,
    val amount: Double,
    val category: String,
    val merchant: String,
    val note: String,
    val miles: Double,
    val isMileage: Boolean,
    val ts: Long,
)
