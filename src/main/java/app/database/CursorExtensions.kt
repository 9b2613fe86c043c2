/*
 * Extension readers on Cursor that return null when the column at the index holds SQL NULL, and
 * otherwise call the matching typed getter, so nullable columns map directly to Kotlin nullable
 * types.
 */
package app.database

import android.database.Cursor

fun Cursor.readBlob(index: Int): ByteArray? = if (isNull(index)) null else getBlob(index)

fun Cursor.readDouble(index: Int): Double? = if (isNull(index)) null else getDouble(index)

fun Cursor.readFloat(index: Int): Float? = if (isNull(index)) null else getFloat(index)

fun Cursor.readInt(index: Int): Int? = if (isNull(index)) null else getInt(index)

fun Cursor.readLong(index: Int): Long? = if (isNull(index)) null else getLong(index)

fun Cursor.readShort(index: Int): Short? = if (isNull(index)) null else getShort(index)

fun Cursor.readString(index: Int): String? = if (isNull(index)) null else getString(index)
