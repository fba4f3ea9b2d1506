/*
 * Queries Android's MediaStore for images, videos, audio and office/PDF documents on external
 * storage and turns each row into a MediaFile tagged with a type and with a source derived from
 * its file path. getAllMediaWithProgress is the entry point: it runs the requested scans one after
 * another, filters them by type, source and an inclusive millisecond time range, and hands the
 * combined list to onComplete. Each scan function queries on the IO dispatcher and converts rows
 * with toMediaFile. It then overwrites the source with classifySource and reports progress for
 * each row. The isRunning flag on the instance rejects a second, overlapping call to
 * getAllMediaWithProgress.
 */
package app.scan.progress

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * 媒体扫描器 – 协程版
 *
 * 扫描图片、视频、文档，并按路径归类来源
 */
class MediaScanner(private val context: Context) {

    /**
     * One scanned row, with date in milliseconds. toMediaFile fills only id, name, path, uri,
     * date, size, mimeType, mediaType, source and documentType, so width, height, duration, artist
     * and album stay at their defaults in the scans here.
     */
    data class MediaFile(
        val id: Long,
        val name: String,
        val path: String,
        val uri: Uri,
        val date: Long,
        val size: Long,
        val width: Int = 0,
        val height: Int = 0,
        val duration: Long = 0,
        val mimeType: String,
        val mediaType: MediaType,
        val source: Source,
        val artist: String? = null,
        val album: String? = null,
        val documentType: DocumentType? = null,
        var isSelected: Boolean? = false
    )



    enum class MediaType { IMAGE, VIDEO, AUDIO, DOCUMENT }

    /**
     * OTHER is also the result for paths that match none of the WECHAT_PATHS, QQ_PATHS or
     * GALLERY_PATHS fragments.
     */
    enum class Source { WECHAT, QQ, GALLERY, OTHER }

    companion object {
        /**
         * classifySource lowercases both the path and each fragment before a substring test, so
         * fragments that differ only in case match the same paths.
         */
        private val WECHAT_PATHS = listOf("/Tencent/WeiXin/", "/WeiXin/", "/weixin/")
        private val QQ_PATHS = listOf("/Tencent/QQ_Images/", "/Tencent/QQfile_recv/", "/Pictures/QQ/", "/tencent/qq")
        private val GALLERY_PATHS = listOf("/DCIM/", "/Pictures/", "/Camera/")
        private val EXCLUDE_PATHS = listOf("/Android/data", "/Android/obb", "/.thumbnails", "/.cache")

        private val WORD_MIME_TYPES = setOf(
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        )
        private val EXCEL_MIME_TYPES = setOf(
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        )
        private val PPT_MIME_TYPES = setOf(
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        )
        private val PDF_MIME_TYPES = setOf(
            "application/pdf"
        )
        /**
         * Union of the four sub-sets, seven MIME types in all. scanDocuments queries all of them
         * when no document sub-type is requested.
         */
        private val DOCUMENT_MIME_TYPES = WORD_MIME_TYPES + EXCEL_MIME_TYPES + PPT_MIME_TYPES + PDF_MIME_TYPES

        fun allMimeTypes() = DOCUMENT_MIME_TYPES
        fun wordMimeTypes() = WORD_MIME_TYPES
        fun excelMimeTypes() = EXCEL_MIME_TYPES
        fun pptMimeTypes() = PPT_MIME_TYPES
        fun pdfMimeTypes() = PDF_MIME_TYPES
    }

    /**
     * Set for the length of a getAllMediaWithProgress call and cleared in its finally block. The
     * individual scan functions neither read nor set it.
     */
    private var isRunning = false

    fun context() = context

    fun isActive() = isRunning

    /**
     * Builds an item from the cursor's current row. Because documentType is non-null, toMediaFile
     * marks it DOCUMENT, and the source is then derived from the row's path.
     */
    fun createItem(cursor: Cursor, uri: Uri, documentType: DocumentType) =
        toMediaFile(cursor, uri, documentType).let { it.copy(source = classifySource(it.path)) }

    /**
     * 扫描进度
     */
    data class ScanProgress(
        /** 当前已扫描数量 */
        val scannedCount: Int,
        /** 总数量 */
        val totalCount:Int

    )

