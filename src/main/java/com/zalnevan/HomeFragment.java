package com.zalnevan;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.love.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import app.shared.data.state.AppState;
import elralix.movie.albums.photosalbums.MusicAlbumListActivity;
import videolist.VideoListAdapter;

/**
 * Home page: the movies saved in the app folder, newest first, and the entry that starts a new one.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    RecyclerView videoList;
    VideoListAdapter videoListAdapter;
    Cursor videoCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_home, container, false);
        layout.findViewById(R.id.btnNewMovie).setOnClickListener(this);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is configured only by the first fragment
        // to get here.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));
        }
        videoList = (RecyclerView) layout.findViewById(R.id.rvVideoList);
        videoList.setLayoutManager(new LinearLayoutManager(getActivity()));
        videoListAdapter = new VideoListAdapter(getActivity(), imageLoader, this);
        // The adapter reads the cursor for its count, so it gets one before the list is laid out.
        refreshList();
        videoList.setAdapter(videoListAdapter);
        return layout;
    }

    /** Queries the app folder's movies again and hands them to the list. */
    public void refreshList() {
        // "_data like ?" with folder + "/%" matches files in the folder and its subfolders; a '%'
        // or '_' in the folder name acts as a wildcard.
        String folder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        Cursor oldCursor = videoCursor;
        // ContentResolver.query can return null, and the adapter then receives null.
        videoCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data", "_display_name", "date_modified"}, "_data like ?",
                new String[]{folder + "/%"}, "date_modified DESC");
        videoListAdapter.setCursor(videoCursor);
        // The old cursor is closed only after the adapter holds the new one, so the list never
        // reads a closed cursor.
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnNewMovie) {
            // A new movie starts with nothing selected: the earlier movie's picks are let go.
            AppState.selectedMap.clear();
            AppState.selectedAlbums.clear();
            AppState.pendingMedia.clear();
            AppState.groupUris.clear();
            startActivity(new Intent(getActivity(), MusicAlbumListActivity.class));
        }
    }
}
