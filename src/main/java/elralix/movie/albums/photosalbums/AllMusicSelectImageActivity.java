/*
 * Lets the user review the photos in AppState.selectedMedia before a movie is built, and turns
 * them into numbered JPEG frames. The grid can be reordered by dragging, items can be deleted,
 * single photos can be cropped in DalveNor, and more photos can be added through
 * MusicAlbumListActivity. Reorders, deletions and crop groups are written to AppDatabase as well
 * as to the shared AppState lists and maps. The next button starts a sequential chain:
 * processImage loads one photo, FrameScaleTask fits it into a square of screen width, saveFrame
 * writes tmp/frame_NNNNN.jpg and onImageProcessed starts the next photo. After the last photo,
 * FrameSaveTask copies the first frame to frame_00000.jpg and hands off to Amour, with
 * processIndex, selectedCount, frameCounter and currentBitmap carrying the chain's state between
 * callbacks.
 */
package elralix.movie.albums.photosalbums;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.media.model.MediaStats;

import com.exchange.replacement.griditem.DynamicGridView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalvomex.love.Amour;
import com.jalvomex.love.DeviceManager;
import com.jalvomex.love.LiveStoryTabSelect;
import com.jalvomex.love.R;

import app.config.ExifHelper;
import app.config.UiConfig;
import app.shared.data.state.AppState;
import appdata.album.photo.store.AppDatabase;
import slideshow.frame.editor.util.BitmapUtils;

import dalvenor.maker.DalveNor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The database is opened lazily in onResume and closed in onDestroy, so every method that touches
 * appDatabase assumes the activity has been resumed at least once.
 */
public class AllMusicSelectImageActivity extends Activity {

    Context context;
    ImageLoader imageLoader = null;
    AppDatabase appDatabase = null;
    SelectedImageAdapter adapter;
    private DynamicGridView gridView;

    ImageButton nextButton;
    ImageButton addPhotoButton;
    TextView picCountView;

    TextView titleView;
    Toolbar toolbar;
    ImageButton backButton;

    /**
     * Number of photos to turn into frames, read from selectedMedia when next is tapped; it is the
     * divisor for the progress percentage in onImageProcessed.
     */
    int selectedCount = 0;
    /**
     * Index into selectedMedia of the photo now being processed; reset to 0 when a run starts and
     * again in FrameSaveTask, and advanced only by onImageProcessed.
     */
    int processIndex = 0;

    ProgressDialog progressDialog;

    /**
     * Static, so it is shared by every instance; set in onCreate and recomputed wherever it is
     * found null. Frames and crop outputs go into its tmp subfolder.
     */
    private static String appFolderPath;