    /**
     * 获取所有媒体文件（带进度）
     *
     * @param mediaTypes 要扫描的媒体类型（IMAGE/VIDEO/AUDIO/DOCUMENT）
     * @param documentTypes 文档子类型（仅当 DOCUMENT 时有效）
     * @param sources 允许的路径来源（WECHAT/QQ/GALLERY/OTHER）
     * @param startTime 开始时间（毫秒时间戳）
     * @param endTime 结束时间（毫秒时间戳，Long.MAX_VALUE 表示不限制）
     * @param onProgress 进度回调
     * @param onComplete 结束回调：扫描结束时（含出错或取消）回调已收集的列表
     * @param onError 错误回调：扫描出错或扫描器已在运行时回调
     */
    suspend fun getAllMediaWithProgress(
        mediaTypes: Set<MediaType>,
        documentTypes: Set<DocumentType>  = emptySet(),
        sources: Set<Source>,
        startTime: Long = 0L,
        endTime: Long = Long.MAX_VALUE,
        onProgress: (ScanProgress) -> Unit,
        onComplete: (List<MediaFile>) -> Unit,
        onError: (Exception) -> Unit
    ) {
        /**
         * This early exit comes before the try block, so the rejected call gets only onError and
         * never onComplete.
         */
        if (isRunning) {
            onError(IllegalStateException("Scanner is already running"))
            return
        }

        /**
         * Collects results across the sequential scans below, in the order images, videos, audio,
         * documents. Each scan is sorted newest first on its own, but the combined list is not
         * re-sorted.
         */
        val results = mutableListOf<MediaFile>()

        try {
            isRunning = true

            coroutineScope {
                // Images and videos are scanned together whenever either is requested. The filter
                // then keeps only the requested types and sources.
                if (MediaType.IMAGE in mediaTypes || MediaType.VIDEO in mediaTypes) {
                    // getAllMedia returns images followed by videos. The mediaType check drops
                    // videos when only IMAGE was requested, and drops images when only VIDEO was
                    // requested.
                    results.addAll(
                        getAllMedia(sources, startTime, endTime, onProgress)
                            .filter { it.mediaType in mediaTypes && it.source in sources }
                    )
                }
                if (MediaType.AUDIO in mediaTypes) {
                    // scanAudio has already applied the time range, so only the source still needs
                    // filtering here.
                    results.addAll(scanAudio(startTime, endTime, onProgress).filter { it.source in sources })
                }
                if (MediaType.DOCUMENT in mediaTypes) {
                    // scanDocuments takes no time bounds, so the inclusive range check is applied
                    // here, after the query.
                    results.addAll(
                        scanDocuments(documentTypes, onProgress)
                            .filter { it.date in startTime..endTime && it.source in sources }
                    )
                }
            }

        } catch (e: kotlinx.coroutines.CancellationException) {
            // 协程被取消，不调用 onError
        } catch (e: Exception) {
            // Any other exception stops the remaining scans, but results added before it still
            // reach onComplete in the finally block.
            onError(e)
        } finally {
            // Runs on success, error and cancellation alike. For example, if the video query
            // throws, the caller still receives the images gathered so far.
            onComplete(results)
            isRunning = false
        }

    }


    /**
     * 获取所有媒体文件（图片与视频）
     */
    suspend fun getAllMedia(
        sources: Set<Source>,
        startTime: Long,
        endTime: Long,
        onProgress: (ScanProgress) -> Unit
    ): List<MediaFile> {
        // Images come first in the returned list, and each part is already ordered newest first by
        // its query.
        return withContext(Dispatchers.IO) {
            scanImages(startTime, endTime, onProgress) + scanVideos(startTime, endTime, onProgress)
        }
    }

