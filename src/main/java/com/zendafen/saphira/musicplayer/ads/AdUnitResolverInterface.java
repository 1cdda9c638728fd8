package com.zendafen.saphira.musicplayer.ads;

/**
 * Supplies the ad unit id for one placement and ad network. The resolvers look it up on each call
 * rather than keeping it.
 */
public interface AdUnitResolverInterface {

    /**
     * Get ad unit id
     *
     * @return ad unit id
     */
    String get();
}
