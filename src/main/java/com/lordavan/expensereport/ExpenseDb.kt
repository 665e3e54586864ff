/*
 * Keeps expenses in one SQLite table, entries, through SQLiteOpenHelper, which opens the database
 * on first access to readableDatabase or writableDatabase. Inserts stamp the current time.
 * queryAll maps rows to Entry, newest first. The two summary queries do their aggregation in SQL
 * rather than in Kotlin.
 */
package com.lordavan.expensereport

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** SQLite expense store with per-category and grand-total summary queries. */
class ExpenseDb(ctx: Context) : SQLiteOpenHelper(ctx, "expenses.db", null, 1) {

    /**
     * Runs only when expenses.db does not exist yet. isMileage is an INTEGER column holding 0 or
     * 1, because SQLite has no boolean type.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE entries (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, amount REAL, category TEXT, " +
                "merchant TEXT, note TEXT, miles REAL, isMileage INTEGER, ts INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops the table, so every stored entry is lost before the empty
        // schema is recreated.
        db.execSQL("DROP TABLE IF EXISTS entries")
        onCreate(db)
    }

    fun insert(
        amount: Double, category: String, merchant: String, note: String,
        miles: Double, isMileage: Boolean,
    ): Long {
        val v = ContentValues().apply {
            put("amount", amount); put("category", category); put("merchant", merchant)
            put("note", note); put("miles", miles); put("isMileage", if (isMileage) 1 else 0)
            // The timestamp is taken here, not passed in, so entries sort by when they were saved.
            put("ts", System.currentTimeMillis())
        }
        // Returns the new row id, or -1 when the insert fails, since SQLiteDatabase.insert reports
        // errors that way rather than throwing.
        return writableDatabase.insert("entries", null, v)
    }

    fun delete(id: Long) {
        writableDatabase.delete("entries", "id=?", arrayOf(id.toString()))
    }

    fun queryAll(): List<Entry> {
        val out = mutableListOf<Entry>()
        // use closes the cursor even if mapping a row throws. The column indexes below follow the
        // SELECT order.
        readableDatabase.rawQuery(
            "SELECT id, amount, category, merchant, note, miles, isMileage, ts " +
                "FROM entries ORDER BY ts DESC", null
        ).use { c ->
            while (c.moveToNext()) {
                out.add(
                    Entry(
                        id = c.getLong(0),
                        amount = c.getDouble(1),
                        category = c.getString(2) ?: "",
                        merchant = c.getString(3) ?: "",
                        note = c.getString(4) ?: "",
                        miles = c.getDouble(5),
                        isMileage = c.getInt(6) == 1,
                        ts = c.getLong(7),
                    )
                )
            }
        }
        return out
    }

    /** (category, totalAmount) pairs, biggest first. */
    fun sumsByCategory(): List<Pair<String, Double>> {
        val out = mutableListOf<Pair<String, Double>>()
        readableDatabase.rawQuery(
            "SELECT category, SUM(amount) FROM entries GROUP BY category ORDER BY SUM(amount) DESC", null
        ).use { c -> while (c.moveToNext()) out.add((c.getString(0) ?: "Other") to c.getDouble(1)) }
        return out
    }

    /**
     * IFNULL turns the NULL that SUM gives for an empty table into 0, so with no entries the total
     * is 0.0.
     */
    fun grandTotal(): Double =
        readableDatabase.rawQuery("SELECT IFNULL(SUM(amount),0) FROM entries", null).use { c ->
            if (c.moveToFirst()) c.getDouble(0) else 0.0
        }
}
