/*
 * Hosts the settings screen by inflating activity_setting with the navigation bar hidden; the
 * screen's content comes from that layout.
 */
package com.torrator.qingyan.setting;

import android.os.Bundle;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;

import app.util.WindowUtils;

public class SettingActivity extends BaseActivity {

    private static final String TAG = "SettingActivity ";
    
    public final static int DEFAULT_INDEX = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied to the window before super.onCreate runs.
        WindowUtils.hideNavigationBar(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }
}
