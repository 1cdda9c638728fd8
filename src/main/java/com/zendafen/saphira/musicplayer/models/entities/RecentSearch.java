package com.zendafen.saphira.musicplayer.models.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A keyword the user searched for. Searching the same keyword again replaces the row, so it moves
 * to the top with its new time.
 */
@Entity(tableName = "recent_searches")
public class RecentSearch {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "keyword")
    private String keyword;

    /**
     * Epoch ms of the search.
     */
    @ColumnInfo(name = "searched_at")
    private long searchedAt;

    public RecentSearch(@NonNull String keyword) {
        this.keyword = keyword;
        this.searchedAt = System.currentTimeMillis();
    }

    @NonNull
    public String getKeyword() {
        return keyword;
    }

    public long getSearchedAt() {
        return searchedAt;
    }

    public void setSearchedAt(long searchedAt) {
        this.searchedAt = searchedAt;
    }
}
