/*
 * Runs the photo-picking screen: a two-page ViewPager whose tab colors and underlines follow the
 * current page, a toolbar counter updated through the static setCounter, and a banner ad.
 * openBucket opens MusicAlbumAndroidMakerActivity for one album, passing its index as the
 * "bucketid" extra. Next runs the same chain as that screen: LoadPhotosTask opens the database,
 * writes a MediaStats row for each picked image in AppState.albums and appends it to
 * AppState.selectedMedia. SortPhotosTask then orders that list by position and opens
 * AllMusicSelectImageActivity. onCreate empties selectedMedia first, so each new instance starts
 * with no rows.
 */
package elralix.movie.albums.photosalbums;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import appdata.album.photo.store.AppDatabase;
import app.shared.data.state.AppState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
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

/**
 * Entry screen for picking photos: a two-page pager (PHOTOS, ALBUMS) with a selection counter and
 * a Next button that builds AppState.selectedMedia.
 */
public class MusicAlbumListActivity extends AppCompatActivity {
    /**
     * Static so the static setCounter can reach it; assigned in initViews and left pointing at the
     * view of the most recently created instance.
     */
    static TextView toolbarCounter;
    Context context;
    ImageLoader imageLoader;
    PhotoPagerAdapter pagerAdapter;
    Toolbar toolbar;
    TextView toolbarTitle;
    ImageButton btnBack;
    FrameLayout tabLayout;
    /**
     * Passed to PhotoPagerAdapter as the page count; onPageSelected handles only pages 0 and 1.
     */
    int pageCount = 2;
    TextView tabFirst;
    View firstUnderline;
    TextView tabSecond;
    View secondUnderline;
    ImageButton btnNext;
    ViewPager viewPager;
    LinearLayout parentView;
    /**
     * Replaced on each Next tap; the tasks dismiss whichever dialog the field holds at the moment
     * they finish.
     */
    ProgressDialog progressDialog = null;
    private AdView adView;
    /**
     * Tab taps and page swipes use the same highlight steps: resetTabs, then primary color and a
     * visible underline for the chosen tab.
     */
    View.OnClickListener firstTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MusicAlbumListActivity.this.resetTabs();
            MusicAlbumListActivity.this.tabFirst.setTextColor(MusicAlbumListActivity.this.getResources().getColor(R.color.primary_color));
            MusicAlbumListActivity.this.firstUnderline.setVisibility(View.VISIBLE);
            // When the page actually changes, setCurrentItem also fires onPageSelected, which
            // repeats the highlighting and refreshes the adapter.
            MusicAlbumListActivity.this.viewPager.setCurrentItem(0);
        }
    };
    View.OnClickListener secondTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MusicAlbumListActivity.this.resetTabs();
            MusicAlbumListActivity.this.tabSecond.setTextColor(MusicAlbumListActivity.this.getResources().getColor(R.color.primary_color));
            MusicAlbumListActivity.this.secondUnderline.setVisibility(View.VISIBLE);
            MusicAlbumListActivity.this.viewPager.setCurrentItem(1);
        }
    };

    /**
     * Sorts selectedMedia by position and then opens AllMusicSelectImageActivity.
     */
    class SortPhotosTask extends AsyncTask<Void, Void, String> {
        SortPhotosTask() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Ascending by position through Integer.compare, and stable, so equal positions keep
            // the order LoadPhotosTask added them in: positions 2, 0, 2 become 0, 2, 2 with the
            // two 2s unchanged.
            Collections.sort(AppState.selectedMedia, new Comparator<MediaStats>() {
                @Override
                public int compare(MediaStats first, MediaStats second) {
                    return Integer.compare(first.position, second.position);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // Dismisses only a dialog that exists and is still showing.
            if (!(MusicAlbumListActivity.this.progressDialog == null || !MusicAlbumListActivity.this.progressDialog.isShowing())) {
                MusicAlbumListActivity.this.progressDialog.dismiss();
            }
            Intent intent = new Intent(MusicAlbumListActivity.this, AllMusicSelectImageActivity.class);
            // NEW_TASK with CLEAR_TOP reuses an AllMusicSelectImageActivity already in the task
            // and closes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MusicAlbumListActivity.this.startActivity(intent);
        }
    }

    /**
     * Turns the picked images in AppState.albums into MediaStats rows, writes each one to the
     * database and appends it to AppState.selectedMedia.
     */
    private class LoadPhotosTask extends AsyncTask<Void, Void, String> {
        /**
         * Opened on the main thread in onPreExecute, written in doInBackground and closed in
         * onPostExecute; it stays null if the constructor throws.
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
                // Every album and every image in it is visited, not only one album.
                int albumCount = AppState.albums.size();
                for (int albumIndex = 0; albumIndex < albumCount; albumIndex++) {
                    int imageCount = AppState.albums.get(albumIndex).items.size();
                    for (int imageIndex = 0; imageIndex < imageCount; imageIndex++) {
                        int order = AppState.albums.get(albumIndex).items.get(imageIndex).sortOrder;
                        int imageId = AppState.albums.get(albumIndex).items.get(imageIndex).imageId;
                        // found starts true and turns false only when the id search reaches the
                        // end of pendingMedia without a match.
                        boolean found = true;
                        // A non-negative position is used as the order unless pendingMedia holds
                        // the same id.
                        if (order >= 0) {
                            int existingCount = AppState.pendingMedia.size();
                            int matchIndex = 0;
                            // Linear search by id that stops at the first match, so if
                            // pendingMedia holds the same id twice the earlier entry is used.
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
                            // Row ids come from DeviceManager's counter: the value is read, then
                            // stored plus one, so a counter at 9 gives this row 9 and leaves 10
                            // for the next.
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
                            // Each row is written to the database and then appended, keeping the
                            // table and selectedMedia in the same scan order.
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
                                // Example: sortOrder -1, id 15 mapped to 3 in selectedMap, and no
                                // pendingMedia match, so the row gets position 3 and crop group
                                // -1; had pendingMedia held id 15 at position 8, the row would get
                                // 8 and that entry's crop group.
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
            // appended stay, and null is returned either way.
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            // The rows are written, so the database opened in onPreExecute is closed.
            if (this.database != null) {
                this.database.close();
            }
            // The size also counts rows added by earlier Next taps on this instance, since
            // selectedMedia is cleared only in onCreate.
            if (AppState.selectedMedia.size() > 0) {
                // The source lists are emptied once rows exist, so a later load on the same lists
                // finds nothing new to add.
                if (AppState.albums.size() > 0) {
                    AppState.albums.clear();
                }
                if (AppState.photos.size() > 0) {
                    AppState.photos.clear();
                }
                // The progress dialog stays up until SortPhotosTask dismisses it.
                new SortPhotosTask().execute(new Void[0]);
                return;
            }
            if (!(MusicAlbumListActivity.this.progressDialog == null || !MusicAlbumListActivity.this.progressDialog.isShowing())) {
                MusicAlbumListActivity.this.progressDialog.dismiss();
            }
            // Unlike the album grid screen, no flag needs resetting here, so Next stays usable
            // after this message.
            Toast.makeText(MusicAlbumListActivity.this.context, "Select At Least One Photo", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            try {
                // The application context keeps the database from referencing this activity; if an
                // IOException is thrown it is only printed, and the task continues.
                this.database = new AppDatabase(MusicAlbumListActivity.this.getApplicationContext());
                this.database.open();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same setup as in the album grid screen: memory and disk caching, RGB_565 bitmaps, a 400 ms
     * fade and a weak memory cache, all applied to the ImageLoader singleton.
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

    private void initViews() {
        this.tabLayout = (FrameLayout) findViewById(R.id.flTab);
        this.tabFirst = (TextView) findViewById(R.id.tvTabFirst);
        this.tabFirst.setOnClickListener(this.firstTabClickListener);
        this.tabSecond = (TextView) findViewById(R.id.tvTabSecond);
        this.tabSecond.setOnClickListener(this.secondTabClickListener);
        this.firstUnderline = findViewById(R.id.vFirstUnderline);
        this.secondUnderline = findViewById(R.id.vSecondUnderline);
        this.toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        // Assigns the static view that setCounter writes to; a setCounter call before this line
        // would find the field null.
        toolbarCounter = (TextView) findViewById(R.id.toolbar_counter);
        this.btnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the toolbar back button through this activity's onBackPressed.
                MusicAlbumListActivity.this.onBackPressed();
            }
        });
        this.btnNext = (ImageButton) findViewById(R.id.ivBtnNext);
        this.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen has no first-click guard: each tap opens a new dialog and starts
                // another load that adds to selectedMedia.
                MusicAlbumListActivity.this.progressDialog = new ProgressDialog(MusicAlbumListActivity.this.context, R.style.AppDialogTheme);
                MusicAlbumListActivity.this.progressDialog.setMessage("Preparing...");
                MusicAlbumListActivity.this.progressDialog.setCancelable(false);
                MusicAlbumListActivity.this.progressDialog.show();
                new LoadPhotosTask().execute(new Void[0]);
            }
        });
        // Labels are set in code: page 0 is PHOTOS and page 1 is ALBUMS.
        this.tabFirst.setText("PHOTOS");
        this.tabSecond.setText("ALBUMS");
    }

    private void initViewPager() {
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pages receive the loader, so initImageLoader must run before this, as it does in
        // onCreate.
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager(), this.pageCount, this.context, this.imageLoader);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(0);
        // The first tab starts highlighted to match page 0.
        resetTabs();
        this.tabFirst.setTextColor(getResources().getColor(R.color.primary_color));
        this.firstUnderline.setVisibility(View.VISIBLE);
        // setOnPageChangeListener holds a single listener, replacing any one set before.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int position) {
                MusicAlbumListActivity.this.resetTabs();
                switch (position) {
                    case 0:
                        MusicAlbumListActivity.this.tabFirst.setTextColor(MusicAlbumListActivity.this.getResources().getColor(R.color.primary_color));
                        MusicAlbumListActivity.this.firstUnderline.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        MusicAlbumListActivity.this.tabSecond.setTextColor(MusicAlbumListActivity.this.getResources().getColor(R.color.primary_color));
                        MusicAlbumListActivity.this.secondUnderline.setVisibility(View.VISIBLE);
                        break;
                    // Any other position returns before the adapter refresh.
                    default:
                        return;
                }
                // Refreshes the pages after each switch to page 0 or 1.
                MusicAlbumListActivity.this.pagerAdapter.notifyDataSetChanged();
            }
        });
    }

    private void resetTabs() {
        // Unselected tabs are gray; an invisible underline keeps its space in the layout.
        this.tabFirst.setTextColor(Color.GRAY);
        this.firstUnderline.setVisibility(View.INVISIBLE);
        this.tabSecond.setTextColor(Color.GRAY);
        this.secondUnderline.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // finish is called first, and the default back handling runs after it.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_album_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.context = this;
        initImageLoader();
        // Empties the shared selection so this screen starts with nothing picked.
        if (AppState.selectedMedia.size() > 0) {
            AppState.selectedMedia.clear();
        }
        this.parentView = (LinearLayout) findViewById(R.id.rlParentView);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        initViews();
        initViewPager();
        // The completion callback is empty, and loadAd below runs without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Ad requests are tagged as child-directed and limited to G-rated content.
        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G).build());
        this.adView = (AdView) findViewById(R.id.adView);
        this.adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the loader whenever the field is null.
        if (this.imageLoader == null) {
            initImageLoader();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The shared loader's caches are emptied and the field dropped; onResume would rebuild it.
        if (this.imageLoader != null) {
            this.imageLoader.clearMemoryCache();
            this.imageLoader.clearDiskCache();
            this.imageLoader = null;
        }
    }

    /**
     * The index goes out as the "bucketid" extra, which MusicAlbumAndroidMakerActivity reads with
     * a default of 0; request code 11 tags the result, which that screen sets to RESULT_OK when it
     * closes through closeAlbum.
     */
    public void openBucket(int bucketIndex) {
        Intent intent = new Intent(this.context, MusicAlbumAndroidMakerActivity.class);
        intent.putExtra("bucketid", bucketIndex);
        startActivityForResult(intent, 11);
    }

    /**
     * Shows the count in parentheses, so 4 appears as "(4)"; initViews must have run first.
     */
    public static void setCounter(int count) {
        toolbarCounter.setText("(" + count + ")");
    }
}
