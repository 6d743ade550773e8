/*
 * Loads the home screen's logo and assistant list. loadHome runs fetchMainData on an IO coroutine,
 * then caches each result through HomeDataCache and calls the callback on the main thread.
 * fetchMainData starts only the requested fetches and runs them concurrently. Each fetch wraps an
 * AMServer callback in a suspend call and turns a failed call or a null payload into an exception.
 * Any exception reaches onFailure, so one failing request fails the whole load.
 */
package app.home

import android.text.TextUtils
import app.util.AppConfig
import com.torrator.qingyan.bean.HomeMainData
import com.torrator.qingyan.bean.MainItemAgentData
import com.torrator.qingyan.bean.MainItemLogoData
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.AMServer
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object HomeDataLoader {
    @JvmStatic
    fun loadHome(needLogo: Boolean, needAssist: Boolean, callback: HomeLoadCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val data = HomeDataLoader.fetchMainData(needLogo, needAssist)
                withContext(Dispatchers.Main) {
                    // Caching runs before onSuccess, so the callback already sees fresh cache
                    // values. A part that was not requested stays null, and its cache entry is
                    // left as it was.
                    data.mainItemLogoData?.let { HomeDataCache.saveLogo(it) }
                    data.mainItemAgentData?.let { HomeDataCache.saveAgent(it) }
                    callback.onSuccess(data)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // A fixed fallback text is used when the exception has no message.
                    callback.onFailure(e.message ?: "未知错误")
                }
            }
        }
    }

    private suspend fun fetchMainData(
        needLogo: Boolean,
        needAssist: Boolean
    ): HomeMainData {
        // coroutineScope waits for both children. If one request throws, the other is cancelled
        // and the exception goes up to the catch in loadHome.
        return coroutineScope {
            // Both asyncs start before either await, so the two requests overlap. With both flags
            // false, an empty HomeMainData comes back.
            val logoDeferred = if (needLogo) async { fetchLogo() } else null
            val listDeferred = if (needAssist) async { fetchAssistList() } else null

            HomeMainData().apply {
                logoDeferred?.let { mainItemLogoData = it.await() }
                listDeferred?.let { mainItemAgentData = it.await() }
            }
        }
    }

    /**
     * The first argument is true when no token is stored, that is, when the token is null or
     * empty.
     */
    private suspend fun fetchAssistList(): MainItemAgentData =
        suspendCoroutine { continuation ->
            AMServer.getMainAssistList(
                TextUtils.isEmpty(AppConfig.getInstance().token),
                object : AMRetrofitCallback<MainItemAgentData>() {
                    override fun success(data: MainItemAgentData?) {
                        handleData(data)
                    }

                    // The error code is dropped; only msg goes into the exception text.
                    override fun failed(code: Int, msg: String?) {
                        continuation.resumeWithException(RuntimeException("List接口失败: $msg"))
                    }

                    // A null success payload is treated as a failure, so the caller always gets a
                    // non-null MainItemAgentData or an exception.
                    private fun handleData(data: MainItemAgentData?) {
                        data?.apply {
                            continuation.resume(this)
                        } ?: run {
                            continuation.resumeWithException(
                                IllegalStateException("List data is null")
                            )
                        }
                    }
                }
            )
        }

    /**
     * Follows the same callback-to-suspend pattern as fetchAssistList, for the logo request.
     */
    private suspend fun fetchLogo(): MainItemLogoData =
        suspendCoroutine { continuation ->
            AMServer.getMainLogo(
                TextUtils.isEmpty(AppConfig.getInstance().token),
                object : AMRetrofitCallback<MainItemLogoData>() {
                    override fun success(data: MainItemLogoData?) {
                        handleLogo(data)
                    }

                    override fun failed(code: Int, msg: String?) {
                        continuation.resumeWithException(RuntimeException("Logo接口失败: $msg"))
                    }

                    private fun handleLogo(data: MainItemLogoData?) {
                        data?.apply {
                            continuation.resume(this)
                        } ?: run {
                            continuation.resumeWithException(
                                IllegalStateException("Logo data is null")
                            )
                        }
                    }
                }
            )
        }
}
