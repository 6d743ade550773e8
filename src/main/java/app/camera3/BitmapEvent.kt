package app.camera3

//定义所有的状态和行为
//状态包括，拍照成功状态，拍照成功，大小图片处理成功（拼图成功），将问题图片和大图surface显示在图层后进行状态
sealed class BitmapEvent() {
    //拍照成功
    object PhotoTaken : BitmapEvent()

    //拍照成功，大小图片处理成功（拼图成功）
    object ImagesMerged : BitmapEvent()

    //拍照成功，大小图片处理成功，将问题图片和大图surface显示在图层后,准备图片，问题文本，和题目数据
    object LayersPrepared : BitmapEvent()

    //错题，查看错题结果和解析
    object WrongQuestionResult : BitmapEvent()
}
