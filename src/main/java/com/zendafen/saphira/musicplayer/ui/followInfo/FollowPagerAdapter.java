/*
 * Supplies a ViewPager with two follow-list fragments for the one user id given at construction,
 * and looks up each tab's title string through the given context.
 */
package com.zendafen.saphira.musicplayer.ui.followInfo;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zendafen.saphira.musicplayer.R;

/**
 * Two pages of one user's follow info: 0 is followers, 1 is followings. FollowFragment relies on
 * this order when it puts the counts into the tab titles.
 */
public class FollowPagerAdapter extends FragmentPagerAdapter {

    /**
     * Indexed by page position, so its order must match the branches of getItem and its length
     * must match getCount.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.tab_follower, R.string.tab_following};
    private final Context mContext;
    private final int userId;

    public FollowPagerAdapter(int userId, Context context, FragmentManager fm) {
        // Only the page on screen is resumed; the other page is held at started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        this.userId = userId;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return FollowPlaceholderFragment.newInstance(userId, FollowPlaceholderFragment.TAB_FOLLOWER);
        }
        // Every position other than 0 falls through to the followings page.
        return FollowPlaceholderFragment.newInstance(userId, FollowPlaceholderFragment.TAB_FOLLOWING);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Raising this without growing TAB_TITLES makes getPageTitle throw for the new position.
        return 2;
    }
}
