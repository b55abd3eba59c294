package app.shared.data.state;

import android.content.res.Resources;
import android.graphics.Bitmap;

import app.media.model.MediaItem;
import app.media.model.MediaPlaylist;
import app.media.model.MediaStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * State that the picker, arrange, editor and movie screens hand to each other through statics.
 */
public class AppState {
    /** The movie's photos in order; a crop group of -1 is none. */
    public static ArrayList<MediaStats> selectedMedia = new ArrayList<>();
    /** The earlier photos, kept while more are added from the picker. */
    public static ArrayList<MediaStats> pendingMedia = new ArrayList<>();
    /** Crop group id to the URIs of its crop files. */
    public static HashMap<Integer, Set<String>> groupUris = new HashMap<>();
    /** Image id to its selection order. */
    public static HashMap<Integer, Integer> selectedMap = new HashMap<>();
    /** Bucket id of each selected photo. */
    public static ArrayList<String> selectedAlbums = new ArrayList<>();
    /**
     * Being statics, these lists live as long as the process and are shared by every screen; a new
     * process starts them empty.
     */
    public static ArrayList<MediaPlaylist> albums = new ArrayList<>();
    public static ArrayList<MediaItem> photos = new ArrayList<>();

    public static int editIndex = -1;
    public static int selectedFrameIndex = -1;
    public static boolean frameAdded;
    /**
     * A bitmap held here stays in memory until the field is replaced or set to null.
     */
    public static Bitmap currentBitmap;
    /**
     * Nothing in this class writes these two fields; getScreenWidth and getScreenHeight read the
     * display on each call.
     */
    public static int screenWidth;
    public static int screenHeight;

    public static int getScreenWidth() {
        // Resources.getSystem() gives the system's display metrics in pixels, not an activity's
        // window size.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
