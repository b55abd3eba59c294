/*
 * Shows the images of one album in a three-column grid and, on Next, turns every picked image
 * across AppState.albums into a stored MediaStats row before handing off to
 * AllMusicSelectImageActivity. The album index arrives as the "bucketid" extra. The adapter gets
 * it, and onResume uses it as an index into AppState.albums. Next starts LoadPhotosTask: its
 * onPreExecute opens the database, doInBackground fills AppState.selectedMedia, and onPostExecute
 * closes the database and then either starts SortPhotosTask or reports an empty selection. The
 * ImageLoader is set up in onCreate, and its caches are emptied both on close and on destroy.
 */
package elralix.movie.albums.photosalbums;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import appdata.album.photo.store.AppDatabase;
import app.shared.data.state.AppState;
import com.jalvomex.love.DeviceManager;
import com.jalvomex.love.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import app.media.model.MediaStats;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

public class MusicAlbumAndroidMakerActivity extends AppCompatActivity {
    Context context;
    ImageLoader imageLoader;
    ImageButton rippleBack;
    RecyclerView recyclerView;
    AlbumPhotoAdapter albumPhotoAdapter;
    ImageButton btnBack;
    TextView toolbarTitle;
    ImageButton btnNext;
    LinearLayout parentView;
    /**
     * Album index from the "bucketid" extra, 0 when the extra is absent; handed to
     * AlbumPhotoAdapter and used as an index into AppState.albums in onResume.
     */
    int bucketId = 0;
    /**
     * Guards the Next button so one tap starts a single load; an empty selection sets it back to
     * true, so Next works again once photos are selected.
     */
    Boolean isFirstClick = Boolean.valueOf(true);
    /**
     * Null until the first accepted Next tap; both tasks check for null and isShowing before
     * dismissing it.
     */
    ProgressDialog progressDialog = null;
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // After a load that finds photos the flag stays false, so later taps on this screen
            // instance do nothing.
            if (MusicAlbumAndroidMakerActivity.this.isFirstClick.booleanValue()) {
                // The dialog is not cancelable, so the user cannot dismiss it while the two tasks
                // run.
                MusicAlbumAndroidMakerActivity.this.progressDialog = new ProgressDialog(MusicAlbumAndroidMakerActivity.this.context, R.style.AppDialogTheme);
                MusicAlbumAndroidMakerActivity.this.progressDialog.setMessage("Preparing...");
                MusicAlbumAndroidMakerActivity.this.progressDialog.setCancelable(false);
                MusicAlbumAndroidMakerActivity.this.progressDialog.show();
                // LoadPhotosTask runs first and starts SortPhotosTask itself, so selectedMedia is
                // complete before it is sorted.
                new LoadPhotosTask().execute(new Void[0]);
                MusicAlbumAndroidMakerActivity.this.isFirstClick = Boolean.valueOf(false);
            }
        }
    };
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MusicAlbumAndroidMakerActivity.this.closeAlbum();
        }
    };

    /**
     * Started only from LoadPhotosTask.onPostExecute once selectedMedia holds rows; sorts them off
     * the main thread and opens the next screen from onPostExecute.
     */
    class SortPhotosTask extends AsyncTask<Void, Void, String> {
        SortPhotosTask() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Sorts selectedMedia in place by position, the order worked out in LoadPhotosTask;
            // equal values keep their insertion order because Collections.sort is stable.
            Collections.sort(AppState.selectedMedia, new Comparator<MediaStats>() {
                @Override
                public int compare(MediaStats first, MediaStats second) {
                    // Integer.compare gives ascending order without the overflow that subtracting
                    // positions could cause; positions 3, 1, 2 come out as 1, 2, 3.
                    return Integer.compare(first.position, second.position);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            if (!(MusicAlbumAndroidMakerActivity.this.progressDialog == null || !MusicAlbumAndroidMakerActivity.this.progressDialog.isShowing())) {
                MusicAlbumAndroidMakerActivity.this.progressDialog.dismiss();
            }
            // The next screen is opened only after the sort, so it reads selectedMedia already in
            // position order.
            Intent intent = new Intent(MusicAlbumAndroidMakerActivity.this, AllMusicSelectImageActivity.class);
            // An existing AllMusicSelectImageActivity in the task is brought forward with the
            // activities above it closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MusicAlbumAndroidMakerActivity.this.startActivity(intent);
        }
    }

    /**
     * Turns the picked images in AppState.albums into MediaStats rows, writes each one to the
     * database and appends it to AppState.selectedMedia.
     */
    private class LoadPhotosTask extends AsyncTask<Void, Void, String> {
        /**
         * Opened in onPreExecute on the main thread, used by every insert in doInBackground and
         * closed in onPostExecute; it stays null if the constructor throws.
         */
        AppDatabase database = null;

        LoadPhotosTask() {
        }

        // Builds an entry for every picked image; an image already present in pendingMedia keeps its stored order.
        @Override
        protected String doInBackground(Void... voids) {
            // An image is taken when its position is 0 or more, or when selectedMap holds its
            // id; any other image is skipped.
            MediaStats entry;
            try {
                // Sizes are read once before each loop, so the lists must not change while the
                // scan runs.
                int albumCount = AppState.albums.size();
                for (int albumIndex = 0; albumIndex < albumCount; albumIndex++) {
                    int imageCount = AppState.albums.get(albumIndex).items.size();
                    for (int imageIndex = 0; imageIndex < imageCount; imageIndex++) {
                        int order = AppState.albums.get(albumIndex).items.get(imageIndex).sortOrder;
                        int imageId = AppState.albums.get(albumIndex).items.get(imageIndex).imageId;
                        // found starts true and turns false only when the id search runs past the
                        // end of pendingMedia.
                        boolean found = true;
                        // A non-negative position is used as the order unless pendingMedia holds
                        // the same id.
                        if (order >= 0) {
                            int existingCount = AppState.pendingMedia.size();
                            int matchIndex = 0;
                            // Linear search of pendingMedia by id; matchIndex is only read when
                            // found is still true.
                            while (true) {
                                if (matchIndex >= existingCount) {
                                    found = false;
                                    break;
                                }
                                if (AppState.pendingMedia.get(matchIndex).imageId == imageId) {
                                    break;
                                }
                                matchIndex++;
                            }
                            entry = new MediaStats();
                            // Row ids come from a counter kept by DeviceManager: the current value
                            // is taken and the next one stored, so with the counter at 5 this row
                            // gets 5 and the following row gets 6.
                            entry.rowId = DeviceManager.getIndexId();
                            DeviceManager.setIndexId(entry.rowId + 1);
                            entry.imageId = imageId;
                            entry.bucketId = AppState.albums.get(albumIndex).bucketId;
                            entry.imageUri = AppState.albums.get(albumIndex).items.get(imageIndex).uri.toString();
                            // A match in pendingMedia takes the stored crop group and position;
                            // with no match, the crop group is -1 and the image's own order is used.
                            if (found) {
                                entry.cropGroup = AppState.pendingMedia.get(matchIndex).cropGroup;
                                order = AppState.pendingMedia.get(matchIndex).position;
                            } else {
                                entry.cropGroup = -1;
                            }
                            entry.position = order;
                            // Each entry is inserted and then appended, so the table and
                            // selectedMedia receive rows in the same scan order.
                            this.database.insert(entry);
                            AppState.selectedMedia.add(entry);
                        } else if (AppState.selectedMap.containsKey(Integer.valueOf(imageId))) {
                            int existingCount = AppState.pendingMedia.size();
                            int matchIndex = 0;
                            while (true) {
                                if (matchIndex >= existingCount) {
                                    found = false;
                                    break;
                                }
                                if (AppState.pendingMedia.get(matchIndex).imageId == imageId) {
                                    break;
                                }
                                matchIndex++;
                            }
                            entry = new MediaStats();
                            entry.rowId = DeviceManager.getIndexId();
                            DeviceManager.setIndexId(entry.rowId + 1);
                            entry.imageId = imageId;
                            entry.bucketId = AppState.albums.get(albumIndex).bucketId;
                            entry.imageUri = AppState.albums.get(albumIndex).items.get(imageIndex).uri.toString();
                            if (found) {
                                entry.cropGroup = AppState.pendingMedia.get(matchIndex).cropGroup;
                                order = AppState.pendingMedia.get(matchIndex).position;
                            } else {
                                entry.cropGroup = -1;
                                // Example: sortOrder -1, selectedMap maps id 42 to 7, and no
                                // pendingMedia entry for 42, so the row gets position 7 and crop
                                // group -1.
                                order = AppState.selectedMap.get(Integer.valueOf(imageId)).intValue();
                            }
                            entry.position = order;
                            this.database.insert(entry);
                            AppState.selectedMedia.add(entry);
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            // An ArrayIndexOutOfBoundsException ends the scan early; rows already inserted and
            // appended stay in place, and null is returned either way.
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            // The rows are written, so the database opened in onPreExecute is closed.
            if (this.database != null) {
                this.database.close();
            }
            // An empty selectedMedia means no image met either rule.
            if (AppState.selectedMedia.size() > 0) {
                // Clearing albums after a successful load means a later onResume of this screen
                // fails its album lookup and reopens the list screen.
                if (AppState.albums.size() > 0) {
                    AppState.albums.clear();
                }
                if (AppState.photos.size() > 0) {
                    AppState.photos.clear();
                }
                // The progress dialog stays up; SortPhotosTask dismisses it before opening the
                // next screen.
                new SortPhotosTask().execute(new Void[0]);
                return;
            }
            if (!(MusicAlbumAndroidMakerActivity.this.progressDialog == null || !MusicAlbumAndroidMakerActivity.this.progressDialog.isShowing())) {
                MusicAlbumAndroidMakerActivity.this.progressDialog.dismiss();
            }
            Toast.makeText(MusicAlbumAndroidMakerActivity.this.context, "Select At Least One Photo", Toast.LENGTH_SHORT).show();
            MusicAlbumAndroidMakerActivity.this.isFirstClick = Boolean.valueOf(true);
        }

        @Override
        protected void onPreExecute() {
            try {
                // The application context keeps the database from referencing this activity; if an
                // IOException is thrown it is only printed, and doInBackground still runs.
                this.database = new AppDatabase(MusicAlbumAndroidMakerActivity.this.getApplicationContext());
                this.database.open();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds display options with memory and disk caching, RGB_565 bitmaps at two bytes per pixel
     * and a 400 ms fade-in, plus a weak-reference memory cache the garbage collector may empty,
     * and applies them to the process-wide ImageLoader singleton.
     */
    private void initImageLoader() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.displayer(new FadeInBitmapDisplayer(400));
        DisplayImageOptions options = builder.build();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        configBuilder.memoryCache(new WeakMemoryCache());
        configBuilder.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration config = configBuilder.build();
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(config);
    }

    private void initRecyclerView() {
        this.recyclerView = (RecyclerView) findViewById(R.id.rvAlubmPhotos);
        // Three columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter receives the loader, so initImageLoader must run before this method, as it
        // does in onCreate.
        this.albumPhotoAdapter = new AlbumPhotoAdapter(this, this.imageLoader, this.bucketId);
        this.recyclerView.setAdapter(this.albumPhotoAdapter);
        this.albumPhotoAdapter.notifyDataSetChanged();
    }

    private void initToolbar() {
        this.toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        this.btnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        this.btnBack.setOnClickListener(this.backClickListener);
        this.btnNext = (ImageButton) findViewById(R.id.ivBtnNext);
        this.btnNext.setOnClickListener(this.nextClickListener);
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through closeAlbum so the caller also receives RESULT_OK.
        closeAlbum();
    }

    /**
     * Back and the toolbar back button both end here: the loader is released and RESULT_OK
     * goes back to the caller before finishing.
     */
    private void closeAlbum() {
        if (this.imageLoader != null) {
            this.imageLoader.clearMemoryCache();
            // These are the shared loader's caches, so images cached for other screens that use it
            // are dropped as well.
            this.imageLoader.clearDiskCache();
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The screen stays lit; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // setContentView must come before the findViewById calls in initToolbar, initRecyclerView
        // and below.
        setContentView(R.layout.activity_display_album);
        this.context = this;
        initImageLoader();
        // Read after initImageLoader and before initRecyclerView, which passes it to the adapter.
        this.bucketId = getIntent().getIntExtra("bucketid", 0);
        this.parentView = (LinearLayout) findViewById(R.id.llParentView);
        initToolbar();
        initRecyclerView();
        this.rippleBack = (ImageButton) findViewById(R.id.ripple_back);
        // This button finishes directly, skipping closeAlbum, so no result is set and the caches
        // are kept.
        this.rippleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicAlbumAndroidMakerActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Fails when the album list is gone; the list screen is reopened then.
            String albumName = AppState.albums.get(this.bucketId).bucketId;
            if (this.imageLoader == null) {
                initImageLoader();
            }
        } catch (Exception e) {
            // Any exception inside the try leads here, not only a missing album.
            Intent intent = new Intent(this.context, MusicAlbumListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.imageLoader != null) {
            this.imageLoader.clearMemoryCache();
            this.imageLoader.clearDiskCache();
            // Only this field is cleared; ImageLoader.getInstance would hand back the same
            // singleton, which the null check in onResume relies on.
            this.imageLoader = null;
        }
    }
}
