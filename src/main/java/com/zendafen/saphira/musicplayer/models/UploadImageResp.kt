/*
 * Wraps one nullable URL string, the same shape as StreamResp.
 */
package com.zendafen.saphira.musicplayer.models

data class UploadImageResp(
    val url: String?
)
