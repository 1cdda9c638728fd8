/*
 * Supplies the two member-info pages: position 0 builds a TabMembersFragment with the conversation
 * code and creator id, and any other position builds a TabInvitationFragment with the code and
 * title. Because getCount returns 2, positions stay in 0..1, which keeps TAB_TITLES[position] in
 * range.
 */
package com.zendafen.saphira.musicplayer.ui.social.groupChat;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zendafen.saphira.musicplayer.R;

public class MemberInfoPagerAdapter extends FragmentPagerAdapter {
    /**
     * The order must match getItem: index 0 is the members tab and index 1 the invitation tab.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.member_info_tab_members, R.string.member_info_tab_follow};

    private final Context mContext;
    private final String conversationCode;
    private final String conversationTitle;
    private final int creatorId;

    public MemberInfoPagerAdapter(String conversationCode, String conversationTitle, int creatorId, Context context, FragmentManager fm) {
        // With this behaviour only the visible page reaches the resumed state.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
        this.conversationCode = conversationCode;
        this.conversationTitle = conversationTitle;
        this.creatorId = creatorId;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return TabMembersFragment.newInstance(conversationCode, creatorId);
        }

        // TabInvitationFragment.newInstance throws when the code or title is null, so both must be
        // set here.
        return TabInvitationFragment.newInstance(conversationCode, conversationTitle);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
