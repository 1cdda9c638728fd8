/*
 * Provides the chat composer bar. It inflates the input layout, wires its buttons, and shows a
 * sign-in button, a join button or the text field depending on the session user and the
 * conversation type. connect() subscribes to the socket event named by the conversation code, plus
 * the bot event when enabled, and observes the activity's login state; disconnect() undoes both
 * using the same listener and observer instances. A send click passes through onClickSend's
 * throttle, then sendMessage turns the text and its SongSpans into a Message, emits it as JSON
 * over the socket and reports it to the Listener. Incoming socket messages reach the Listener only
 * when their conversation code matches.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.interfaces.ConversationType;
import com.zendafen.saphira.musicplayer.interfaces.MessageExtraType;
import com.zendafen.saphira.musicplayer.interfaces.MessageType;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Conversation;
import com.zendafen.saphira.musicplayer.models.entities.Message;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.models.entities.message.Property;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.ChatRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.dialog.LoginDialog;
import com.zendafen.saphira.musicplayer.utils.MessageHelper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.zendafen.saphira.musicplayer.utils.SocketIO;
import com.zendafen.saphira.musicplayer.utils.SongSpan;
import com.zendafen.saphira.musicplayer.utils.TagSongHandler;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatInputContainer extends RelativeLayout {

    /**
     * Length in seconds of the throttling window; onClickSend compares whole elapsed seconds
     * against it.
     */
    private static final int LIMIT_SEND_MSG_IN_SECOND = 10;

    /**
     * Sends are allowed inside one window while the counter is 0 through 10, so 11 after the send
     * that opened the window.
     */
    private static final int LIMIT_SEND_MSG_COUNT_IN_TIME = 10;

    /**
     * Start of the current throttling window in epoch milliseconds. The initial -1 makes the first
     * elapsed time huge, so the first send always opens a window; after a limit is hit it is
     * pushed into the future.
     */
    private long lastTimeTrackSendMsg = -1;

    /**
     * Sends made inside the current window; reset to 0 whenever a new window opens.
     */
    private int sendingMsgCount = 0;

    private final Context context;

    /**
     * Same object as context, cast so the view can reach the fragment manager, the view model
     * provider and the lifecycle owner.
     */
    private final MainActivity mainActivity;

    /**
     * Local bot flag; isBot() reports true only when the remote config also enables the chat bot.
     */
    private boolean isBot = false;

    /**
     * Permission flags read by connect() and by the keyboard listener to decide whether the member
     * buttons may be shown.
     */
    private boolean isAddMember = false;
    private boolean isViewMember = false;

    EditText chatInput;
    Button signIn;
    Button joinIn;
    private Listener listener;
    private Conversation conversation;
    /** The login observer connect() adds to the activity's view model; disconnect() removes it. */
    private androidx.lifecycle.Observer<Boolean> loginObserver;
    JoinListener joinListener;
    private AddMemberListener addMemberListener;
    private ImageView addMemberAction;
    private ViewMembersListener viewMembersListener;
    private ImageView viewMemberAction;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setJoinListener(JoinListener joinListener) {
        this.joinListener = joinListener;
    }

    public void setAddMemberListener(AddMemberListener addMemberListener) {
        this.addMemberListener = addMemberListener;
    }

    public void setViewMembersListener(ViewMembersListener viewMembersListener) {
        this.viewMembersListener = viewMembersListener;
    }

    public ChatInputContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The cast throws ClassCastException unless the view is inflated with a MainActivity as
        // its context.
        mainActivity = (MainActivity)context;
        init(context);
    }

    private void init(Context context) {
        View view = inflate(context, R.layout.include_chat_input, this);
        chatInput = view.findViewById(R.id.chat_input);
        signIn = view.findViewById(R.id.sign_in_button);
        joinIn = view.findViewById(R.id.join_chat);
        ImageView sendAction = view.findViewById(R.id.send_action);
        ImageView currentSongAction = view.findViewById(R.id.current_song_action);
        addMemberAction = view.findViewById(R.id.add_member_action);
        viewMemberAction = view.findViewById(R.id.view_member_action);

        signIn.setOnClickListener(v -> {
            LoginDialog loginDialog = new LoginDialog();
            loginDialog.show(mainActivity.getSupportFragmentManager(), loginDialog.getTag());
        });

        SpinKitView loading = view.findViewById(R.id.loading);
        // Joining needs both a session user and a connected conversation; otherwise the click does
        // nothing and no spinner appears.
        joinIn.setOnClickListener(v -> {
            User me = SharedPrefHelper.getInstance(context).getSessionUser();
            if (me != null && conversation != null) {
                loading.setVisibility(VISIBLE);
                // The service is built from the remote-config chat token plus the user's API
                // token.
                ChatRequestService.getInstance(SharedPrefHelper.getInstance(context).getFirebaseRemoteConfig()
                                .getChatToken(), me.getApiToken())
                        .joinConversation(conversation.getCode(), new APICallback<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                // After a successful join the text field replaces the join button
                                // and the join listener receives true.
                                signIn.setVisibility(GONE);
                                chatInput.setVisibility(VISIBLE);
                                joinIn.setVisibility(GONE);
                                loading.setVisibility(GONE);
                                if (joinListener != null) {
                                    joinListener.onJoined(true);
                                }
                            }

                            @Override
                            public void onError(NetworkError e) {
                                // On failure the join button stays visible for another attempt, a
                                // toast is shown and the listener receives false.
                                signIn.setVisibility(GONE);
                                chatInput.setVisibility(GONE);
                                joinIn.setVisibility(VISIBLE);
                                loading.setVisibility(GONE);
                                Toast.makeText(context, context.getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                                if (joinListener != null) {
                                    joinListener.onJoined(false);
                                }
                            }
                        });
            }
        });

        sendAction.setOnClickListener(v -> {
            onClickSend();
        });

        addMemberAction.setOnClickListener(v -> {
            if (addMemberListener != null) {
                addMemberListener.onClick();
            }
        });

        viewMemberAction.setOnClickListener(v -> {
            if (viewMembersListener != null) {
                viewMembersListener.onClick();
            }
        });

        currentSongAction.setOnClickListener(v -> {
            // The queue index defaults to -1 when none is stored, which the bounds check treats as
            // nothing playing.
            List<Song> data = SharedPrefHelper.getInstance(getContext()).getQueue();
            int index = SharedPrefHelper.getInstance(getContext()).getQueueIndex(-1);
            // The index must fall inside the stored queue; for example, index 3 with a two-song
            // queue shows the play-song-first toast instead.
            if (index >= 0 && !data.isEmpty() && index < data.size()) {
                // Insert current song
                Song currentSong = data.get(index);
                // The field takes focus, then the song is handed to a TagSongHandler bound to it.
                chatInput.requestFocus();
                TagSongHandler tagSongHandler = new TagSongHandler(chatInput);
                tagSongHandler.insert(currentSong);
            } else {
                Toast.makeText(getContext(),
                        context.getText(R.string.play_song_first), Toast.LENGTH_LONG).show();
            }
        });

        // While the soft keyboard is open both member buttons are hidden; when it closes, each
        // returns only if its permission flag is set.
        KeyboardVisibilityEvent.setEventListener(mainActivity, isOpen -> {
            if (isOpen) {
                addMemberAction.setVisibility(View.GONE);
                viewMemberAction.setVisibility(GONE);
            } else {
                if (isAddMember) addMemberAction.setVisibility(View.VISIBLE);
                if (isViewMember) viewMemberAction.setVisibility(VISIBLE);
            }
        });

    }

    private void onClickSend() {
        // Blank or whitespace-only input is ignored before any throttling state changes.
        if (chatInput.getText().toString().trim().equals("")) return;
        long current = System.currentTimeMillis();
        // Elapsed time since the window start. Integer division truncates, so 10999 ms gives 10,
        // which is not above 10 and still counts as inside the window.
        long compare = current - lastTimeTrackSendMsg;
        long compareBySecond = compare / 1000;
        // Without a Listener nothing is sent at all.
        if (listener != null) {
            // A window older than 10 whole seconds is replaced: this send opens a new one and the
            // counter restarts.
            if (compareBySecond > LIMIT_SEND_MSG_IN_SECOND) {
                sendMessage(chatInput);
                lastTimeTrackSendMsg = current;
                sendingMsgCount = 0;
            } else {
                // Worked case: after the opening send, clicks with the counter at 0 through 10
                // send and raise it to 11, so the twelfth click within the window hits the limit.
                if (sendingMsgCount <= LIMIT_SEND_MSG_COUNT_IN_TIME) {
                    sendMessage(chatInput);
                    sendingMsgCount++;
                } else {
                    listener.onSendLimited();
                    // The window start moves 60 s ahead, so elapsed time stays negative or small
                    // until about 70 s after this click. The counter stays above the limit, and
                    // each click during that time repeats this branch and pushes the start forward
                    // again.
                    lastTimeTrackSendMsg = current + 60 * 1000; // 60s
                }
            }
        }
    }

    private void sendMessage(EditText chatInput) {
        // The session user is re-read on every send and embedded as the message sender.
        User me = SharedPrefHelper.getInstance(context).getSessionUser();
        if (me == null) {
            Toast.makeText(context, context.getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
            return;
        }
        me.setApiToken(null); // Keep the API token out of the sent message
        Message message = new Message();
        message.setSenderId(me.getId());
        message.setMsg(chatInput.getText().toString());
        message.setType(MessageType.NORMAL.getValue());
        message.setSendAt(System.currentTimeMillis());
        // Without a connected conversation the message carries no conversation code.
        if (conversation != null)
            message.setConversationCode(conversation.getCode());

        // Extract
        Gson gson = new Gson();
        SongSpan[] spans;
        try {
            // Each SongSpan in the text becomes a song property holding its start and end
            // character offsets and the tagged song.
            spans = chatInput.getText().getSpans(0, chatInput.length(), SongSpan.class);
            List<Property> properties = new ArrayList<>();
            for (SongSpan songSpan : spans) {
                Property property = new Property();
                int spanStart = chatInput.getEditableText().getSpanStart(songSpan);
                int spanEnd = chatInput.getEditableText().getSpanEnd(songSpan);
                Log.d("mylog", spanStart + " " + spanEnd + songSpan.getSong().getTitle());
                property.setType(MessageExtraType.SONG.getValue());
                property.setStart(spanStart);
                property.setEnd(spanEnd);
                property.setExtra(songSpan.getSong());
                properties.add(property);
            }
            message.setProperties(properties);
            message.setSender(me);
            // Gson serializes the whole message, including sender and properties, and the result
            // is parsed into a JSONObject for the emit. A parse failure lands in the catch, shows
            // a toast and leaves the text in place.
            JSONObject messageAsJson = new JSONObject(gson.toJson(message));
            SocketIO.getInstance(context).emit("event_send_v3", messageAsJson);
            // The field is cleared only after the emit call returns, and the Listener then
            // receives the local message object.
            chatInput.setText("");
            if (listener != null) {
                listener.onMessageSent(message);
            }
        } catch (JSONException e) {
            Toast.makeText(context, context.getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Call setBot, setAddMember and setViewMember before this, since their values are read here.
     * The conversation must not be null. Pair with disconnect(), which removes the same
     * onNewMessage instance and the login observer.
     */
    public void connect(final Conversation conversation) {
        // Stored first because onNewMessage, the join click and disconnect all read it.
        this.conversation = conversation;
        SocketIO socket = SocketIO.getInstance(context);
        // The conversation code doubles as the socket event name. The onNewMessage field instance
        // is registered so that off() in disconnect can remove this same listener.
        socket.on(conversation.getCode(), onNewMessage);
        // The bot event shares the handler, so its messages still pass the conversation-code
        // filter.
        if (isBot()) socket.on("event_bot_send", onNewMessage);
        // Add member permission
        if (isAddMember) {
            addMemberAction.setVisibility(VISIBLE);
        } else {
            addMemberAction.setVisibility(GONE);
        }

        // View member permission
        if (isViewMember) {
            viewMemberAction.setVisibility(VISIBLE);
        } else {
            viewMemberAction.setVisibility(GONE);
        }
        // sign in ui
        User me = SharedPrefHelper.getInstance(context).getSessionUser();
        // Sets the initial sign-in, join or input visibility from the current session.
        updateUI(me, conversation);
        MainActivityViewModel viewModel = new ViewModelProvider(mainActivity).get(MainActivityViewModel.class);
        // Runs for every emitted login value, true or false. It recomputes the bar from the stored
        // session user, and sets and saves the login-before flag in app stats if that flag was not
        // yet set.
        loginObserver = login -> {
            User me2 = SharedPrefHelper.getInstance(context).getSessionUser();
            updateUI(me2, conversation);
            AppStats appStats = SharedPrefHelper.getInstance(context).getAppStats();
            if (!appStats.isLoginBefore()) {
                appStats.setLoginBefore(true);
                SharedPrefHelper.getInstance(context).saveAppStats(appStats);
            }
        };
        viewModel.getIsLogin().observe(mainActivity, loginObserver);
    }

    /**
     * Shows exactly one of the sign-in button, the text field or the join button. The conversation
     * must be non-null because its type is read for a logged-in user.
     */
    private void updateUI(User me, Conversation conversation) {
        if (me != null) { // logged in
            // Channels let any logged-in user type.
            if (conversation.getType().equals(ConversationType.CHANNEL.getValue())) {
                signIn.setVisibility(GONE);
                chatInput.setVisibility(VISIBLE);
                joinIn.setVisibility(GONE);
            } else if (conversation.getType().equals(ConversationType.GROUP.getValue())) {
                // Groups need the user in the member list, checked with List.contains and
                // therefore User.equals; non-members see the join button.
                if (conversation.getMembers().contains(me)) {
                    signIn.setVisibility(GONE);
                    chatInput.setVisibility(VISIBLE);
                    joinIn.setVisibility(GONE);
                } else {
                    signIn.setVisibility(GONE);
                    chatInput.setVisibility(GONE);
                    joinIn.setVisibility(VISIBLE);
                }
            } else {
                // Any other conversation type is handled like a channel.
                signIn.setVisibility(GONE);
                chatInput.setVisibility(VISIBLE);
                joinIn.setVisibility(GONE);
            }
        } else { // logged out
            signIn.setVisibility(VISIBLE);
            chatInput.setVisibility(GONE);
            joinIn.setVisibility(GONE);
        }
    }

    public void disconnect() {
        // Mirrors connect() with the same event name and listener instance; the null checks let
        // this run even if connect() was never called.
        if (conversation != null)
            SocketIO.getInstance(context).off(conversation.getCode(), onNewMessage);
        // isBot() is evaluated again here from the current remote config and the local flag.
        if (isBot()) SocketIO.getInstance(context).off("event_bot_send", onNewMessage);
        if (loginObserver != null)
            new ViewModelProvider(mainActivity).get(MainActivityViewModel.class).getIsLogin().removeObserver(loginObserver);
    }

    public void block(boolean block) {
        // Toggles only the text field's enabled state.
        if (chatInput != null)
            chatInput.setEnabled(!block);
    }

    /**
     * Socket callback: the first argument is cast to a JSONObject, and MessageHelper builds a
     * Message from it. The message reaches the Listener only when its conversation code matches
     * the connected conversation, and any exception on this path, such as a wrong argument type,
     * is dropped.
     */
    private final Emitter.Listener onNewMessage = args -> {
        try {
            JSONObject response = (JSONObject) args[0];
            Message newMessage = MessageHelper.craftNewMessageFromSocket(response);
            if (listener != null && newMessage != null) {
                if (conversation != null &&
                        newMessage.getConversationCode().equals(conversation.getCode())) {
                    listener.onNewMessage(newMessage);
                }
            }
        } catch (Exception ignored) {
        }
    };

    public void setBot(boolean bot) {
        isBot = bot;
    }

    public boolean isBot() {
        // Without a context the result is false before the config is read.
        if (context == null) return false;
        boolean chatEnabled = SharedPrefHelper.getInstance(context).getConfig().isChatBot();
        return chatEnabled && isBot;
    }

    public void setAddMember(boolean addMember) {
        isAddMember = addMember;
    }

    public void setViewMember(boolean viewMember) {
        isViewMember = viewMember;
    }

    public interface Listener {
        void onNewMessage(Message message);

        void onMessageSent(Message message);

        void onSendLimited();
    }

    public interface JoinListener {
        void onJoined(boolean joined);
    }

    public interface AddMemberListener {
        void onClick();
    }

    public interface ViewMembersListener {
        void onClick();
    }

}
