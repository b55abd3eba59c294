/*
 * Builds the navigation drawer panel and turns taps on its five rows into navigation: showing the
 * home fragment, opening the color or music settings screens, opening the app's store page, or
 * sharing a link to it. The fragment is the click listener for all five rows. Every tap first
 * closes the drawer through LiveStoryTabSelect's static drawerLayout, so that field must be set
 * before any row is tapped.
 */
package com.zalnevan;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalvomex.love.EffctsColorAct;
import com.jalvomex.love.LiveStoryTabSelect;
import com.jalvomex.love.MusicSettings;
import com.jalvomex.love.R;

public class FragmentDrawer extends Fragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        // All five rows share this fragment as their listener; onClick tells them apart by view
        // id.
        layout.findViewById(R.id.llFrag1).setOnClickListener(this);
        layout.findViewById(R.id.llFrag2).setOnClickListener(this);
        layout.findViewById(R.id.llFrag3).setOnClickListener(this);
        layout.findViewById(R.id.llFrag4).setOnClickListener(this);
        layout.findViewById(R.id.llFrag5).setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View view) {
        // Closing happens before the switch, so even an unknown id closes the drawer.
        LiveStoryTabSelect.drawerLayout.closeDrawer(Gravity.LEFT);

        switch (view.getId()) {
            case R.id.llFrag1:
                // The host screen is reached through the static instance field rather than
                // getActivity(), so that field must point at the live screen.
                LiveStoryTabSelect.instance.showHomeFragment();
                return;
            case R.id.llFrag2:
               startActivity(new Intent(getActivity(), EffctsColorAct.class));
                return;
            case R.id.llFrag3:
                // The market scheme needs a store app that handles it; if none does, the tap does
                // nothing.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                return;
            case R.id.llFrag4:
                String appName = getResources().getString(R.string.app_name);
                // The share text is the app name followed by a store page address built from this
                // package name.
                String shareBody = appName + " App Create Your Video By - https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // createChooser has the system ask which app to share with each time, instead of
                // using a default app.
                getActivity().startActivity(Intent.createChooser(sharingIntent, "Share"));
                return;
            case R.id.llFrag5:
                startActivity(new Intent(getActivity(), MusicSettings.class));
                return;
            default:
                return;
        }

    }
}
