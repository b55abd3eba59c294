/*
 * Lets the user pick a theme color, either from a fixed grid of hex swatches or from an
 * AmbilWarnaDialog color wheel, and stores it through DeviceManager. Both paths save the color
 * with DeviceManager.setBackgroundColor and then repaint the preview by reading it back, so the
 * preview shows what was saved. The grid adapter and the item click handler both index the same
 * palette array by position, which keeps a tapped cell and the saved color in step.
 */
package com.jalvomex.love;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import yuku.ambilwarna.AmbilWarnaDialog;

public class EffctsColorAct extends AppCompatActivity {
    TextView titleText;
    ImageButton backButton;
    GridView colorGrid;
    Button chooseColorButton;
    ImageView colorPreview;
    int selectedColor = Color.YELLOW;

    private void initToolbar() {
        titleText = (TextView) this.findViewById(R.id.toolbar_title);
        titleText.setText("Choose Theme Color");
        backButton = (ImageButton) this.findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Returns true only when an active network exists and is connected; when there is no active
     * network, the null check makes it return false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // if no network is available activeNetwork will be null
        // otherwise check if we are connected
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Holds a cell's swatch view and is stored as the cell's tag, so recycled cells skip
     * findViewById.
     */
    static class ColorItemHolder {
        CustomImageView swatch;
    }

    /**
     * Supplies one cell per palette entry. getItem returns null; the click handler reads
     * colorPalette by position instead.
     */
    private static class ColorGridAdapter extends BaseAdapter {
        /**
         * The palette array is taken once, when this class is initialized; assigning another array
         * to colorPalette later does not alter the grid.
         */
        private static final String[] colors = colorPalette;
        private LayoutInflater inflater;

        ColorGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ColorItemHolder holder = null;
            View vi = view;
            // A new cell is inflated only when the grid has none to recycle. A recycled cell keeps
            // its holder in the tag and only gets the swatch color for its new position; that
            // color must be set on both paths, or the cell would show the color of its old
            // position.
            if (vi == null) {
                vi = inflater.inflate(R.layout.item_grid_image, parent, false);
                holder = new ColorItemHolder();
                holder.swatch = (CustomImageView) vi.findViewById(R.id.image);
                // Color.parseColor turns "#rrggbb" into an opaque int color, for example "#ff8b01"
                // at position 8; a malformed entry would throw IllegalArgumentException.
                ColorDrawable newSwatch = new ColorDrawable(Color.parseColor(colors[position]));
                holder.swatch.setImageDrawable(newSwatch);
                vi.setTag(holder);
            } else {
                holder = (ColorItemHolder) vi.getTag();
                holder.swatch.setImageDrawable(new ColorDrawable(Color.parseColor(colors[position])));
            }
            return vi;
        }
    }

    Context context;
    /**
     * Holds 25 hex strings, shown in this order. "#cd0101" appears at positions 1 and 4, so two
     * cells save the same color.
     */
    static String colorPalette[] = {
            "#000000", "#cd0101", "#ff4545", "#a73d37", "#cd0101", "#c81a02",
            "#8b4f39", "#cd4301", "#ff8b01", "#cd770b", "#ffb933", "#c99d2d",
            "#c9b74d", "#99cd01", "#679901", "#87b33b", "#51a719", "#0fab65",
            "#018949", "#63b593", "#6db3b9", "#0299cd", "#0191eb", "#33b5e7",
            "#6f99b9"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_store);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = EffctsColorAct.this;

        initToolbar();

        colorGrid = (GridView) findViewById(R.id.grid);
        colorGrid.setAdapter(new ColorGridAdapter(getApplicationContext()));

        chooseColorButton = (Button) findViewById(R.id.choosecolor);
        chooseColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openColorPicker(false);
            }
        });

        colorPreview = (ImageView) findViewById(R.id.ivSelectColor);
        // The preview starts from the stored color, which is black if none was ever saved.
        colorPreview.setBackgroundColor(DeviceManager.getBackgroundColor());
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // The tapped position indexes colorPalette directly, the same array the adapter
                // draws from.
                DeviceManager.setBackgroundColor(Color.parseColor(colorPalette[position]));
                colorPreview.setBackgroundColor(DeviceManager.getBackgroundColor());
            }
        });
    }

    /**
     * supportsAlpha is passed through to the dialog. The dialog opens on selectedColor, which
     * starts as yellow, and Cancel leaves the stored color unchanged.
     */
    void openColorPicker(boolean supportsAlpha) {
        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(this, selectedColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // The picked int is stored as it is, including any alpha the dialog returns, and
                // the preview reads it back.
                DeviceManager.setBackgroundColor(color);
                colorPreview.setBackgroundColor(DeviceManager.getBackgroundColor());
            }
        });
        colorPicker.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isNetworkAvailable();
    }
}
