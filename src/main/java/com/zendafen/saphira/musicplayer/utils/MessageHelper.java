/*
 * Helpers for chat messages: merging a new message into the last list entry from the same sender,
 * building a Message from a socket JSON payload, finding the other member of a direct
 * conversation, and storing per-user read times through SharedPrefHelper. Read times are keyed by
 * getUserConversationKey with the session user's id, so lookups match only when built the same
 * way.
 */
package com.zendafen.saphira.musicplayer.utils;

import android.content.Context;

import com.zendafen.saphira.musicplayer.interfaces.ConversationType;
import com.zendafen.saphira.musicplayer.interfaces.MessageExtraType;
import com.zendafen.saphira.musicplayer.models.entities.Conversation;
import com.zendafen.saphira.musicplayer.models.entities.Message;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.models.entities.message.AppPlayStore;
import com.zendafen.saphira.musicplayer.models.entities.message.InstagramProp;
import com.zendafen.saphira.musicplayer.models.entities.message.Property;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHelper {

    // Try to group messages which are send in less than one minute, and have same sender to one message.
    public static void groupMessage(List<Message> messages, Message msg) {
        // Text is filtered before any merge, so both a merged and an appended message carry the
        // filtered text.
        msg.setMsg(Filter.getInstance().filterText(msg.getMsg()));
        if (messages.size() > 0) {
            Message last = messages.get(messages.size() - 1);
            // Integer division in whole minutes: a gap of 59999 ms gives 0 and merges, 60000 ms
            // gives 1 and does not; any negative gap is also below 1, so an earlier timestamp
            // merges too.
            int timeGap = (int) ((msg.getSendAt() - last.getSendAt()) / (60 * 1000));
            if (msg.getSenderId() == last.getSenderId() && timeGap < 1) {
                // The merged message is a clone that replaces the last list element, so the
                // original last object is given neither the new text nor the new properties.
                Message lastCloned = last.clone();
                lastCloned.setSendAt(msg.getSendAt());
                // The two newlines add 2 characters, which is why the property offsets below add
                // 2.
                lastCloned.setMsg(last.getMsg() + "\n\n" + msg.getMsg());
                List<Property> properties = lastCloned.getProperties();
                for (Property pro : msg.getProperties()) {
                    Property copy = pro.clone();
                    // Shift each range of the new message past the old text and the separator:
                    // with last text "hello" (5 chars), a property at 0..4 becomes 7..11.
                    copy.setStart(copy.getStart() + last.getMsg().length() + 2);
                    copy.setEnd(copy.getEnd() + last.getMsg().length() + 2);
                    properties.add(copy);
                }

                lastCloned.setProperties(properties);
                // Replacing instead of adding keeps a single entry for the sender's run of
                // messages at the end of the list.
                messages.remove(messages.size() - 1);
                messages.add(lastCloned);
            } else {
                messages.add(msg);
            }
        } else {
            messages.add(msg);
        }
    }

    /**
     * Any JSONException returns null. This happens when msg, type, send_at or conversation_code is
     * missing or has the wrong type, or when a property lacks type, start or end. When sender,
     * properties or conversation are absent, they are simply left unset.
     */
    public static Message craftNewMessageFromSocket(JSONObject message) {
        try {
            Message msg = new Message();
            String mMsg = message.getString("msg");
            String type = message.getString("type");
            long sendAt = message.getLong("send_at");
            String conversationCode = message.getString("conversation_code");
            if(message.has("sender")) {
                User sender = (new Gson()).fromJson(message.get("sender").toString(), User.class);
                msg.setSender(sender);
                // The sender id comes from the parsed sender object, so without a sender key the
                // id stays at Message's default.
                msg.setSenderId(sender.getId());
            }
            if(message.has("properties")) {
                JSONArray properties = new JSONArray(message.get("properties").toString());
                List<Property> mProperties = new ArrayList<>();
                for(int i = 0; i < properties.length(); ++i) {
                    JSONObject p = (JSONObject) properties.get(i);
                    Property pro = new Property();
                    pro.setType(p.getString("type"));
                    pro.setStart(p.getInt("start"));
                    pro.setEnd(p.getInt("end"));

                    if(p.has("extra")) {
                        // The extra's class is chosen from the property's own type; types other
                        // than SONG, PLAYSTORE or INSTAGRAM leave the extra unset even when one is
                        // present.
                        String extraType = p.getString("type");
                        if(extraType.equals(MessageExtraType.SONG.getValue())) {
                            pro.setExtra((new Gson()).fromJson(p.get("extra").toString(), Song.class));
                        }
                        else if(extraType.equals(MessageExtraType.PLAYSTORE.getValue())) {
                            pro.setExtra((new Gson()).fromJson(p.get("extra").toString(), AppPlayStore.class));
                        }
                        else if(extraType.equals(MessageExtraType.INSTAGRAM.getValue())) {
                            pro.setExtra((new Gson()).fromJson(p.get("extra").toString(), InstagramProp.class));
                        }
                    }
                    mProperties.add(pro);
                }
                msg.setProperties(mProperties);
            }
            if(message.has("conversation")) {
                Conversation conversation = (new Gson()).fromJson(message.get("conversation").toString(), Conversation.class);
                msg.setConversation(conversation);
            }
            msg.setMsg(mMsg);
            msg.setType(type);
            msg.setConversationCode(conversationCode);
            msg.setSendAt(sendAt);

            return msg;
        } catch (JSONException e) {
            return  null;
        }
    }

    /**
     * Only direct conversations have a receiver; other types give null. The members are copied, so
     * removing the session user leaves the conversation's list as it was. The first remaining
     * member is returned, or null if none remain; the removal depends on User equality matching
     * the stored session user.
     */
    public static User getReceiver(Conversation conversation, Context context) {
        if(!conversation.getType().equals(ConversationType.DIRECT.getValue())) {
            return null;
        }

        List<User> members = new ArrayList<>(conversation.getMembers());
        members.remove(SharedPrefHelper.getInstance(context).getSessionUser());
        if(members.size() > 0) {
            return members.get(0);
        }

        return null;
    }

    /**
     * For code "abc" and user 7 the key is "abc:7".
     */
    public static String getUserConversationKey(String conversationCode, int userId) {
        return conversationCode + ":" + userId;
    }

    public static void saveUserConversationReadInfo(Context context, String conversationCode, long readAt) {
        User sessionUser = SharedPrefHelper.getInstance(context).getSessionUser();
        int sessionUserId;
        if(sessionUser != null) {
            sessionUserId = sessionUser.getId();
        }
        else {
            // Without a session user the key becomes code:-1, so the read time is still stored.
            sessionUserId = -1;
        }

        String key = getUserConversationKey(conversationCode, sessionUserId);

        Long existValue = SharedPrefHelper.getInstance(context).getUserConversationsInfo().get(key);
        // Read times only move forward: a stored 150 is kept when readAt is 100 and replaced when
        // readAt is 200.
        if (existValue == null || existValue < readAt) {
            SharedPrefHelper.getInstance(context).addUserConversationInfo(key, readAt);
        }
    }

    /**
     * The unread key is the bare conversation code, unlike the per-user read key.
     */
    public static String getUnreadMessageKey(String conversationCode) {
        return conversationCode;
    }
}