    private void deleteImageFile(String uriString) {
        // -- interpret uri and delete:
        String uriText = uriString.substring(1, uriString.length() - 1);
        Uri uri = Uri.parse(uriText);
        File file = new File(uri.getPath());
        if(file.exists()) {
            file.delete();
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{".jpg"}, null);
        }
    }

    /**
     * Called from onCreate once picCountView is set. The back button routes through onBackPressed,
     * so it gets the same confirmation dialog as the hardware back key.
     */
    private void bindViews() {
        gridView = (DynamicGridView) findViewById(R.id.dragView);

        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(""+getResources().getString(R.string.editphoto_title));

        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextClickListener);

        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The count is read at tap time, so edits made since onCreate are included; zero and
            // one photo both get the same refusal.
            selectedCount = AppState.selectedMedia.size();
            if(selectedCount == 0) {
                Toast.makeText(context, "Select At Least 2 Photo ...", Toast.LENGTH_SHORT).show();
            } else if(selectedCount == 1) {
                Toast.makeText(context, "Select At Least 2 Photo ...", Toast.LENGTH_SHORT).show();
            } else {
                // -- start processing:
                processIndex = 0;
                // Frames are numbered from 1, giving frame_00001.jpg first; FrameSaveTask later
                // fills frame_00000.jpg with a copy of that frame.
                frameCounter = 1;

                // The dialog cannot be cancelled, so only a failed save or FrameSaveTask dismisses
                // it. A maximum of 100 matches the percentage computed in onImageProcessed.
                progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = progressDialog.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.height = UiConfig.dpToPx(120);
                lp.gravity = Gravity.CENTER;
                window.setAttributes(lp);

                // The grid's photos sit in the memory cache already EXIF-rotated, under the keys
                // that processImage loads: each slide is decoded afresh and rotated once here.
                imageLoader.clearMemoryCache();
                // Only the first photo is started here; each later one is started from
                // onImageProcessed once the previous photo is finished or skipped.
                processImage(processIndex);
            }
        }
    };

    private void updateCount(int count) {
        picCountView.setText("("
                + count
                + ")");
    }

    /**
     * Deletes only the .jpg files that sit directly in the app folder. listFiles does not recurse
     * and the tmp directory's name does not end in .jpg, so frames and crops in tmp survive. The
     * folder is created when it is missing.
     */
    private String prepareAppFolder() {
        // -- application directory:
        String folderPath = Environment.getExternalStorageDirectory().getPath()
                + "/"
                + getResources().getString(R.string.app_folder_name);
        File file = new File(folderPath);
        if(file.exists()) {
            // -- clear existing images (all *.jpg files):
            final File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    String filename = f.getName();
                    if (filename.endsWith(".jpg")) {
                        f.delete();
                    }
                }
            }
        }
        // If the folder existed it still exists after its .jpg files are removed, so this creates
        // it only on first use.
        if(!file.exists()) {
            // -- create application directory:
            file.mkdirs();
        }

        return folderPath;
    }

    /**
     * Configures the ImageLoader singleton once per activity instance. Memory and disk caching are
     * on, RGB_565 uses two bytes per pixel, fades take 400 ms, and WeakMemoryCache lets the
     * garbage collector reclaim cached bitmaps.
     */
    private void initImageLoader() {
        if(imageLoader == null) {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(400))
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext())
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
    }

    /**
     * True only when there is an active network that reports itself connected; false when there is
     * no active network at all.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A group id above zero means the item was already cropped in the editor. In that case the
     * group's crop URI is used instead of the original image URI.
     */
    private void processImage(int index) {
        String uri = "";

        // Check if image for this group already selected:
        if(AppState.selectedMedia.get(index).cropGroup > 0) {
            int group = AppState.selectedMedia.get(index).cropGroup;
            Set<String> uriList = AppState.groupUris.get(group);
            uri = uriList.iterator().next();
        } else {
            uri = AppState.selectedMedia.get(index).imageUri;
        }

        // The width is captured before the asynchronous load and later serves as the side of the
        // centre-crop square.
        final int screenWidth = AppState.getScreenWidth();

        final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

                // Of the four callbacks, failure and cancel skip straight to onImageProcessed
                // without writing a file, so frameCounter does not advance and the frame numbers
                // stay without gaps. Only completion goes on through FrameScaleTask to saveFrame.
                imageLoader.loadImage(uri, displayOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // -- skip image!
                        onImageProcessed();
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        // -- skip image!
                        onImageProcessed();
                    }
                    @Override
                    public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {

                            Matrix matrix = null;
                            if(imageUri.indexOf("content://") != -1){
                                matrix = ExifHelper.getExifMatrix(AllMusicSelectImageActivity.this, Uri.parse(imageUri));
                            }

                            // -- copy loaded image:
                            Bitmap copyBitmap = Bitmap.createBitmap(loadedImage.getWidth(),
                                    loadedImage.getHeight(), Bitmap.Config.ARGB_4444);
                            Canvas canvas = new Canvas(copyBitmap);

                            if(matrix != null){
                                Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0,
                                        loadedImage.getWidth(), loadedImage.getHeight(), matrix, false);
                                // Rotating by 90 degrees swaps width and height: the rotated
                                // bitmap itself is the copy.
                                copyBitmap = bitmap;
                            }else{

                                canvas.drawBitmap(loadedImage, 0, 0, null);
                            }


                            // When the grid shows CENTER_CROP, the photo is cut to a screenWidth
                            // by screenWidth square. Otherwise, or when there is no adapter, the
                            // whole photo is kept and letterboxed in FrameScaleTask.
                            if(adapter != null && adapter.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                                currentBitmap = BitmapUtils.centerCrop(copyBitmap, screenWidth, screenWidth);
                            } else {
                                currentBitmap = copyBitmap;
                            }
                        // Scaling runs off the main thread; currentBitmap is the hand-off field
                        // between this callback and the task.
                        new FrameScaleTask().execute();
                    }
                });
    }

    /**
     * Number for the next frame file; it advances only when saveFrame names a file, so skipped
     * photos leave no gap.
     */
    int frameCounter = 1;

    /**
     * Fits currentBitmap inside a square whose side is the screen width, keeping its aspect ratio
     * and centring it on a background colour.
     */
    class FrameScaleTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {

            Paint bgPaint = new Paint();
            bgPaint.setColor(DeviceManager.getBackgroundColor());

            int currentWidth = currentBitmap.getWidth();
            int currentHeight = currentBitmap.getHeight();

            int newWidth, newHeight, offsetX, offsetY;
            int containerWidth = AppState.getScreenWidth();

            // Landscape: the width becomes the container. Example with container 1080 and a
            // 1600x1200 photo: newHeight = 1200*1080/1600 = 810 and offsetY = (1080-810)/2 = 135.
            if(currentWidth > currentHeight) {
                newHeight = currentHeight * containerWidth / currentWidth;
                newWidth = containerWidth;
                offsetX = 0;
                offsetY = (newWidth - newHeight) / 2;
            } else {
                // Portrait and square: the height becomes the container. Example 900x1200 gives
                // newWidth 810 and offsetX 135; a square photo gives the full width and offset 0.
                newWidth = currentWidth * containerWidth / currentHeight;
                newHeight = containerWidth;
                offsetY = 0;
                offsetX = (newHeight - newWidth) / 2;
            }

            // The square is ARGB_8888 and is filled first, so the bars beside or above the photo
            // take the colour from DeviceManager.
            Bitmap tmpBitmap = Bitmap.createBitmap(containerWidth, containerWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tmpBitmap);
            canvas.drawRect(0, 0, containerWidth, containerWidth, bgPaint);
            // Scaling passes false for filtering, so no bilinear smoothing is applied.
            canvas.drawBitmap(Bitmap.createScaledBitmap(currentBitmap, newWidth, newHeight, false),
                    offsetX, offsetY, null);
            // The square replaces the photo in currentBitmap, which is what saveFrame writes.
            currentBitmap = tmpBitmap;

            if(currentBitmap != null) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // saveFrame itself calls onImageProcessed after a successful write, so the chain
            // advances from there; on false the photo is skipped here.
            if(success) {
                try {
                    saveFrame();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                onImageProcessed();
            }
        }
    }

    /**
     * Writes currentBitmap as a JPEG at quality 70 to tmp/frame_NNNNN.jpg. Locale.US keeps the
     * zero-padded digits ASCII, so frameCounter 3 gives frame_00003.jpg. A file left by an earlier
     * run under the same name is overwritten.
     */
    private void saveFrame() throws IOException {
        if(appFolderPath == null) {
            appFolderPath = Environment.getExternalStorageDirectory().getPath()
                    + "/"
                    + getResources().getString(R.string.app_folder_name);
        }

        // The tmp folder is created on demand, since prepareAppFolder creates only the parent
        // folder.
        File tmpFolder = new File(appFolderPath + "/tmp");
        if(!tmpFolder.exists()) {
            tmpFolder.mkdirs();
        }

        // -- write next file:
        File file = new File(tmpFolder, "frame_" + String.format(Locale.US, "%05d", frameCounter) + ".jpg");
        frameCounter++;

        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false result from compress becomes an IOException, so it lands in the same catch
            // as stream errors.
            if (!currentBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out)) {
                throw new IOException("Cannot write " + file);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A frame that is not written stops the run: the movie would lack it.
            progressDialog.dismiss();
            Toast.makeText(context, "Cannot save the photos", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reached only after a successful write; this moves the chain to the next photo.
        onImageProcessed();
    }

    /**
     * Progress is computed before the increment, so with 4 photos it shows 0, 25, 50 and 75. Each
     * call either starts the next load or, after the last photo, starts FrameSaveTask, which
     * dismisses the dialog.
     */
    void onImageProcessed() {
        int progress = processIndex * 100 / selectedCount;
        progressDialog.setProgress(progress);
        processIndex++;
        if(processIndex < selectedCount) {
            processImage(processIndex);
        } else {
            new FrameSaveTask().execute();
        }
    }



    /**
     * The current selection is stashed in pendingMedia and cleared before the picker opens with
     * request code 98; onActivityResult restores the stash only when the picker does not return
     * RESULT_OK.
     */
    View.OnClickListener addPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -- save selected items:
            if (AppState.pendingMedia.size() > 0) AppState.pendingMedia.clear();
            AppState.pendingMedia.addAll(AppState.selectedMedia);

            // -- clear selection:
            if(AppState.selectedMedia.size() > 0) AppState.selectedMedia.clear();

            Intent photoIntent = new Intent(AllMusicSelectImageActivity.this, MusicAlbumListActivity.class);
            startActivityForResult(photoIntent, 98);
            overridePendingTransition(0, 0);
        }
    };

    /**
     * True when the activity was started with a scaletype other than "original"; DeleteImageTask
     * reads it to give the rebuilt adapter the same scale type.
     */
    boolean cropToFill = false;

    /**
     * The position is stored in both editIndex and selectedPosition before the dialog shows, so OK
     * deletes exactly this item; Cancel changes nothing.
     */
    public void confirmDelete (final int position) {
        AppState.editIndex = position;
        selectedPosition = position;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
        builder.setMessage("Delete this Photo?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelectedItem();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // At a screen width of 720 or more the dialog is 320dp wide; on narrower screens it spans
        // the width with a margin. Its height always wraps its content.
        if(AppState.getScreenWidth() >= 720) {
            lp.width = UiConfig.dpToPx(320);
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.horizontalMargin = UiConfig.dpToPx(8);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * The item at oldPos is lifted out and the items in between shift one step toward oldPos. The
     * item is then placed at newPos. For each moved item, position is set to its new index and
     * stored in the database under its row id. Example: moving 4 to 1
     * shifts items 1..3 to 2..4 and puts the old item 4 at 1.
     */
    void moveItem(int oldPos, int newPos) {
        // Equal positions return at once, with no list change, no database writes and no grid
        // refresh.
        if (oldPos == newPos) return;
        // Holds the lifted item while the shifting loop overwrites its slot.
        ArrayList<MediaStats> temp = new ArrayList<MediaStats>();
        if (oldPos > newPos) {
            temp.add(AppState.selectedMedia.get(oldPos));
            // The loop runs from high to low, so each item is copied up before its own slot is
            // reused.
            for (int i = oldPos; i > newPos; i--) {
                AppState.selectedMedia.get(i - 1).position = i;
                appDatabase.updatePosition(AppState.selectedMedia.get(i - 1).rowId, i);
                AppState.selectedMedia.set(i, AppState.selectedMedia.get(i - 1));
            }
        } else if (oldPos < newPos) {
            temp.add(AppState.selectedMedia.get(oldPos));
            // Moving 1 to 4 shifts items 2..4 to 1..3, running from low to high so each slot is
            // read before it is overwritten; the old item 1 then lands at 4.
            for (int i = oldPos; i < newPos; i++) {
                AppState.selectedMedia.get(i + 1).position = i;
                appDatabase.updatePosition(AppState.selectedMedia.get(i + 1).rowId, i);
                AppState.selectedMedia.set(i, AppState.selectedMedia.get(i + 1));
            }
        }
        // The lifted item gets its new position in memory and in the database before it is placed
        // in the list.
        temp.get(0).position = newPos;
        appDatabase.updatePosition(temp.get(0).rowId, newPos);
        AppState.selectedMedia.set(newPos, temp.get(0));

        // The adapter wraps the same shared list, so a notify is enough to redraw the new order.
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the item at selectedPosition from the shared list and maps. A cropped item also
     * loses its crop group and crop file, while an uncropped one loses its database row.
     */
    void deleteSelectedItem() {
        // Group, position key, image id and bucket id are read before the item is removed from the
        // list.
        // After removal, selectedPosition points at a different item.
        int groupId = AppState.selectedMedia.get(selectedPosition).cropGroup;
        int positionId = AppState.selectedMedia.get(selectedPosition).position;
        // selectedMap is keyed by image id and selectedAlbums by bucket id; both entries for this
        // item are removed.
        AppState.selectedMap.remove(AppState.selectedMedia.get(selectedPosition).imageId);
        AppState.selectedAlbums.remove(AppState.selectedMedia.get(selectedPosition).bucketId);
        AppState.selectedMedia.remove(selectedPosition);
        if(AppState.groupUris.containsKey(groupId)) {
            // remove returns the group's set, and concatenating it gives text such as "[uri]",
            // which deleteImageFile strips. The file is deleted in the background and the group's
            // database entry is removed.
            String uriToDelete = "" + AppState.groupUris.remove(groupId);
            new DeleteImageTask(uriToDelete, true).execute();
            appDatabase.deleteGroup(groupId);
        } else {
            // An uncropped item's row is deleted by its position value; the task then runs without
            // a file, only showing its dialog and refreshing the grid.
            appDatabase.deleteItem(positionId);
            new DeleteImageTask("", false).execute();
        }
    }

    /**
     * Shows a progress dialog, deletes the crop file in the background when asked, then rebuilds
     * the grid.
     */
    class DeleteImageTask extends AsyncTask<Void, Void, String> {
        ProgressDialog dialog = null;
        String uriString = "";
        boolean deleteFile = false;

        public DeleteImageTask(String uriString, boolean deleteFile) {
            super();
            this.uriString = uriString;
            this.deleteFile = deleteFile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(context);
            dialog.setMessage("Delete Image...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            // With deleteFile false the background step does nothing, and the task serves only to
            // refresh the grid after the dialog.
            if(deleteFile) deleteImageFile(uriString);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // -- refresh grid view
            adapter = new SelectedImageAdapter(context, AppState.selectedMedia, 3);
            adapter.setScaleType(cropToFill ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE);

            gridView.setAdapter(adapter);
            updateCount(AppState.selectedAlbums.size());
        }

    }

    /**
     * Set by confirmDelete and read by deleteSelectedItem.
     */
    int selectedPosition = 0;

    /**
     * Opens DalveNor on the item's original image with request code 99, passing an output path of
     * tmp/crop_<millis>.jpg so each crop gets its own file name; editIndex tells onActivityResult
     * which item the result belongs to.
     */
    public void openEditor(final int position) {
        AppState.editIndex = position;
        Intent newIntent = new Intent(this, DalveNor.class);
        String uri = "" + AppState.selectedMedia.get(position).imageUri;
        Log.e("", "=== URL ===" + uri);
        newIntent.putExtra("imguri", uri);

        File file = new File(appFolderPath, "/tmp");
        if (!file.exists()) {
            file.mkdirs();
        }

        newIntent.putExtra("output", file.getAbsolutePath() + "/crop_" +System.currentTimeMillis() + ".jpg");
        startActivityForResult(newIntent, 99);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // -- select crop
        if(requestCode == 99 && resultCode == RESULT_OK) {
            // A negative group id means the item has no crop group yet.
            int groupId = AppState.selectedMedia.get(AppState.editIndex).cropGroup;
            if(groupId < 0) {
                // A new id is one above the crop index stored in DeviceManager, which is then
                // saved back, so ids keep rising: a stored 4 gives group 5. The item's database
                // row is linked to the group.
                groupId = DeviceManager.getCropIndex() + 1;
                AppState.selectedMedia.get(AppState.editIndex).cropGroup = groupId;
                DeviceManager.setCropIndex(groupId);
                // -- modify DB-item:
                int rowId = AppState.selectedMedia.get(AppState.editIndex).rowId;
                appDatabase.setGroup(rowId, groupId);
            }

            // A new crop result replaces the group's earlier crop, whose file is deleted, so the
            // set holds one URI: the one the grid and processImage use.
            if(AppState.groupUris.containsKey(groupId)) {
                Set<String> uriList = new HashSet<String>();
                deleteImageFile("" + AppState.groupUris.get(groupId));
                uriList.add(intent.getStringExtra("muri"));
                AppState.groupUris.put(groupId, uriList);

                // An existing group's database entry is updated, while a new group gets an
                // inserted entry, keeping the database in step with groupUris.
                appDatabase.updateGroupUri(groupId, intent.getStringExtra("muri"));
            } else {
                Set<String> uriList = new HashSet<String>();
                uriList.add(intent.getStringExtra("muri"));
                AppState.groupUris.put(groupId, uriList);
                appDatabase.insertGroupUri(groupId, intent.getStringExtra("muri"));
            }

            // editIndex goes back to -1 once the crop is recorded, and the grid redraws to show
            // the new crop.
            AppState.editIndex = -1;
            adapter.notifyDataSetChanged();
        }

        // When the picker returns without RESULT_OK, the selection stashed by
        // addPhotoClickListener is put back and the stash is emptied.
        if(resultCode != RESULT_OK && requestCode == 98) {
            // -- restore selection after returning from MusicAlbumListActivity
            if (AppState.selectedMedia.size() > 0)
                AppState.selectedMedia.clear();
            AppState.selectedMedia.addAll(AppState.pendingMedia);
            if (AppState.pendingMedia.size() > 0)
                AppState.pendingMedia.clear();

            int size = AppState.selectedMedia.size();
            for (int i = 0; i < size; i++) {
                int imageId = AppState.selectedMedia.get(i).imageId;
                if (!AppState.selectedMap.containsKey(imageId)) {
                    AppState.selectedMap.remove(imageId);
                }
            }
        }
    }

    /**
     * Edit mode is stopped first so no drag is left running. super is not called, so back never
     * closes the activity directly; YES opens LiveStoryTabSelect with NEW_TASK and CLEAR_TOP.
     */
    @Override
    public void onBackPressed() {
        gridView.stopEditMode();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
        builder.setMessage("Do you want to cancel?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mainIntent = new Intent(AllMusicSelectImageActivity.this, LiveStoryTabSelect.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertdialog = builder.create();
        alertdialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertdialog.getWindow().getAttributes());

        if(AppState.getScreenWidth() >= 720) {
            lp.width = UiConfig.dpToPx(320);
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.horizontalMargin = UiConfig.dpToPx(8);
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertdialog.getWindow().setAttributes(lp);
    }

    /**
     * Writes a copy of frame_00001.jpg as frame_00000.jpg in the background, then cleans up and
     * hands off to Amour on the main thread.
     */
    class FrameSaveTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if(appFolderPath == null) {
                    appFolderPath = Environment.getExternalStorageDirectory().getPath()
                            + "/"
                            + getResources().getString(R.string.app_folder_name);
                }

                File tmpFolder = new File(appFolderPath + "/tmp");
                if(!tmpFolder.exists()) {
                    tmpFolder.mkdirs();
                }

                // -- write next file:
                File file = new File(tmpFolder, "frame_" + String.format(Locale.US, "%05d", 0) + ".jpg");

                try (FileOutputStream out = new FileOutputStream(file)) {
                    // The first saved frame is decoded and re-encoded at the same quality; an
                    // error in this copy is only printed and the task still returns true.
                    currentBitmap = BitmapFactory.decodeFile(appFolderPath + "/tmp/frame_00001.jpg");
                    currentBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Resets the chain's index so a later run starts from the first photo.
            processIndex = 0;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // -- recycle bitmap
                if (currentBitmap != null) {
                    currentBitmap.recycle();
                }
            } catch (Exception e) {
            }

            // Both caches are cleared before leaving, as onDestroy also does.
            if (imageLoader != null) {
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
            }

            // -- go to "Amour":
            Intent newIntent = new Intent(AllMusicSelectImageActivity.this, Amour.class);
            // A CENTER_CROP grid is passed on as "fit" and anything else as "original"; onCreate
            // reads this same extra, where "original" means CENTER_INSIDE.
            newIntent.putExtra("scaletype", adapter != null && adapter.getScaleType() == ImageView.ScaleType.CENTER_CROP ? "fit" : "original");
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newIntent);

            // Finishing keeps this screen out of the back stack once the frames are handed over.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while photos are edited and frames are written; onDestroy clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_edit_photo);
        context = this;

        initImageLoader();

        appFolderPath = Environment.getExternalStorageDirectory().getPath()
                + "/"
                + getResources().getString(R.string.app_folder_name);


        toolbar = (Toolbar) findViewById(R.id.toolbar);


        addPhotoButton = (ImageButton) findViewById(R.id.ivBtnAddPhoto);
        addPhotoButton.setOnClickListener(addPhotoClickListener);

        picCountView = (TextView) findViewById(R.id.tvPicCount);
        bindViews();
        updateCount(AppState.selectedMedia.size());

        // The adapter wraps AppState.selectedMedia itself, so moveItem and onActivityResult can
        // change the list and simply notify.
        adapter = new SelectedImageAdapter(AllMusicSelectImageActivity.this, AppState.selectedMedia, 3);
        gridView.setAdapter(adapter);

        // A scaletype of "original" selects CENTER_INSIDE; any other value selects CENTER_CROP and
        // sets cropToFill. Without extras the adapter keeps its own default.
        if(getIntent() != null && getIntent().getExtras() != null) {
            String scaleType = getIntent().getStringExtra("scaletype");
            if(adapter != null) {
                if(scaleType.equals("original")) {
                    adapter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    cropToFill = true;
                    adapter.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }

        gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int originalPosition) {

            }

            // Edit mode ends before the reorder, so the grid is not dragging while the list and
            // database are updated.
            @Override
            public void onDragPositionsChanged(int oldPos, int newPos) {
                gridView.stopEditMode();
                moveItem(oldPos, newPos);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A long press starts drag mode on that cell; returning true consumes the event.
                gridView.startEditMode(position);
                return true;
            }
        });


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            }
        });

    }

    /**
     * Clears both image caches and the keep-screen-on flag, then closes the database, ignoring any
     * error from close.
     */
    @Override
    protected void onDestroy() {
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        if(appDatabase != null) {
            try {
                appDatabase.close();
            } catch (Exception ex) {
                // -- ignore
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The database is created the first time the activity resumes; if that throws IOException, the
     * error is printed and appDatabase stays null. The app folder's loose .jpg files are cleared
     * on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // -- open database:
        try {
            if(appDatabase == null) {
                appDatabase = new AppDatabase(getApplicationContext());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(appFolderPath == null) {
            appFolderPath = Environment.getExternalStorageDirectory().getPath()
                    + "/"
                    + getResources().getString(R.string.app_folder_name);
        }
        prepareAppFolder();

        isNetworkAvailable();
    }

    /**
     * Holds one photo at a time as it passes from the load callback through FrameScaleTask to
     * saveFrame; the next load starts only after the previous frame is saved or skipped.
     */
    Bitmap currentBitmap = null;
}
