/*
 * Starts suspend blocks directly in the calling thread, with no dispatcher. startCoroutine reports
 * the outcome through a continuation. The two runInScope variants pass a ScopedCoroutine as the
 * continuation and return either COROUTINE_SUSPENDED or the scope's final value, throwing on
 * failure.
 */
package coroutine

import hooks.CoroutineHooks
import job.CompletedExceptionally
import job.JobCancellation
import job.JobStates
import scope.ScopedCoroutine
import scope.ThreadContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Runs [block] right away in the caller's thread, with the completion's context installed,
 * and resumes the completion unless the block suspended.
 */
fun <R, T> startCoroutine(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>
) {
    // The continuation returned by the hook, not the raw completion, is the one passed to the
    // block and resumed.
    val actual = CoroutineHooks.onCreated(completion)
    var result: Any? = null
    try {
        val context = completion.context
        val oldState = ThreadContext.update(context, null)
        try {
            result = block.startCoroutineUninterceptedOrReturn(receiver, actual)
        } finally {
            // This runs in finally so the thread's previous context comes back even when the block
            // throws.
            ThreadContext.restore(context, oldState)
        }
    } catch (e: Throwable) {
        // A synchronous throw becomes a failed resumption rather than escaping to the caller.
        actual.resumeWith(Result.failure(e))
        return
    }
    // When the block suspended, actual is completed later by the block's own resumption, so it is
    // not resumed here.
    if (result !== COROUTINE_SUSPENDED) {
        actual.resumeWith(Result.success(result as T))
    }
}

fun <T, R> runInScope(
        scope: ScopedCoroutine<T>,
        receiver: R,
        block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (e: Throwable) {
        // Thrown exceptions are wrapped so that makeCompleting receives failures and values in the
        // same way.
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = scope.makeCompleting(result)
    // UNDECIDED means the scope cannot finish yet, so the caller sees a suspension and the result
    // arrives later through the scope.
    if (state === JobStates.UNDECIDED) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally)
        throw state.cause
    // Unbox strips any wrapper the job state puts around the value.
    return JobStates.unbox(state)
}

/**
 * Like [runInScope], but a cancellation raised by this scope itself is not rethrown:
 * the block's own failure is thrown instead, or its result returned.
 */
fun <T, R> runInScopeCancellable(
        scope: ScopedCoroutine<T>,
        receiver: R,
        block: suspend R.() -> T
): Any? {
    var result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, scope)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = scope.makeCompleting(result)
    return when {
        state === JobStates.UNDECIDED -> COROUTINE_SUSPENDED
        state is CompletedExceptionally -> {
            val e = state.cause
            // This handles a cancellation caused by this same scope. For example, if the block
            // returned 5 but the scope had cancelled itself, 5 is returned as it is, without
            // unboxing.
            if (e is JobCancellation && e.job === scope) {
                if (result is CompletedExceptionally) throw result.cause
                result
            } else
                throw e
        }
        else -> JobStates.unbox(state)
    }
}
