package com.torrator.qingyan

import app.camera3.BitmapEvent
import app.util.hide
import app.util.show
import com.torrator.qingyan.camera.R

class ObserveFlashStateCoroutine(
    private val activity: CustomCameraActivity,
) : suspend (BitmapEvent) -> Unit {
    override suspend fun invoke(state: BitmapEvent) {
        when (state) {
            // FlashAuto, FlashOff and FlashOn each show the view first, because FlashUnavailable may have hidden it
            // earlier.
            BitmapEvent.FlashAuto -> {
                CustomCameraActivity.getBinding(activity).ivFlashLight.apply {
                    show()
                    CustomCameraActivity.getBinding(activity).ivFlashLight.setImageResource(
                        R.drawable.icon_flash_auto
                    )
                }
            }

            // Only visibility changes here; the icon stays as the last auto, off or on event set
            // it.
            BitmapEvent.FlashUnavailable -> {
                CustomCameraActivity.getBinding(activity).ivFlashLight.apply {
                    hide()
                }
            }

            BitmapEvent.FlashOff -> {
                CustomCameraActivity.getBinding(activity).ivFlashLight.apply {
                    show()
                    CustomCameraActivity.getBinding(activity).ivFlashLight.setImageResource(
                        R.drawable.icon_flash_close
                    )
                }
            }

            BitmapEvent.FlashOn -> {
                CustomCameraActivity.getBinding(activity).ivFlashLight.apply {
                    show()
                    CustomCameraActivity.getBinding(activity).ivFlashLight.setImageResource(
                        R.drawable.icon_flash_open
                    )
                }
            }
        }
    }
}
