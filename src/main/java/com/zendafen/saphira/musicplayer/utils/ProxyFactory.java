/*
 * Holds one lazily created HttpProxyCacheServer shared by all callers.
 */
package com.zendafen.saphira.musicplayer.utils;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class ProxyFactory {

    private static HttpProxyCacheServer sharedProxy;

    private ProxyFactory(){ /* utility class*/ }

    /**
     * Synchronized so that concurrent first calls create a single server; the Context from the
     * first call builds it, and later contexts are ignored.
     */
    public synchronized static HttpProxyCacheServer getProxy(Context context) {
        return sharedProxy == null ? (sharedProxy = newProxy(context)) : sharedProxy;
    }

    private static HttpProxyCacheServer newProxy(Context context) {
        return new HttpProxyCacheServer(context);
    }

}
