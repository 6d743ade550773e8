/*
 * Each query removes its input page in the view model, then clears the image URL.
 */
package com.torrator.qingyan

internal class QueryUpdateHandler(
    private val activity: CustomCameraActivity
) : suspend (String) -> Unit {
    override suspend fun invoke(query: String) {
        activity.viewModel.removeInputPage(query)
        activity.viewModel.clearImageUrl()
    }
}
