/*
 * Hosts the social screen: up to three popular-user avatars above a tab bar whose pages come from
 * SocialPagerAdapter. onCreateView first gets the activity-scoped SocialViewModel, the same
 * instance the chat pages look up, then sets up the avatars, which are filled in whenever the view
 * model's popular user list arrives, and then the tabs. Tab icons are tinted white while selected
 * and gray otherwise.
 */
package com.zendafen.saphira.musicplayer.ui.social;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.base.BaseFragment;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

public class SocialFragment extends BaseFragment {

    private SocialViewModel socialViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_social, container, false);

        if (getActivity() != null) {
            socialViewModel = new ViewModelProvider(getActivity()).get(SocialViewModel.class);
            setUpPopularUsers(root);
            setUpTabs(root);
        }

        return root;
    }

    private void setUpPopularUsers(View root) {
        if (getActivity() == null) return;

        RelativeLayout allUserContainer = root.findViewById(R.id.all_user_container);
        // Tapping the avatar strip opens the full user list, after an interstitial when the
        // activity is present.
        allUserContainer.setOnClickListener(v -> {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showInterstitial(() -> Navigation.findNavController(root).navigate(R.id.action_view_all_users));
            } else {
                Navigation.findNavController(root).navigate(R.id.action_view_all_users);
            }
        });

        socialViewModel.getPopularUsers().observe(getViewLifecycleOwner(), popularUsers -> {
            if (popularUsers == null) {
                return;
            }

            // Each of the first three users fills its own image view, so a list of two shows user1
            // and user2 and leaves user3 as the layout defines it.
            if (popularUsers.size() >= 1) {
                ImageView user1 = root.findViewById(R.id.user1);
                user1.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(popularUsers.get(0).getAvatar()).centerCrop().into(user1);

            }

            if (popularUsers.size() >= 2) {
                ImageView user2 = root.findViewById(R.id.user2);
                user2.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(popularUsers.get(1).getAvatar()).centerCrop().into(user2);
            }

            if (popularUsers.size() >= 3) {
                ImageView user3 = root.findViewById(R.id.user3);
                user3.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(popularUsers.get(2).getAvatar()).centerCrop().into(user3);
            }
        });
    }

    private void setUpTabs(View root) {
        SocialPagerAdapter adapter = new SocialPagerAdapter(getActivity(), getChildFragmentManager());
        ViewPager viewPager = root.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        // Keeping up to three pages alive on either side covers every page of the two- or
        // three-tab layout, so switching tabs does not destroy a page.
        viewPager.setOffscreenPageLimit(3);

        TabLayout tabLayout = root.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // getTabAt returns null past the tab count, so tab3 is null and skipped when the adapter
        // has only two pages.
        TabLayout.Tab tab1 = tabLayout.getTabAt(0);
        TabLayout.Tab tab2 = tabLayout.getTabAt(1);
        TabLayout.Tab tab3 = tabLayout.getTabAt(2);

        // The first tab starts white because it is the page selected at first; the listener below
        // keeps the tints in step as the selection changes.
        if (tab1 != null) {
            tab1.setIcon(R.drawable.ic_global_white);
            Drawable icon = tab1.getIcon();
            if (icon != null) {
                icon.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_IN);
            }
        }

        if (tab2 != null) {
            tab2.setIcon(R.drawable.ic_group_ppl_white);
            Drawable icon = tab2.getIcon();
            if (icon != null) {
                icon.setColorFilter(getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.SRC_IN);
            }
        }

        if (tab3 != null) {
            tab3.setIcon(R.drawable.ic_people_white);
            Drawable icon = tab3.getIcon();
            if (icon != null) {
                icon.setColorFilter(getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.SRC_IN);
            }
        }

        tabLayout.setInlineLabel(true);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tinting needs the activity for the color lookup and a tab that has an icon.
                if (getActivity() == null || tab.getIcon() == null) {
                    return;
                }
                int color = ContextCompat.getColor(getActivity(), android.R.color.white);
                tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (getActivity() == null || tab.getIcon() == null) {
                    return;
                }
                int color = ContextCompat.getColor(getActivity(), android.R.color.darker_gray);
                tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
