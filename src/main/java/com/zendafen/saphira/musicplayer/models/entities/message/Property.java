package com.zendafen.saphira.musicplayer.models.entities.message;

import com.google.gson.annotations.SerializedName;


/**
 * A marked range [start, end) of a message text with its extra: a Song, AppPlayStore or
 * InstagramProp by type (a map after plain Gson parsing).
 */
public class Property implements Cloneable {
    /**
     * A MessageExtraType value.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("start")
    private int start;
    @SerializedName("end")
    private int end;
    @SerializedName("extra")
    private Object extra;

    public Property() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    @Override
    public Property clone() {
        try {
            return (Property) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
