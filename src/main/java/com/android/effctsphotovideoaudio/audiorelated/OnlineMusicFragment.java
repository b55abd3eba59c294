/*
 * Shows a fixed list of sixteen theme tracks in a ListView, marking each as downloaded if its file
 * already exists in the app's music folder on external storage. onCreateView replaces the shared
 * static item list and starts LoadMusicTask. The task checks each file on a background thread,
 * then on the main thread wraps its list in a MusicListAdapter and sets it on the list view. The
 * title and file-name arrays are matched by index.
 */
package com.android.effctsphotovideoaudio.audiorelated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalvomex.love.R;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class OnlineMusicFragment extends Fragment {

    Context context;
    /**
     * Static, so it is shared by every instance. Each onCreateView replaces it, and the background
     * task it starts fills that list alone, however late it runs.
     */
    static ArrayList<MusicItem> musicItems;
    /**
     * Static like musicItems, so each finished task replaces the adapter seen by all instances.
     */
    static MusicListAdapter musicAdapter;
    /**
     * Scratch value rewritten on every loop pass, holding only the most recently built path.
     */
    private static String musicFilePath;

    ListView listView;

    // This is the names to be displayed on the list
    public final static String[] musicTitles = {
            "Music #1", "Music #2", "Music #3", "Music #4", "Music #5", "Music #6"
            , "Music #7", "Music #8", "Music #9", "Music #10", "Music #11", "Music #12"
            , "Music #13", "Music #14", "Music #15", "Music #16"
    };
    // This is the file names of each sound file, which is also
    // to be used as file name to be stored in local storage. Each array element
    // of this array should match with the array element of above names.
    public final static String[] musicFileNames = {
            "theme_music_1.mp3", "theme_music_2.mp3", "theme_music_3.mp3",
            "theme_music_4.mp3", "theme_music_5.mp3", "theme_music_6.mp3",
            "theme_music_7.mp3", "theme_music_8.mp3", "theme_music_9.mp3",
            "theme_music_10.mp3", "theme_music_11.mp3", "theme_music_12.mp3",
            "theme_music_13.mp3", "theme_music_14.mp3", "theme_music_15.mp3", "theme_music_16.mp3"
    };

    public OnlineMusicFragment(Context context) {
        this.context = context;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online, container, false);
        listView = view.findViewById(R.id.listview);
        // Assigned just before the task is built, so the task's items field captures this new
        // list.
        musicItems = new ArrayList<MusicItem>();
        musicItems.clear();
        OnlineMusicFragment.LoadMusicTask loadMusicTask = new OnlineMusicFragment.LoadMusicTask();
        loadMusicTask.execute();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isNetworkAvailable();
    }

    class LoadMusicTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Initialised when the task is constructed in onCreateView, not when it runs.
         */
        final ArrayList<MusicItem> items = musicItems;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The loop bound comes from musicTitles but also indexes musicFileNames, so both
            // arrays must keep the same length; both hold 16 entries now.
            for (int i = 0; i < musicTitles.length; i++) {
                musicFilePath = null;
                // For i = 2 this builds the external storage root, then the app_folder_name
                // string, then /music/theme_music_3.mp3.
                musicFilePath = Environment.getExternalStorageDirectory().getPath() +
                        "/" + context.getResources().getString(R.string.app_folder_name) + "/music/" + musicFileNames[i];
                File file = new File(musicFilePath);
                MusicItem musicItem;
                // Existence alone sets the downloaded flag; the index i and full path are stored
                // with the item either way.
                if (file.exists()) {
                    musicItem = new MusicItem(musicTitles[i], musicFileNames[i], true, i, musicFilePath);
                } else {
                    musicItem = new MusicItem(musicTitles[i], musicFileNames[i], false, i, musicFilePath);
                }
                items.add(musicItem);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean valid) {
            // onPostExecute runs on the main thread, which is why the adapter is created and
            // attached to the view here rather than in doInBackground.
            musicAdapter = new MusicListAdapter(context, items);
            listView.setAdapter(musicAdapter);
        }
    }
}
