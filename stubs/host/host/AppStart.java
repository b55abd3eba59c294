// The start: runs the app in Robolectric (its host) from its launcher activity, resolved from the
// manifest as Android starts a launcher, with the host's parts (Host). It waits out the splash,
// answers the permission screen as a user who taps Allow and grants the system dialog, ends on the
// main screen and writes a PNG of each screen it reached under target/start (-Dstart.out=DIR
// elsewhere). -Dmedia=FOLDER first copies that folder's photos or music onto the emulated storage.
// Not a test (surefire's default run leaves it out): mvn -q test -Dtest=AppStart [-Dmedia=FOLDER]
package host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalvomex.love.AllowPermission;
import com.jalvomex.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private final File out = new File(System.getProperty("start.out", "target/start"));
    private int screens;

    @Test
    public void start() throws Exception {
        Host.start();
        MusicServer.start();
        String media = System.getProperty("media");
        if (media != null) {
            File folder = new File(media);
            for (File file : folder.listFiles()) {
                if (file.isFile()) {
                    System.out.println("copied " + Host.put(file, folder.getName()));
                }
            }
        }

        Activity app = null;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ActivityController<?> screen = open(launch, null);

        idle(5000);
        screen = open(shadowOf(screen.get()).getNextStartedActivity(), screen);
        if (screen.get() instanceof AllowPermission) {
            screen.get().findViewById(R.id.ad_allow).performClick();
            assertNotNull("Allow asked for no permission", shadowOf(screen.get()).getLastRequestedPermission());
            // The user grants the system dialog; the host delivers onRequestPermissionsResult.
            Host.grantStorage();
            screen = open(shadowOf(screen.get()).getNextStartedActivity(), screen);
        }
        System.out.println("ended on " + screen.get().getClass().getName());
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the screen the intent names, as the activity manager would, and pictures it. */
    private ActivityController<?> open(Intent intent, ActivityController<?> from) throws Exception {
        assertNotNull("no screen was started", intent);
        if (from != null) {
            from.pause();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        if (from != null) {
            from.stop();
            if (from.get().isFinishing()) {
                from.destroy();
            }
        }
        idle(1000);
        picture(screen.get());
        return screen;
    }

    private void picture(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            android.util.DisplayMetrics display = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, display.widthPixels, display.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        out.mkdirs();
        File png = new File(out, ++screens + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen " + png);
    }
}
