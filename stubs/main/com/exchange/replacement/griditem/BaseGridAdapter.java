// Stand-in for the DynamicGrid library's BaseDynamicGridAdapter: a list adapter over the caller's
// own list (the grid reads its reorders at once) with the grid's column count.
package com.exchange.replacement.griditem;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<?> items;
    private final int columnCount;

    public BaseGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        this.items = items;
        this.columnCount = columnCount;
    }

    public Context getContext() {
        return context;
    }

    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions here, not the library's stable per-item ids.
        return position;
    }
}
