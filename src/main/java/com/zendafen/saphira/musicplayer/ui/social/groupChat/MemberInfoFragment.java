/*
 * Shows a conversation's member screen: a toolbar titled with the conversation title above two
 * swipeable tabs, members and invitations. The code, title and creator id are read from the
 * fragment arguments under the KEY_ constants and handed to MemberInfoPagerAdapter, which builds
 * the tab fragments.
 */
package com.zendafen.saphira.musicplayer.ui.social.groupChat;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.base.ToolbarFragment;
import com.google.android.material.tabs.TabLayout;

public class MemberInfoFragment extends ToolbarFragment {
    public static final String KEY_CONVERSATION_CODE = "conversation_code";
    public static final String KEY_CONVERSATION_TITLE = "conversation_title";
    public static final String KEY_CONVERSATION_CREATOR_ID = "conversation_creator_id";


    public MemberInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_members_group_chat_info, container, false);

        // Without a host activity, the bare layout is returned with no toolbar or pager.
        Activity act = getActivity();
        if (act == null) {
            return view;
        }

        setUpToolbar(view);

        // With no arguments, only the toolbar is set up. An absent creator id reads as 0, the
        // Bundle default for getInt.
        if (getArguments() != null) {
            int conversationCreatorId = getArguments().getInt(KEY_CONVERSATION_CREATOR_ID);
            String conversationTitle = getArguments().getString(KEY_CONVERSATION_TITLE);
            String conversationCode = getArguments().getString(KEY_CONVERSATION_CODE);

            if (getToolbar() != null) {
                getToolbar().setTitle(conversationTitle);
            }

            //tab
            loadViewPager(view, conversationCode, conversationTitle, conversationCreatorId);
        }

        return view;
    }

    private void loadViewPager(View view, String conversationCode, String conversationTitle, int conversationCreatorId) {

        // The child fragment manager keeps the tab fragments nested in, and scoped to, this
        // fragment.
        MemberInfoPagerAdapter pagerAdapter = new MemberInfoPagerAdapter(conversationCode, conversationTitle, conversationCreatorId, getActivity(), getChildFragmentManager());
        ViewPager viewPager = view.findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabs = view.findViewById(R.id.tabs);
        // The tab labels come from the adapter's getPageTitle.
        tabs.setupWithViewPager(viewPager);
    }
}