    /**
     * 扫描视频
     */
    suspend fun scanVideos(
        startTime: Long,
        endTime: Long,
        onProgress: (ScanProgress) -> Unit
    ): List<MediaFile> {
        return withContext(Dispatchers.IO) {
            val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val files = mutableListOf<MediaFile>()
            // The selection excludes zero-byte rows. The null projection returns every column,
            // which toMediaFile needs because it reads columns by name.
            context.contentResolver.query(
                uri, null, "${MediaStore.MediaColumns.SIZE} > 0", null,
                "${MediaStore.MediaColumns.DATE_MODIFIED} DESC"
            )?.use { cursor ->
                val total = cursor.count
                while (cursor.moveToNext()) {
                    val file = toMediaFile(cursor, uri)
                    // The range is inclusive, so a file modified exactly at startTime or endTime
                    // is kept. date is already in milliseconds from toMediaFile.
                    if (file.date in startTime..endTime) {
                        // toMediaFile labels every row without a document type IMAGE, so the type
                        // has to be overwritten here. scanAudio does the same with AUDIO.
                        files.add(file.copy(mediaType = MediaType.VIDEO, source = classifySource(file.path)))
                    }
                    // Progress is reported for every row, including rows outside the date range.
                    // cursor.position is 0-based, hence the +1. Each query reports against its own
                    // total, so the count restarts for images, videos, audio and documents.
                    onProgress(ScanProgress(cursor.position + 1, total))
                }
            }
            files
        }
    }

    /**
     * 扫描音频
     */
    suspend fun scanAudio(
        startTime: Long,
        endTime: Long,
        onProgress: (ScanProgress) -> Unit
    ): List<MediaFile> {
        return withContext(Dispatchers.IO) {
            val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            val files = mutableListOf<MediaFile>()
            context.contentResolver.query(
                uri, null, "${MediaStore.MediaColumns.SIZE} > 0", null,
                "${MediaStore.MediaColumns.DATE_MODIFIED} DESC"
            )?.use { cursor ->
                val total = cursor.count
                while (cursor.moveToNext()) {
                    val file = toMediaFile(cursor, uri)
                    if (file.date in startTime..endTime) {
                        files.add(file.copy(mediaType = MediaType.AUDIO, source = classifySource(file.path)))
                    }
                    onProgress(ScanProgress(cursor.position + 1, total))
                }
            }
            files
        }
    }

    /**
     * 扫描图片
     */
    @SuppressLint("SuspiciousIndentation")
    suspend fun scanImages(
        startTime: Long,
        endTime: Long,
        onProgress: (ScanProgress) -> Unit
    ): List<MediaFile>{
        return withContext(Dispatchers.IO) {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val files = mutableListOf<MediaFile>()
            context.contentResolver.query(
                uri, null, "${MediaStore.MediaColumns.SIZE} > 0", null,
                "${MediaStore.MediaColumns.DATE_MODIFIED} DESC"
            )?.use { cursor ->
                val total = cursor.count
                while (cursor.moveToNext()) {
                    val file = toMediaFile(cursor, uri)
                    if (file.date in startTime..endTime) {
                        // No mediaType override is needed because toMediaFile already labels rows
                        // without a document type IMAGE.
                        files.add(file.copy(source = classifySource(file.path)))
                    }
                    onProgress(ScanProgress(cursor.position + 1, total))
                }
            }
            files
        }
    }

