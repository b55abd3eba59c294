/*
 * Settings screen whose switch shows and changes the music flag kept by DeviceManager; the back
 * button only finishes.
 */
package com.jalvomex.love;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;

public class MusicSettings extends Activity {
    ImageButton backButton;
    Switch musicSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music_settings);

        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        musicSwitch = (Switch) findViewById(R.id.swMusic);
        // The stored value is set before the listener is attached, so filling in the switch does
        // not write it back.
        musicSwitch.setChecked(DeviceManager.getMusic());
        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored at once, with no separate save step.
                DeviceManager.setMusic(isChecked);
            }
        });
    }
}
