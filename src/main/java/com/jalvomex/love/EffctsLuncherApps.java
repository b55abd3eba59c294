/*
 * Shows a splash screen, sets up the Google Mobile Ads SDK, and after a fixed delay routes either
 * to the permission screen or to the main tab screen. On API 23 and later the route depends on
 * whether WRITE_EXTERNAL_STORAGE is already granted; below that it goes straight to
 * LiveStoryTabSelect. The delayed task is posted on handler so that onDestroy can drop it.
 */
package com.jalvomex.love;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class EffctsLuncherApps extends Activity {
    /**
     * Delay before routing, in milliseconds: 5000 keeps the splash up for about five seconds.
     */
    private static int splashDelayMillis = 5000;
    private Handler handler;

    private void openMainScreen() {
                startActivity(new Intent(EffctsLuncherApps.this, LiveStoryTabSelect.class));
                finish();
    }

    /**
     * Returns true only when the write-storage permission is already granted; this check never
     * prompts the user.
     */
    private static boolean hasWriteStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onBackPressed() {

        finish();
        // System.exit ends the whole process, not just this screen, so pressing back on the splash
        // quits the app.
        System.exit(0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Every later ad request is tagged for child-directed treatment and capped at the G
        // content rating; setRequestConfiguration applies the built configuration to all of them.
        RequestConfiguration configuration =
                MobileAds.getRequestConfiguration().toBuilder()
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                        .build();
        MobileAds.setRequestConfiguration(configuration);


        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Below API 23 permissions are granted at install, so only newer versions need the
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasWriteStoragePermission(EffctsLuncherApps.this)) {
                        Intent intent = new Intent(EffctsLuncherApps.this, AllowPermission.class);
                        startActivity(intent);
                        finish();
                    } else {
                        openMainScreen();
                    }
                } else {
                    Log.e("===2===", "==");
                    openMainScreen();
                }
                finish();
            }
        }, splashDelayMillis);
    }

    @Override
    protected void onDestroy() {
        // A recreated splash posts its own delay; this one's must not open the next screen too.
        handler.removeCallbacksAndMessages(null);
        System.gc();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // The keep-screen-on flag is cleared as soon as the splash is no longer visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

}
