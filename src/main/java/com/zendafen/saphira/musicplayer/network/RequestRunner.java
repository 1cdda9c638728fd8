package com.zendafen.saphira.musicplayer.network;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends a Retrofit call on the IO scheduler and reports back on the Android main thread, failures
 * wrapped in NetworkError, as SCRequestService does.
 */
final class RequestRunner {
    private RequestRunner() {
    }

    /**
     * Subscribes, so the request is sent; a null callback drops the result and any error.
     */
    static <T> void execute(Observable<T> observable, APICallback<T> apiCallback) {
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Observer<T>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(T record) {
                                if (apiCallback != null) apiCallback.onSuccess(record);
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (apiCallback != null) apiCallback.onError(new NetworkError(e));
                            }

                            @Override
                            public void onComplete() {

                            }
                        }
                );
    }
}
