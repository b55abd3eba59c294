/*
 * Builds the option cells for the editor's bars: crop ratios, colors, stroke widths and tool
 * buttons. Each method wraps one ImageView, showing an icon from a UiConfig table, in a centred
 * LinearLayout of fixed width. It gives the clickable view its index as a string tag, appends a
 * view to the caller's list, and returns the wrapper for the caller to place. Every click listener
 * is the constructor's Context, which must therefore implement View.OnClickListener.
 */
package dalvenor.maker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.config.UiConfig;

import com.jalvomex.love.R;

import java.util.ArrayList;

public class OptionViewFactory {
    /**
     * Creates the views and also serves as their click listener. If it is not a
     * View.OnClickListener, the casts throw ClassCastException.
     */
    Context context;

    public OptionViewFactory(Context context) {
        this.context = context;
    }

    /**
     * Here the wrapper is the view that is clickable, tagged and added to list.
     */
    public LinearLayout createCropRatioOption(int position, ArrayList<LinearLayout> list) {
        LinearLayout outerLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(UiConfig.dpToPx(76), UiConfig.dpToPx(56));
        outerLayout.setGravity(Gravity.CENTER);
        outerLayout.setLayoutParams(outerParams);
        ImageView imageView = new ImageView(this.context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Position must be within UiConfig.cropRatioIcons, which has seven entries.
        imageView.setImageResource(UiConfig.cropRatioIcons[position]);
        // Fills the 76 by 56 dp cell.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        outerLayout.addView(imageView);
        list.add(outerLayout);
        // The wrapper takes the click, so the whole 76 by 56 dp cell is the tap target.
        outerLayout.setOnClickListener((View.OnClickListener) this.context);
        outerLayout.setTag(position + "");
        return outerLayout;
    }

    /**
     * index must be in 0..6 for colorIcons. UiConfig.paintColors has the same length and order.
     * The cell is 56 dp wide and as tall as its parent.
     */
    public LinearLayout createColorOption(int index, ArrayList<LinearLayout> list) {
        LinearLayout outerLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(UiConfig.dpToPx(56), LinearLayout.LayoutParams.MATCH_PARENT);
        outerLayout.setGravity(Gravity.CENTER);
        outerLayout.setLayoutParams(outerParams);
        ImageView imageView = new ImageView(this.context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setImageResource(UiConfig.colorIcons[index]);
        // FIT_CENTER keeps the icon's aspect ratio inside the cell.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        outerLayout.setOnClickListener((View.OnClickListener) this.context);
        outerLayout.addView(imageView);
        outerLayout.setTag(index + "");
        list.add(outerLayout);
        return outerLayout;
    }

    /**
     * index must be in 0..6 for strokeIcons, which matches UiConfig.strokeWidths one to one.
     */
    public LinearLayout createStrokeOption(int index, ArrayList<LinearLayout> list) {
        LinearLayout outerLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(UiConfig.dpToPx(56), LinearLayout.LayoutParams.MATCH_PARENT);
        outerLayout.setGravity(Gravity.CENTER);
        outerLayout.setLayoutParams(outerParams);
        ImageView imageView = new ImageView(this.context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // CENTER_INSIDE only shrinks an icon and never enlarges it.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(UiConfig.strokeIcons[index]);
        outerLayout.setOnClickListener((View.OnClickListener) this.context);
        outerLayout.setTag(index + "");
        outerLayout.addView(imageView);
        list.add(outerLayout);
        return outerLayout;
    }

    /**
     * Unlike the other cells, the inner ImageView is the clickable, tagged view, and it is the one
     * added to btnList. position must be in 0..8, matching UiConfig.toolModes.
     */
    public LinearLayout createToolButton(int position, ArrayList<ImageView> btnList) {
        LinearLayout outerLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(UiConfig.dpToPx(76), UiConfig.dpToPx(56));
        outerLayout.setLayoutParams(mainParams);
        outerLayout.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(this.context);
        imageView.setImageResource(UiConfig.toolButtonIcons[position]);
        // The btn_view_light drawable is drawn behind the icon.
        imageView.setBackgroundResource(R.drawable.btn_view_light);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener((View.OnClickListener) this.context);
        imageView.setTag(position + "");
        outerLayout.addView(imageView);
        btnList.add(imageView);
        return outerLayout;
    }
}
