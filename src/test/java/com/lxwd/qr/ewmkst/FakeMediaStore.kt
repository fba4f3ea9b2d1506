/*
 * A ContentProvider that stands in for MediaStore under the "media" authority. Its rows live in a
 * companion list, shared by every instance and kept between tests until install clears it. query
 * builds a cursor from the rows of the table named by the URI. insert adds a row whose file lies
 * under dir, update changes only the pending flag, and openFile opens the row's path.
 */
package com.lxwd.qr.ewmkst

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.MediaColumns
import org.robolectric.Robolectric
import java.io.File

/**
 * The device's MediaStore for the tests: rows in memory, one table per path ("images", "video",
 * "audio", "file"), answering the selections the app sends (size > 0; mime type in the arguments;
 * no dot-names).
 */
class FakeMediaStore : ContentProvider() {
    /**
     * A row is hidden from queries while pending is non-zero. id stays 0 until add assigns one.
     */
    class Row(val table: String, var path: String, val name: String, val dateSeconds: Long, val size: Long, val mime: String?) {
        var id = 0L
        var pending = 0
    }

    override fun onCreate() = true

    private fun table(uri: Uri) = uri.pathSegments[1].let { if (it == "images" || it == "video" || it == "audio") it else "file" }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(MediaColumns._ID, MediaColumns.DATA, MediaColumns.DISPLAY_NAME, MediaColumns.DATE_MODIFIED, MediaColumns.SIZE, MediaColumns.MIME_TYPE))
        // The selection text is never parsed. With arguments present, a row must have a MIME type
        // among them and a name not starting with a dot. Without arguments, only size and pending
        // filter.
        rows.filter { it.table == table(uri) && it.size > 0 && it.pending == 0 }
            .filter { args == null || (it.mime in args.orEmpty() && !it.name.startsWith(".")) }
            .sortedByDescending { it.dateSeconds }
            .forEach { cursor.addRow(arrayOf<Any?>(it.id, it.path, it.name, it.dateSeconds, it.size, it.mime)) }
        return cursor
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val name = values!!.getAsString(MediaColumns.DISPLAY_NAME)
        // The path comes from DISPLAY_NAME under dir, not from any path in the values, so the
        // app's write through openFile lands in target/media.
        val row = add(Row(table(uri), File(dir, name).path, name, values.getAsLong(MediaColumns.DATE_MODIFIED), values.getAsLong(MediaColumns.SIZE), values.getAsString(MediaColumns.MIME_TYPE)))
        row.pending = values.getAsInteger(MediaColumns.IS_PENDING) ?: 0
        return ContentUris.withAppendedId(uri, row.id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        // Ignores the selection and always reports one row. first throws when no row has the URI's
        // id.
        val row = rows.first { it.id == ContentUris.parseId(uri) }
        values?.getAsInteger(MediaColumns.IS_PENDING)?.let { row.pending = it }
        return 1
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(rows.first { it.id == ContentUris.parseId(uri) }.path), ParcelFileDescriptor.parseMode(mode))

    /**
     * Deletes nothing and reports 0 rows.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null

    companion object {
        val rows = mutableListOf<Row>()
        /**
         * Relative to the working directory of the test run.
         */
        val dir: File = File("target/media").apply { mkdirs() }

        /**
         * Ids follow the list size, so the third row added to an empty list gets id 3.
         */
        fun add(row: Row) = row.also { it.id = rows.size + 1L; rows.add(it) }

        /** Registers the store as the "media" authority and clears its rows. */
        fun install() {
            // Clearing comes first, so each test starts from an empty store.
            rows.clear()
            Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        }
    }
}
