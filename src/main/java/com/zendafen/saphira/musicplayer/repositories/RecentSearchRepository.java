/*
 * One shared repository over RecentSearchDao. The read is Room LiveData passed straight through,
 * and each write is queued on the database's single write thread, so calls return at once and
 * apply in the order they were made.
 */
package com.zendafen.saphira.musicplayer.repositories;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.zendafen.saphira.musicplayer.models.entities.RecentSearch;

import java.util.List;

/**
 * Recent search keywords in the local database. Writes run on the database write executor.
 */
public class RecentSearchRepository {
    private static volatile RecentSearchRepository instance;

    /**
     * Taken once from the process-wide database, at construction.
     */
    private final RecentSearchDao recentSearchDao;

    private RecentSearchRepository(Application application) {
        this.recentSearchDao = AppDatabase.getInstance(application).recentSearchDao();
    }

    public static RecentSearchRepository getInstance(Application application) {
        if (instance == null) {
            synchronized (RecentSearchRepository.class) {
                if (instance == null) {
                    instance = new RecentSearchRepository(application);
                }
            }
        }
        return instance;
    }

    /**
     * Newest first; follows every later change.
     */
    public LiveData<List<RecentSearch>> getAll() {
        // Room runs the query off the main thread and emits again when the table changes.
        return recentSearchDao.getAll();
    }

    public void insert(RecentSearch recentSearch) {
        AppDatabase.WRITE_EXECUTOR.execute(() -> recentSearchDao.insert(recentSearch));
    }

    public void delete(RecentSearch recentSearch) {
        AppDatabase.WRITE_EXECUTOR.execute(() -> recentSearchDao.delete(recentSearch));
    }

    public void deleteAll() {
        // Queued like the other writes, so deleteAll clears an insert made before it, while one
        // made after it survives.
        AppDatabase.WRITE_EXECUTOR.execute(recentSearchDao::deleteAll);
    }
}
