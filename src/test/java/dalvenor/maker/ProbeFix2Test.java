package dalvenor.maker;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import com.jalvomex.love.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProbeFix2Test extends DalveNorTest {
    void size(String what) {
        android.view.View c = editor.findViewById(R.id.flIImgEditor);
        System.out.println("PROBE " + what + " container " + c.getWidth() + "x" + c.getHeight() + " at " + c.getLeft() + "," + c.getTop()
            + " work " + editor.workBitmap.getWidth() + "x" + editor.workBitmap.getHeight());
    }
    @Test
    public void probe() throws Exception {
        open(Host.photo("Camera", "a.jpg", 60, 40, 0xC06030));
        size("open");
        tool(0);
        size("effect");
        ((android.widget.LinearLayout) editor.findViewById(R.id.llhorizonresut)).getChildAt(2).performClick();
        settle();
        click(R.id.ivBtnNext);
        size("effect saved");
        tool(8);
        size("draw");
        click(R.id.ivBtnNext);
        size("draw saved");
        tool(10);
        size("text");
        click(R.id.ivBtnNext);
        size("text saved");
        tool(13);
        click(R.id.btnBlurRect);
        size("focus");
        click(R.id.ivBtnNext);
        size("focus saved");
    }
}
