/*
 * Lets a signed-in user pick users and invite them to the group conversation named by the code and
 * title arguments. On start the list shows suggested members. A global search aimed at
 * MEMBER_INVITATION, or the close button, swaps it for pages of users, and scrolling loads further
 * pages. The adapter listener keeps the selected ids in checked; the send button joins them and
 * calls inviteJoinGroup. The paging fields offset, isLastPage, isLoading and keyword are shared by
 * the scroll listener, the users observer and resetGetUsers.
 */
package com.zendafen.saphira.musicplayer.ui.social.groupChat;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.util.StringUtil;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.GroupMemberInviteAdapter;
import com.zendafen.saphira.musicplayer.base.ToolbarFragment;
import com.zendafen.saphira.musicplayer.interfaces.SearchDestination;
import com.zendafen.saphira.musicplayer.interfaces.SearchInterface;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.ChatRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.users.UsersViewModel;
import com.zendafen.saphira.musicplayer.utils.PaginationListener;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.List;

public class TabInvitationFragment extends ToolbarFragment implements SearchInterface {

    private static final String CONVERSATION_CODE = "conversation_code";
    private static final String CONVERSATION_TITLE = "conversation_title";
    /**
     * Kept so the list can be restored to the suggestions after a successful invite.
     */
    List<User> suggestMembers = new ArrayList<>();
    /**
     * Ids of the selected users, replaced as a whole each time the adapter reports a change.
     */
    List<Integer> checked = new ArrayList<>();
    /**
     * Set once a users page comes back shorter than the page size, which stops the scroll listener
     * from asking for more.
     */
    private boolean isLastPage = false;
    private boolean isLoading = false;
    /**
     * Offset of the last users page requested. It returns to 0 on every new search.
     */
    private int offset = 0;
    private String keyword;

    private String conversationTitle;
    private String conversationCode;

    public TabInvitationFragment() {
        // Required empty public constructor
    }

