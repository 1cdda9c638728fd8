/*
 * Wraps a single nullable URL string; equality compares only that URL.
 */
package com.zendafen.saphira.musicplayer.models.Spaces

data class StreamResp(
    val url: String?
)
