/*
 * A language held as a Pair of code and display name. toString shows the name, and equality uses
 * the code only.
 */
package com.zendafen.saphira.musicplayer.interfaces;

import android.util.Pair;

public class Language extends Pair<String, String> {

    public Language(String code, String name) {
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

    @Override
    public boolean equals(Object obj) {
        // Names are ignored, so ("en","English") equals ("en","Anglais"); instanceof also rejects
        // null and other Pair types.
        if (!(obj instanceof Language)) return false;
        Language language = (Language) obj;
        return java.util.Objects.equals(language.first, this.first);
    }

    /** Equal languages share a code, so the hash comes from the code alone. */
    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(this.first);
    }
}
