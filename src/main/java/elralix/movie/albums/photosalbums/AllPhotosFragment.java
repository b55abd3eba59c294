/*
 * Loads every image from the device's image store, highest _id first, into the shared
 * AppState.photos list on a background thread, and shows it in a three-column grid through
 * PhotoAlbumAdapter. LoadPhotosTask clears the list on the main thread, runs loadPhotos in the
 * background, and then either sets the adapter or shows a toast when no photos were found. Rows in
 * the app's own output folder are left out, and so are rows whose file is missing. On resume the
 * grid is refreshed and the activity counter is set to the number of selected photos.
 */
package elralix.movie.albums.photosalbums;

import android.annotation.SuppressLint;
import android.content.Context;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.love.R;

import java.io.File;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.media.model.MediaItem;
import app.shared.data.state.AppState;

public class AllPhotosFragment extends Fragment {
    ImageLoader imageLoader;
    PhotoAlbumAdapter photoAdapter;
    String appFolderName;
    Context context;
    RecyclerView recyclerView;

    class LoadPhotosTask extends AsyncTask<Void, Void, String> {
        LoadPhotosTask() {
        }

        @Override
        protected String doInBackground(Void... args) {
            loadPhotos();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread once loadPhotos has finished. The adapter is given no list
            // and is only constructed after AppState.photos has been filled.
            if (AppState.photos.size() > 0) {
                photoAdapter = new PhotoAlbumAdapter(context, imageLoader);
                recyclerView.setAdapter(photoAdapter);
                return;
            }
            Toast.makeText(context, "No Media Record Found", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            // Cleared before each load, so reloading does not append the same photos a second
            // time.
            if (AppState.photos.size() > 0) {
                AppState.photos.clear();
            }
        }
    }

    public AllPhotosFragment() {
        // Used when the system recreates the fragment; onCreate then sets the context from the
        // activity.
        this(null, ImageLoader.getInstance());
    }

    @SuppressLint({"ValidFragment"})
    public AllPhotosFragment(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    private void loadPhotos() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{"_id", "_data", "bucket_id", "bucket_display_name", "width", "height"};
        try {
            this.appFolderName = getResources().getString(R.string.app_folder_name);
        } catch (Exception e) {
            // Fallback folder name, so the exclusion query still has an argument when the resource
            // cannot be read.
            this.appFolderName = "Photo + Music = Video(videostory)";
        }
        String[] selectionArgs = new String[]{this.appFolderName};
        // No grouping is needed here, unlike in the album query, so sorting by _id alone, highest
        // first, is enough.
        Cursor cursor = this.context.getContentResolver().query(uri, projection, "bucket_display_name != ?", selectionArgs, "_id DESC");
        // A null cursor leaves AppState.photos empty, so onPostExecute shows the toast.
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            int iColBucketId = cursor.getColumnIndex("bucket_id");
            int iColId = cursor.getColumnIndex("_id");
            do {
                int id = cursor.getInt(iColId);
                Uri imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
                if (new File(cursor.getString(cursor.getColumnIndex("_data"))).exists()) {
                    // Each kept photo carries its own bucket id and starts unselected, with
                    // sortOrder -1.
                    MediaItem pic = new MediaItem();
                    pic.bucketId = cursor.getString(iColBucketId);
                    pic.imageId = id;
                    pic.uri = imageUri;
                    pic.sortOrder = -1;
                    AppState.photos.add(pic);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    private void setupViews(View view) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rvAlubmPhotos);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.context, 3));
        new LoadPhotosTask().execute(new Void[0]);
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
        if (this.photoAdapter != null) {
            this.photoAdapter.notifyDataSetChanged();
        }
        // Same as on the album page: the counter is set to the total number of selected photos
        // each time this page resumes.
        MusicAlbumListActivity.setCounter(AppState.selectedAlbums.size());
    }
}
