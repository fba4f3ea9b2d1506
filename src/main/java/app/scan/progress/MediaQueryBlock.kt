package app.scan.progress

import kotlinx.coroutines.CoroutineScope

/** The media query that MediaQueryLambda launches: what the scanner finds, within the size bounds, goes into allMedia. */
internal class MediaQueryBlock(
    private val mediaTypes: Set<MediaScanner.MediaType>,
    private val scanner: MediaScanner,
    private val allMedia: MutableList<MediaScanner.MediaFile>,
    private val sources: Set<MediaScanner.Source>,
    private val minSize: Long,
    private val maxSize: Long,
    private val progressCallback: ((MediaScanner.ScanProgress) -> Unit)?,
    private val documentTypes: Set<MediaScanner.DocumentType>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        scanner.getAllMediaWithProgress(
            mediaTypes = mediaTypes,
            documentTypes = documentTypes,
            sources = sources,
            onProgress = { progressCallback?.invoke(it) },
            onComplete = { found -> allMedia.addAll(found.filter { it.size in minSize..maxSize }) },
            onError = {}
        )
    }
}
