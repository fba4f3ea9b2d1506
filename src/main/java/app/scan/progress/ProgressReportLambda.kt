/*
 * Reports scan progress by passing the counts held in two shared integer references to a callback,
 * run as a two-argument suspend lambda that invoke copies through create and then executes.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.scan.progress

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * 上报进度（协程）
 */
internal class ProgressReportLambda(@JvmField val progressCallback: (MediaScanner.ScanProgress) -> Unit, @JvmField val currentCount: Ref.IntRef, @JvmField val totalCount: Ref.IntRef, completion: Continuation<in ProgressReportLambda>?) :
    SuspendLambda(2, completion as Continuation<Any?>?),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * Counts are read when the body runs, so later updates to the refs are reported; the result
     * argument is ignored.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        progressCallback.invoke(
            MediaScanner.ScanProgress(
                currentCount.element,
                totalCount.element
            )
        )
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // The copy shares the same callback and refs.
        return ProgressReportLambda(progressCallback, currentCount, totalCount, completion as Continuation<Any?>)
    }

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? {
        // The body has no suspension point, so this returns Unit directly.
        return (create(scope, completion) as ProgressReportLambda).invokeSuspend(Result.success(Unit))
    }
}
