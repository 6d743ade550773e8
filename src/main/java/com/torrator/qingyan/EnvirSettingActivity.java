package com.torrator.qingyan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AppConfig;
import app.util.AppRestarter;
import app.util.ToastUtils;

import okhttp3.HttpUrl;

/**
 * The environment page (opened by a shake on the home screen and from the settings' environment
 * row): picks the production, test or preview server, or a custom base URL that wins over them,
 * and restarts the app so that every client and URL is built anew from AppConfig.
 */
public class EnvirSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final int PROD = 0;
    private static final int TEST = 1;
    private static final int PREVIEW = 2;

    private TextView[] choices;
    private EditText baseUrlEdit;
    private int selected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_envir_setting);
        choices = new TextView[]{findViewById(R.id.tv_envir_prod), findViewById(R.id.tv_envir_test),
                findViewById(R.id.tv_envir_preview)};
        baseUrlEdit = findViewById(R.id.et_envir_base_url);
        for (TextView choice : choices) {
            choice.setOnClickListener(this);
        }
        findViewById(R.id.tv_envir_apply).setOnClickListener(this);
        findViewById(R.id.tv_envir_back).setOnClickListener(this);

        AppConfig config = AppConfig.getInstance();
        selected = config.isTestEnv() ? TEST : config.isPreviewEnv() ? PREVIEW : PROD;
        baseUrlEdit.setText(config.getCustomBaseUrl());
        ((TextView) findViewById(R.id.tv_envir_current)).setText(getString(R.string.envir_current, config.getBaseUrl()));
        showSelected();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_envir_back) {
            finish();
        } else if (id == R.id.tv_envir_apply) {
            apply();
        } else {
            for (int i = 0; i < choices.length; i++) {
                if (choices[i] == v) {
                    selected = i;
                }
            }
            showSelected();
        }
    }

    private void showSelected() {
        for (int i = 0; i < choices.length; i++) {
            choices[i].setBackgroundResource(i == selected ? R.drawable.shape_envir_focus : R.drawable.shape_envir_normal);
        }
    }

    /**
     * Stores the choice and the custom base URL (empty clears it; the api host then follows the
     * base URL), then restarts. A URL Retrofit could not take is refused with a toast.
     */
    private void apply() {
        String url = baseUrlEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(url) && HttpUrl.parse(url) == null) {
            ToastUtils.showToastOnMain(this, getString(R.string.envir_url_invalid));
            return;
        }
        AppConfig config = AppConfig.getInstance();
        if (selected == PREVIEW) {
            config.setPreviewEnv(true);
        } else {
            config.setTestEnv(selected == TEST);
        }
        config.setBaseUrl(url);
        config.setApiHost(null);
        ToastUtils.showToastOnMain(this, getString(R.string.envir_applied));
        AppRestarter.restartApp(this);
    }
}
