package app.scan.progress

import kotlin.jvm.internal.Ref

internal fun emitScanProgress(
    progressCallback: (AudioScanner.ScanProgress) -> Unit,
    currentCount: Ref.IntRef,
    totalCount: Ref.IntRef,
) {
    // Reads both refs when called, so each report is a snapshot.
    progressCallback.invoke(AudioScanner.ScanProgress(currentCount.element, totalCount.element))
}
