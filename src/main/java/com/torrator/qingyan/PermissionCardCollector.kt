/*
 * Tints the album card's background when the activity holds its required permissions; the
 * coroutine scope it receives is not read.
 */
package com.torrator.qingyan

import com.torrator.qingyan.camera.R
import kotlinx.coroutines.CoroutineScope
import pub.devrel.easypermissions.EasyPermissions

/**
 * 权限卡片收集器
 */
class PermissionCardCollector(
    private val activity: CustomCameraActivity) : suspend (CoroutineScope) -> Unit {

    /**
     * 异步处理卡片
     * @param scope 协程作用域
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Every listed permission must be granted; if any is missing, the card keeps its current
        // color.
        if (EasyPermissions.hasPermissions(activity, *activity.permissions)) {
            activity.binding.albumContainer.setCardBackgroundColor(
                activity.getColor(R.color.white_with_alpha_16)
            )
        }
    }

}
