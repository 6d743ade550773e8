/*
 * BaseAppCompatActivity requests an orientation after super.onCreate: devices that
 * DeviceUtils.isPad reports as tablets follow the sensor in all four directions, and all others
 * are locked to portrait.
 */
package com.torrator.qingyan;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.home.DeviceUtils;

public class BaseAppCompatActivity extends AppCompatActivity {

  private final void applyOrientation() {
    boolean isPad = DeviceUtils.isPad(this);
    setRequestedOrientation(
        isPad
            ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    applyOrientation();
  }
}
