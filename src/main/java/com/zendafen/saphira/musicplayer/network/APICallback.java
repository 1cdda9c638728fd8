/*
 * Receives one asynchronous result: the decoded reply on success, or a NetworkError on failure.
 */
package com.zendafen.saphira.musicplayer.network;

public interface APICallback<T> {
    void onSuccess(T record);

    void onError(NetworkError networkError);
}
