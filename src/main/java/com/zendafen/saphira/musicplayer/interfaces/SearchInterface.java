/*
 * Lets an implementer report the SearchDestination that applies to it.
 */
package com.zendafen.saphira.musicplayer.interfaces;

public interface SearchInterface {
    SearchDestination getSearchDestination();
}
