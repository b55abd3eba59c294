/*
 * Static tables and helpers shared by the editor screens. The arrays come in pairs of equal length
 * that share one index: toolButtonIcons with toolModes (9 each), colorIcons with paintColors (7
 * each), strokeIcons with strokeWidths (7 each), and fontNames with fontAssets (4 each). There are
 * also two static bitmap slots and a dp-to-pixel converter.
 */
package app.config;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.jalvomex.love.R;

public class UiConfig {
    public static int[] cropRatioIcons = {R.mipmap.btn_custom, R.mipmap.btn_square, R.mipmap.btn_23, R.mipmap.btn_32, R.mipmap.btn_34, R.mipmap.btn_35, R.mipmap.btn_45};
    public static Integer[] toolButtonIcons = {R.mipmap.btn_effect_button, R.mipmap.btn_crop_button, R.mipmap.btn_orientation_button, R.mipmap.btn_brightness_button, R.mipmap.btn_contrast_button, R.mipmap.btn_saturation_button, R.mipmap.btn_focus_button, R.mipmap.btn_draw_button, R.mipmap.btn_text_button};
    public static Bitmap previewBitmap;
    public static int[] toolModes = {0, 1, 2, 3, 4, 5, 13, 8, 10};
    public static Integer[] colorIcons = {R.mipmap.btn_color_eraser, R.mipmap.btn_color_red, R.mipmap.btn_color_skyblue, R.mipmap.btn_color_grennlight, R.mipmap.btn_color_blue, R.mipmap.btn_color_pink, R.mipmap.btn_color_yellow};
    /**
     * Entry 0 is a literal 0, not a color resource. DrawView.setPaintColor sets it on the paint
     * directly without resolving it, and onDraw treats 0 as erase mode.
     */
    public static int[] paintColors = {0, R.color.draw_red, R.color.draw_skyblue, R.color.draw_grennlight, R.color.draw_blue, R.color.draw_pink, R.color.draw_yellow};
    public static Integer[] strokeIcons = {R.mipmap.btn_stroke1, R.mipmap.btn_stroke2, R.mipmap.btn_stroke3, R.mipmap.btn_stroke4, R.mipmap.btn_stroke5, R.mipmap.btn_stroke6, R.mipmap.btn_stroke7};
    /**
     * These are pixel widths passed to Paint.setStrokeWidth, one for each strokeIcons entry.
     */
    public static int[] strokeWidths = {5, 15, 25, 35, 45, 55, 65};
    public static String[] fontNames = {"Serif", "Serif Italic", "Mono", "Light"};
    public static String[] fontAssets = {"fonts/DejaVuSerif.ttf", "fonts/DejaVuSerif-Italic.ttf", "fonts/DejaVuSansMono.ttf", "fonts/DejaVuSans-ExtraLight.ttf"};
    public static Bitmap focusSnapshot;

    /**
     * Multiplies by the system display density and truncates, so no Context is needed. For
     * example, 56 dp at density 2.0 gives 112 px, and at density 1.5 gives 84.
     */
    public static int dpToPx(int i) {
        return (int) (((float) i) * Resources.getSystem().getDisplayMetrics().density);
    }
}
