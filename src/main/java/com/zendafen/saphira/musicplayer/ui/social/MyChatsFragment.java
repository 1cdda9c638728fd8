/*
 * Shows the signed-in user's conversations as a paged list with a native ad mixed in, and keeps
 * the list current from three sources: page requests to the activity-scoped SocialViewModel, login
 * changes from MainActivityViewModel, and a socket listener for new direct messages. onCreateView
 * calls setUpConversations, which builds the adapter and the scroll pagination, asks for the first
 * page, and registers an ad observer that in turn installs the conversation observer. Each result
 * is merged into myConversations according to offset and isClearMyConversations. onStart registers
 * the socket listener and may reload the ad, and onStop removes the listener by its stored event
 * name.
 */
package com.zendafen.saphira.musicplayer.ui.social;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.MyConversationAdapter;
import com.zendafen.saphira.musicplayer.base.BasePlayFragment;
import com.zendafen.saphira.musicplayer.base.TabInterface;
import com.zendafen.saphira.musicplayer.interfaces.ConversationType;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Conversation;
import com.zendafen.saphira.musicplayer.models.entities.Message;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.dialog.LoginDialog;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.MessageHelper;
import com.zendafen.saphira.musicplayer.utils.PaginationListener;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.zendafen.saphira.musicplayer.utils.SocketIO;
import com.github.ybq.android.spinkit.SpinKitView;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyChatsFragment extends BasePlayFragment implements TabInterface {

    /**
     * Typed as Object because native ad entries sit among the Conversation rows; the adapter is
     * handed this list after every change.
     */
    private List<Object> myConversations = new ArrayList<>();
    private MyConversationAdapter myConversationAdapter;
    /**
     * Joined with the session user's id in initSocket to name the socket event, so each user
     * listens only on their own event.
     */
    private final String eventPrefix = "CONVERSATION_LIST_";

    private SpinKitView loading;
    private TextView instruct;

    private RelativeLayout retryContainer;
    private Button retry;
    private Button signIn;

    /**
     * Pagination state, read by the PaginationListener through isLastPage() and isLoading();
     * offset is the start index of the most recently requested page.
     */
    private boolean isLastPage = false;
    private boolean isLoading = false;
    private int offset = 0;
    /**
     * Set before a request whose result must replace the list instead of being appended; the
     * conversation observer clears the list and resets this flag.
     */
    private boolean isClearMyConversations = false;
    /**
     * True only until the first onCreateView of this instance ends, so the loading spinner is
     * shown for the first load but not when the view is created again.
     */
    private boolean isFirstViewCreated = true;

    /**
     * Set by onStart just before it asks for a new native ad, so the ad observer knows to take the
     * old ad out of the list and insert the new one.
     */
    private boolean isRefreshOnNativeChat = false;
    private String listenedEvent; // The socket event onNewDirectMessage is registered on
    private long startTime = System.currentTimeMillis(); // Time of the last native ad refresh

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_social_my_chats, container, false);

        loading = root.findViewById(R.id.loading);
        signIn = root.findViewById(R.id.sign_in_button);
        instruct = root.findViewById(R.id.instruct);
        retry = root.findViewById(R.id.retry);
        retryContainer = root.findViewById(R.id.retryContainer);

        initSocket();

        if (getActivity() != null) {
            SocialViewModel socialViewModel = new ViewModelProvider(getActivity()).get(SocialViewModel.class);
            setUpConversations(root);

            // Retrying starts over from the first page and flags the result to replace whatever
            // the list holds.
            retry.setOnClickListener(v -> {
                offset = 0;
                isLastPage = false;
                isClearMyConversations = true;
                socialViewModel.requestGetMyConversations(SocialViewModel.MY_CHAT_LIMIT, 0);
            });

            signIn.setOnClickListener(v -> {
                LoginDialog dialog = new LoginDialog();
                dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());
            });

            // The sign-in button is shown only while there is no session user.
            User sessionUser = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
            if (sessionUser != null) {
                signIn.setVisibility(View.GONE);
            } else {
                signIn.setVisibility(View.VISIBLE);
            }

            // Observe auth status change
            MainActivityViewModel mainActivityViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
            // On login the first page is loaded again with the spinner shown; on logout the list
            // is swapped for an empty one so no conversations stay on screen, and the login prompt
            // is shown.
            mainActivityViewModel.getIsLogin().observe(getViewLifecycleOwner(), isLogin -> {
                if (isLogin) {
                    signIn.setVisibility(View.GONE);

                    User user = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
                    if (user != null) {
                        loading.setVisibility(View.VISIBLE);
                        offset = 0;
                        isLastPage = false;
                        isClearMyConversations = true;
                        socialViewModel.requestGetMyConversations(SocialViewModel.MY_CHAT_LIMIT, 0);
                    }

                    showInstructText(user);
                } else {
                    myConversations = new ArrayList<>();
                    myConversationAdapter.updateData(myConversations);
                    myConversationAdapter.notifyDataSetChanged();
                    signIn.setVisibility(View.VISIBLE);
                    showInstructText(null);
                }
            });
        }

        isFirstViewCreated = false;
        return root;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            SocketIO socketIO = SocketIO.getInstance(getActivity().getApplicationContext());

            if (listenedEvent != null) {
                // Removes the same listener instance that initSocket registered, which is why
                // onNewDirectMessage is a single final field rather than a new lambda per call.
                // The event is the one registered, even if the user has logged out since.
                socketIO.off(listenedEvent, onNewDirectMessage);
                listenedEvent = null;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null) {
            return;
        }
        // onStop removes the listener, so it is registered again on every start.
        initSocket();

        // Elapsed whole seconds since the last ad refresh, or since the fragment was created, are
        // compared with the remote config duration; for example 120 s elapsed against a 90 s
        // duration reloads the ad and restarts the timer, while 60 s does not.
        long currentTime = System.currentTimeMillis();
        long timeDuration = (currentTime - startTime) / 1000;
        long refreshAdsDuration = SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig().getNativeMyChatsRefreshDuration();
        if (timeDuration > refreshAdsDuration) {
            Log.d("mylog", "reload native my chats after " + refreshAdsDuration);
            SocialViewModel socialViewModel = new ViewModelProvider(getActivity()).get(SocialViewModel.class);
            isRefreshOnNativeChat = true;
            socialViewModel.loadNativeAdMyChat();
            startTime = currentTime;
        }
    }

    private void setUpConversations(View root) {
        if (getActivity() == null) {
            return;
        }
        SocialViewModel socialViewModel = new ViewModelProvider(getActivity()).get(SocialViewModel.class);

        //Conversation main View
        RecyclerView recyclerView = root.findViewById(R.id.direct_item_rv);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(root.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        myConversationAdapter = new MyConversationAdapter(R.layout.row_conversation, getActivity());
        // A tap clears the unread mark at once and stores the last message's send time as the read
        // time, which markConversationUnreadIfNeeded compares against on later loads; a
        // conversation with no last message stores nothing.
        myConversationAdapter.setListener((conversation) -> {
            if (getActivity() == null) {
                return;
            }

            conversation.setUnRead(false);
            int position = myConversations.indexOf(conversation);
            myConversationAdapter.notifyItemChanged(position);

            if (conversation.getLastMessage() != null) {
                MessageHelper.saveUserConversationReadInfo(getActivity(), conversation.getCode(), conversation.getLastMessage().getSendAt());
            }

            // A direct chat needs the other user for the inbox arguments; if none is found, the
            // tap only marks the row read.
            if (conversation.getType().equals(ConversationType.DIRECT.getValue())) {
                User receiver = MessageHelper.getReceiver(conversation, getActivity());
                if (receiver == null) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putInt("receiver_id", receiver.getId());
                bundle.putString("receiver_name", receiver.getName());
                bundle.putString("receiver_avatar", receiver.getAvatar());

                // Navigation runs in the callback that showInterstitial receives.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showInterstitial(() -> {
                        Navigation.findNavController(root).navigate(R.id.action_view_inbox, bundle);
                    });
                } else {
                    Navigation.findNavController(root).navigate(R.id.action_view_inbox, bundle);
                }

                return;
            }

            // A group chat opens by its code and title; a conversation of any other type is only
            // marked read.
            if (conversation.getType().equals(ConversationType.GROUP.getValue())) {
                Bundle bundle = new Bundle();
                bundle.putString("conversation_code", conversation.getCode());
                bundle.putString("conversation_title", conversation.getTitle());

                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showInterstitial(() -> {
                        Navigation.findNavController(root).navigate(R.id.action_view_group_chat_dest, bundle);
                    });
                } else {
                    Navigation.findNavController(root).navigate(R.id.action_view_group_chat_dest, bundle);
                }

                return;
            }

        });

        recyclerView.setAdapter(myConversationAdapter);
        myConversationAdapter.updateData(myConversations);
        myConversationAdapter.notifyDataSetChanged();

        recyclerView.addOnScrollListener(new PaginationListener(linearLayoutManager, SocialViewModel.MY_CHAT_LIMIT) {
            @Override
            protected void loadMoreItems() {
                // Each scroll-triggered load asks for the next page, so if the limit were 20 the
                // offsets would go 0, 20, 40; isLoading stays true until the observer gets a
                // result.
                offset = offset + SocialViewModel.MY_CHAT_LIMIT;
                isLoading = true;
                loading.setVisibility(View.VISIBLE);
                socialViewModel.requestGetMyConversations(SocialViewModel.MY_CHAT_LIMIT, offset);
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

        // Every new view restarts from the first page; isClearMyConversations makes the first result
        // replace whatever the list still holds.
        offset = 0;
        isLastPage = false;
        socialViewModel.requestGetMyConversations(SocialViewModel.MY_CHAT_LIMIT, offset);
        isClearMyConversations = true;

        // The spinner is shown only for the first view; a recreated view keeps its previous
        // visibility until the first result hides it.
        if (isFirstViewCreated) {
            loading.setVisibility(View.VISIBLE);
        }

        // The conversation observer is registered inside this ad observer so that its lambda
        // captures the current nativeAd; each new ad removes the old conversation observer and
        // adds a new one, which LiveData then sends its latest list if it holds one.
        socialViewModel.getNativeAdMyChat().observe(getViewLifecycleOwner(), nativeAd -> {
            if (isRefreshOnNativeChat) {
                if (nativeAd != null && getActivity() != null) {
                    RemoteConfig config = SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig();
                    if (config != null) {
                        long position = config.getMyChatNativeAdsPosition();
                        // The old ad is at this position, or at the end of a list shorter than it.
                        int adIndex = (int) Math.min(position, myConversations.size() - 1);
                        // Only a non-Conversation entry is removed, so a list without an ad keeps
                        // all its rows; for example position 3 with a two-item list gives index 1.
                        if (adIndex >= 0 && !(myConversations.get(adIndex) instanceof Conversation)) myConversations.remove(adIndex);
                        // AdHelper builds a new list with the ad at the configured position, and
                        // that list replaces the field.
                        myConversations = AdHelper.getMixedData(myConversations, nativeAd, (int) position);
                        myConversationAdapter.updateData(myConversations);
                        myConversationAdapter.notifyDataSetChanged();
                    }
                }

                isRefreshOnNativeChat = false;
            }

            // Listen to all my conversations, with one observer that knows the latest ad
            socialViewModel.getAllMyConversations().removeObservers(getViewLifecycleOwner());
            socialViewModel.getAllMyConversations().observe(getViewLifecycleOwner(), conversations -> {
                isLoading = false;
                loading.setVisibility(View.GONE);

                if (conversations == null) {
                    return;
                }

                // A short page means there is nothing more to fetch: if the limit were 20, a
                // result of 7 sets isLastPage and further scroll loads stop.
                if (conversations.size() < SocialViewModel.MY_CHAT_LIMIT) isLastPage = true;

                // Save data stats
                AppStats appStats = SharedPrefHelper.getInstance(getActivity()).getAppStats();
                if (appStats.getNumberOfMyChats() != conversations.size()) {
                    appStats.setNumberOfMyChats(conversations.size());
                    SharedPrefHelper.getInstance(getActivity()).saveAppStats(appStats);
                }

                loading.setVisibility(View.GONE);
                retryContainer.setVisibility(View.GONE);
                retry.setEnabled(true);

                // A flagged reload or a first-page result replaces the list; a later page is
                // appended to it.
                if (isClearMyConversations || offset == 0) {
                    myConversations.clear();
                    isClearMyConversations = false;
                }

                HashMap<String, Long> userConversationsInfo = SharedPrefHelper.getInstance(getActivity()).getUserConversationsInfo();
                User sessionUser = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
                // With no session user, -1 is used as the id for the read-time keys and the sender
                // check.
                int userId = sessionUser != null ? sessionUser.getId() : -1;

                for (Conversation conversation : conversations) {
                    // Direct conversations without any messages are left out of the list.
                    if (conversation.getType().equals(ConversationType.DIRECT.getValue()) && conversation.getMessages().size() == 0) {
                        continue;
                    }

                    myConversations.add(conversation);
                    markConversationUnreadIfNeeded(userConversationsInfo, userId, conversation);
                }

                // Mix with native ad
                if (nativeAd != null) {
                    // The ad is mixed in only when the list holds exactly this result with nothing
                    // skipped, as on a first page; for example a 20-item first page with one empty
                    // direct chat leaves 19 rows and no ad.
                    if (myConversations.size() == conversations.size() && getActivity() != null) {
                        RemoteConfig config = SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig();
                        if (config != null) {
                            myConversations = AdHelper.getMixedData(myConversations, nativeAd, (int) config.getMyChatNativeAdsPosition());
                        }
                    }
                }

                myConversationAdapter.updateData(myConversations);
                myConversationAdapter.notifyDataSetChanged();


                showInstructText(sessionUser);
            });

        });
    }

    /*
     * Marks a conversation unread if its last message from another user is newer than the saved read time.
     */
    private void markConversationUnreadIfNeeded(HashMap<String, Long> userConversationsInfo, int userId, Conversation conversation) {
        // The read time is kept per conversation code and user id; with no stored time, no
        // messages or no last message, the row is shown as read.
        String key = MessageHelper.getUserConversationKey(conversation.getCode(), userId);
        Long readTime = userConversationsInfo.get(key);
        if (readTime == null || conversation.getMessages() == null || conversation.getLastMessage() == null) {
            conversation.setUnRead(false);
            return;
        }

        Message lastMessage = conversation.getLastMessage();
        // For example, a message sent at 1000 with a read time of 900 is unread only if someone
        // other than the user sent it.
        conversation.setUnRead(lastMessage.getSendAt() > readTime && lastMessage.getSenderId() != userId);
    }

    /**
     * Copies the message's conversation and gives it only the new message, so the row built from
     * it reflects that message.
     */
    private Conversation cloneConversationFromMessage(Message message) {
        Conversation clone = message.getConversation().clone();
        List<Message> messageList = new ArrayList<>();
        messageList.add(message);
        clone.setMessages(messageList);
        return clone;
    }

    /*
     * Receive new direct messages from the socket
     */
    private final Emitter.Listener onNewDirectMessage = args -> {
        if (getActivity() == null) {
            return;
        }

        // The first socket argument is the JSON payload; when craftNewMessageFromSocket returns
        // null the list is left unchanged.
        JSONObject receivedData = (JSONObject) args[0];
        Message message = MessageHelper.craftNewMessageFromSocket(receivedData);
        if (message != null) {
            // Put latest conversation to front
            Conversation conversationFromMessage = cloneConversationFromMessage(message);
            conversationFromMessage.setUnRead(true);
            // Update the list and the adapter on the UI thread
            getActivity().runOnUiThread(() -> {
                // remove uses Conversation's equals to drop the older entry for this conversation
                // before the copy is inserted at the top, marked unread.
                myConversations.remove(conversationFromMessage);
                myConversations.add(0, conversationFromMessage);
                myConversationAdapter.updateData(myConversations);
                myConversationAdapter.notifyDataSetChanged();
            });
        }
    };

    private void initSocket() {
        // Without a session user nothing is registered and listenedEvent is not set, so onStop has
        // nothing to remove.
        User sessionUser = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
        if (sessionUser == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // For a user with id 42 the event is "CONVERSATION_LIST_42"; its name is kept so onStop
        // removes the listener from that same event.
        String event = eventPrefix + sessionUser.getId();
        SocketIO.getInstance(getActivity().getApplicationContext()).on(event, onNewDirectMessage);
        listenedEvent = event;
    }

    /**
     * Shows the login prompt without a user, the no-chats text when the list is empty, and hides
     * the text otherwise.
     */
    private void showInstructText(User user) {
        if (user == null) {
            instruct.setVisibility(View.VISIBLE);
            instruct.setText(getText(R.string.instruct_login));
        } else if (myConversations.size() == 0) {
            instruct.setVisibility(View.VISIBLE);
            instruct.setText(getText(R.string.instruct_no_chats));
        } else {
            instruct.setVisibility(View.GONE);
        }
    }
}
