/*
 * Queries MediaStore for document files of the requested types and collects them as MediaFile
 * items, reporting progress after each match. The type set becomes a MIME type set, which feeds
 * both the scanner's selection and its arguments. Each external volume is then queried
 * newest-first, and matching rows are turned into items by the scanner. Cancellation propagates,
 * while other failures are printed and the items collected so far are returned.
 */
package app.scan.progress

import android.database.Cursor
import android.os.Build
import android.provider.MediaStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ScanDocumentsCoroutine - 扫描文档文件
 */
suspend fun CoroutineScope.scanDocumentsCoroutine(
    typeSet: Set<MediaScanner.DocumentType>,
    scanner: MediaScanner,
    progressCallback: ((MediaScanner.ScanProgress) -> Unit)?
): List<MediaScanner.MediaFile> {
    val result = mutableListOf<MediaScanner.MediaFile>()
    var processedCount = 0
    var totalCount = 0

    try {
        // An empty type set means every document MIME type. For example, {WORD, PDF} unions the
        // word and pdf lists, and toSet drops any duplicates.
        val mimeTypes = if (typeSet.isEmpty()) {
            MediaScanner.allMimeTypes()
        } else {
            typeSet.flatMap {
                when (it) {
                    MediaScanner.DocumentType.WORD -> MediaScanner.wordMimeTypes()
                    MediaScanner.DocumentType.EXCEL -> MediaScanner.excelMimeTypes()
                    MediaScanner.DocumentType.PPT -> MediaScanner.pptMimeTypes()
                    MediaScanner.DocumentType.PDF -> MediaScanner.pdfMimeTypes()
                }
            }.toSet()
        }

        val selection = scanner.buildSelection(mimeTypes)
        // Before Android Q, only the single "external" volume is queried.
        val volumes = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.getExternalVolumeNames(scanner.context())
        } else {
            setOf("external")
        }

        for (volumeName in volumes) {
            val uri = MediaStore.Files.getContentUri(volumeName)
            val projection = arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATA, // 获取文件路径
                MediaStore.Files.FileColumns.MIME_TYPE
            )

            val cursor: Cursor? = scanner.context().contentResolver.query(
                uri, projection, selection, mimeTypes.toTypedArray(),
                "${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC"
            )

            cursor?.use { docCursor ->
                totalCount += docCursor.count
                while (docCursor.moveToNext()) {
                    // Scan was stopped: hand back what has been found so far
                    if (!scanner.isActive()) {
                        return result
                    }
                    val mimeType = docCursor.getString(docCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE))
                    val docType = MediaScanner.DocumentType.fromMimeType(mimeType)
                    // Rows whose MIME type maps to no DocumentType, or to a type outside a
                    // non-empty typeSet, are skipped and not counted.
                    if (docType != null && (typeSet.isEmpty() || typeSet.contains(docType))) {
                        result.add(scanner.createItem(docCursor, uri, docType))
                        processedCount++
                        withContext(Dispatchers.IO) {
                            progressCallback?.invoke(MediaScanner.ScanProgress(processedCount, totalCount))
                        }
                    }
                }
                docCursor.close()
            }
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancellation is not swallowed by the general catch below.
        throw e
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return result
}
