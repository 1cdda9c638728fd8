/*
 * A gender as a Pair of a code and a display name; toString yields the name for display.
 */
package com.zendafen.saphira.musicplayer.interfaces;

import android.util.Pair;

public class Gender extends Pair<String, String> {

    /**
     * Matching is case-sensitive: "male" gives ("male","Male"), while null, "Male" or any other
     * string gives a null code with "Your Gender".
     */
    public static Gender init(String code) {
        if (code == null)
            return new Gender(null, "Your Gender");
        if (code.equals("male"))
            return new Gender(code, "Male");
        if (code.equals("female"))
            return new Gender(code, "Female");
        return new Gender(null, "Your Gender");
    }

    public Gender(String code, String name) {
        super(code, name);
    }

    @Override
    public String toString() {
        return this.second;
    }

    public String getCode() {
        return this.first;
    }

    public String getName() {
        return this.second;
    }
}
