/*
 * Tests AllMusicSelectImageActivity, the screen where photos are ordered, edited and deleted
 * before slides are made. It is reached by tapping photos in the MusicAlbumListActivity picker and
 * pressing Next there. The selection lives in static AppState collections mirrored in the items
 * and group_uris tables of AppDatabase, and the tests check that the grid, that state and the
 * tables agree. The photo editor is never run: edit() answers its intent with a crop file written
 * by the test. Next writes the slides as numbered JPEG frames under TMP and starts Amour, and
 * pixel() reads them back; frame k+1 holds the k-th photo, and frame 0 holds the first one too.
 */
package elralix.movie.albums.photosalbums;

import static host.Host.settle;
import static host.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.love.Amour;
import com.jalvomex.love.DeviceManager;
import com.jalvomex.love.LiveStoryTabSelect;
import com.jalvomex.love.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.media.model.MediaStats;
import app.shared.data.state.AppState;
import appdata.album.photo.store.AppDatabase;
import dalvenor.maker.DalveNor;
import host.Host;

/** The arrange screen on photos picked in the picker: a red 60x40, b green 40x60, c blue 50x50, d grey. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArrangePhotosTest {
    /**
     * Folder, relative to Host.storage(), where crops and slide frames are written.
     */
    static final String TMP = "Photo + Music = Video(videostory)/tmp";
    AllMusicSelectImageActivity screen;

    @Before
    public void setUp() {
        Host.start();
        Host.grantStorage();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These collections are static and outlive activities, so each test starts from an empty
        // selection.
        AppState.selectedMap.clear();
        AppState.selectedAlbums.clear();
        AppState.pendingMedia.clear();
        AppState.groupUris.clear();
        // Four single-colour photos of different shapes, so a frame's colours show which photo it
        // holds and how that photo was fitted.
        Host.photo("Camera", "a.jpg", 60, 40, 0xFF0000);
        Host.photo("Camera", "b.jpg", 40, 60, 0x00FF00);
        Host.photo("Camera", "c.jpg", 50, 50, 0x0000FF);
        Host.photo("Camera", "d.jpg", 50, 50, 0x808080);
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    /** Taps the photos in the picker's PHOTOS tab in this order and presses Next there. */
    static Intent pickAndNext(Activity picker, String... names) {
        settle();
        RecyclerView grid = picker.findViewById(R.id.rvAlubmPhotos);
        for (String name : names) {
            int position = 0;
            // Finds the photo's position in AppState.photos by URI; a name that is not listed runs
            // the loop past the end and throws.
            while (!AppState.photos.get(position).uri.toString().equals(uri(name))) {
                position++;
            }
            // Scrolling first makes the RecyclerView bind a holder at that position, because
            // findViewHolderForAdapterPosition gives null for items that are not laid out.
            grid.scrollToPosition(position);
            settle();
            grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivSelection).performClick();
        }
        picker.findViewById(R.id.ivBtnNext).performClick();
        settle();
        // The started intent is returned rather than followed, so the caller opens the arrange
        // screen with it, possibly for a second time.
        return shadowOf(picker).getNextStartedActivity();
    }

    static String uri(String name) {
        // Matches by _display_name, so a name must be unique among the photos the provider lists.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                "_display_name=?", new String[]{name}, null)) {
            cursor.moveToFirst();
            return android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getInt(0);
        }
    }

    void open(Intent intent) {
        // Each open builds a new arrange screen, while the static AppState keeps the selection
        // between screens.
        screen = Robolectric.buildActivity(AllMusicSelectImageActivity.class, intent).setup().get();
        settle();
    }

    void pick(String... names) {
        open(pickAndNext(Robolectric.buildActivity(MusicAlbumListActivity.class).setup().get(), names));
    }

    /**
     * The image URIs of the selection in its current order, which the tests compare with the
     * store's caption column.
     */
    static List<String> captions() {
        List<String> list = new ArrayList<>();
        for (MediaStats item : AppState.selectedMedia) {
            list.add(item.imageUri);
        }
        return list;
    }

    GridView grid() {
        return screen.findViewById(R.id.dragView);
    }

    String count() {
        return ((TextView) screen.findViewById(R.id.tvPicCount)).getText().toString();
    }

    static Cursor store(String sql) {
        try {
            // The AppDatabase constructor declares IOException, which is reported here as a test
            // failure; the caller closes the cursor.
            return new AppDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static void answer(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the latest alert's message before clicking the given button.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        settle();
    }

    /** Edits cell `position` in the editor, which saves a crop of that colour. */
    String edit(int position, int colour) {
        // The edit icon must start DalveNor with the cell's image URI. Instead of running the
        // editor, the test writes a 50x50 crop of the colour under TMP, named after the output
        // extra, and returns it as muri the way the editor reports a save.
        grid().getChildAt(position).findViewById(R.id.img_edit).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(DalveNor.class.getName(), editor.getComponent().getClassName());
        assertEquals(AppState.selectedMedia.get(position).imageUri, editor.getStringExtra("imguri"));
        File crop = Host.photo(TMP, new File(editor.getStringExtra("output")).getName(), 50, 50, colour);
        String muri = "file://" + crop.getPath();
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("muri", muri));
        settle();
        return muri;
    }

    Intent next() throws InterruptedException {
        screen.findViewById(R.id.ivBtnNext).performClick();
        // The slides are written in the background, so the test waits until an activity has
        // started; peek leaves the intent for getNextStartedActivity to take.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    static int pixel(int frame, int x, int y) {
        // Frame 2, for example, is read from frame_00002.jpg under TMP, and every frame must be as
        // wide as the screen.
        Bitmap bitmap = BitmapFactory.decodeFile(new File(Host.storage(), TMP + String.format("/frame_%05d.jpg", frame)).getPath());
        assertEquals(AppState.getScreenWidth(), bitmap.getWidth());
        return bitmap.getPixel(x, y);
    }

    static boolean near(int expected, int actual) {
        // Red, green and blue must each differ by less than 24, and alpha is ignored.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    static void assertColour(int expected, int actual) {
        assertTrue(String.format("%06X is not %06X", actual & 0xFFFFFF, expected & 0xFFFFFF), near(expected, actual));
    }

    @Test
    public void dragReordersGridListAndStore() {
        pick("a.jpg", "b.jpg", "c.jpg");
        View from = grid().getChildAt(0);
        View to = grid().getChildAt(2);
        long down = SystemClock.uptimeMillis();
        // Presses on the centre of the first cell and holds past the tap and long-press timeouts,
        // plus 100 ms, so the grid starts a drag before the move arrives.
        grid().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                from.getLeft() + from.getWidth() / 2f, from.getTop() + from.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        long now = SystemClock.uptimeMillis();
        // The move and the release over the third cell reuse the press's down time, so the grid
        // treats them as one gesture.
        grid().dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE,
                to.getLeft() + to.getWidth() / 2f, to.getTop() + to.getHeight() / 2f, 0));
        grid().dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP,
                to.getLeft() + to.getWidth() / 2f, to.getTop() + to.getHeight() / 2f, 0));
        settle();

        // Dropping a on c's cell moves a to the end, so a, b, c becomes b, c, a. The adapter must
        // hold the same objects as AppState, and each store row's position and caption must match
        // its list index.
        assertEquals(List.of(uri("b.jpg"), uri("c.jpg"), uri("a.jpg")), captions());
        assertEquals(AppState.selectedMedia.get(2), grid().getAdapter().getItem(2));
        try (Cursor rows = store("SELECT caption, position FROM items ORDER BY position")) {
            for (int i = 0; rows.moveToNext(); i++) {
                assertEquals(i, AppState.selectedMedia.get(i).position);
                assertEquals(i, rows.getInt(1));
                assertEquals(AppState.selectedMedia.get(i).imageUri, rows.getString(0));
            }
            assertEquals(3, rows.getCount());
        }
    }

    @Test
    public void deleteRemovesPhotoEverywhereAndCountFollows() {
        pick("a.jpg", "b.jpg", "c.jpg");
        // The count label shows the number of photos in brackets.
        assertEquals("(3)", count());
        // imageId is the key of selectedMap, so removing the photo must drop that entry too.
        int id = AppState.selectedMedia.get(1).imageId;
        grid().getChildAt(1).findViewById(R.id.img_remove).performClick();
        answer("Delete this Photo?", DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of(uri("a.jpg"), uri("c.jpg")), captions());
        assertEquals(2, grid().getAdapter().getCount());
        assertFalse(AppState.selectedMap.containsKey(id));
        assertEquals("(2)", count());
        try (Cursor rows = store("SELECT caption FROM items")) {
            assertEquals(2, rows.getCount());
            while (rows.moveToNext()) {
                assertTrue(!rows.getString(0).equals(uri("b.jpg")));
            }
        }
    }

    @Test
    public void addMoreKeepsEarlierPhotosWithCropsThenNewOnesAndBackRestores() {
        pick("a.jpg", "b.jpg");
        // Gives b a yellow crop before going to the picker, so the test can check that the crop
        // survives.
        String crop = edit(1, 0xFFFF00);
        screen.findViewById(R.id.ivBtnAddPhoto).performClick();
        Intent pickIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MusicAlbumListActivity.class.getName(), pickIntent.getComponent().getClassName());

        Activity picker = Robolectric.buildActivity(MusicAlbumListActivity.class, pickIntent).setup().get();
        // Backing out of the picker passes its result code to the arrange screen unchanged, and
        // the selection must stay as it was.
        picker.onBackPressed();
        shadowOf(screen).receiveResult(pickIntent, shadowOf(picker).getResultCode(), null);
        assertEquals(List.of(uri("a.jpg"), uri("b.jpg")), captions());

        screen.findViewById(R.id.ivBtnAddPhoto).performClick();
        pickIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Building the picker from the arrange screen's own intent lets it add d after the two
        // existing photos, and the new arrange screen must still find b's crop through its
        // cropGroup.
        open(pickAndNext(Robolectric.buildActivity(MusicAlbumListActivity.class, pickIntent).setup().get(), "d.jpg"));
        assertEquals(List.of(uri("a.jpg"), uri("b.jpg"), uri("d.jpg")), captions());
        assertEquals(crop, AppState.groupUris.get(AppState.selectedMedia.get(1).cropGroup).iterator().next());
        assertEquals(3, grid().getAdapter().getCount());
    }

    @Test
    public void editedCropIsShownInTheGridAndUsedForTheSlide() throws Exception {
        pick("a.jpg", "b.jpg");
        String muri = edit(1, 0xFFFF00);
        // An edit gives the photo a positive crop group id, stored in items and linked to the
        // crop's URI in group_uris.
        int group = AppState.selectedMedia.get(1).cropGroup;
        assertTrue(group > 0);
        try (Cursor rows = store("SELECT items.group_id, uri FROM items JOIN group_uris USING (group_id)")) {
            assertTrue(rows.moveToFirst());
            assertEquals(group, rows.getInt(0));
            assertEquals(muri, rows.getString(1));
        }
        ImageView cell = grid().getChildAt(1).findViewById(R.id.item_img);
        // The cell loads the crop asynchronously, so the test waits until its thumbnail turns
        // yellow.
        waitFor(() -> near(0xFFFFFF00, ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(5, 5)));
        next();
        // b is the second photo, so its crop appears in frame 2.
        assertColour(0xFFFFFF00, pixel(2, 160, 160));
    }

    @Test
    public void deletingACroppedPhotoRemovesItsCropFile() {
        pick("a.jpg", "b.jpg", "c.jpg");
        File first = new File(android.net.Uri.parse(edit(0, 0xFFFF00)).getPath());
        // A second edit of the same photo deletes the first crop file and leaves a single URI in
        // its group.
        File second = new File(android.net.Uri.parse(edit(0, 0x00FFFF)).getPath());
        assertFalse("a new crop replaces the earlier one", first.exists());
        assertEquals(1, AppState.groupUris.get(AppState.selectedMedia.get(0).cropGroup).size());

        grid().getChildAt(0).findViewById(R.id.img_remove).performClick();
        answer("Delete this Photo?", DialogInterface.BUTTON_POSITIVE);
        // Deleting the photo must remove its current crop file along with its group_uris row.
        assertFalse(second.exists());
        assertEquals(List.of(uri("b.jpg"), uri("c.jpg")), captions());
        try (Cursor rows = store("SELECT * FROM group_uris")) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void nextWritesSlidesInArrangedOrderOnThemeColourUpright() throws Exception {
        // The theme colour, magenta, fills whatever part of a slide the photo leaves uncovered.
        DeviceManager.setBackgroundColor(0xFFFF00FF);
        File a = new File(Host.storage(), "Camera/a.jpg");
        ExifInterface exif = new ExifInterface(a.getPath());
        // a is stored as 60x40 but tagged as turned 90 degrees.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        pick("c.jpg", "a.jpg", "b.jpg");

        Intent amour = next();
        assertEquals(Amour.class.getName(), amour.getComponent().getClassName());
        assertEquals("original", amour.getStringExtra("scaletype"));
        // c is square and fills its frames, blue out to the corner at (5,5), and both frame 0 and
        // frame 1 hold it.
        assertColour(0xFF0000FF, pixel(0, 160, 160));
        assertColour(0xFF0000FF, pixel(1, 160, 160));
        assertColour(0xFF0000FF, pixel(1, 5, 5));
        // a is 60x40 turned upright to 40x60: the theme colour left and right of it.
        assertColour(0xFFFF0000, pixel(2, 160, 5));
        assertColour(0xFFFF00FF, pixel(2, 5, 160));
        // b is 40x60 as well, so the same pattern shows in green.
        assertColour(0xFF00FF00, pixel(3, 160, 5));
        assertColour(0xFFFF00FF, pixel(3, 5, 160));
    }

    @Test
    public void centreCropFillsTheSquare() throws Exception {
        pick("a.jpg", "b.jpg");
        // A second screen, opened with scaletype "fit" over the same selection, must hand that
        // mode on to Amour when Next is pressed.
        open(new Intent(RuntimeEnvironment.getApplication(), AllMusicSelectImageActivity.class).putExtra("scaletype", "fit"));
        assertEquals("fit", next().getStringExtra("scaletype"));
        // At (5,5), where the original scaling leaves the theme colour beside a 60x40 or 40x60
        // photo, these frames show the photo's own colour, so each photo was scaled to fill the
        // square.
        assertColour(0xFFFF0000, pixel(1, 5, 5));
        assertColour(0xFF00FF00, pixel(2, 5, 5));
    }

    @Test
    public void fitModeOutlivesADeleteAndNextLeavesTheScreen() throws Exception {
        pick("a.jpg", "b.jpg", "c.jpg");
        open(new Intent(RuntimeEnvironment.getApplication(), AllMusicSelectImageActivity.class).putExtra("scaletype", "fit"));
        // After a delete, Next must still pass "fit".
        grid().getChildAt(2).findViewById(R.id.img_remove).performClick();
        answer("Delete this Photo?", DialogInterface.BUTTON_POSITIVE);
        assertEquals("fit", next().getStringExtra("scaletype"));
        // The arrange screen finishes once Amour is started.
        assertTrue("the screen stays in the stack", screen.isFinishing());
    }

    @Test
    public void nextWithOnePhotoOnlyAsksForTwo() {
        pick("a.jpg");
        // With only one photo, Next shows just a toast: no activity starts and no frame file is
        // written.
        screen.findViewById(R.id.ivBtnNext).performClick();
        settle();
        assertEquals("Select At Least 2 Photo ...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(new File(Host.storage(), TMP + "/frame_00001.jpg").exists());
    }

    @Test
    public void backAsksThenReturnsToMainScreen() {
        pick("a.jpg", "b.jpg");
        // Back first asks for confirmation, and confirming opens the main screen.
        screen.onBackPressed();
        settle();
        answer("Do you want to cancel?", DialogInterface.BUTTON_POSITIVE);
        assertEquals(LiveStoryTabSelect.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
