package com.torrator.qingyan

import app.camera3.BitmapEvent
import util.hide
import util.show
import com.torrator.qingyan.camera.R

class ObserveFlashStateCoroutine(
    private val activity: CustomCameraActivity,
) {
    suspend fun runWithFlashState(state: BitmapEvent) {
        when (state) {
            // Auto, Off and On each show the view first, because Hidden may have hidden it
            // earlier.
            BitmapEvent.Auto -> {
                CustomCameraActivity.getBinding(activity).ivFlashLight.apply {
                    show()
                    CustomCameraActivity.getBinding(activity).ivFlashLight.setImageResource(
                        R.drawable.icon_flash_auto
                    )
                }
            }

            BitmapEvent.Hidden -> {
                CustomCameraActivity.getBinding(activity).ivFlashLight.apply {
                    // The previous icon stays set while hidden; showing again always sets a new
                    // image.
                    hide()
                }
            }

            BitmapEvent.Off -> {
                CustomCameraActivity.getBinding(activity).ivFlashLight.apply {
                    show()
                    CustomCameraActivity.getBinding(activity).ivFlashLight.setImageResource(
                        R.drawable.icon_flash_close
                    )
                }
            }

            BitmapEvent.On -> {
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
