package dalvenor.maker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The editor's photo area: the photo its first child shows, fitted into the room there is, and
 * every layer over it (drawing, text, focus, orientation preview) gets that same area, so a capture
 * of it is the photo alone.
 */
public class PhotoFrame extends FrameLayout {

    public PhotoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The first child must be an ImageView, or this cast throws.
        Drawable photo = ((ImageView) getChildAt(0)).getDrawable();
        if (photo != null) {
            // The photo is fitted, not stretched. For example, a 2000x1000 photo in a 1080x1500
            // room gives scale 0.54 and a 1080x540 frame.
            float scale = Math.min((float) width / photo.getIntrinsicWidth(), (float) height / photo.getIntrinsicHeight());
            width = Math.round(scale * photo.getIntrinsicWidth());
            height = Math.round(scale * photo.getIntrinsicHeight());
        }
        // EXACTLY passes the fitted size to every child, so a layer that matches its parent covers
        // the photo only.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
