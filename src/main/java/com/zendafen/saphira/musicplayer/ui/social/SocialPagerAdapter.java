/*
 * Supplies the social tabs: a global chat page first, then either a groups page and the user's
 * chats, or only the user's chats, depending on the group chat flag in the saved remote config.
 * getItem, getPageTitle and getCount each read the flag on their own, so the page count, titles
 * and pages agree only while the flag stays the same.
 */
package com.zendafen.saphira.musicplayer.ui.social;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

public class SocialPagerAdapter extends FragmentPagerAdapter {

    private final Context context;

    public SocialPagerAdapter(Context context, FragmentManager fm) {
        // With this behavior only the page on screen is moved to RESUMED; the other pages stop at
        // STARTED.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            // The global chat page receives its conversation code from the saved Config under
            // "conversation_code".
            Config config = SharedPrefHelper.getInstance(context).getConfig();
            GlobalChatFragment globalChatFragment =  new GlobalChatFragment();
            Bundle bundle = new Bundle();
            bundle.putString("conversation_code", config.getGlobalChat());
            globalChatFragment.setArguments(bundle);
            return globalChatFragment;
        }

        boolean isGroupChatEnabled = SharedPrefHelper.getInstance(context)
                .getFirebaseRemoteConfig().isGroupChatEnabled();
        // With groups enabled, position 1 is the groups page and position 2 the user's chats;
        // without it, position 1 is the user's chats.
        if (isGroupChatEnabled) {
            if (position == 1) {
                return new GroupChatsFragment();
            } else {
                return new MyChatsFragment();
            }
        } else {
            return new MyChatsFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are picked by position from the array that matches the current page count, so
        // with two pages index 1 is the chats title.
        int[] itemsTitle;
        boolean isGroupChatEnabled = SharedPrefHelper.getInstance(context).getFirebaseRemoteConfig().isGroupChatEnabled();
        if (isGroupChatEnabled) {
            itemsTitle = new int[]{R.string.tab_social_global, R.string.tab_social_groups, R.string.tab_social_chats};
        } else {
            itemsTitle = new int[]{R.string.tab_social_global, R.string.tab_social_chats};
        }
        return context.getResources().getString(itemsTitle[position]);
    }

    @Override
    public int getCount() {
        boolean isGroupChatEnabled = SharedPrefHelper.getInstance(context).getFirebaseRemoteConfig().isGroupChatEnabled();
        if (isGroupChatEnabled) {
            return 3;
        }
        return 2;
    }
}
