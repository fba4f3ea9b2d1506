/*
 * Wraps a progress callback and two shared counters so that each invocation reports the video
 * scan's current and total counts.
 */
package app.scan.progress

import kotlin.jvm.internal.Ref

/**
 * Задача для отчета о прогрессе сканирования видео
 */
class ScanVideosProgressTask(
    private val progressCallback: (MediaScanner.ScanProgress) -> Unit,
    private val currentCount: Ref.IntRef,
    private val totalCount: Ref.IntRef
) {
    operator fun invoke() {
        // Both values are read at call time, so the callback gets whatever the scanning code last
        // stored in the counters.
        progressCallback(MediaScanner.ScanProgress(currentCount.element, totalCount.element))
    }
}
