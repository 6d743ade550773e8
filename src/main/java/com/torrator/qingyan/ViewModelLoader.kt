/*
 * Toggles the flash through the activity's view model when invoked; the coroutine scope argument
 * is unused.
 */
package com.torrator.qingyan

import kotlinx.coroutines.CoroutineScope

/**
 * 视图模型加载器
 */
class ViewModelLoader(private val activity: CustomCameraActivity) : suspend (CoroutineScope) -> Unit {

    /**
     * 异步调用视图模型
     * @param scope 协程作用域
     */
    override suspend fun invoke(scope: CoroutineScope) {
        activity.viewModel.toggleFlash()
    }

}
