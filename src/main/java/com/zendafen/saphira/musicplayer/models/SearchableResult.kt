/*
 * Pairs a search query with its destination; both may be null.
 */
package com.zendafen.saphira.musicplayer.models

import com.zendafen.saphira.musicplayer.interfaces.SearchDestination

data class SearchableResult(
    val query: String?,
    val destination: SearchDestination?
)
