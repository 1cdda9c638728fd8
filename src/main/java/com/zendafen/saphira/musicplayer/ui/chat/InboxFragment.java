/*
 * Runs the direct-message screen with one receiver on top of ChatFragment. It reads the receiver's
 * id, name and avatar from the arguments, shows them in the toolbar, and registers a listener that
 * runs on every conversation load: it clears the stored unread marker, sets the warning text and
 * the titles of the more menu from the mute and block flags, and can send a one-time mute request.
 * onStart asks the view model for the direct conversation, and that value reaches the listener
 * through ChatFragment's observer. The mute and block actions call the server; the local flag,
 * menu title and warning change only after a successful response.
 */
package com.zendafen.saphira.musicplayer.ui.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.navigation.Navigation;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.Conversation;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.ChatRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.utils.MessageHelper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Leaving the direct conversation type to ChatFragment depends on this exact class, which maps to
 * DIRECT there.
 */
public class InboxFragment extends ChatFragment {
    public static final String RECEIVER_ID = "receiver_id";
    public static final String RECEIVER_AVATAR = "receiver_avatar";
    public static final String RECEIVER_NAME = "receiver_name";
    /**
     * Read from the arguments and cleared after the first load sends its mute request, so it takes
     * effect at most once per fragment instance.
     */
    private boolean isMuteRequest = false;

