/*
 * Runs SoundCloud requests and hands the results to an APICallback. Each call subscribes on the io
 * scheduler and delivers on the Android main thread. The Observer passes the single emitted reply
 * to onSuccess and wraps any failure in a NetworkError for onError. getInstance builds a new
 * instance every time, using the client id from the stored Config.
 */
package com.zendafen.saphira.musicplayer.network;

import android.content.Context;

import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.soundcloud.SearchResp;
import com.zendafen.saphira.musicplayer.models.soundcloud.StreamResp;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SCRequestService {
    private final SoundCloudService soundCloudService;

    public SCRequestService(String clientID) {
        this.soundCloudService = APIUtil.getSoundCloudService(clientID);
    }

    /**
     * The config is read on every call with no caching, so a stored Config must already exist
     * before this is used.
     */
    public static SCRequestService getInstance(Context context) {
        SharedPrefHelper sharedPrefHelper = SharedPrefHelper.getInstance(context);
        Config config = sharedPrefHelper.getConfig();
        return new SCRequestService(config.getScClientId());
    }

    /**
     * The absolute URL overrides the service's base URL, and the clientId argument goes into the
     * query on its own. For example, keyword "piano", limit 20 and offset 0 request
     * search/tracks?q=piano&limit=20&offset=0 with client_id set to clientId.
     */
    public void searchSC(String keyword, int limit, int offset, String clientId, APICallback<SearchResp> apiCallback) {
        soundCloudService.search("https://api-v2.soundcloud.com/search/tracks", keyword, limit, offset, clientId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Observer<SearchResp>() {
                            // The Disposable is not kept, so the request runs until it succeeds or
                            // fails.
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(SearchResp searchResp) {
                                apiCallback.onSuccess(searchResp);
                            }

                            @Override
                            public void onError(Throwable e) {
                                apiCallback.onError(new NetworkError(e));
                            }

                            // Nothing is done here, because the single reply was already handed
                            // over in onNext.
                            @Override
                            public void onComplete() {

                            }
                        }
                );
    }

    public void getSCStreamUrl(String streamUrl, APICallback<StreamResp> apiCallback) {
        // streamUrl is used as the whole request URL; no client id is added here.
        soundCloudService.getStreamUrl(streamUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Observer<StreamResp>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(StreamResp streamResp) {
                                apiCallback.onSuccess(streamResp);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Failures reach the callback the same way as in searchSC, wrapped
                                // in a NetworkError.
                                apiCallback.onError(new NetworkError(e));
                            }

                            @Override
                            public void onComplete() {

                            }
                        }
                );
    }
}
