/*
 * Backs a list of music entries. Each row shows the item's title, takes one of two background
 * shades by position, and shows one of two button images depending on whether the item is
 * downloaded. Tapping the button or the row does the same thing. For a downloaded item it returns
 * the item's path and title to the hosting EffctsMusicSelect activity as an OK result and closes
 * that activity; otherwise it asks that activity to start a download. The context must be that
 * activity, since the click handlers cast to it.
 */
package com.android.effctsphotovideoaudio.audiorelated;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvomex.love.R;

import java.util.ArrayList;

public class MusicListAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, so count, rows and clicks all read the caller's list and see changes made
     * to it on the next call.
     */
    ArrayList<MusicItem> items;

    public MusicListAdapter(Context context, ArrayList<MusicItem> items) {
        this.context = context;
        this.items = items;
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
        // The position doubles as the id, so an id stays tied to a particular item only while the
        // list order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row rather than reusing convertView, and the null parent
        // means the row's root layout parameters are not resolved against the list.
        itemView = inflater.inflate(R.layout.row_audio_offline, null);
        RelativeLayout rlCell = itemView.findViewById(R.id.rlGridCell);
        ImageButton button = itemView.findViewById(R.id.ivBtnDownload);
        String bgColor = "#eae8e8";
        // Even positions get the first shade and odd ones the second, so rows 0, 2 and 4 share one
        // colour and rows 1, 3 and 5 the other; the starting value is overwritten in both
        // branches.
        if (position % 2 == 0)
            bgColor = "#eae8e8";
        else
            bgColor = "#f1f0f0";

        rlCell.setBackgroundColor(Color.parseColor(bgColor));

        TextView txtTitle = itemView.findViewById(R.id.tvDisplayName);
        MusicItem item = items.get(position);
        txtTitle.setText(item.getTitle());
        button.setBackgroundResource(item.isDownloaded()?R.mipmap.music_images:R.mipmap.down_music);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is fetched again at click time using the position captured when the row
                // was bound, so it reflects whatever the list holds at that index then.
                MusicItem item = items.get(position);
                if (item.isDownloaded()) {
                    Intent intent = new Intent();
                    // Concatenation turns the value into a String; a null path or title becomes
                    // the text null instead of a null extra.
                    intent.putExtra("audiopath", ""+item.getPath());
                    intent.putExtra("audioname", ""+item.getTitle());
                    ((EffctsMusicSelect) context).setResult(Activity.RESULT_OK, intent);
                    ((EffctsMusicSelect) context).finish();
                } else {
                    ((EffctsMusicSelect) context).startDownload(item.getFileName(), item.getPath(), item.getTitle());
                }
            }
        });

        // Row taps repeat the button handler line for line, so a change to one must be made to the
        // other as well.
        rlCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicItem item = items.get(position);
                if (item.isDownloaded()) {
                    Intent intent = new Intent();
                    intent.putExtra("audiopath", ""+item.getPath());
                    intent.putExtra("audioname", ""+item.getTitle());
                    ((EffctsMusicSelect) context).setResult(Activity.RESULT_OK, intent);
                    ((EffctsMusicSelect) context).finish();
                } else {
                    ((EffctsMusicSelect) context).startDownload(item.getFileName(), item.getPath(), item.getTitle());
                }
            }
        });
        return itemView;
    }
}
