/*
 * Wraps a progress callback and two shared counters so that each invocation reports the document
 * scan's current and total counts.
 */
package app.scan.progress

import kotlin.jvm.internal.Ref

/**
 * Задача для отчета о прогрессе сканирования документов
 */
class ScanDocumentsProgressTask(
    private val progressCallback: (MediaScanner.ScanProgress) -> Unit,
    private val currentCount: Ref.IntRef,
    private val totalCount: Ref.IntRef
) {
    operator fun invoke() {
        // The counters are read when the task is called, not when it is built, so later updates to
        // them are reported.
        progressCallback(MediaScanner.ScanProgress(currentCount.element, totalCount.element))
    }
}
