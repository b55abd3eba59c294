package com.zalnevan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvomex.love.LiveStoryTabSelect;
import com.jalvomex.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FScratchTest {
    @Test
    public void thumb() throws Exception {
        Host.start();
        Host.grantStorage();
        HomeFragmentTest.movie("A.mp4", 1_600_000_000_000L);
        LiveStoryTabSelect main = Robolectric.setupActivity(LiveStoryTabSelect.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.rvVideoList);
        ImageView thumb = list.getChildAt(0).findViewById(R.id.ivVideoThumb);
        for (int i = 0; i < 100 && thumb.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("THUMB " + thumb.getDrawable());
        if (thumb.getDrawable() != null) System.out.println("SIZE " + thumb.getDrawable().getIntrinsicWidth() + "x" + thumb.getDrawable().getIntrinsicHeight());
    }
}
