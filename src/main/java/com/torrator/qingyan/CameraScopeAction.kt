package com.torrator.qingyan

import app.camera3.CameraScope

/**
 * 相机作用域执行动作
 */
class CameraScopeAction {
    /**
     * 异步处理相机作用域
     * @param scope 相机作用域
     */
    suspend fun invokeScope(scope: CameraScope) {
        // All work is delegated to the given scope's process().
        scope.process()
    }
}
