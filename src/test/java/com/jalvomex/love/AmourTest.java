package com.jalvomex.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AmourTest {
    static final String APP = "Photo + Music = Video(videostory)";
    Amour amour;

    @Before
    public void setUp() {
        Host.start();
        Host.grantStorage();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Host.photo(APP + "/tmp", "frame_00000.jpg", 320, 320, 0xFF0000);
        Host.photo(APP + "/tmp", "frame_00001.jpg", 320, 320, 0xFF0000);
        Host.photo(APP + "/tmp", "frame_00002.jpg", 320, 320, 0x00FF00);
        Host.photo(APP + "/tmp", "frame_00003.jpg", 320, 320, 0x0000FF);
        amour = Robolectric.buildActivity(Amour.class).setup().get();
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    int previewColour() {
        Bitmap b = ((BitmapDrawable) ((ImageView) amour.findViewById(R.id.iv_preview)).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
    }

    @Test
    public void explore() throws Exception {
        System.out.println("total " + ((TextView) amour.findViewById(R.id.tv_seek_right)).getText());
        System.out.println("music " + ((TextView) amour.findViewById(R.id.tv_music_name)).getText() + " " + ((TextView) amour.findViewById(R.id.tv_start_music)).getText());
        System.out.println("frames " + ((LinearLayout) amour.findViewById(R.id.llhsList)).getChildCount());
        amour.findViewById(R.id.ivBtnPreview).performClick();
        for (int i = 0; i < 10; i++) {
            android.view.animation.Animation a = amour.findViewById(R.id.iv_preview).getAnimation();
            System.out.println("t" + i * 10 + " slide " + amour.currentSlide + " anim " + (a == null ? null : a.getStartTime() + " ended " + a.hasEnded()) + " vis " + amour.findViewById(R.id.iv_preview).getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        for (int i = 0; i < 14; i++) {
            System.out.println(i * 500 + "ms colour " + Integer.toHexString(previewColour()) + " playing " + amour.isPlaying + " " + (amour.mediaPlayer != null && amour.mediaPlayer.isPlaying()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
