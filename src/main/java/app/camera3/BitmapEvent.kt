package app.camera3

// 闪光灯状态：自动、无闪光灯（隐藏按钮）、关闭、打开
sealed class BitmapEvent() {
    // 自动闪光
    object FlashAuto : BitmapEvent()

    // 当前镜头没有闪光灯
    object FlashUnavailable : BitmapEvent()

    // 闪光关闭
    object FlashOff : BitmapEvent()

    // 闪光打开
    object FlashOn : BitmapEvent()
}
