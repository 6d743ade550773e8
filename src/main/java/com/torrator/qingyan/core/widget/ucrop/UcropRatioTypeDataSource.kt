/*
 * Maps the string codes "0" to "5" to crop aspect ratios and builds the option list for a crop
 * ratio picker. aspectRatioXY gives the numeric x and y terms for a code, extra gives its display
 * label, and generateUcropRatioTypeItems builds the six options, marking the selected one and
 * optionally disabling the origin option. All three use the same private constants, so a new ratio
 * needs a constant plus a branch in each of them. Only the origin code depends on the image: it
 * takes its terms from the width and height the caller passes.
 */
package com.torrator.qingyan.core.widget.ucrop

import com.torrator.qingyan.bean.ucrop.UcropRatioType
import com.torrator.qingyan.core.widget.R

object UcropRatioTypeDataSource {

    /**
     * 长宽比，选择原图为动态
     */
    private const val ASPECT_RATIO_ORIGIN = "0"

    /**
     * Codes are compared as strings by equality with UcropRatioType.ratioType and with the
     * ratioType arguments.
     */
    private const val ASPECT_RATIO_9_16 = "1"

    private const val ASPECT_RATIO_16_9 = "2"

    private const val ASPECT_RATIO_1_1 = "3"

    private const val ASPECT_RATIO_3_4 = "4"

    private const val ASPECT_RATIO_4_3 = "5"

    /**
     * 长宽比 X,Y
     */
    fun aspectRatioXY(ratioType: String, width: Int, height: Int): Pair<Float, Float> = when (ratioType) {
        // Fixed ratios return their own terms and ignore width and height; for example, code "2"
        // gives (16, 9).
        ASPECT_RATIO_16_9 -> {
            Pair(16f, 9f)
        }

        ASPECT_RATIO_9_16 -> {
            Pair(9f, 16f)
        }

        ASPECT_RATIO_4_3 -> {
            Pair(4f, 3f)
        }

        ASPECT_RATIO_3_4 -> {
            Pair(3f, 4f)
        }

        ASPECT_RATIO_1_1 -> {
            Pair(1f, 1f)
        }

        // The image size is passed through unreduced, so 1080 by 1920 gives (1080, 1920), the same
        // proportion as 9:16. Any unknown code falls to (-99, -99).
        ASPECT_RATIO_ORIGIN -> {
            Pair(width.toFloat(), height.toFloat())
        }

        else -> Pair(-99f, -99f)
    }

    /**
     * Only the ratioType field is checked; the item's icons and flags play no part.
     */
    fun is9Vs16AspectRatio(ucropRatioType: UcropRatioType): Boolean {
        return ucropRatioType.ratioType == ASPECT_RATIO_9_16
    }

    /**
     * 是否为 9:16 或 16:9 长宽比
     */
    fun isSupportOriginUnUsed(ratioType: String) =
        (ratioType == ASPECT_RATIO_9_16 || ratioType == ASPECT_RATIO_16_9)

    fun isOriginAspectRatio(ucropRatioType: UcropRatioType): Boolean {
        return ucropRatioType.ratioType == ASPECT_RATIO_ORIGIN
    }

    /**
     * An unknown code gets the same label as the origin code, so the label alone cannot tell them
     * apart.
     */
    fun extra(ratioType: String): String = when (ratioType) {
        ASPECT_RATIO_16_9 -> {
            "16:9"
        }

        ASPECT_RATIO_9_16 -> {
            "9:16"
        }

        ASPECT_RATIO_4_3 -> {
            "4:3"
        }

        ASPECT_RATIO_3_4 -> {
            "3:4"
        }

        ASPECT_RATIO_1_1 -> {
            "1:1"
        }

        ASPECT_RATIO_ORIGIN -> {
            "原图"
        }

        else -> "原图"
    }

    /**
     * 生成相应的裁剪比例选项
     * @param ratioType 当前选中的比例;
     * @param isSupportOriginUnusedFun 为 true 时原图选项不可用;
     */
    fun generateUcropRatioTypeItems(
        ratioType: String,
        isSupportOriginUnusedFun: Boolean,
    ): List<UcropRatioType> {
        // A new list is built on each call, in the fixed order origin, 9:16, 16:9, 1:1, 3:4, 4:3,
        // and every item starts with the same two boolean arguments; the steps below then change
        // isSelected and isEnabled.
        return listOf(
            UcropRatioType(
                R.drawable.ic_ucrop_origin_normal,
                R.drawable.ic_ucrop_origin_selected,
                ASPECT_RATIO_ORIGIN,
                false,
                true,
            ),
            UcropRatioType(
                R.drawable.ic_ucrop_9_vs_16_normal,
                R.drawable.ic_ucrop_9_vs_16_selected,
                ASPECT_RATIO_9_16, false, true,
            ),
            UcropRatioType(
                R.drawable.ic_ucrop_16_vs_9_normal,
                R.drawable.ic_ucrop_16_vs_9_selected,
                ASPECT_RATIO_16_9, false, true,
            ),
            UcropRatioType(
                R.drawable.ic_ucrop_1_vs_1_normal,
                R.drawable.ic_ucrop_1_vs_1_selected,
                ASPECT_RATIO_1_1, false, true,
            ),
            UcropRatioType(
                R.drawable.ic_ucrop_3_vs_4_normal,
                R.drawable.ic_ucrop_3_vs_4_selected,
                ASPECT_RATIO_3_4, false, true,
            ),
            UcropRatioType(
                R.drawable.ic_ucrop_4_vs_3_normal,
                R.drawable.ic_ucrop_4_vs_3_selected,
                ASPECT_RATIO_4_3, false, true,
            ),
        ).onEach {
            // The codes are distinct, so at most one item is selected; a ratioType that matches no
            // code leaves every item unselected.
            if (ratioType == it.ratioType) {
                it.isSelected = true
            }
        }.apply {
            // This runs separately from selection, so with ratioType "0" and the flag true the
            // origin item ends up both selected and disabled.
            if (isSupportOriginUnusedFun) {
                this.find {
                    it.ratioType == ASPECT_RATIO_ORIGIN
                }?.isEnabled = false
            }
        }
    }
}
