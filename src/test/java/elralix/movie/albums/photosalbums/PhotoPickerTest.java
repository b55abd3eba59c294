/*
 * Runs the photo picker activity under Robolectric against real image files that Host writes onto
 * emulated storage. It checks the PHOTOS and ALBUMS tabs, the album screen a row starts, and what
 * Next leaves in the static AppState lists and the app database. setUp clears the static
 * selections and writes four photos before building the picker, so each test starts from the same
 * media. settle() follows each tap or start so that queued main-thread work has run before
 * anything is asserted. Helpers find a grid by its fragment class, scroll a position into view to
 * reach its cell, and read selection from the cell's icon and overlay colour.
 */
package elralix.movie.albums.photosalbums;

import static host.Host.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.love.DeviceManager;
import com.jalvomex.love.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.media.model.MediaPlaylist;
import app.media.model.MediaStats;
import app.shared.data.state.AppState;
import appdata.album.photo.store.AppDatabase;
import host.Host;

/** The photo picker on photos in two folders (Camera: a; Trips: c, d) and the app's own folder. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    /**
     * Built fresh in setUp; eachAlbumRowHoldsItsOwnFolder replaces it with a new picker after
     * writing more files.
     */
    private ActivityController<MusicAlbumListActivity> picker;

    @Before
    public void setUp() {
        Host.start();
        Host.grantStorage();
        // AsyncTask work then runs inline on the calling thread, so media loading finishes within
        // settle() instead of racing the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These AppState collections are static and outlive each test in the process, so clearing
        // them keeps one test's selections out of the next.
        AppState.selectedMap.clear();
        AppState.selectedAlbums.clear();
        AppState.pendingMedia.clear();
        // Files are written before the activity is built so that its first media query sees them.
        // The own-folder photo is expected to stay hidden: the tabs count 3 photos and 2 albums,
        // not 4 and 3.
        Host.photo("Camera", "a.jpg", 60, 40, 0xFF0000);
        Host.photo("Trips", "c.jpg", 60, 40, 0x0000FF);
        Host.photo("Trips", "d.jpg", 60, 40, 0xFFFF00);
        Host.photo("Photo + Music = Video(videostory)", "own.jpg", 60, 40, 0xFFFFFF);
        picker = Robolectric.buildActivity(MusicAlbumListActivity.class).setup();
        settle();
    }

    @After
    public void tearDown() {
        // ImageLoader is a process-wide singleton; destroying it after each test keeps it from
        // carrying into the next test's activity.
        ImageLoader.getInstance().destroy();
    }

    /**
     * Looks up a file's MediaStore _id by display name through the host's provider, so the name
     * must exist and be unique; the result of moveToFirst is not checked, so a missing name fails
     * only at getInt.
     */
    private static int id(String name) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_display_name=?",
                new String[]{name}, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * Both tabs use the same grid id rvAlubmPhotos, so the fragment class is what tells the two
     * pages apart; the first attached fragment of that type wins.
     */
    private RecyclerView page(Class<? extends Fragment> type) {
        for (Fragment fragment : picker.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.rvAlubmPhotos);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static View cell(RecyclerView grid, int position) {
        // Scrolling and then settling lets RecyclerView lay out and bind the holder; without this,
        // findViewHolderForAdapterPosition can return null for a position off screen.
        grid.scrollToPosition(position);
        settle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the photo in the PHOTOS tab. */
    private View tapInPhotos(String name) {
        // The adapter position is taken to equal the index in AppState.photos. The loop has no
        // bound, so a name that is not listed ends in an IndexOutOfBoundsException.
        int position = 0;
        while (AppState.photos.get(position).imageId != id(name)) {
            position++;
        }
        View cell = cell(page(AllPhotosFragment.class), position);
        cell.findViewById(R.id.ivSelection).performClick();
        return cell;
    }

    private String counter() {
        return ((TextView) picker.get().findViewById(R.id.toolbar_counter)).getText().toString();
    }

    private void showAlbums() {
        picker.get().findViewById(R.id.tvTabSecond).performClick();
        settle();
    }

    /** Opens album row 0 (Camera) or 1 (Trips) from the ALBUMS tab, as the row's tap starts it. */
    private ActivityController<MusicAlbumAndroidMakerActivity> openAlbum(int row) {
        // Tapping a row only records the started intent under Robolectric, so the album activity
        // is built here from that intent; its bucketid extra is expected to equal the row index.
        cell(page(AlbumPhotosFragment.class), row).findViewById(R.id.llGridCell).performClick();
        Intent intent = shadowOf(picker.get()).getNextStartedActivity();
        assertEquals(MusicAlbumAndroidMakerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(row, intent.getIntExtra("bucketid", -1));
        // Pausing the picker stands for it going behind the album screen, so a later
        // picker.resume() in a test replays the return to it.
        picker.pause();
        ActivityController<MusicAlbumAndroidMakerActivity> album =
                Robolectric.buildActivity(MusicAlbumAndroidMakerActivity.class, intent).setup();
        settle();
        return album;
    }

    private static View albumCell(Activity album, int position) {
        return cell(album.findViewById(R.id.rvAlubmPhotos), position);
    }

    private static boolean selected(View cell) {
        // Both signs must hold: the icon has a drawable and the overlay is a ColorDrawable of
        // 0x66000000. Any other background type throws ClassCastException instead of returning
        // false.
        return ((ImageView) cell.findViewById(R.id.ivSelectionIcon)).getDrawable() != null
                && ((ColorDrawable) cell.findViewById(R.id.ivSelection).getBackground()).getColor() == 0x66000000;
    }

    /**
     * Reads AppState.selectedMedia in list order, which is the order Next fills it in.
     */
    private static List<Integer> movieIds() {
        List<Integer> ids = new ArrayList<>();
        for (MediaStats item : AppState.selectedMedia) {
            ids.add(item.imageId);
        }
        return ids;
    }

    private static void assertOpensArrange(Activity from) {
        // getNextStartedActivity hands back the intent and removes it from the shadow's queue; it
        // returns null when nothing was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("Next opened nothing", next);
        assertEquals(AllMusicSelectImageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void photosTabListsNewestFirstAndTogglesSelection() {
        assertEquals(3, AppState.photos.size());
        // The ids must fall strictly from one entry to the next. The files were written a, c, d,
        // so the expected order is d, c, a.
        for (int i = 1; i < 3; i++) {
            assertTrue(AppState.photos.get(i - 1).imageId > AppState.photos.get(i).imageId);
        }
        View cell = tapInPhotos("a.jpg");
        assertTrue(selected(cell));
        assertEquals("(1)", counter());
        // The same cell view is tapped again; the second tap must clear the mark, set the counter
        // back to (0) and empty selectedMap.
        tapInPhotos("a.jpg");
        assertTrue(!selected(cell));
        assertEquals("(0)", counter());
        assertTrue(AppState.selectedMap.isEmpty());
    }

    @Test
    public void albumsTabShowsFoldersWithCountsAndBadges() {
        tapInPhotos("a.jpg");
        showAlbums();
        RecyclerView albums = page(AlbumPhotosFragment.class);
        // Only Camera and Trips are listed. tvNoOfImg holds the folder's photo count, while
        // tvCount holds its selected count, which is blank rather than "0" when nothing is
        // selected.
        assertEquals(2, albums.getAdapter().getItemCount());
        View camera = cell(albums, 0);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.tvAlbumName)).getText().toString());
        assertEquals("1", ((TextView) camera.findViewById(R.id.tvNoOfImg)).getText().toString());
        assertEquals("1", ((TextView) camera.findViewById(R.id.tvCount)).getText().toString());
        View trips = cell(albums, 1);
        assertEquals("Trips", ((TextView) trips.findViewById(R.id.tvAlbumName)).getText().toString());
        assertEquals("", ((TextView) trips.findViewById(R.id.tvCount)).getText().toString());
        openAlbum(1);
    }

    /** Two folders named Trips, and a first folder whose only file is gone: each row holds its own folder's photos. */
    @Test
    public void eachAlbumRowHoldsItsOwnFolder() throws Exception {
        // The symbolic link points at a file that does not exist, so Archive has an entry that
        // cannot be read. More/Trips shares its folder name with Trips.
        File gone = new File(Host.storage(), "Archive/gone.jpg");
        gone.getParentFile().mkdirs();
        Files.createSymbolicLink(gone.toPath(), new File(gone.getParent(), "none.jpg").toPath());
        Host.photo("More/Trips", "e.jpg", 60, 40, 0x00FF00);
        Host.photo("Trips", "f.jpg", 60, 40, 0x00FFFF);
        picker = Robolectric.buildActivity(MusicAlbumListActivity.class).setup();
        settle();
        AlbumListAdapter rows = (AlbumListAdapter) page(AlbumPhotosFragment.class).getAdapter();
        Set<Set<Integer>> folders = new HashSet<>();
        // Each adapter row must carry the same bucketId as AppState.albums at that index. Ids are
        // gathered into sets, so the order within a folder is not checked.
        for (int i = 0; i < rows.getItemCount(); i++) {
            MediaPlaylist album = AppState.albums.get(i);
            assertEquals(rows.albums.get(i).bucketId, album.bucketId);
            Set<Integer> ids = new HashSet<>();
            album.items.forEach(item -> ids.add(item.imageId));
            folders.add(ids);
        }
        // The expected sets are {a}, {e} and {c, d, f}: e stays apart from the other Trips folder,
        // and there is no set for Archive. Row order is not checked.
        assertEquals(Set.of(Set.of(id("a.jpg")), Set.of(id("e.jpg")), Set.of(id("c.jpg"), id("d.jpg"), id("f.jpg"))), folders);
    }

    /** The picker rebuilt by the system (rotation, process death) shows both tabs again. */
    @Test
    public void bothTabsComeBackWhenTheSystemRebuildsThePicker() {
        // recreate() destroys the activity and builds it again through saved state, so the tabs
        // must restore their fragments and adapters: 3 photos and 2 albums.
        picker.recreate();
        settle();
        assertEquals(3, page(AllPhotosFragment.class).getAdapter().getItemCount());
        assertEquals(2, page(AlbumPhotosFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void albumScreenSelectsAndUnselectsAndBackShowsTheChange() {
        tapInPhotos("c.jpg");
        showAlbums();
        ActivityController<MusicAlbumAndroidMakerActivity> album = openAlbum(1);
        // This test does not fix the order inside the album, so c is c.jpg's position (0 or 1) and
        // 1 - c is d.jpg's position.
        int c = AppState.albums.get(1).items.get(0).imageId == id("c.jpg") ? 0 : 1;
        assertTrue(selected(albumCell(album.get(), c)));
        // Selects d and then clears c, which leaves d as the only selection.
        albumCell(album.get(), 1 - c).findViewById(R.id.ivSelection).performClick();
        albumCell(album.get(), c).findViewById(R.id.ivSelection).performClick();
        assertTrue(!selected(albumCell(album.get(), c)));
        album.get().findViewById(R.id.ivBtnBack).performClick();
        // Back must finish the album screen with RESULT_OK for the picker to take up the change.
        assertEquals(Activity.RESULT_OK, shadowOf(album.get()).getResultCode());
        assertTrue(album.get().isFinishing());
        // After resuming, the Trips row shows 1 selected, the counter reads (1), and Next yields
        // only d.
        picker.resume();
        settle();
        assertEquals("1", ((TextView) cell(page(AlbumPhotosFragment.class), 1).findViewById(R.id.tvCount)).getText().toString());
        assertEquals("(1)", counter());
        picker.get().findViewById(R.id.ivBtnNext).performClick();
        settle();
        assertEquals(List.of(id("d.jpg")), movieIds());
    }

    @Test
    public void nextMakesTheMovieInSelectionOrder() throws Exception {
        tapInPhotos("c.jpg");
        // Expects c then a in the movie, matching the order of the taps.
        tapInPhotos("a.jpg");
        picker.get().findViewById(R.id.ivBtnNext).performClick();
        settle();
        assertOpensArrange(picker.get());
        assertEquals(List.of(id("c.jpg"), id("a.jpg")), movieIds());
        MediaStats first = AppState.selectedMedia.get(0);
        // The stored uri is the images content URI with the id appended; a newly picked photo gets
        // cropGroup -1.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id("c.jpg"), first.imageUri);
        assertEquals(-1, first.cropGroup);
        // The same selection is persisted in the items table; ordered by position, it has 2 rows
        // with c first.
        try (Cursor rows = new AppDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT image_id FROM items ORDER BY position", null)) {
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            assertEquals(id("c.jpg"), rows.getInt(0));
        }
    }

    @Test
    public void albumNextWithNothingSelectedToastsThenWorksOnceSelected() {
        showAlbums();
        ActivityController<MusicAlbumAndroidMakerActivity> album = openAlbum(0);
        // Next with nothing selected must show the toast and start no activity.
        album.get().findViewById(R.id.ivBtnNext).performClick();
        settle();
        assertEquals("Select At Least One Photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(album.get()).getNextStartedActivity());
        albumCell(album.get(), 0).findViewById(R.id.ivSelection).performClick();
        album.get().findViewById(R.id.ivBtnNext).performClick();
        settle();
        assertOpensArrange(album.get());
        assertEquals(List.of(id("a.jpg")), movieIds());
    }

    /** Adding photos from the arrange screen: a photo kept from before keeps its crop group and place. */
    @Test
    public void keptPhotoKeepsItsCropGroupAndPlace() {
        // Simulates a photo already in the movie: pendingMedia holds it with cropGroup 7 at
        // position 0, selectedMap maps its id to 0, and setCounter(1) matches that one entry.
        MediaStats kept = new MediaStats();
        kept.imageId = id("c.jpg");
        kept.cropGroup = 7;
        kept.position = 0;
        AppState.pendingMedia.add(kept);
        AppState.selectedMap.put(id("c.jpg"), 0);
        DeviceManager.setCounter(1);
        tapInPhotos("a.jpg");
        picker.get().findViewById(R.id.ivBtnNext).performClick();
        settle();
        // The kept photo stays first with cropGroup 7, and the newly tapped a follows with -1.
        assertEquals(List.of(id("c.jpg"), id("a.jpg")), movieIds());
        assertEquals(7, AppState.selectedMedia.get(0).cropGroup);
        assertEquals(-1, AppState.selectedMedia.get(1).cropGroup);
    }
}