    /**
     * Both values are required, and a null one throws at once rather than failing later in the
     * invite call.
     */
    public static TabInvitationFragment newInstance(String conversationCode, String conversationTitle) {
        if (conversationCode == null || conversationTitle == null) {
            throw new RuntimeException("must provide conversation code, title");
        }

        Bundle args = new Bundle();
        args.putString(CONVERSATION_CODE, conversationCode);
        args.putString(CONVERSATION_TITLE, conversationTitle);
        TabInvitationFragment fragment = new TabInvitationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            conversationCode = getArguments().getString(CONVERSATION_CODE);
            conversationTitle = getArguments().getString(CONVERSATION_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity act = getActivity();
        if (act == null) {
            return container;
        }

        View view = inflater.inflate(R.layout.fragment_tab_invitation, container, false);

        //loading
        View progress = view.findViewById(R.id.loading);

        //btn
        Button invitationBtn = view.findViewById(R.id.send_invitation);

        //instruct
        TextView instruction = view.findViewById(R.id.instruct);
        RelativeLayout invitationContainer = view.findViewById(R.id.invitation_container);

        //adapter
        GroupMemberInviteAdapter adapter = new GroupMemberInviteAdapter(R.layout.row_member_invite, getActivity());

        // Scoped to this fragment, so this MainActivityViewModel is a separate instance from the
        // activity-scoped one used for search below.
        MainActivityViewModel mainActivityViewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);

        //observe isLogout/isLogin
        mainActivityViewModel.getIsLogin().observe(getViewLifecycleOwner(), isLogin -> {
            updateInstruct(isLogin, instruction, invitationContainer);
        });

        //check login
        User user = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
        updateInstruct(user != null, instruction, invitationContainer);

        //suggest member
        setUpMembers(view, adapter);

        //send invitation
        invitationBtn.setOnClickListener(v -> {
            if (getActivity() == null) {
                return;
            }

            // With nothing selected, only a toast is shown and no request is sent.
            if (checked.size() == 0) {
                Toast.makeText(getActivity(), getActivity().getText(R.string.please_select_one_user), Toast.LENGTH_SHORT).show();
            } else {
                //progressing
                progress.setVisibility(View.VISIBLE);

                // Room's helper joins the ids with commas, so the selections 3 and 7 become "3,7".
                String idString = StringUtil.joinIntoString(checked);

                ChatRequestService.getInstance(getActivity()).inviteJoinGroup(conversationCode, conversationTitle, idString, new APICallback<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        progress.setVisibility(View.GONE);

                        if (getActivity() == null) {
                            return;
                        }

                        Toast.makeText(getActivity(), getActivity().getText(R.string.invite_group_success), Toast.LENGTH_SHORT).show();

                        // Resets the selection and reloads the suggested members. This also
                        // replaces any search results on screen with the suggestions.
                        checked.clear();
                        adapter.updateData(suggestMembers);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(NetworkError error) {
                        progress.setVisibility(View.GONE);

                        if (getActivity() == null) {
                            return;
                        }

                        Toast.makeText(getActivity(), getActivity().getText(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        return view;
    }

    /**
     * Exactly one of the two views is shown: the invite panel when signed in, the instruction
     * otherwise.
     */
    private void updateInstruct(boolean isLogin, View instruct, View container) {
        if (isLogin) {
            container.setVisibility(View.VISIBLE);
            instruct.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.GONE);
            instruct.setVisibility(View.VISIBLE);
        }
    }

    private void setUpMembers(View view, GroupMemberInviteAdapter adapter) {
        SpinKitView progress = view.findViewById(R.id.loading);
        Button invitationBtn = view.findViewById(R.id.send_invitation);

        //recycler
        RecyclerView items = view.findViewById(R.id.item_rv);
        // The same owner as in onStart, so both places get one shared MemberInfoViewModel and its
        // observers see the onStart request.
        MemberInfoViewModel viewModel = new ViewModelProvider(this).get(MemberInfoViewModel.class);

        items.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        items.setLayoutManager(layoutManager);

        // The listener gets the full current selection. The send button turns the call-to-action
        // colour when at least one user is chosen and the disabled colour otherwise.
        adapter.setListener(checked -> {
            this.checked = checked;

            if (checked.size() > 0) {
                invitationBtn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.call_to_action));
            } else {
                invitationBtn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.disabled));
            }
        });

        items.setAdapter(adapter);

        // Each load advances the offset by one page, so the offsets run 0, LIMIT, 2×LIMIT. It
        // pages the users search with the current keyword, which is null until a search is made,
        // even while the list shows suggestions.
        items.addOnScrollListener(new PaginationListener(layoutManager, UsersViewModel.LIMIT) {
            @Override
            protected void loadMoreItems() {
                offset = offset + UsersViewModel.LIMIT;
                isLoading = true;
                progress.setVisibility(View.VISIBLE);
                viewModel.requestGetUsers(keyword, UsersViewModel.LIMIT, offset);
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        //suggest users
        progress.setVisibility(View.VISIBLE);

        viewModel.getSuggestMembers().observe(getViewLifecycleOwner(), members -> {
            progress.setVisibility(View.GONE);

            // Null means the request failed, so the previous rows stay.
            if (members == null) {
                return;
            }

            suggestMembers = members;

            adapter.updateData(members);
            adapter.notifyDataSetChanged();
        });

        //users
        viewModel.getUsers().observe(getViewLifecycleOwner(), users -> {
            progress.setVisibility(View.GONE);

            // Clearing isLoading on error lets the next scroll retry the same offset, since the
            // offset was already advanced.
            if (users == null) {
                isLoading = false;
                return;
            }

            // With a limit of 20, a page of 12 marks the last page; a full page of 20 leaves
            // paging open.
            if (users.size() < UsersViewModel.LIMIT) {
                isLastPage = true;
            }

            // Offset 0 means a fresh search, whose results replace the rows, while later pages are
            // appended.
            if (offset == 0) {
                adapter.updateData(users);
            } else {
                adapter.addData(users);
            }

            adapter.notifyDataSetChanged();
            isLoading = false;
        });

        //search
        SearchView searchView = view.findViewById(R.id.search_view);

        //force open
        searchView.setIconifiedByDefault(false);

        //search
        searchView.setQueryHint(getString(R.string.user_query_hint));
        searchView.setSubmitButtonEnabled(true);

        // The searchable info comes from the host activity, so submitting a query goes through the
        // activity's search handling. The app data below tags it with this fragment's destination.
        SearchManager manager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(manager.getSearchableInfo(getActivity().getComponentName()));

        Bundle appData = new Bundle();
        appData.putSerializable(MainActivity.SEARCH_DEST, getSearchDestination());
        searchView.setAppSearchData(appData);

        //close
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        // Clearing the search reloads the first users page with no keyword instead of returning to
        // the suggestions.
        closeButton.setOnClickListener(v -> {
            resetGetUsers(searchView, progress, viewModel, null);
        });

        //observe global search
        new ViewModelProvider(getActivity()).get(MainActivityViewModel.class).getSearchResultLiveData().observe(getViewLifecycleOwner(), result -> {
            if (result.getDestination() == SearchDestination.MEMBER_INVITATION) {
                resetGetUsers(searchView, progress, viewModel, result.getQuery());
            }
        });
    }

    /**
     * The paging state is reset before the request, so the users observer sees offset 0 and
     * replaces the rows. setQuery with submit false shows the keyword without sending the search
     * again.
     */
    private void resetGetUsers(SearchView searchView, View loading, MemberInfoViewModel viewModel, String keyword) {
        this.keyword = keyword;
        offset = 0;
        isLastPage = false;
        loading.setVisibility(View.VISIBLE);
        //onQueryText change
        searchView.setQuery(keyword, false);
        searchView.clearFocus();

        viewModel.requestGetUsers(keyword, UsersViewModel.LIMIT, offset);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to the tab refreshes the suggestions. It only runs
        // when a conversation code was supplied.
        MemberInfoViewModel viewModel = new ViewModelProvider(this).get(MemberInfoViewModel.class);
        if (conversationCode != null) {
            viewModel.requestGetSuggestMembers();
        }
    }

    @Override
    public SearchDestination getSearchDestination() {
        return SearchDestination.MEMBER_INVITATION;
    }

    @Override
    public void onDestroy() {
        // Clears the shared search result so that a later observer does not receive this
        // fragment's last query again, since LiveData gives its latest value to new observers.
        super.onDestroy();
        //clear search
        new ViewModelProvider(getActivity()).get(MainActivityViewModel.class).setSearchResultLiveData(null, null);
    }
}
