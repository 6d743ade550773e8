/*
 * Shows a rotating carousel of fixed prompt texts for the common camera mode and sets a few views'
 * visibility from the activity-scoped camera view model. initView places tv1 at rest and tv2
 * hidden 32dp below, then starts a loop tied to the view lifecycle. Each round, the loop
 * alternates which of the two text views slides in and which slides out. The index and showFirst
 * fields carry state from one round to the next.
 */
package com.torrator.qingyan

import android.content.res.Resources
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.camera.CustomCameraViewModel
import app.util.setVisible
import binding.CommonCameraBinding
import com.torrator.qingyan.common.BaseViewBindingFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class CameraCommonModeFragment : BaseViewBindingFragment<CommonCameraBinding>() {
    /**
     * The texts show in this order, and currentText wraps back to the start after the last one.
     */
    private val texts = listOf(
        "拍试卷解答题目",
        "拍手写笔记转电子文档",
        "拍衣服搭配推荐穿搭",
        "拍建筑识别风格和历史",
        "拍名画解析创作背景",
        "拍地标生成打卡文案",
        "拍手写公式转 LaTeX",
        "拍天空预测短时天气",
        "拍菜单分析营养成分",
        "自拍生成卡通头像",
        "拍食物计算热量",
        "拍照提取图上文字",
        "拍塔罗解读牌面",
        "拍书籍生成摘要",
        "拍化妆品查成分功效",
        "拍商品写推广文案",
        "拍书法AI点评",
        "拍菜品生成购物清单",
        "拍动物知晓名称特点",
        "拍板书整理课堂要点",
        "拍logo识别品牌",
        "自拍检测肤质类型",
        "拍水果判断成熟程度",
        "拍美食照写好评",
        "拍衣物获取洗护建议",
        "拍照讲解百科知识",
        "拍照生成朋友圈文案",
        "拍垃圾获取分类建议",
        "拍食材推荐菜品",
        "拍汽车识别车款",
        "拍风景照生成旅游攻略",
        "拍舞蹈动作纠正姿态",
        "拍文物推测历史背景",
        "拍工业产品识别生产工艺",
        "拍手工艺品识别制作材料",
        "拍电子设备查询维修指南",
        "拍文字翻译多种语言",
        "拍健身器材指导使用方法",
        "拍家居用品推荐收纳方式"
    )
    /**
     * Because it comes from activityViewModels, this instance is shared with the hosting activity.
     */
    private val viewModel: CustomCameraViewModel by activityViewModels()
    /**
     * Goes up by one each round and is never reset; with 39 texts, an index of 39 gives texts[0]
     * again.
     */
    private var index = 0
    /**
     * True means tv2 slides in on the next round and tv1 slides out.
     */
    private var showFirst = true
    private val currentText
        get() = texts[index % texts.size]

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): CommonCameraBinding {
        return CommonCameraBinding.inflate(inflater, container, false)
    }

    override fun initView() {
        requireBinding().tv1.alpha = 1f
        requireBinding().tv1.translationY = 0f
        requireBinding().tv2.alpha = 0f
        requireBinding().tv2.translationY =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, Resources.getSystem().displayMetrics)

        viewLifecycleOwner.lifecycleScope.launch {
            while (isActive) {
                // On the first round tv2 shows texts[0], and tv1 leaves with whatever text the
                // layout gave it.
                val show = if (showFirst) requireBinding().tv2 else requireBinding().tv1
                val hide = if (showFirst) requireBinding().tv1 else requireBinding().tv2

                // 更新可见块的文字
                show.text = currentText
                index++

                // 动画显示新的块
                show.bringToFront()
                // This reset is needed because the view last left at -32dp with alpha 0.
                show.alpha = 0f
                show.translationY =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, Resources.getSystem().displayMetrics)

                show.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(400)
                    .setInterpolator(DecelerateInterpolator())
                    .start()

                // The outgoing view exits upward as the incoming one rises from below, both over
                // 400 ms.
                hide.animate()
                    .alpha(0f)
                    .translationY(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -32f, Resources.getSystem().displayMetrics)
                    )
                    .setDuration(400)
                    .setInterpolator(AccelerateInterpolator())
                    .start()

                // 切换下一轮
                showFirst = !showFirst

                // The pause includes the 400 ms animation, so each text stays fully visible for
                // about 2.6 s.
                delay(3000)
            }
        }
        // These run once, right after launch, and the loop never updates them.
        requireBinding().flCarousel.setVisible(viewModel.previewRotation == 0)
        requireBinding().splitLineView.setVisible(viewModel.isLoading)
        requireBinding().tvOcrTips.setVisible(viewModel.isLoading)
    }

    companion object {
        fun newInstance(): CameraCommonModeFragment {
            return CameraCommonModeFragment()
        }
    }
}
