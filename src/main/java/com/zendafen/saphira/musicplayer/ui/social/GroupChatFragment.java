/*
 * Shows a group chat on top of ChatFragment. onCreate reads the conversation code, title and a
 * one-shot mute flag from the arguments. onCreateView sets up the toolbar, chat list, featured
 * songs and menu, and registers conversation listeners. onStart then asks the chat view model to
 * load the conversation by code as a GROUP, which feeds those listeners. Each delivered
 * conversation refreshes the popup menu (leave or delete, mute toggle, edit) and the choice
 * between the "more" and "view members" icons, based on the session user's membership and creator
 * status. It also rebuilds the featured-song row, which anyone can play from and only the creator
 * can edit.
 */
package com.zendafen.saphira.musicplayer.ui.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.PickedSongAdapter;
import com.zendafen.saphira.musicplayer.interfaces.ConversationType;
import com.zendafen.saphira.musicplayer.models.entities.Conversation;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.ChatRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.chat.ChatFragment;
import com.zendafen.saphira.musicplayer.ui.customs.ChatInputContainer;
import com.zendafen.saphira.musicplayer.ui.dialog.PickFeaturedSongDialog;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

public class GroupChatFragment extends ChatFragment {

    /**
     * Key for every request this screen makes (load, mute, leave, delete, edit, song removal);
     * package-private and set only from the "conversation_code" argument.
     */
    String conversationCode;
    private String conversationTitle;

    /**
     * When true, the first conversation delivered to the menu listener triggers a mute call; the
     * listener then clears it so later deliveries do not repeat the request.
     */
    private boolean isMuteRequest = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Validation only runs when arguments exist; a fragment created with no arguments keeps a
        // null code and title and throws nothing here.
        if (getArguments() != null) {
            this.conversationCode = getArguments().getString("conversation_code");
            this.conversationTitle = getArguments().getString("conversation_title");
            isMuteRequest = getArguments().getBoolean("is_mute_request", false);
            if (this.conversationCode == null) {
                throw new RuntimeException("Must provide conversation code and name");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_group, container, false);

        // Without an attached activity the bare layout is returned with no listeners or setup, so
        // nothing on it responds.
        if (getActivity() == null) {
            return view;
        }

        setUpToolbar(view);

        setUpChatRV(view);

        setUpFeaturedSongs(view);

        setUpMenu(view);

        // Marks the chat as read: once a conversation arrives, the stored last unread message for
        // its code is removed.
        addListener(conversation -> {
            if (conversation != null) {
                SharedPrefHelper.getInstance(getActivity()).removeLastUnreadMessage(conversation.getCode());
            }
        });

        return view;
    }

    @Override
    protected void setUpToolbar(View view) {
        super.setUpToolbar(view);
        // The base setup may leave no toolbar; the title comes from the argument read in onCreate
        // and stays blank if that argument was missing.
        if (getToolbar() != null) {
            getToolbar().setNavigationIcon(R.drawable.ic_nav_back);

            TextView title = getToolbar().findViewById(R.id.toolbar_title);
            title.setText(conversationTitle);
        }
    }

