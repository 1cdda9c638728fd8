/*
 * Shows the members of one group conversation in a list and lets the user open a member's profile
 * or remove a member. newInstance stores the conversation code and creator id as arguments, and
 * onCreate reads them back. onCreateView builds the list and subscribes to MemberInfoViewModel,
 * while onStart asks that same view model to fetch the members each time the fragment starts. The
 * members field mirrors the last list the view model delivered, so a successful removal can drop
 * the entry locally without fetching again.
 */
package com.zendafen.saphira.musicplayer.ui.social.groupChat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.GroupMemberAdapter;
import com.zendafen.saphira.musicplayer.base.ToolbarFragment;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.ChatRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.List;

public class TabMembersFragment extends ToolbarFragment {

    private static final String CONVERSATION_CODE = "conversation_code";
    private static final String CONVERSATION_CREATOR_ID = "conversation_creator_id";
    String conversationCode;
    /**
     * Replaced wholesale by each view model emission, so the removal callback always deletes from
     * whichever list arrived last.
     */
    List<User> members;
    private int creatorId;

    public TabMembersFragment() {
        members = new ArrayList<>();
    }

    /**
     * A null code is rejected up front because loading and removing members both need it;
     * creatorId is passed to GroupMemberAdapter's constructor.
     */
    public static TabMembersFragment newInstance(String conversationCode, int creatorId) {
        if (conversationCode == null) {
            throw new RuntimeException("must provide conversation code");
        }
        Bundle args = new Bundle();
        args.putString(CONVERSATION_CODE, conversationCode);
        args.putInt(CONVERSATION_CREATOR_ID, creatorId);
        TabMembersFragment fragment = new TabMembersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstance; with no arguments, getArguments() returns null
        // and this line throws a NullPointerException.
        conversationCode = getArguments().getString(CONVERSATION_CODE);
        creatorId = getArguments().getInt(CONVERSATION_CREATOR_ID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without an attached activity no layout is inflated and setUpMembers is skipped.
        if (getActivity() == null) {
            return container;
        }
        View view = inflater.inflate(R.layout.fragment_tab_members, container, false);
        setUpMembers(view);
        return view;
    }

    private void setUpMembers(View view) {
        SpinKitView loading = view.findViewById(R.id.loading);
        RecyclerView recyclerView = view.findViewById(R.id.item_rv);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        GroupMemberAdapter adapter = new GroupMemberAdapter(R.layout.row_member, getActivity(), creatorId);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new GroupMemberAdapter.Listener() {
            @Override
            public void onClickAvatar(int userId) {
                Bundle args = new Bundle();
                args.putInt("user_id", userId);
                // The host is cast to MainActivity, so this fragment must run inside it or the
                // cast throws; navigation is passed to showInterstitial as a callback, and without
                // an activity it navigates directly.
                if (getActivity() != null) {
                    ((MainActivity) getActivity())
                            .showInterstitial(() -> Navigation.findNavController(view).navigate(R.id.action_view_profile, args));
                } else {
                    Navigation.findNavController(view).navigate(R.id.action_view_profile, args);
                }
            }

            @Override
            public void onClickRemove(int userId) {
                if (getActivity() == null) {
                    return;
                }
                // The member is removed only after the user confirms; the negative button just
                // closes the dialog and sends no request.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.remove_member_title)
                        .setMessage(R.string.remove_member_warning)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {

                            // The spinner stays up until the server answers, and both callbacks
                            // hide it again.
                            loading.setVisibility(View.VISIBLE);
                            ChatRequestService.getInstance(getActivity()).removeMember(conversationCode, userId, new APICallback<Object>() {
                                @Override
                                public void onSuccess(Object response) {
                                    // A throwaway User holding only the id stands in for the list
                                    // entry; List.remove deletes an entry only if User.equals
                                    // matches it, and otherwise the list is left unchanged.
                                    User userToRemove = new User();
                                    userToRemove.setId(userId);
                                    members.remove(userToRemove);
                                    adapter.updateData(members);
                                    adapter.notifyDataSetChanged();
                                    loading.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(NetworkError error) {
                                    loading.setVisibility(View.GONE);
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }).setNegativeButton(android.R.string.no, null).show();
            }
        });
        // ViewModelProvider scoped to this fragment returns the same instance that onStart uses,
        // so the fetch started there feeds this observer.
        MemberInfoViewModel viewModel = new ViewModelProvider(this).get(MemberInfoViewModel.class);
        loading.setVisibility(View.VISIBLE);
        // Observing with the view lifecycle owner stops updates once the view is destroyed; a null
        // emission only hides the spinner and keeps the current list.
        viewModel.getMembers().observe(getViewLifecycleOwner(), users -> {
            loading.setVisibility(View.GONE);
            if (users == null) {
                return;
            }
            members = users;
            adapter.updateData(users);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        MemberInfoViewModel viewModel = new ViewModelProvider(this).get(MemberInfoViewModel.class);
        // Runs on every start, so coming back to this tab fetches the list again.
        if (conversationCode != null) viewModel.requestGetMembers(conversationCode);
    }
}
