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
        Language language = (Language) obj;
        return language.first.equals(this.first);
    }
}
