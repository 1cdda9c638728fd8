/*
 * Stream source constants with lowercase string values, plus a lookup from such a string back to a
 * constant.
 */
package com.zendafen.saphira.musicplayer.interfaces;

public enum SourceStream {
    SOUNDCLOUD("soundcloud"),
    S3("s3"),
    SPACES("spaces");

    private String value;

    SourceStream(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The match is exact and case-sensitive. Null, "soundcloud" and any unmatched value such as
     * "S3" all fall back to SOUNDCLOUD.
     */
    public static SourceStream getSourceStream(String value) {
        if (value == null)
            return SOUNDCLOUD;
        if (value.equals(S3.getValue()))
            return S3;
        if (value.equals(SPACES.getValue()))
            return SPACES;
        return SOUNDCLOUD;
    }
}
