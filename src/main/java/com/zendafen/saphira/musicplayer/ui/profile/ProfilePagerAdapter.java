/*
 * Supplies the two tabs of the profile pager: position 0 is the user's playlists, and every other
 * position is favorites. Each page is a PlaceholderFragment built for the user id given to the
 * constructor.
 */
package com.zendafen.saphira.musicplayer.ui.profile;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zendafen.saphira.musicplayer.R;

public class ProfilePagerAdapter extends FragmentPagerAdapter {

    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_my_playlist, R.string.tab_favorite};
    private final Context mContext;
    private int userId;

    public ProfilePagerAdapter(Context context, FragmentManager fm, int userId) {
        // With this behaviour only the page being shown is resumed; off-screen pages stay at most
        // started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        this.userId = userId;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return PlaceholderFragment.newInstance(PlaceholderFragment.TAB_MY_PLAYLIST, userId);
        } else {
            return PlaceholderFragment.newInstance(PlaceholderFragment.TAB_FAVORITE, userId);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Fixed at two pages; getPageTitle has no bounds check, so a higher count would index past
        // TAB_TITLES.
        return 2;
    }
}