    private void setUpMenu(View view) {

        if (getActivity() == null) {
            return;
        }

        RelativeLayout loadingContainer = view.findViewById(R.id.loading_container);
        ImageView more = view.findViewById(R.id.more);
        // One popup per view, anchored on the "more" icon; updateView and the mute callbacks
        // retitle and enable its items in place rather than rebuilding it.
        PopupMenu popupMenu = new PopupMenu(getActivity(), more);
        TextView warning = view.findViewById(R.id.warning);

        ImageView viewMembers = view.findViewById(R.id.view_members);

        popupMenu.getMenuInflater().inflate(R.menu.group_chat_menu, popupMenu.getMenu());

        // Runs for each conversation the base class delivers. The click and menu listeners are set
        // with setters, so a later delivery replaces them instead of stacking handlers.
        addListener(conversation -> {
                    if (conversation == null) {
                        return;
                    }

                    // The emitted login value is not used. Each change reads the session user
                    // again and reapplies the view state. The observer is bound to the view
                    // lifecycle, so it ends with the view; the one for an earlier update goes.
                    new ViewModelProvider(getActivity())
                            .get(MainActivityViewModel.class)
                            .getIsLogin().removeObservers(getViewLifecycleOwner());
                    new ViewModelProvider(getActivity())
                            .get(MainActivityViewModel.class)
                            .getIsLogin().observe(getViewLifecycleOwner(), isLogin ->
                                    updateView(
                                            conversation,
                                            SharedPrefHelper.getInstance(null).getSessionUser(),
                                            more,
                                            popupMenu,
                                            warning,
                                            viewMembers));

                    more.setOnClickListener(v -> popupMenu.show());

                    // Applies the current state right away, since the login observer above may not
                    // fire until the login value changes.
                    updateView(conversation, SharedPrefHelper.getInstance(null).getSessionUser(), more, popupMenu, warning, viewMembers);

                    // Item ids are tested one by one and the click is always consumed; edit passes
                    // only the code and leaves loading to the edit screen.
                    popupMenu.setOnMenuItemClickListener(item -> {
                        if (item.getItemId() == R.id.leave) {
                            leaveOrDeleteConversation(view);
                        }
                        if (item.getItemId() == R.id.mute) {
                            muteOrUnMuteConversation(popupMenu, warning, loadingContainer);
                        }
                        if (item.getItemId() == R.id.edit) {
                            Bundle args = new Bundle();
                            args.putString("conversation_code", conversationCode);

                            NavHostFragment.findNavController(this)
                                    .navigate(R.id.action_view_edit_group_chat_dest, args);
                        }
                        return true;
                    });

                    if (getChatInputContainer() != null) {
                        // Joining from the input container switches icons without waiting for the
                        // next conversation: joined shows the menu, otherwise the members icon.
                        getChatInputContainer().setJoinListener(status -> {
                            if (status) {
                                more.setVisibility(View.VISIBLE);
                                viewMembers.setVisibility(View.GONE);
                            } else {
                                more.setVisibility(View.GONE);
                                viewMembers.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    // Opens the member list with the code, title and creator id taken from this
                    // delivery of the conversation.
                    viewMembers.setOnClickListener(v -> {
                        Bundle args = new Bundle();
                        args.putString("conversation_code", conversation.getCode());
                        args.putString("conversation_title", conversation.getTitle());
                        args.putString("conversation_title", conversation.getTitle());
                        args.putInt("conversation_creator_id", conversation.getCreatorId());
                        NavHostFragment.findNavController(this)
                                .navigate(R.id.action_view_members_group_chat_info, args);
                    });

                    // Uses the activity-based service instance, unlike the token-based calls
                    // elsewhere. The flag is cleared as soon as the request is sent, so a failed
                    // mute is not retried; on error only the loader is hidden.
                    if (isMuteRequest) {
                        ChatRequestService.getInstance(getActivity())
                                .muteConversation(conversationCode, new APICallback<Object>() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        conversation.setMute(true);
                                        updateWarningText(warning, conversation.isMute());
                                        updateMuteText(popupMenu, conversation.isMute());
                                        loadingContainer.setVisibility(View.GONE);
                                        Toast.makeText(getActivity(), getResources().getString(R.string.mute_message), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(NetworkError error) {
                                        loadingContainer.setVisibility(View.GONE);
                                    }
                                });
                        isMuteRequest = false;
                    }
                }
        );
    }

    /**
     * A creator deletes after a yes/no confirmation; anyone else leaves at once with no dialog.
     * Both paths show the loader, navigate up on success and need a logged-in session user.
     */
    private void leaveOrDeleteConversation(View view) {

        if (getActivity() == null)
            return;
        User sessionUser = SharedPrefHelper.getInstance(getActivity()).getSessionUser();

        if (sessionUser == null) {
            return;
        }

        RelativeLayout loadingContainer = view.findViewById(R.id.loading_container);

        // The chat token from remote config and the user's API token together pick the
        // authenticated service instance for leave and delete.
        RemoteConfig remoteConfig = SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig();

        // Uses the conversation inherited from ChatFragment, not a listener argument, so this
        // assumes a conversation has already been delivered before the menu is used.
        if (sessionUser.getId() == conversation.getCreatorId() && getActivity() != null) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.delete_grp_chat_title)
                    .setMessage(R.string.delete_grp_chat_warning)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                        loadingContainer.setVisibility(View.VISIBLE);
                        ChatRequestService.getInstance(remoteConfig.getChatToken(),
                                sessionUser.getApiToken())
                                .deleteConversation(conversationCode, new APICallback<Object>() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        // Any exception in the success path is swallowed. An
                                        // example is navigation or getResources after the fragment
                                        // has left its activity; in that case the toast and
                                        // navigation are simply skipped.
                                        try {
                                            loadingContainer.setVisibility(View.GONE);
                                            NavHostFragment.findNavController(GroupChatFragment.this)
                                                    .navigateUp();
                                            Toast.makeText(getActivity(), getResources().getString(R.string.delete_group_chat_success), Toast.LENGTH_SHORT).show();
                                        } catch (Exception ex) {
                                            // empty
                                        }
                                    }

                                    @Override
                                    public void onError(NetworkError error) {
                                        loadingContainer.setVisibility(View.GONE);
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        } else {
            loadingContainer.setVisibility(View.VISIBLE);
            ChatRequestService.getInstance(remoteConfig.getChatToken(), sessionUser.getApiToken())
                    .leaveConversation(conversationCode, new APICallback<Object>() {
                        @Override
                        public void onSuccess(Object object) {
                            loadingContainer.setVisibility(View.GONE);
                            // Navigates up through the view's controller; unlike the delete path,
                            // the toast on error here runs without an activity check.
                            Navigation.findNavController(view).navigateUp();
                        }

                        @Override
                        public void onError(NetworkError error) {
                            loadingContainer.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Null session user or null conversation wins first: the members icon is shown and the menu
     * items are left untouched. Membership uses List.contains, so it depends on User.equals. For
     * example, a member who is also the creator sees the menu with "delete" and edit enabled,
     * while a plain member sees "leave" and edit disabled.
     */
    private void updateView(Conversation conversation, User sessionUser, View more, PopupMenu popupMenu, TextView warning, View viewMembers) {
        if (sessionUser == null) {
            more.setVisibility(View.GONE);
            viewMembers.setVisibility(View.VISIBLE);
            return;
        }

        if (conversation == null) {
            more.setVisibility(View.GONE);
            viewMembers.setVisibility(View.VISIBLE);
            return;
        }

        if (!conversation.getMembers().contains(sessionUser)) {
            more.setVisibility(View.GONE);
            viewMembers.setVisibility(View.VISIBLE);
        } else {
            more.setVisibility(View.VISIBLE);
            viewMembers.setVisibility(View.GONE);
        }

        if (conversation.getCreatorId() == sessionUser.getId()) {
            popupMenu.getMenu().findItem(R.id.leave).setTitle(R.string.delete_group_chat);
            popupMenu.getMenu().findItem(R.id.edit).setEnabled(true);
        } else {
            popupMenu.getMenu().findItem(R.id.leave).setTitle(R.string.leave_group_chat);
            popupMenu.getMenu().findItem(R.id.edit).setEnabled(false);
        }

        updateMuteText(popupMenu, conversation.isMute());
        // The warning is only shown here, never hidden; hiding happens only through the unmute
        // success callback.
        if (conversation.isMute()) {
            updateWarningText(warning, conversation.isMute());
        }
    }

    /**
     * Toggles based on the local mute flag. The flag, warning and menu title change only after the
     * server succeeds; an error just hides the loader, with no message and no state change.
     */
    private void muteOrUnMuteConversation(PopupMenu popupMenu, TextView warning, View loadingContainer) {

        if (getActivity() == null)
            return;

        User sessionUser = SharedPrefHelper.getInstance(getActivity()).getSessionUser();

        if (sessionUser == null)
            return;

        RemoteConfig remoteConfig = SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig();
        loadingContainer.setVisibility(View.VISIBLE);
        if (conversation.isMute()) {
            ChatRequestService.getInstance(remoteConfig.getChatToken(), sessionUser.getApiToken())
                    .unMuteConversation(
                            conversationCode,
                            new APICallback<Object>() {
                                @Override
                                public void onSuccess(Object object) {
                                    conversation.setMute(false);
                                    updateWarningText(warning, conversation.isMute());
                                    updateMuteText(popupMenu, conversation.isMute());
                                    loadingContainer.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), getResources().getString(R.string.un_mute_message), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(NetworkError error) {
                                    loadingContainer.setVisibility(View.GONE);
                                }
                            });
        } else {
            ChatRequestService.getInstance(remoteConfig.getChatToken(), sessionUser.getApiToken())
                    .muteConversation(conversationCode, new APICallback<Object>() {
                        @Override
                        public void onSuccess(Object object) {
                            conversation.setMute(true);
                            updateWarningText(warning, conversation.isMute());
                            updateMuteText(popupMenu, conversation.isMute());
                            loadingContainer.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), getResources().getString(R.string.mute_message), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(NetworkError error) {
                            loadingContainer.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Shows the mute warning banner for a muted conversation and hides it otherwise.
     */
    final void updateWarningText(TextView warning, boolean mute) {
        if (mute) {
            warning.setVisibility(View.VISIBLE);
            warning.setText(R.string.mute_warning);
        } else {
            warning.setVisibility(View.GONE);
        }
    }

    /**
     * The menu title names the action a click performs: muted shows "turn on notification",
     * unmuted shows "stop receive notification".
     */
    final void updateMuteText(PopupMenu popupMenu, Boolean mute) {
        if (mute) {
            popupMenu.getMenu().findItem(R.id.mute).setTitle(R.string.turn_on_notification);
        } else {
            popupMenu.getMenu().findItem(R.id.mute).setTitle(R.string.stop_receive_notification);
        }
    }

    private void setUpFeaturedSongs(View view) {

        if(getActivity() == null){
            return;
        }

        // When the stored config's updating value equals 38, the featured-song section is not set
        // up and its container keeps its layout visibility.
        if (SharedPrefHelper.getInstance(getActivity()).getConfig().getUpdating() == 38) {
            return;
        }

        // Read once when the view is built, so a login or logout afterwards does not change who
        // counts as creator for the song row.
        User sessionUser = SharedPrefHelper.getInstance(getActivity()).getSessionUser();

        RelativeLayout featuredSongsContainer = view.findViewById(R.id.featured_songs_container);
        RelativeLayout featuredHeader = view.findViewById(R.id.featured_header);

        RecyclerView songs = view.findViewById(R.id.featured_songs);
        songs.setHasFixedSize(true);
        songs.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Each delivery builds a fresh adapter, so earlier song data and click listeners are
        // dropped; creator status compares the conversation's creator id with the captured session
        // user's id.
        addListener(conversation -> {
            if (conversation == null) {
                return;
            }
            featuredSongsContainer.setVisibility(View.VISIBLE);
            boolean isCreator = false;
            if (sessionUser != null && conversation.getCreatorId() == sessionUser.getId()) {
                isCreator = true;
            }
            PickedSongAdapter adapter = new PickedSongAdapter(getContext(), R.layout.row_song_featured, isCreator);

            songs.setAdapter(adapter);

            if (isCreator) {
                featuredHeader.setVisibility(View.VISIBLE);
                featuredHeader.setOnClickListener(
                        v -> {
                            // The dialog for picking songs is tied to this conversation's code.
                            // Its listener replaces the adapter's data and click handlers with the
                            // list it returns, overriding the handlers set below for the
                            // conversation's own songs.
                            PickFeaturedSongDialog dialog = new PickFeaturedSongDialog(conversationCode);
                            dialog.show(getChildFragmentManager(), dialog.getTag());
                            dialog.setListener(
                                    list -> {
                                        adapter.updateData(list);
                                        adapter.notifyDataSetChanged();

                                        adapter.setListener(new PickedSongAdapter.SongAdapterListener() {
                                            @Override
                                            public void onClick(int position) {
                                                // Playing a song records it as recent, queues the
                                                // whole list starting at that position, and expands
                                                // the player panel when the host is MainActivity.
                                                SharedPrefHelper.getInstance(getContext()).addRecentSong(list.get(position));
                                                handleSaveQueueAndPlaySong(list, position);

                                                if (getActivity() != null && getActivity() instanceof MainActivity) {
                                                    ((MainActivity) getActivity()).getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                                                }
                                            }

                                            @Override
                                            public void onClickRemove(String songId) {
                                                if (getActivity() == null)
                                                    return;

                                                // Removal builds an id-only Song, so list.remove
                                                // only takes out an entry that Song.equals treats as
                                                // equal to it.
                                                Song song = new Song();
                                                song.setId(songId);

                                                list.remove(song);

                                                adapter.updateData(list);
                                                adapter.notifyDataSetChanged();
                                                // The list is changed locally before the server
                                                // call, which uses the chat token with no user
                                                // token; both outcomes are ignored, so a failed
                                                // removal is not rolled back.
                                                ChatRequestService.getInstance(
                                                        SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig().getChatToken(),
                                                        null).removeSongFromConversation(conversationCode, songId, new APICallback<Object>() {
                                                    @Override
                                                    public void onSuccess(Object object) {
                                                        // empty
                                                    }

                                                    @Override
                                                    public void onError(NetworkError error) {
                                                        // empty
                                                    }
                                                });
                                            }
                                        });
                                    }
                            );
                        });
            } else {
                featuredHeader.setVisibility(View.GONE);
            }

            // Initial data is the delivered conversation's own song list; the handlers below play
            // from this list.
            List<Song> list = conversation.getSongs();
            adapter.updateData(list);
            adapter.notifyDataSetChanged();

            adapter.setListener(new PickedSongAdapter.SongAdapterListener() {
                @Override
                public void onClick(int position) {
                    SharedPrefHelper.getInstance(getContext()).addRecentSong(list.get(position));
                    handleSaveQueueAndPlaySong(list, position);

                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                }

                @Override
                public void onClickRemove(String songId) {
                    if (getActivity() == null)
                        return;

                    // Fetches the songs from the conversation again rather than using the list
                    // captured above, then removes and syncs the same way as the dialog path.
                    List<Song> list = conversation.getSongs();

                    Song song = new Song();
                    song.setId(songId);

                    list.remove(song);

                    adapter.updateData(list);
                    adapter.notifyDataSetChanged();
                    ChatRequestService.getInstance(
                            SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig().getChatToken(),
                            null).removeSongFromConversation(conversationCode, songId, new APICallback<Object>() {
                        @Override
                        public void onSuccess(Object object) {
                            // empty
                        }

                        @Override
                        public void onError(NetworkError error) {
                            // empty
                        }
                    });
                }
            });
        });
    }

    @Override
    protected void setUpChatInputContainer(Conversation conversation, ChatInputContainer container) {

        // Turns on the bot and member-view options of the input bar before the base class finishes
        // setting it up.
        container.setBot(true);

        container.setViewMember(true);

        container.setViewMembersListener(() -> {
            Bundle args = new Bundle();
            args.putString("conversation_code", conversation.getCode());
            args.putString("conversation_title", conversation.getTitle());
            args.putString("conversation_title", conversation.getTitle());
            args.putInt("conversation_creator_id", conversation.getCreatorId());

            // With an attached activity, which is cast to MainActivity, navigation to the member
            // list waits for the interstitial callback; otherwise it navigates directly.
            if (getActivity() != null) {
                ((MainActivity) getActivity())
                        .showInterstitial(() -> NavHostFragment.findNavController(this)
                                .navigate(R.id.action_view_members_group_chat_info, args));
            } else {
                NavHostFragment.findNavController(this)
                        .navigate(R.id.action_view_members_group_chat_info, args);
            }
        });

        super.setUpChatInputContainer(conversation, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen reloads the conversation and re-runs all
        // the listeners registered in onCreateView.
        getChatViewModel().requestConversationByCode(conversationCode, ConversationType.GROUP);
    }
}
