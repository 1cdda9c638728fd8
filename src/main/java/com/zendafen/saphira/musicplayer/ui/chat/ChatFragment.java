/*
 * Shared base for chat screens: it inflates the chat layout, builds the message list and observes
 * the conversation LiveData that the view model holds for this screen's kind of chat. Each loaded
 * conversation replaces the shown messages, restores the scroll position and reconnects the input
 * container, whose send and receive callbacks add messages to the same list. The scroll listener
 * keeps two pieces of state, whether the list sits at its bottom and which message is first on
 * screen, and both are read when messages arrive or the data reloads. onStart shows the loading
 * overlay, which the observer hides on the next value, and onStop disconnects the input and clears
 * the current conversation code.
 */
package com.zendafen.saphira.musicplayer.ui.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.MessageAdapter;
import com.zendafen.saphira.musicplayer.base.BasePlayFragment;
import com.zendafen.saphira.musicplayer.interfaces.ConversationType;
import com.zendafen.saphira.musicplayer.models.entities.Conversation;
import com.zendafen.saphira.musicplayer.models.entities.Message;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.customs.ChatInputContainer;
import com.zendafen.saphira.musicplayer.ui.social.GlobalChatFragment;
import com.zendafen.saphira.musicplayer.ui.social.GroupChatFragment;
import com.zendafen.saphira.musicplayer.utils.ChatHelper;
import com.zendafen.saphira.musicplayer.utils.MessageHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A concrete subclass must be InboxFragment, GlobalChatFragment or GroupChatFragment, because
 * setUpChatRV throws for any other runtime class.
 */
public abstract class ChatFragment extends BasePlayFragment {
    public static final String CONVERSATION_TITLE = "conversation_title";
    public static final String CONVERSATION_CODE = "conversation_code";
    /**
     * Argument key that InboxFragment reads to send a mute request once the conversation first
     * loads.
     */
    public static final String IS_MUTE_REQUEST = "is_mute_request";

    private MessageAdapter msgAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Replaced by the loaded conversation's own list on each load; addNewMessage then merges new
     * messages into that same list.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * Set by the scroll listener so that a reload can scroll back to the message the user was
     * reading.
     */
    private Message firstVisibleMessage;
    private ChatViewModel chatViewModel;

    /**
     * Starts true and becomes false once the user scrolls away from the last item; it decides both
     * auto-scrolling and whether incoming messages count as read.
     */
    private boolean isAutoScrollDown = true;
    protected Conversation conversation;
    private ChatInputContainer chatInputContainer;

    private RelativeLayout loadingContainer;
    /**
     * Notified on every conversation value, including null, before this class handles the value.
     */
    private final List<Listener> listeners = new ArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public interface Listener {
        void onConversationLoaded(Conversation conversation);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        setUpChatRV(view);
        return view;
    }