    // fields
    private String receiverAvatar;
    private String receiverName;
    /**
     * -1 marks a receiver that was never set; onCreate throws when the arguments hold that value.
     */
    private int receiverId = -1;
    private RoundedImageView receiverAvatarIv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults and no check is made.
        if (getArguments() != null) {
            receiverId = getArguments().getInt(RECEIVER_ID);
            receiverAvatar = getArguments().getString(RECEIVER_AVATAR);
            receiverName = getArguments().getString(RECEIVER_NAME);
            isMuteRequest = getArguments().getBoolean(IS_MUTE_REQUEST);
            if (receiverId == -1) {
                throw new RuntimeException("Must provide receiverId");
            }
        }
    }

    /**
     * Positions of the mute and block items in inbox_chat_menu; the item order in that menu must
     * match these indices.
     */
    private final int MENU_MUTE_INDEX = 0;
    private final int MENU_BLOCK_INDEX = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The base class inflates the layout and sets up the message list, the view model and its
        // observer.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }

        // header
        if (getActivity() != null) {
            // The toolbar is set up only while attached to an activity, because the avatar load
            // and the listener below both need it.
            setUpToolbar(view);
            if (getToolbar() != null) {
                getToolbar().setNavigationIcon(R.drawable.ic_nav_back);
                TextView toolbarTitle = getToolbar().findViewById(R.id.toolbar_title);
                toolbarTitle.setText(receiverName);
                receiverAvatarIv = getToolbar().findViewById(R.id.receiver_avatar);
                receiverAvatarIv.setVisibility(View.VISIBLE);
                Glide.with(getActivity())
                        .load(receiverAvatar)
                        .centerCrop()
                        .into(receiverAvatarIv);
                // Tapping the receiver's avatar opens their profile right away, with no
                // interstitial step, unlike taps inside the message list.
                receiverAvatarIv.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putInt("user_id", receiverId);
                    Navigation.findNavController(view).navigate(R.id.action_view_profile, bundle);
                });
            }

            // Runs on every conversation value, so a new popup menu and new click handlers are
            // built on each reload.
            addListener(conversation -> {
                if (conversation == null) {
                    return;
                }
                // Opening the conversation clears the unread marker stored under its code.
                SharedPrefHelper.getInstance(getActivity())
                        .removeLastUnreadMessage(conversation.getCode());

                ImageView moreView = view.findViewById(R.id.more);
                TextView warningTv = view.findViewById(R.id.warning);
                moreView.setVisibility(View.VISIBLE);
                updateWarningText(warningTv, conversation.isMute(), conversation.isBlock());

                // Each menu's titles are set from the flags at load time and then switched by the
                // success callbacks below.
                PopupMenu popupMenu = new PopupMenu(getActivity(), moreView);
                Menu menu = popupMenu.getMenu();
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.inbox_chat_menu, menu);
                if (conversation.isMute()) {
                    menu.getItem(MENU_MUTE_INDEX).setTitle(R.string.un_mute);
                } else {
                    menu.getItem(MENU_MUTE_INDEX).setTitle(R.string.mute);
                }
                if (conversation.isBlock()) {
                    menu.getItem(MENU_BLOCK_INDEX).setTitle(R.string.un_block);
                    // A blocked conversation blocks the input box as well; the null check covers
                    // the time after onDestroyView.
                    if (getChatInputContainer() != null) {
                        getChatInputContainer().block(true);
                    }
                } else {
                    menu.getItem(MENU_BLOCK_INDEX).setTitle(R.string.block);
                    if (getChatInputContainer() != null) {
                        getChatInputContainer().block(false);
                    }
                }

                moreView.setOnClickListener(v -> {
                    popupMenu.show();
                    // Returning true marks the click as handled; the handler is bound to the
                    // conversation object from the load that built this menu.
                    popupMenu.setOnMenuItemClickListener(item -> {
                        if (item.getItemId() == R.id.mute) {
                            muteOrUnMuteConversation(conversation, warningTv, item);
                        }
                        if (item.getItemId() == R.id.block) {
                            blockOrUnBlockConversation(conversation, warningTv, item);
                        }
                        return true;
                    });
                });

                // The flag is cleared right after the request is sent, not on success, so later
                // reloads never send it again, even when it fails.
                if (isMuteRequest) {
                    // This overload takes the activity and not the two tokens that the menu
                    // actions pass.
                    ChatRequestService.getInstance(getActivity())
                            .muteConversation(conversation.getCode(), new APICallback<Object>() {
                                @Override
                                public void onSuccess(Object data) {
                                    popupMenu.getMenu().findItem(R.id.mute).setTitle(R.string.un_mute);
                                    conversation.setMute(true);
                                    updateWarningText(warningTv, conversation.isMute(), conversation.isBlock());
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), R.string.mute_message, Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onError(NetworkError error) {

                                }
                            });
                    isMuteRequest = false;
                }
            });
        }

        setUpChatRV(view);

        return view;
    }

    /**
     * Does nothing without a session user or a receiver. The current local isMute decides whether
     * to unmute or mute, and on success the flag, the menu title and the warning text flip, with a
     * toast shown only while attached.
     */
    private void muteOrUnMuteConversation(Conversation conversation, TextView warningTv, MenuItem item) {
        User sessionUser = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
        User receiver = MessageHelper.getReceiver(conversation, getActivity());
        if (sessionUser == null || receiver == null) {
            return;
        }
        RemoteConfig firebaseRemoteConfig = SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig();
        if (conversation.isMute()) {
            // Unmute branch; on error the flag and the menu stay as they were.
            ChatRequestService.getInstance(firebaseRemoteConfig.getChatToken(), sessionUser.getApiToken())
                    .unMuteConversation(conversation.getCode(), new APICallback<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            item.setTitle(R.string.mute);
                            conversation.setMute(false);
                            updateWarningText(warningTv, conversation.isMute(), conversation.isBlock());
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.un_mute_message, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(NetworkError error) {

                        }
                    });
        } else {
            // Mute branch; the same updates as the unmute branch, in the other direction.
            ChatRequestService.getInstance(firebaseRemoteConfig.getChatToken(), sessionUser.getApiToken())
                    .muteConversation(conversation.getCode(), new APICallback<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            item.setTitle(R.string.un_mute);
                            conversation.setMute(true);
                            updateWarningText(warningTv, conversation.isMute(), conversation.isBlock());
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.mute_message, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(NetworkError error) {

                        }
                    });
        }
    }

    /**
     * Mirrors muteOrUnMuteConversation for the block flag: the current local isBlock picks unblock
     * or block, and everything updates only on success.
     */
    private void blockOrUnBlockConversation(Conversation conversation, TextView warningTv, MenuItem item) {
        User sessionUser = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
        User receiver = MessageHelper.getReceiver(conversation, getActivity());
        if (sessionUser == null || receiver == null) {
            return;
        }
        RemoteConfig firebaseRemoteConfig = SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig();
        if (conversation.isBlock()) {
            ChatRequestService.getInstance(firebaseRemoteConfig.getChatToken(), sessionUser.getApiToken())
                    .unBlockConversation(conversation.getCode(), new APICallback<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            item.setTitle(R.string.block);
                            conversation.setBlock(false);
                            updateWarningText(warningTv, conversation.isMute(), conversation.isBlock());
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.un_block_message, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(NetworkError error) {

                        }
                    });
        } else {
            ChatRequestService.getInstance(firebaseRemoteConfig.getChatToken(), sessionUser.getApiToken())
                    .blockConversation(conversation.getCode(), new APICallback<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            item.setTitle(R.string.un_block);
                            conversation.setBlock(true);
                            updateWarningText(warningTv, conversation.isMute(), conversation.isBlock());
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.block_message, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(NetworkError error) {

                        }
                    });
        }
    }

    /**
     * The block text overrides the mute text when both flags are set. Example: isMute true and
     * isBlock true shows block_warning; both false hides the view.
     */
    final void updateWarningText(TextView warningTv, boolean isMute, boolean isBlock) {
        if (isMute) {
            warningTv.setVisibility(View.VISIBLE);
            warningTv.setText(R.string.mute_warning);
        }
        if (isBlock) {
            warningTv.setVisibility(View.VISIBLE);
            warningTv.setText(R.string.block_warning);
        }
        if (!(isBlock || isMute)) {
            warningTv.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the conversation on every start, so returning to the screen reloads it; with no
     * session user nothing is requested and the loading overlay stays visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            User sessionUser = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
            if (sessionUser != null) {
                getChatViewModel().requestDirectConversation(sessionUser.getApiToken(), receiverId);
                if (receiverAvatarIv != null) {
                    // Shows the avatar again after onStop hid it.
                    receiverAvatarIv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The avatar is hidden while stopped and shown again in onStart when a session user exists.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (receiverAvatarIv != null) {
            receiverAvatarIv.setVisibility(View.GONE);
        }
    }
}
