/*
 * Reads and writes the recent_searches table; the LiveData from getAll emits again after any
 * change to that table.
 */
package com.zendafen.saphira.musicplayer.repositories;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zendafen.saphira.musicplayer.models.entities.RecentSearch;

import java.util.List;

@Dao
public interface RecentSearchDao {
    /**
     * Newest first.
     */
    @Query("SELECT * FROM recent_searches ORDER BY searched_at DESC")
    LiveData<List<RecentSearch>> getAll();

    /**
     * A row with the same primary key as a stored one replaces it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RecentSearch recentSearch);

    /**
     * Deletes by primary key; the argument's other fields are not compared.
     */
    @Delete
    void delete(RecentSearch recentSearch);

    @Query("DELETE FROM recent_searches")
    void deleteAll();
}
