package dalvenor.maker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
    @Test
    public void scratch() throws Exception {
        Host.start();
        Host.grantStorage();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 100; y++) b.setPixel(x, y, x < 100 ? Color.RED : Color.BLUE);
        File f = new File(Host.storage(), "Camera/p.png"); f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        String uri;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?", new String[]{f.getPath()}, null)) {
            c.moveToFirst(); uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + c.getInt(0);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DalveNor.class).putExtra("imguri", uri).putExtra("output", new File(Host.storage(), "out.jpg").getPath());
        DalveNor ed = Robolectric.buildActivity(DalveNor.class, i).setup().get();
        for (int k = 0; k < 200 && ed.workBitmap == null; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("URI " + uri + " work=" + ed.workBitmap + " " + (ed.workBitmap == null ? "" : ed.workBitmap.getWidth() + "x" + ed.workBitmap.getHeight()));
        System.out.println("container " + DalveNor.imageContainer.getWidth() + "x" + DalveNor.imageContainer.getHeight() + " tools=" + ed.toolButtons.size() + " photo " + ed.photoView.getWidth());
        Bitmap cap = DalveNor.captureCanvas();
        System.out.println("cap " + cap.getWidth() + "x" + cap.getHeight() + " " + Integer.toHexString(cap.getPixel(cap.getWidth() / 4, cap.getHeight() / 2)) + " " + Integer.toHexString(cap.getPixel(3 * cap.getWidth() / 4, cap.getHeight() / 2)));
    }
}