    protected void setUpChatRV(View view) {
        chatInputContainer = view.findViewById(R.id.chat_input_container);
        loadingContainer = view.findViewById(R.id.loading_container);
        RecyclerView msgList = view.findViewById(R.id.msg_list);
        msgList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        msgList.setLayoutManager(linearLayoutManager);
        mLayoutManager = linearLayoutManager;

        msgList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Example: with 20 items and item 19 as the last visible one, 19 + 1 >= 20 holds,
                // so the list counts as scrolled to the bottom.
                boolean isScrollToLastItem = (lastVisibleItem + 1) >= totalItemCount;
                isAutoScrollDown = totalItemCount > 0 && isScrollToLastItem;
                // The position is -1 when nothing is visible and may fall outside messages, so
                // only an in-range position updates the remembered message.
                if (firstVisibleItemPosition < messages.size() && firstVisibleItemPosition >= 0) {
                    firstVisibleMessage = messages.get(firstVisibleItemPosition);
                }
            }
        });
        msgAdapter = new MessageAdapter(R.layout.row_message, getContext());

        // Tapping a song plays it as a one-song queue from index 0, then expands the main sliding
        // panel when the host is MainActivity.
        msgAdapter.setSongListener(song -> {
            List<Song> queue = new ArrayList<>();
            queue.add(song);
            handleSaveQueueAndPlaySong(queue, 0);
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                SlidingUpPanelLayout mainSlidingPane = ((MainActivity) getActivity()).getSlidingPaneLayout();
                mainSlidingPane.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        // Opens the profile of the tapped user; with an activity attached, navigation waits until
        // the interstitial callback runs.
        msgAdapter.setUserClickListener(userId -> {
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", userId);

            if (getActivity() != null) {
                ((MainActivity) getActivity()).showInterstitial(() -> {
                    Navigation.findNavController(view).navigate(R.id.action_view_profile, bundle);
                });
            } else {
                Navigation.findNavController(view).navigate(R.id.action_view_profile, bundle);
            }
        });

        msgList.setAdapter(msgAdapter);
        // Scoped to this fragment, so the conversation LiveData lasts as long as the fragment and
        // not just its view.
        chatViewModel = new ViewModelProvider(this)
                .get(ChatViewModel.class);

        // The conversation type comes from the runtime subclass and picks which of the view
        // model's three LiveData objects to observe.
        ConversationType conversationType;
        if (this instanceof InboxFragment) {
            conversationType = ConversationType.DIRECT;
        } else if (this instanceof GlobalChatFragment) {
            conversationType = ConversationType.CHANNEL;
        } else if (this instanceof GroupChatFragment) {
            conversationType = ConversationType.GROUP;
        } else {
            throw new RuntimeException("invalid conversation type");
        }

        chatViewModel
                .getConversation(conversationType)
                .observe(getViewLifecycleOwner(), conversation -> {

                    // Listeners get the value first, so a subclass can react to it even when it is
                    // null.
                    if (listeners.size() > 0) {
                        for (Listener listener : listeners) {
                            listener.onConversationLoaded(conversation);
                        }
                    }

                    this.conversation = conversation;
                    // The overlay is hidden for both results; a null conversation, as produced by
                    // a failed request, stops here and leaves the list unchanged.
                    loadingContainer.setVisibility(View.GONE);
                    if (conversation == null)  {
                        return;
                    }
                    messages = conversation.getMessages();
                    msgAdapter.updateData(messages);
                    msgAdapter.notifyDataSetChanged();

                    // indexOf returns -1 when nothing is remembered or the message is not in the
                    // new list; the list then jumps to its last message instead.
                    int firstVisibleMessageIndex = messages.indexOf(firstVisibleMessage);
                    if (firstVisibleMessageIndex != -1) {
                        mLayoutManager.scrollToPosition(firstVisibleMessageIndex);
                    } else {
                        mLayoutManager.scrollToPosition(messages.size() - 1);
                    }

                    setUpChatInputContainer(conversation, chatInputContainer);
        });
    }


    /**
     * Registers this conversation's code with ChatHelper as the current one and disconnects before
     * connecting, so reloading the same screen keeps only one live connection; onStop clears the
     * code again.
     */
    protected void setUpChatInputContainer(Conversation conversation, ChatInputContainer chatInputContainer) {
        ChatHelper.getInstance().setCurrentConversationCode(conversation.getCode());
        chatInputContainer.disconnect();
        chatInputContainer.connect(conversation);
        chatInputContainer.setListener(new ChatInputContainer.Listener() {
            @Override
            public void onMessageSent(Message message) {
                // A message the user sends marks the conversation as read up to that message's
                // send time.
                MessageHelper.saveUserConversationReadInfo(getActivity(), conversation.getCode(), message.getSendAt());
                addNewMessage(message);
            }

            @Override
            public void onNewMessage(Message message) {
                // An incoming message is marked read only while the user is at the bottom of the
                // list and can see it.
                if (isAutoScrollDown) {
                    MessageHelper.saveUserConversationReadInfo(getActivity(), conversation.getCode(), message.getSendAt());
                }
                addNewMessage(message);
            }

            @Override
            public void onSendLimited() {
                Toast.makeText(getActivity(), getText(R.string.many_msg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public ChatInputContainer getChatInputContainer() {
        return chatInputContainer;
    }

    protected ChatViewModel getChatViewModel() {
        return chatViewModel;
    }

    /**
     * Input callbacks may arrive off the main thread, so the list and adapter change only inside
     * runOnUiThread; with no activity the message is dropped.
     */
    private void addNewMessage(Message message) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            int scrollTo = 0;
            // groupMessage merges the message into messages, the same list the adapter was last
            // given.
            MessageHelper.groupMessage(messages, message);
            msgAdapter.updateData(messages);
            msgAdapter.notifyDataSetChanged();
            // Follows the new message only when the user was already at the bottom, so scrolling
            // back through history is not interrupted.
            if (mLayoutManager != null && isAutoScrollDown) {
                scrollTo = messages.size() - 1;
                mLayoutManager.scrollToPositionWithOffset(scrollTo, 0);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener is detached before disconnecting, so no message callback reaches a stopped
        // fragment.
        if (chatInputContainer != null) {
            chatInputContainer.setListener(null);
            chatInputContainer.disconnect();
        }
        ChatHelper.getInstance().setCurrentConversationCode(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onCreateView, which runs before onStart; the observer hides it once a value
        // arrives.
        loadingContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, getChatInputContainer returns null, which is why callers check it before
        // use.
        chatInputContainer = null;
    }

}
