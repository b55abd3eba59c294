/*
 * Checks the write storage permission and, when it is missing, asks the system for write and read
 * under REQUEST_CODE; the answer reaches the activity later, not this call.
 */
package com.jalvomex.love;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class StoragePermissionHelper {
    /**
     * AllowPermission.onRequestPermissionsResult handles the answer under this request code.
     */
    static final int REQUEST_CODE = 28;
    Activity activity;

    public StoragePermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
        // False means a request is now pending, not that it was refused.
        return false;
    }

    public void showPermissionMessage() {
        // Only shows the toast and asks for nothing.
        Toast.makeText(activity, "Storage permission is needed to make videos from your photos",
                Toast.LENGTH_LONG).show();
    }
}
