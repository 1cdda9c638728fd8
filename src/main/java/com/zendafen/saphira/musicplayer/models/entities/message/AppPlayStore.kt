/*
 * Wraps one nullable url string in a data class, so instances compare by value.
 */
package com.zendafen.saphira.musicplayer.models.entities.message

data class AppPlayStore(val url: String?)