    /**
     * 扫描文档
     */
    suspend fun scanDocuments(
        documentTypes: Set<DocumentType>,
        onProgress: (ScanProgress) -> Unit
    ): List<MediaFile> {
        // For example, documentTypes = {WORD, PDF} leaves the two Word types plus application/pdf,
        // three MIME types in all.
        return withContext(Dispatchers.IO) {
            // 未指定文档子类型时扫描全部文档类型
            val mimeTypes = if (documentTypes.isEmpty()) {
                DOCUMENT_MIME_TYPES
            } else {
                // Keeps only the MIME types whose DocumentType was requested. Every DocumentType has
                // at least one MIME type, so the set is never empty when documentTypes is not.
                DOCUMENT_MIME_TYPES.filter { DocumentType.fromMimeType(it) in documentTypes }.toSet()
            }
            // The generic Files collection is queried, and only the MIME and name conditions from
            // buildSelection narrow it to documents.
            val uri = MediaStore.Files.getContentUri("external")
            val files = mutableListOf<MediaFile>()
            // The same mimeTypes set feeds both buildSelection and the argument array. The number
            // of ? placeholders therefore always equals the number of arguments, in the same
            // iteration order.
            context.contentResolver.query(
                uri, null, buildSelection(mimeTypes), mimeTypes.toTypedArray(),
                "${MediaStore.MediaColumns.DATE_MODIFIED} DESC"
            )?.use { cursor ->
                val total = cursor.count
                // The index is looked up once, outside the loop. getColumnIndexOrThrow throws if
                // the column is absent.
                val mimeColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)
                while (cursor.moveToNext()) {
                    // The selection restricts rows to known MIME types, so fromMimeType returns a
                    // non-null DocumentType here, and toMediaFile marks the row DOCUMENT.
                    val file = toMediaFile(cursor, uri, DocumentType.fromMimeType(cursor.getString(mimeColumn)))
                    // Unlike the media scans, every row is kept here, because the time filter is
                    // left to getAllMediaWithProgress.
                    files.add(file.copy(source = classifySource(file.path)))
                    onProgress(ScanProgress(cursor.position + 1, total))
                }
            }
            files
        }
    }


    /**
     * Reads the row at the cursor's current position without moving it, so the caller must already
     * have positioned the cursor on a row.
     */
    private fun toMediaFile(
        cursor: Cursor,
        uri: Uri,
        documentType: DocumentType? = null
    ): MediaFile {
        val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
        val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
        val name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
        val contentUri = ContentUris.withAppendedId(uri, id)
        // DATE_MODIFIED is stored in seconds. Multiplying by 1000 gives milliseconds to match
        // startTime and endTime, for example 1,000 s becomes 1,000,000 ms.
        val date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000
        val size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))
        val mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE))

        // 判断媒体类型
        val mediaType = when {
            // Only the document type decides the label: any row without one becomes IMAGE, and
            // scanVideos and scanAudio re-label their rows afterwards.
            documentType != null -> MediaType.DOCUMENT
            else -> MediaType.IMAGE
        }

        // source starts as OTHER, and every caller in this class replaces it with classifySource's
        // result through copy.
        return MediaFile(
            id = id,
            name = name,
            path = path,
            uri = contentUri,
            date = date,
            size = size,

            mediaType = mediaType,
            mimeType = mimeType,
            source = Source.OTHER,

            duration = 0,
            documentType = documentType
        )
    }


    /**
     * Builds the WHERE clause with one placeholder per MIME type. For two types it yields "SIZE >
     * 0 AND (MIME_TYPE = ? OR MIME_TYPE = ?) AND DISPLAY_NAME NOT LIKE '.%'", using the MediaStore
     * column names. The last condition drops files whose names start with a dot.
     */
    fun buildSelection(mimeTypes: Set<String>): String {
        val sb = StringBuilder()
        sb.append("${MediaStore.MediaColumns.SIZE} > 0")
        sb.append(" AND (")
        mimeTypes.forEachIndexed { index, _ ->
            if (index > 0) sb.append(" OR ")
            sb.append("${MediaStore.MediaColumns.MIME_TYPE} = ?")
        }
        sb.append(")")
        sb.append(" AND ${MediaStore.MediaColumns.DISPLAY_NAME} NOT LIKE '.%'")
        return sb.toString()
    }

    /**
     * The checks run in a fixed order and the first match wins. For example,
     * "/storage/emulated/0/DCIM/x/a.jpg" is GALLERY, but a path containing both a WECHAT_PATHS
     * fragment and "/dcim/" is WECHAT.
     */
    private fun classifySource(path: String): Source {
        val pathLower = path.lowercase()
        return when {
            WECHAT_PATHS.any { pathLower.contains(it.lowercase()) } -> Source.WECHAT
            QQ_PATHS.any { pathLower.contains(it.lowercase()) } -> Source.QQ
            GALLERY_PATHS.any { pathLower.contains(it.lowercase()) } -> Source.GALLERY
            else -> Source.OTHER
        }
    }



    /**
     * 文档类型标签
     */
    enum class DocumentType {
        WORD, EXCEL, PPT, PDF;

        companion object {
            /**
             * The lookup is an exact, case-sensitive set membership test: "application/PDF" or any
             * unlisted type returns null.
             */
            fun fromMimeType(mimeType: String): DocumentType? {
                return when (mimeType) {
                    in WORD_MIME_TYPES -> WORD
                    in EXCEL_MIME_TYPES -> EXCEL
                    in PPT_MIME_TYPES -> PPT
                    in PDF_MIME_TYPES -> PDF
                    else -> null
                }
            }
        }
    }
}
