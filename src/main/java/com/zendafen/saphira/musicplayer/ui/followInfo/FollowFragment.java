/*
 * Shows a user's followers and followings in two tabs of a ViewPager. The user id and name come
 * from the fragment arguments. The id feeds FollowViewModel through its factory and is passed to
 * the pager adapter. Each new view requests follow info again, and the observer writes the
 * follower and following counts into the tab labels.
 */
package com.zendafen.saphira.musicplayer.ui.followInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.base.BasePlayFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class FollowFragment extends BasePlayFragment {
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_NAME = "username";

    /**
     * Stays -1 only when there are no arguments; a bundle without the id key yields 0 from getInt.
     */
    private int userId = -1;

    public FollowFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_follow, container, false);

        // Without an activity there is no application for the ViewModel factory, so the bare
        // layout is returned without toolbar or tabs.
        if (getActivity() == null) {
            return v;
        }

        setUpToolbar(v);

        if (getArguments() != null) {
            String username = getArguments().getString(KEY_USER_NAME);
            userId = getArguments().getInt(KEY_USER_ID);

            if (getToolbar() != null) {
                getToolbar().setTitle(username);
            }
        }

        // Scoped to this fragment, so the model is reused across view recreation, yet
        // requestFollowInfo is called again on each new view.
        FollowViewModel model = new ViewModelProvider(this,
                new FollowViewModelFactory(getActivity().getApplication(), userId)).get(FollowViewModel.class);
        model.requestFollowInfo(userId);

        loadViewPager(v, model);

        return v;
    }

    private void loadViewPager(View v, FollowViewModel model) {
        FollowPagerAdapter adapter = new FollowPagerAdapter(userId, getActivity(), getChildFragmentManager());
        ViewPager viewPager = v.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        TabLayout tabs = v.findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        model.getFollowInfo().observe(getViewLifecycleOwner(), followInfo -> {
            // A null value is skipped, leaving whatever labels the tabs already show.
            if (followInfo == null) {
                return;
            }

            List followers = followInfo.getFollowers();
            List followings = followInfo.getFollowings();

            // Tab 0 gets the follower count and tab 1 the following count, each appended in
            // parentheses, for example the follower label followed by "(12)" when the list holds
            // 12 entries.
            TabLayout.Tab followerTab = tabs.getTabAt(0);
            TabLayout.Tab followingTab = tabs.getTabAt(1);

            if (followerTab != null) {
                followerTab.setText(getString(R.string.tab_follower) + " (" + followers.size() + ")");
            }

            if (followingTab != null) {
                followingTab.setText(getString(R.string.tab_following) + " (" + followings.size() + ")");
            }
        });
    }
}
