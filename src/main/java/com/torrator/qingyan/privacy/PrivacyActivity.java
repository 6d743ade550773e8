/*
 * Hosts a privacy dialog that the user cannot dismiss by tapping outside it or pressing back.
 * Accepting restarts the app process through ProcessPhoenix, so the app starts over. Exiting does
 * nothing here.
 */
package com.torrator.qingyan.privacy;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.torrator.qingyan.R;
import com.torrator.qingyan.setting.PrivacyDialog;

public class PrivacyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);

        PrivacyDialog privacyDialog = new PrivacyDialog(new PrivacyDialog.OnClickListener() {
            @Override
            public void onEnter() {
                ProcessPhoenix.triggerRebirth(getApplicationContext());
            }

            @Override
            public void onExit() {

            }
        });
        // showNow commits the dialog at once, so the fragment exists before setCancelable is
        // applied.
        privacyDialog.showNow(getSupportFragmentManager(), "privacy");
        privacyDialog.setCancelable(false);
    }
}
