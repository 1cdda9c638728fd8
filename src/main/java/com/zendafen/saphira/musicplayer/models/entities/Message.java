package com.zendafen.saphira.musicplayer.models.entities;

import com.google.gson.annotations.SerializedName;
import com.zendafen.saphira.musicplayer.models.entities.message.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat message, also the payload emitted on the socket. The JSON keys match the ones
 * MessageHelper reads from incoming socket messages.
 */
public class Message implements Cloneable {
    @SerializedName("msg")
    private String msg;
    /**
     * A MessageType value.
     */
    @SerializedName("type")
    private String type;
    /**
     * Epoch ms.
     */
    @SerializedName("send_at")
    private long sendAt;
    @SerializedName("sender_id")
    private int senderId;
    @SerializedName("sender")
    private User sender;
    @SerializedName("conversation_code")
    private String conversationCode;
    @SerializedName("properties")
    private List<Property> properties = new ArrayList<>();
    /**
     * Sent by the server only on socket messages.
     */
    @SerializedName("conversation")
    private Conversation conversation;

    public Message() {
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSendAt() {
        return sendAt;
    }

    public void setSendAt(long sendAt) {
        this.sendAt = sendAt;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public String getConversationCode() {
        return conversationCode;
    }

    public void setConversationCode(String conversationCode) {
        this.conversationCode = conversationCode;
    }

    /**
     * Never null unless set to null.
     */
    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    /**
     * A copy with its own property list (the properties themselves are shared).
     */
    @Override
    public Message clone() {
        try {
            Message copy = (Message) super.clone();
            if (properties != null) {
                copy.properties = new ArrayList<>(properties);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Messages are equal when the same sender sent them at the same time in the same
     * conversation.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Message)) return false;
        Message other = (Message) obj;
        return senderId == other.senderId && sendAt == other.sendAt
                && (conversationCode == null ? other.conversationCode == null : conversationCode.equals(other.conversationCode));
    }

    @Override
    public int hashCode() {
        int result = senderId;
        result = 31 * result + (int) (sendAt ^ (sendAt >>> 32));
        result = 31 * result + (conversationCode == null ? 0 : conversationCode.hashCode());
        return result;
    }
}
