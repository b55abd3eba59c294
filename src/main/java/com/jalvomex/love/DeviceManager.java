/*
 * Keeps app settings in the private preferences file "photoslideshow" behind static getters and
 * setters, so any class can read or write them without a Context. The Application's onCreate
 * assigns the shared prefs and editor, and every accessor dereferences them, so none may be called
 * before the application has been created. Each setter writes through the one shared editor and
 * commits straight away.
 */
package com.jalvomex.love;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;

public class DeviceManager extends Application {
    /**
     * Both fields stay null until onCreate runs; every setter reuses the same editor instance.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;

    public static int getBackgroundColor() {
        // The reader and the writer use this key exactly as written here; renaming it in only one
        // place would lose stored colors. With nothing stored, Color.BLACK is returned.
        return prefs.getInt("backgrondcolor", Color.BLACK);
    }

    public static void setBackgroundColor(int color) {
        prefsEditor.putInt("backgrondcolor", color);
        // commit writes synchronously before returning, so a following getBackgroundColor sees the
        // new value.
        prefsEditor.commit();
    }

    public static void setMusic(Boolean enabled) {
        prefsEditor.putBoolean("ismusic", enabled);
        prefsEditor.commit();
    }

    public static int getCounter() {
        // Each int getter returns 0 when its key has never been written.
        return prefs.getInt("counter", 0);
    }

    public static void setCounter(int value) {
        prefsEditor.putInt("counter", value);
        prefsEditor.commit();
    }

    public static int getCropIndex() {
        return prefs.getInt("cropindex", 0);
    }

    public static void setCropIndex(int value) {
        prefsEditor.putInt("cropindex", value);
        prefsEditor.commit();
    }

    public static int getIndexId() {
        return prefs.getInt("indexid", 0);
    }

    public static void setIndexId(int value) {
        prefsEditor.putInt("indexid", value);
        prefsEditor.commit();
    }

    public static int getRateCounter() {
        return prefs.getInt("ratecounter", 0);
    }

    public static void setRateCounter(int value) {
        prefsEditor.putInt("ratecounter", value);
        prefsEditor.commit();
    }



    public static int getRateYesCounter() {
        return prefs.getInt("rateyescounter", 0);
    }

    public static void setRateYesCounter(int value) {
        prefsEditor.putInt("rateyescounter", value);
        prefsEditor.commit();
    }

    public static int getVCounter() {
        return prefs.getInt("vcounter", 0);
    }

    public static void setVCounter(int value) {
        prefsEditor.putInt("vcounter", value);
        prefsEditor.commit();
    }

    public static void setExportState(int state) {
        prefsEditor.putInt("exportstate", state);
        prefsEditor.commit();
    }

    public static Boolean getMusic() {
        return prefs.getBoolean("ismusic", false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("photoslideshow", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.commit();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
