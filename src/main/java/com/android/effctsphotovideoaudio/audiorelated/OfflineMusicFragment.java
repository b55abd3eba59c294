/*
 * Lists audio files from the device's media store in a RecyclerView. queryAudio builds one
 * selection string and its argument list, runs them against both the external and internal audio
 * tables through the hosting EffctsMusicSelect activity, and merges the two cursors. The
 * activity's managed-cursor methods tie those cursors to its lifecycle. onCreateView runs the
 * first query with an empty search and gives the cursor to an AudioListAdapter, and refreshList
 * later swaps in a cursor for a search string once that adapter exists. The constructor's context
 * must be that activity, because every query casts to it.
 */
package com.android.effctsphotovideoaudio.audiorelated;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.love.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class OfflineMusicFragment extends Fragment {

    Context context;
    RecyclerView recyclerView;
    AudioListAdapter adapter;

    /**
     * The last entry is the table URI wrapped in double quotes, which SQLite reads as a string
     * literal when no column has that name, so each row carries the internal URI as a constant
     * column; the external projection does the same with its own URI.
     */
    private static final String[] internalProjection = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "\""
    };

    private static final String[] externalProjection = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "\""
    };

    private Cursor queryExternal(String selection, String[] selectArgs) {
        // Rows come back sorted by TITLE_KEY, and managedQuery hands the cursor's lifecycle to the
        // activity.
        return ((EffctsMusicSelect)context).managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                externalProjection,
                selection,
                selectArgs,
                MediaStore.Audio.Media.TITLE_KEY);
    }

    private Cursor queryInternal(String selection, String[] selectArgs) {
        return ((EffctsMusicSelect)context).managedQuery(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                internalProjection,
                selection,
                selectArgs,
                MediaStore.Audio.Media.TITLE_KEY);
    }

    private void refreshList(String search) {
        if (adapter != null) {
            // Before onCreateView has created the adapter, a refresh does nothing.
            adapter.swapCursor(queryAudio(search));
        }
    }

    /**
     * The stored context is what all later queries and casts use, so it must be an
     * EffctsMusicSelect.
     */
    @SuppressLint("ValidFragment")
    public OfflineMusicFragment(Context context) {
        // The receiver is created but never registered
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message = intent.getStringExtra("message");
                refreshList(message);
            }
        };
        this.context = context;
    }

    /**
     * Left at its default of false here, so queryAudio takes the extension-filter branch.
     */
    private boolean showAllFiles;

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    Cursor queryAudio(String search) {
        String where = null;
        List<String> param = new ArrayList<String>();
        if (showAllFiles) {
            // Match every file path.
            where = "(_DATA LIKE ?)";
            // A lone % matches any _DATA value, so this branch keeps every row.
            param.add("%");
        } else {
            where = "(";
            // Create the selection filter
            for (String audioExtension : AudioFormats.getAllExtensions()) {
                // AudioFormats.getAllExtensions must yield at least one extension, or the clause
                // would be empty parentheses. With mp3 and wav the result is (((_DATA LIKE ?) OR
                // (_DATA LIKE ?))) AND (_DATA NOT LIKE ?), with arguments %.mp3, %.wav and
                // %espeak-data/scratch%.
                param.add("%." + audioExtension);
                // Only the opening "(" has length 1, so this check puts OR before every term
                // except the first.
                if (where.length() > 1) {
                    where = where + " OR ";
                }
                where = where + "(_DATA LIKE ?)";
            }
            where = where + ")";

            where = "(" + where + ") AND (_DATA NOT LIKE ?)";
            // Added last so it binds to the final placeholder; the argument list must stay in the
            // same order as the ? marks in the clause.
            param.add("%espeak-data/scratch%");
        }

        // Use the search filter if needed
        if ((search != null) && (search.length() > 0)) {
            // A search of rock becomes %rock% and is bound three times, to title, artist and
            // album, after the filter's own arguments.
            search = "%" + search + "%";
            where = "(" + where + " AND "
                    + "((TITLE LIKE ?)" // Title
                    + " OR (ARTIST LIKE ?)" // Artist
                    + " OR (ALBUM LIKE ?))" // Album
                    + ")";
            param.add(search);
            param.add(search);
            param.add(search);
        }

        // The same argument array is passed to both table queries, which works because both use
        // the same clause.
        String[] selectArgs = new String[param.size()];
        param.toArray(selectArgs);

        // Perform the query
        MergeCursor c = new MergeCursor(new Cursor[]{
                queryExternal(where, selectArgs),
                queryInternal(where, selectArgs)
        });

        ((EffctsMusicSelect)context).startManagingCursor(c);
        // In the merged cursor, external rows come before internal ones. It is registered with the
        // activity before it is returned.
        return c;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragemrnt_offline, container, false);
        recyclerView = view.findViewById(R.id.rvAlubmPhotos);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false){
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out an extra 300 pixels of rows beyond the visible area.
                return 300;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // An empty search fails the length test in queryAudio, so the first load uses only the
        // file filter.
        adapter = new AudioListAdapter(context, queryAudio(""));
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isNetworkAvailable();
    }
}
