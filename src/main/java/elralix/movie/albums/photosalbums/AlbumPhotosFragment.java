/*
 * Queries the device's image store off the main thread, groups the rows into albums and shows them
 * as a list through AlbumListAdapter. LoadAlbumsTask clears AppState.albums and makes a fresh
 * albumList before the query, runs loadAlbums in the background, then either sets the adapter or
 * shows a toast. loadAlbums fills two parallel lists in the same bucket order: albumList gets one
 * MediaSource per bucket for display, and AppState.albums gets one MediaPlaylist per bucket
 * holding its photos. On resume, and when the page becomes visible, the rows are rebound and the
 * activity counter is set to the number of selected photos.
 */
package elralix.movie.albums.photosalbums;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.love.R;

import java.io.File;
import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.media.model.MediaItem;
import app.media.model.MediaPlaylist;
import app.media.model.MediaSource;
import app.shared.data.state.AppState;

public class AlbumPhotosFragment extends Fragment {
    ImageLoader imageLoader;
    AlbumListAdapter albumAdapter;
    /**
     * One entry per bucket, in the order buckets first appear in the sorted query; replaced with a
     * new list before each load.
     */
    ArrayList<MediaSource> albumList = null;
    /**
     * currentPlaylist, currentBucketId and currentItems describe the group that is still open
     * while loadAlbums walks the cursor; they only have meaning during a load.
     */
    MediaPlaylist currentPlaylist = null;
    String currentBucketId = "";
    ArrayList<MediaItem> currentItems = null;
    Context context;
    RecyclerView recyclerView;
    String appFolderName;

    class LoadAlbumsTask extends AsyncTask<Void, Void, String> {
        LoadAlbumsTask() {
        }

        @Override
        protected String doInBackground(Void... args) {
            loadAlbums();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after loadAlbums has finished, so albumList is complete
            // here. An empty list means the query returned null or no rows, or that no row had an
            // existing file outside the app's folder.
            if (albumList.size() > 0) {
                albumAdapter = new AlbumListAdapter(context, imageLoader, albumList);
                recyclerView.setAdapter(albumAdapter);
                return;
            }
            Toast.makeText(context, "No Media Record Found", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            // Cleared on the main thread before the background load, so the loop appends to an
            // empty list; without this, a reload would add each album a second time.
            if (AppState.albums.size() > 0) {
                AppState.albums.clear();
            }
            albumList = new ArrayList();
        }
    }

    public AlbumPhotosFragment() {
        // The system recreates fragments through this no-argument constructor; the context starts
        // as null and onCreate supplies it from the activity.
        this(null, ImageLoader.getInstance());
    }

    @SuppressLint({"ValidFragment"})
    public AlbumPhotosFragment(Context context, ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        this.context = context;
    }

    private void loadAlbums() {
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{"_id", "_data", "bucket_id", "bucket_display_name"};
        ArrayList<String> bucketIds = new ArrayList();
        try {
            // If the string resource cannot be read, a fixed folder name is used instead, so the
            // query still has its argument.
            this.appFolderName = getResources().getString(R.string.app_folder_name);
        } catch (Exception e) {
            this.appFolderName = "Photo + Music = Video(videostory)";
        }
        String[] selectionArgs = new String[]{this.appFolderName};
        // Rows from the app's own output folder are excluded; sorting by bucket name, then bucket
        // id, keeps each bucket's rows together, which the grouping below depends on.
        Cursor cursor = this.context.getContentResolver().query(baseUri, projection, "bucket_display_name != ?", selectionArgs, "bucket_display_name ASC,bucket_id,_id DESC");
        // A null cursor leaves albumList empty, so onPostExecute shows the toast.
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            int iColBucketName = cursor.getColumnIndex("bucket_display_name");
            int iColBucketId = cursor.getColumnIndex("bucket_id");
            int iColId = cursor.getColumnIndex("_id");
            // The playlist is opened with the first row's bucket id; the first album found takes
            // it over below, since that row's file may be missing.
            this.currentBucketId = cursor.getString(iColBucketId);
            this.currentPlaylist = new MediaPlaylist();
            this.currentItems = new ArrayList();
            this.currentPlaylist.bucketId = this.currentBucketId;
            do {
                MediaSource album = new MediaSource();
                album.bucketName = cursor.getString(iColBucketName);
                album.bucketId = cursor.getString(iColBucketId);
                int id = cursor.getInt(iColId);
                Uri src = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
                // Rows whose file no longer exists on disk are skipped entirely; a bucket whose
                // files are all missing gets neither an album nor a playlist.
                if (new File(cursor.getString(cursor.getColumnIndex("_data"))).exists()) {
                    MediaItem pic = new MediaItem();
                    // Only the first existing photo of each bucket creates an album. Within a
                    // bucket the rows are sorted by _id from highest to lowest, so the cover is
                    // the existing photo with the highest _id.
                    if (!bucketIds.contains(album.bucketId)) {
                        bucketIds.add(album.bucketId);
                        album.iconUri = src;
                        albumList.add(album);
                        // Rows are sorted by bucket, so a new bucket id closes the collected
                        // playlist; the first album only gives the open playlist its id
                        if (albumList.size() == 1) {
                            currentBucketId = album.bucketId;
                        } else if (!currentBucketId.equals(album.bucketId)) {
                            currentPlaylist.bucketId = currentBucketId;
                            currentPlaylist.items = new ArrayList();
                            currentPlaylist.items.addAll(currentItems);
                            currentPlaylist.size = currentItems.size();
                            AppState.albums.add(currentPlaylist);
                            currentBucketId = album.bucketId;
                            currentPlaylist = new MediaPlaylist();
                            currentItems = new ArrayList();
                        }
                    }
                    // The photo is added after any playlist has been closed above, so the first
                    // photo of a new bucket lands in the new playlist. For example, rows A1, A2,
                    // B1 give playlist A with A1 and A2, and playlist B with B1.
                    pic.uri = src;
                    pic.imageId = id;
                    pic.sortOrder = -1;
                    currentItems.add(pic);
                }
            } while (cursor.moveToNext());
            // The loop never closes the last open group, so it is added here; this also covers a
            // result with a single bucket.
            currentPlaylist.bucketId = currentBucketId;
            currentPlaylist.items = new ArrayList();
            currentPlaylist.items.addAll(currentItems);
            currentPlaylist.size = currentItems.size();
            AppState.albums.add(currentPlaylist);
        }
        cursor.close();
    }

    private void setupViews(View view) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State recyclerViewState) {
                // Lays out 300 extra pixels of rows beyond the visible area, so covers just off
                // screen start loading early.
                return 300;
            }
        });
        new LoadAlbumsTask().execute(new Void[0]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result for request code 11 rebinds every row, so the counts and badges show AppState
        // as it is when that screen returns.
        if (requestCode == 11 && this.albumAdapter != null) {
            this.albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system restores has no context given, so the attached activity is used.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_album_photos, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.albumAdapter != null) {
            this.albumAdapter.notifyDataSetChanged();
        }
        // selectedAlbums has one entry per selected photo, so its size is the total across albums;
        // for example, two picks in one album and one in another give 3.
        MusicAlbumListActivity.setCounter(AppState.selectedAlbums.size());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page in a pager can be resumed while hidden, so the refresh is repeated when the page
        // is shown to the user while already resumed.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }
}
