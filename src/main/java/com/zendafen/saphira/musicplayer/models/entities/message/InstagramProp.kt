/*
 * Holds one nullable url in a data class, which gives value equality and copy.
 */
package com.zendafen.saphira.musicplayer.models.entities.message

data class InstagramProp(val url: String?)
