/*
 * Supplies a ViewPager with two library fragments, each built from a tab constant alone, and looks
 * up each tab's title string through the given context.
 */
package com.zendafen.saphira.musicplayer.ui.myProfile;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zendafen.saphira.musicplayer.R;

/**
 * The library pages of my profile: 0 is my local playlists, 1 is my favorites. MyProfileFragment's
 * count containers switch to these positions.
 */
public class MyProfilePagerAdapter extends FragmentPagerAdapter {

    /**
     * Indexed by page position; its order and length must match getItem and getCount.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_my_playlist, R.string.tab_favorite};
    private final Context mContext;

    public MyProfilePagerAdapter(Context context, FragmentManager fm) {
        // Only the page on screen is resumed; the other page is held at started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return PlaceholderFragment.newInstance(PlaceholderFragment.TAB_MY_PLAYLIST);
        }
        // Any position other than 0 gives the favorites page.
        return PlaceholderFragment.newInstance(PlaceholderFragment.TAB_FAVORITE);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
