/*
 * Supplies pager pages from a count given by the caller: index 0 gets a new OnlineMusicFragment
 * and every other index a new OfflineMusicFragment, both built with the stored context.
 */
package com.android.effctsphotovideoaudio.audiorelated;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class MusicPagerAdapter extends FragmentStatePagerAdapter {
    int count = 0;

    Context context;

    public MusicPagerAdapter(FragmentManager fm, int count, Context context) {
        super(fm);
        this.context = context;
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every existing page as changed when
        // notifyDataSetChanged is called, so pages are rebuilt.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int i) {
        if (i == 0) {
            return new OnlineMusicFragment(context);
        } else {
            return new OfflineMusicFragment(context);
        }
    }
}
