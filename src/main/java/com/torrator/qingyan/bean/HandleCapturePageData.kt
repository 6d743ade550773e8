/*
 * Copies HandleCaptureInputPageData, replacing only regionList, which defaults to a fresh empty
 * list.
 */
package com.torrator.qingyan.bean

import android.graphics.RectF

fun HandleCaptureInputPageData.cloneAndResetRegionList(
    newRegionList: List<RectF> = arrayListOf()
): HandleCaptureInputPageData {
    return copy(regionList = newRegionList)
}
