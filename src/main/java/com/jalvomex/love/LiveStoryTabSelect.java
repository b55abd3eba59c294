/*
 * Main screen with a left drawer: onCreate publishes the activity and its drawer in statics, wires
 * the menu button to open the drawer and, on a fresh start, puts HomeFragment into container_body.
 */
package com.jalvomex.love;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnevan.CustomDrawerLayout;
import com.zalnevan.HomeFragment;

public class LiveStoryTabSelect extends AppCompatActivity {
    /**
     * FragmentDrawer reaches the open main screen through these two statics.
     */
    public static CustomDrawerLayout drawerLayout;
    public static LiveStoryTabSelect instance;
    ImageButton menuButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_story);
        // Each new instance overwrites both statics, so they point at the most recently created
        // screen.
        instance = this;

        drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
        menuButton = (ImageButton) findViewById(R.id.ivBtnMenu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // After recreation the fragment manager restores the fragment it had, so a new one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            showHomeFragment();
        }
    }

    public void showHomeFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_body, new HomeFragment())
                .commit();
    }
}
