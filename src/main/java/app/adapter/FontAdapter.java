/*
 * Shows each font name as a one-line row drawn in that font; the name and asset arrays are read by
 * the same index, so they must stay parallel and of equal length.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.config.UiConfig;

/**
 * The font list of the text tool: row i shows UiConfig.fontNames[i] in the font
 * UiConfig.fontAssets[i].
 */
public class FontAdapter extends ArrayAdapter<String> {

    public FontAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, UiConfig.fontNames);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        // A Typeface is loaded from assets again on every bind, recycled rows included.
        textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), UiConfig.fontAssets[position]));
        return textView;
    }
}
