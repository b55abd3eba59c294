/*
 * Drives the DalveNor photo editor through its real views under Robolectric. The helpers paint
 * each input photo as solid or striped columns, and the tests check pixels of the working bitmap,
 * the preview or the saved file. Each test opens the editor with an intent that carries the
 * photo's media-store URI and an output path. It then picks a tool on the tool bar, works the
 * tool's controls with clicks and synthetic touches, and presses Next. A first Next commits the
 * open tool into workBitmap, and a further Next on the tool bar saves the file and returns its
 * URI. Background tasks run inline unless a test swaps the executor, and colours are compared per
 * channel with a tolerance that absorbs JPEG loss.
 */
package dalvenor.maker;

import static host.Host.settle;
import static host.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import app.config.UiConfig;
import host.Host;

/** The photo editor on a 320x470 screen; its photo area is the photo fitted into 320x342. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DalveNorTest {
    /**
     * The activity under test, set by open; the helpers read its fields workBitmap, toolButtons,
     * cropView, drawView and stickerView directly.
     */
    DalveNor editor;
    /**
     * The path the editor is told to save to; aFailedSaveKeepsTheEditorOpen points it into a
     * folder that does not exist before opening.
     */
    File output;

    @Before
    public void setUp() {
        Host.start();
        Host.grantStorage();
        // Runs every AsyncTask inline on the posting thread, so background work started by a click
        // has finished when the click returns; effectModeDrawsTheEditorOnlyOnTheUiThread replaces
        // this for one test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        output = new File(Host.storage(), "edited.jpg");
    }

    @After
    public void tearDown() {
        // The image loader is a process-wide singleton; destroying it after each test lets the
        // next test's activity initialise it afresh, and the guard covers a test that ends without
        // it being initialised.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** The content URI of a photo file, as the media provider lists it. */
    static String uri(File photo) {
        // Looks the file up by its absolute path in the _data column and builds the URI from the
        // row's _id, so id 7 gives the external images URI followed by "/7"; the photo must
        // already have a row, since the result of moveToFirst is not checked.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?",
                new String[]{photo.getPath()}, null)) {
            cursor.moveToFirst();
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getInt(0);
        }
    }

    /** A photo of columns, each this wide, in these colours in turn. */
    static File photo(String name, int width, int height, int column, int... colors) throws Exception {
        // The colour index is x / column, wrapped by the number of colours: a 200-wide photo with
        // column 100 and RED, BLUE is red for x 0..99 and blue for x 100..199, while column 1 with
        // two colours gives alternating one-pixel stripes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, colors[x / column % colors.length]);
            }
        }
        // The extension alone picks PNG, otherwise JPEG at quality 100, which is still lossy and
        // is why JPEG-based checks use wider tolerances.
        File file = new File(Host.storage(), "Camera/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Opens the editor as the arrange screen does and waits for the photo. */
    void open(File photo) throws Exception {
        // imguri carries the content URI from uri() and output the path the editor must save to.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DalveNor.class)
                .putExtra("imguri", uri(photo)).putExtra("output", output.getPath());
        editor = Robolectric.buildActivity(DalveNor.class, intent).setup().get();
        // The photo arrives asynchronously, and a non-null workBitmap is the sign that the editor
        // is ready to use.
        waitFor(() -> editor.workBitmap != null);
        settle();
    }

    /**
     * Tool numbers are values in UiConfig.toolModes, not button positions; the loop clicks the
     * button at each index that holds the value, so an absent mode clicks nothing.
     */
    void tool(int mode) {
        for (int i = 0; i < UiConfig.toolModes.length; i++) {
            if (UiConfig.toolModes[i] == mode) {
                editor.toolButtons.get(i).performClick();
            }
        }
        settle();
    }

    void click(int id) {
        editor.findViewById(id).performClick();
        settle();
    }

    void row(int id, int index) {
        ((LinearLayout) editor.findViewById(id)).getChildAt(index).performClick();
        settle();
    }

    /** A touch event, then a frame drawn as the screen does between events. */
    static void touch(View view, int action, float x, float y) {
        // Coordinates are in the view's own space, because the event is dispatched to the view
        // itself rather than through its parents.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        settle();
        // Drawing the whole window into a throwaway bitmap after each event runs every view's
        // drawing between events, as a device would.
        View screen = view.getRootView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Drags the slider from its start to that part of its length. */
    void slide(float part) {
        SeekBar seekBar = editor.findViewById(R.id.sbContrast);
        // The thumb is pressed and released at one point, part of the bar's width from its left
        // edge at mid height: slide(1) goes to the far end and slide(0) to the start.
        touch(seekBar, MotionEvent.ACTION_DOWN, part * seekBar.getWidth(), seekBar.getHeight() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, part * seekBar.getWidth(), seekBar.getHeight() / 2f);
    }

    /** Next on the tool bar: the saved photo. */
    Bitmap save() {
        click(R.id.ivBtnNext);
        // Success means RESULT_OK with muri set to the output path as a file URI; the bitmap
        // returned is decoded from that file, so it shows what was written, not workBitmap.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("file://" + output.getPath(), shadowOf(editor).getResultIntent().getStringExtra("muri"));
        return BitmapFactory.decodeFile(output.getPath());
    }

    static void assertColor(int expected, int actual, int tolerance) {
        // Shifts 0, 8 and 16 compare blue, green and red in turn, and alpha is ignored; for
        // example, expected 0xFF808080 against actual 0xFF8A7F80 gives differences 0, 1 and 10, so
        // it passes only with a tolerance of 10 or more.
        for (int shift = 0; shift <= 16; shift += 8) {
            int difference = Math.abs((expected >> shift & 255) - (actual >> shift & 255));
            assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), difference <= tolerance);
        }
    }

    @Test
    public void effectThumbnailsDifferAndTheTappedOneIsSaved() throws Exception {
        // The photo is 160x100 in one colour, and that shape comes back as the 1.6 aspect of the
        // saved file.
        open(Host.photo("Camera", "a.jpg", 160, 100, 0xC06030));
        tool(0);
        LinearLayout thumbs = editor.findViewById(R.id.llhorizonresut);
        Set<Integer> looks = new HashSet<>();
        // Pixel (50,50) of each thumbnail's bitmap stands for its look, so a set of 15 distinct
        // values shows that no two effects render the same.
        for (int i = 0; i < thumbs.getChildCount(); i++) {
            looks.add(((BitmapDrawable) ((ImageView) thumbs.getChildAt(i)).getDrawable()).getBitmap().getPixel(50, 50));
        }
        assertEquals(15, thumbs.getChildCount());
        assertEquals(15, looks.size());
        // Inverts the RGB of the working photo and forces alpha to 255: a pixel of 0xFFC06030
        // gives 0xFFFFFFFF - 0xC06030 = 0xFF3F9FCF, the colour the third thumbnail's effect must
        // save.
        int negative = 0xFFFFFFFF - (editor.workBitmap.getPixel(80, 50) & 0xFFFFFF);
        thumbs.getChildAt(2).performClick();
        // This Next commits the chosen effect into the working photo; save() then presses Next
        // again on the tool bar to write the file.
        click(R.id.ivBtnNext);
        Bitmap saved = save();
        assertEquals(1.6f, (float) saved.getWidth() / saved.getHeight(), 0.02f);
        assertColor(negative, saved.getPixel(0, 0), 8);
    }

    @Test
    public void cropRatiosShapeTheFrame() throws Exception {
        open(Host.photo("Camera", "a.jpg", 200, 100, 0x00FF00));
        tool(1);
        // Entry i of this table belongs to child i + 1 of the ratio row, and each click must
        // reshape the crop frame so the cropped image has that width-to-height ratio within 0.02.
        int[][] ratios = {{1, 1}, {2, 3}, {3, 2}, {3, 4}, {3, 5}, {4, 5}};
        for (int i = 0; i < ratios.length; i++) {
            row(R.id.llCropAspectRatio, i + 1);
            Bitmap crop = editor.cropView.getCroppedImage();
            assertEquals((float) ratios[i][0] / ratios[i][1], (float) crop.getWidth() / crop.getHeight(), 0.02f);
        }
        click(R.id.ivBtnNext);
        Bitmap saved = save();
        // The last ratio clicked, 4:5, stays selected, so the saved file has that shape.
        assertEquals(4f / 5, (float) saved.getWidth() / saved.getHeight(), 0.02f);
    }

    @Test
    public void rotationsAndFlipsAddUp() throws Exception {
        // A 200x100 PNG that is red on the left half and blue on the right, so every turn and flip
        // shows as where the colours end up.
        open(photo("a.png", 200, 100, 100, Color.RED, Color.BLUE));
        tool(2);
        click(R.id.btnRotateRight);
        click(R.id.btnFlipVertical);
        click(R.id.ivBtnNext);
        Bitmap saved = save();
        // Turning right makes the red left half the top, so the photo is 100 wide and 200 high;
        // the vertical flip then puts blue on top and red at the bottom, as the two pixel checks
        // expect.
        assertEquals(100, saved.getWidth());
        assertEquals(200, saved.getHeight());
        assertColor(Color.BLUE, saved.getPixel(50, 20), 8);
        assertColor(Color.RED, saved.getPixel(50, 180), 8);

        // The transforms take no bitmap and work on UiConfig.previewBitmap, so each result is
        // written back there before the next call, while start keeps the first bitmap to compare
        // against.
        UiConfig.previewBitmap = BitmapFactory.decodeFile(output.getPath());
        Bitmap start = UiConfig.previewBitmap;
        // Four calls of rotateBitmap(2) must bring the photo back pixel for pixel, and so must the
        // chain below: two calls of rotateBitmap(1), then flipBitmap(2) and flipBitmap(1).
        for (int i = 0; i < 4; i++) {
            UiConfig.previewBitmap = ImageTransform.rotateBitmap(2);
        }
        assertTrue(start.sameAs(UiConfig.previewBitmap));
        UiConfig.previewBitmap = ImageTransform.rotateBitmap(1);
        UiConfig.previewBitmap = ImageTransform.rotateBitmap(1);
        UiConfig.previewBitmap = ImageTransform.flipBitmap(2);
        UiConfig.previewBitmap = ImageTransform.flipBitmap(1);
        assertTrue(start.sameAs(UiConfig.previewBitmap));
    }

    @Test
    public void slidersChangeThePhotoAndBackDropsIt() throws Exception {
        // Column width 1 with a single colour gives a plain 0xFFCC6633 photo, so the centre pixel
        // stands for the whole image.
        open(photo("a.png", 160, 100, 1, 0xFFCC6633));
        Bitmap before = editor.workBitmap;
        tool(3);
        slide(1);
        // Until Next, a slider changes only UiConfig.previewBitmap, so the pixel is checked there
        // and not in workBitmap.
        assertColor(0xFFFFCA97, UiConfig.previewBitmap.getPixel(80, 50), 2);
        click(R.id.ivBtnBack);
        // This is reference equality: Back must leave the very bitmap object that was there
        // before, not an equal copy.
        assertTrue(before == editor.workBitmap);
        tool(4);
        slide(1);
        click(R.id.ivBtnNext);
        // After this Next the change is in workBitmap itself, so tool(5) below starts from
        // 0xFFFF4C00 rather than from the original colour.
        assertColor(0xFFFF4C00, editor.workBitmap.getPixel(80, 50), 2);
        tool(5);
        slide(0);
        click(R.id.ivBtnNext);
        // With the slider at its start all three channels come out equal, a grey, and the
        // tolerance of 6 covers JPEG saving.
        assertColor(0xFF6D6D6D, save().getPixel(80, 50), 6);
    }

    @Test
    public void neutralSliderValuesKeepThePhoto() throws Exception {
        // The adjuster reads its input from UiConfig.previewBitmap, so no editor has to be open;
        // three different colours repeat across the 16x16 PNG.
        UiConfig.previewBitmap = BitmapFactory.decodeFile(photo("a.png", 16, 16, 1, 0xFFCC6633, 0xFF10E0F0, 0xFF808080).getPath());
        ColorAdjuster adjuster = new ColorAdjuster(RuntimeEnvironment.getApplication());
        // 50 for brightness and contrast and 1 for saturation must be identity settings, and
        // sameAs demands every pixel equal, not merely near.
        assertTrue(UiConfig.previewBitmap.sameAs(adjuster.adjustBrightness(50)));
        assertTrue(UiConfig.previewBitmap.sameAs(adjuster.adjustContrast(50)));
        assertTrue(UiConfig.previewBitmap.sameAs(adjuster.adjustSaturation(1)));
    }

    @Test
    public void focusKeepsTheDraggedRectangleSharp() throws Exception {
        // One-pixel black and white stripes: any blur pulls neighbouring columns toward grey,
        // while a sharp area keeps them 255 apart.
        open(photo("a.png", 320, 160, 1, Color.BLACK, Color.WHITE));
        tool(13);
        click(R.id.btnBlurRect);
        View frame = editor.findViewById(R.id.flmatContenor);
        // Drags a rectangle across the frame from (100,100) to (200,100) in frame coordinates.
        touch(frame, MotionEvent.ACTION_DOWN, 100, 100);
        touch(frame, MotionEvent.ACTION_MOVE, 200, 100);
        touch(frame, MotionEvent.ACTION_UP, 200, 100);
        click(R.id.ivBtnNext);
        Bitmap result = editor.workBitmap;
        // At x 250 and 251 the neighbouring red values still differ by more than 200, so that spot
        // stayed sharp; at x 50 they differ by under 30 and sit near 0x808080, the average of
        // black and white, so that spot was blurred.
        assertTrue(Math.abs(Color.red(result.getPixel(250, 140)) - Color.red(result.getPixel(251, 140))) > 200);
        assertTrue(Math.abs(Color.red(result.getPixel(50, 140)) - Color.red(result.getPixel(51, 140))) < 30);
        assertColor(0xFF808080, result.getPixel(50, 140), 30);
    }

    @Test
    public void drawingPaintsAndTheEraserRubsOut() throws Exception {
        // A plain white photo, so any non-white pixel afterwards came from the drawing.
        open(photo("a.png", 320, 160, 1, Color.WHITE));
        tool(8);
        // Stroke child 6 and colour child 4 are picked, and the checks show the colour draws
        // 0xFF2196F3; colour child 0, picked later, rubs the drawing out.
        row(R.id.llDrawStroke, 6);
        row(R.id.llDrawColor, 4);
        touch(editor.drawView, MotionEvent.ACTION_DOWN, 40, 80);
        touch(editor.drawView, MotionEvent.ACTION_MOVE, 140, 80);
        touch(editor.drawView, MotionEvent.ACTION_MOVE, 240, 80);
        touch(editor.drawView, MotionEvent.ACTION_UP, 240, 80);
        row(R.id.llDrawColor, 0);
        touch(editor.drawView, MotionEvent.ACTION_DOWN, 40, 80);
        touch(editor.drawView, MotionEvent.ACTION_MOVE, 80, 80);
        touch(editor.drawView, MotionEvent.ACTION_MOVE, 100, 80);
        touch(editor.drawView, MotionEvent.ACTION_UP, 100, 80);
        click(R.id.ivBtnNext);
        Bitmap result = editor.workBitmap;
        // (180,80) lies on the blue line beyond the erase stroke, which ran only from x 40 to 100.
        // (180,105) being blue shows the stroke reaches 25 pixels from its centre, (180,30) 50
        // pixels away stays white, and (60,80) lies in the erased part.
        assertColor(0xFF2196F3, result.getPixel(180, 80), 2);
        assertColor(0xFF2196F3, result.getPixel(180, 105), 2);
        assertColor(Color.WHITE, result.getPixel(180, 30), 2);
        assertColor(Color.WHITE, result.getPixel(60, 80), 2);
    }

    @Test
    public void textIsAddedColouredAndSetInAFont() throws Exception {
        open(photo("a.png", 320, 160, 1, Color.WHITE));
        tool(10);
        // Text is entered and applied, coloured through the colour dialog's positive button with
        // no colour picked, then set in font 1; the pixel checks show that the default pick is
        // pure blue.
        click(R.id.ivBtnAddText);
        ((EditText) editor.findViewById(R.id.edText)).setText("WWW");
        click(R.id.ivBtnTxtApply);
        click(R.id.ivBtnColorText);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        click(R.id.ivBtnFontText);
        ListView fonts = editor.findViewById(R.id.lvTextFont);
        // The font list has one row per name in UiConfig.fontNames.
        assertEquals(UiConfig.fontNames.length, fonts.getAdapter().getCount());
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        settle();
        TextSticker sticker = editor.stickerView.stickers.get(0);
        assertEquals("WWW", sticker.text);
        assertNotEquals(Typeface.SANS_SERIF, sticker.textPaint.getTypeface());
        click(R.id.ivBtnNext);
        int blue = 0;
        int other = 0;
        // Counts pixels of exact blue, and pixels that are neither white nor exact blue yet have a
        // blue channel under 200. Edges that blend blue into white keep blue at 255, so the second
        // count must stay 0.
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 160; y++) {
                int pixel = editor.workBitmap.getPixel(x, y);
                if (pixel == Color.BLUE) {
                    blue++;
                } else if (pixel != Color.WHITE && Color.blue(pixel) < 200) {
                    other++;
                }
            }
        }
        assertTrue(blue > 500);
        assertEquals(0, other);
    }

    @Test
    public void anExifRotatedPhotoLoadsUprightUnstretched() throws Exception {
        // Stored as 200x100 with red on the left, while the EXIF tag says the picture must be
        // shown turned 90 degrees.
        File photo = photo("a.jpg", 200, 100, 100, Color.RED, Color.BLUE);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        open(photo);
        // Loading must apply the tag, giving a 100x200 photo with red on top rather than a 200x100
        // image squeezed into that shape; the tolerance of 24 covers JPEG loss near the colour
        // edge.
        assertEquals(100, editor.workBitmap.getWidth());
        assertEquals(200, editor.workBitmap.getHeight());
        assertColor(Color.RED, editor.workBitmap.getPixel(50, 20), 24);
        assertColor(Color.BLUE, editor.workBitmap.getPixel(50, 180), 24);
    }

    @Test
    public void backOnTheToolBarCancelsWithoutAFile() throws Exception {
        open(Host.photo("Camera", "a.jpg", 60, 40, 0xFF0000));
        // Back with no tool open leaves the editor and must not write the output file.
        click(R.id.ivBtnBack);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        assertFalse(output.exists());
    }

    @Test
    public void effectModeDrawsTheEditorOnlyOnTheUiThread() throws Exception {
        open(Host.photo("Camera", "a.jpg", 160, 100, 0xC06030));
        Set<Thread> drawers = new HashSet<>();
        // imageContainer is static on DalveNor, and the added view records the thread of every
        // onDraw call made on it while the effects are built.
        DalveNor.imageContainer.addView(new View(editor) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawers.add(Thread.currentThread());
            }
        });
        // From here each AsyncTask runs on a fresh thread and the caller waits on it with join.
        // The work is therefore still finished when the click returns, but it runs off the main
        // thread, and any draw it made would record that background thread.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread background = new Thread(task);
            background.start();
            try {
                background.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        tool(0);
        // Checks that all 15 thumbnails were still made, then that the recording view was only
        // ever drawn on this test's own thread.
        assertEquals(15, ((LinearLayout) editor.findViewById(R.id.llhorizonresut)).getChildCount());
        assertEquals(Set.of(Thread.currentThread()), drawers);
    }

    @Test
    public void aFailedSaveKeepsTheEditorOpen() throws Exception {
        // The missing folder is never created, so writing fails, and the editor must then neither
        // report RESULT_OK nor finish.
        output = new File(Host.storage(), "missing/edited.jpg");
        open(Host.photo("Camera", "a.jpg", 60, 40, 0xFF0000));
        click(R.id.ivBtnNext);
        assertNotEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertFalse(editor.isFinishing());
    }
}
