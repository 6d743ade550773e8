package com.torrator.qingyan.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.view.DLSideBar;

import app.util.AssetJsonReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks the phone number's country or region from the asset list named by area_select_json_name
 * (entries {"name", "code", "letter"}, sorted by letter). The side bar jumps to a letter; a tap
 * returns "code" (without "+") and "name" with RESULT_OK.
 */
public class AreaSelectActivity extends BaseActivity {

    private final List<String> names = new ArrayList<>();
    private final List<String> codes = new ArrayList<>();
    private final List<String> letters = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_select);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        JSONArray areas = AssetJsonReader.parseJsonAsset(getString(R.string.area_select_json_name), this);
        List<String> items = new ArrayList<>();
        if (areas != null) {
            for (int i = 0; i < areas.length(); i++) {
                JSONObject area = areas.optJSONObject(i);
                if (area == null) {
                    continue;
                }
                names.add(area.optString("name"));
                codes.add(area.optString("code"));
                letters.add(area.optString("letter"));
                items.add(area.optString("name") + "  +" + area.optString("code"));
            }
        }

        ListView listView = findViewById(R.id.lv_area);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra("code", codes.get(position));
            data.putExtra("name", names.get(position));
            setResult(RESULT_OK, data);
            finish();
        });

        DLSideBar sideBar = findViewById(R.id.side_bar);
        sideBar.setOnTouchingLetterChangedListener(letter -> {
            int index = letters.indexOf(letter);
            if (!TextUtils.isEmpty(letter) && index >= 0) {
                listView.setSelection(index);
            }
        });
    }
}
