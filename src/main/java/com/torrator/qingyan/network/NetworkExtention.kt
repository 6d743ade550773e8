/*
 * Turns a Retrofit call into a suspending one: it enqueues the call with an AMRetrofitCallback,
 * resumes with the unwrapped data on success, and resumes with an AMServerException from either
 * failure overload. Cancelling the coroutine cancels the underlying call.
 */
package com.torrator.qingyan.network

import retrofit2.Call

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun<T> Call<AMResponseData<T>>.awaitWithAMCallback() =
    suspendCancellableCoroutine<T> { continuation ->
        enqueue(object : AMRetrofitCallback<T>() {
            override fun success(t: T) {
                continuation.resume(t)
            }

            override fun failed(errorCode: Int, msg: String?, result: String?) {
                continuation.resumeWithException(AMServerException(errorCode, msg, result))
            }

            override fun failed(errorCode: Int, errorMsg: String) {
                // This overload has no result, so an empty string is stored in its place.
                continuation.resumeWithException(AMServerException(errorCode, errorMsg, ""))
            }
        })

        continuation.invokeOnCancellation {
            cancel()
        }
    }

const val ERROR_CODE_UNKNOWN = -777
const val ERROR_CODE_TIME_OUT = -666
