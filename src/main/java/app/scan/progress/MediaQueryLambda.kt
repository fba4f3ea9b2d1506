/*
 * Bundles the scanner's query settings into a suspend function object that, given a coroutine
 * scope, launches a MediaQueryBlock with those same settings. It returns the launched Job so the
 * caller can join or cancel the query. The block gets the same allMedia list instance, not a copy.
 */
package app.scan.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Starts the media query of the scanner on the IO dispatcher within the given scope.
internal class MediaQueryLambda(
    private val mediaTypes: Set<MediaScanner.MediaType>,
    private val scanner: MediaScanner,
    private val allMedia: MutableList<MediaScanner.MediaFile>,
    private val sources: Set<MediaScanner.Source>,
    private val minSize: Long,
    private val maxSize: Long,
    private val progressCallback: ((MediaScanner.ScanProgress) -> Unit)?,
    private val documentTypes: Set<MediaScanner.DocumentType>
) : suspend (CoroutineScope) -> Job {

    override suspend fun invoke(scope: CoroutineScope): Job {
        // launch returns as soon as the coroutine is scheduled, so invoke hands back the Job
        // without waiting for the query to finish.
        return scope.launch(
            Dispatchers.IO,
            block = MediaQueryBlock(
                mediaTypes,
                scanner,
                allMedia,
                sources,
                minSize,
                maxSize,
                progressCallback,
                documentTypes
            )
        )
    }
}
