/*
 * Shows the tools-center layout as an activity; onClick is declared for View.OnClickListener and
 * does nothing.
 */
package com.torrator.qingyan.homepager;

import android.os.Bundle;
import android.view.View;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;

public class ToolsCenterActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_center);

    }

    @Override
    public void onClick(View v) {

    }


}
