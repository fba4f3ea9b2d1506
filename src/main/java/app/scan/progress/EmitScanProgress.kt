/*
 * Reads the current values from two shared mutable int holders and hands them to the callback as
 * one progress snapshot.
 */
package app.scan.progress

import kotlin.jvm.internal.Ref

internal fun emitScanProgress(
    progressCallback: (MediaScanner.ScanProgress) -> Unit,
    currentCount: Ref.IntRef,
    totalCount: Ref.IntRef,
) {
    // The element values are read at the moment of the call, so later changes to the refs do not
    // alter this snapshot.
    progressCallback.invoke(MediaScanner.ScanProgress(currentCount.element, totalCount.element))
}
