package app.scan.progress

import kotlinx.coroutines.CoroutineScope

/** The media query that MediaQueryLambda launches: what the scanner finds, within the size bounds, goes into allMedia. */
internal class MediaQueryBlock(
    private val mediaTypes: Set<AudioScanner.MediaType>,
    private val scanner: AudioScanner,
    private val allMedia: MutableList<AudioScanner.MediaFile>,
    private val sources: Set<AudioScanner.Source>,
    private val minSize: Long,
    private val maxSize: Long,
    private val progressCallback: ((AudioScanner.ScanProgress) -> Unit)?,
    private val documentTypes: Set<AudioScanner.BillInfo>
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
