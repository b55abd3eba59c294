/*
 * Shows a consent screen that leads to LiveStoryTabSelect once storage access is available. The
 * allow button moves on at once when checkStoragePermission reports access. A runtime answer
 * tagged StoragePermissionHelper.REQUEST_CODE arrives in onRequestPermissionsResult, which opens
 * the same screen on a grant or has the helper show its message on a refusal, and then closes this
 * screen. The deny button finishes the screen without opening anything.
 */
package com.jalvomex.love;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AllowPermission extends Activity {
    Button allowButton, denyButton;
    TextView privacyText;

    /**
     * Below API 23 storage access is granted at install, so true is returned without asking the
     * helper; from API 23 on, the helper's check decides the result.
     */
    boolean checkStoragePermission() {
        StoragePermissionHelper storagePermissionHelper = new StoragePermissionHelper(AllowPermission.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (storagePermissionHelper.checkStoragePermission()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_act);

        privacyText = (TextView) findViewById(R.id.txt_privacy);

        // The span offsets below index into this exact string, so any change to its wording has to
        // move them too.
        String text = "By Proceeding, you agree to the Terms of Service and Privacy Policy ";
        SpannableString ss = new SpannableString(text);

        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://app-policy.example/"));
                startActivity(intent);
            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://app-policy.example/"));
                startActivity(intent);
            }
        };

        // Indexes 32 to 48 (end excluded) cover "Terms of Service" and 53 to 67 cover "Privacy
        // Policy"; both spans open the same address.
        ss.setSpan(termsSpan, 32, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(privacySpan, 53, 67, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


       privacyText.setText(ss);
        // Without LinkMovementMethod the spans still render, but taps on them never reach their
        // onClick.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        allowButton = (Button) findViewById(R.id.ad_allow);
        denyButton = (Button) findViewById(R.id.ad_deny);

        allowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Granted already (or at install below API 23): no dialog answers, so move on here.
                if (checkStoragePermission()) {
                    startActivity(new Intent(AllowPermission.this, LiveStoryTabSelect.class));
                    finish();
                }
            }
        });
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the answer to StoragePermissionHelper's request is handled; any other
            // code is ignored.
            case StoragePermissionHelper.REQUEST_CODE:
                // An empty result array counts as no answer: nothing starts and this screen stays
                // open.
                if (grantResults.length > 0) {
                    // Only the first result decides the outcome; any further entries are ignored.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent i = new Intent(this, LiveStoryTabSelect.class);
                        startActivity(i);
                    } else {
                        // Show Permission required message
                        StoragePermissionHelper storagePermissionHelper = new StoragePermissionHelper(AllowPermission.this);
                        storagePermissionHelper.showPermissionMessage();
                    }
                    // This runs after both branches, so the screen closes whether the grant led on
                    // or the refusal message was shown.
                    finish();
                }
                break;
        }
    }
}
