/*
 * Holds three non-null strings for each Ads placement, matched to JSON keys by name.
 */
package com.zendafen.saphira.musicplayer.models.entities

data class AdsInfo (
    val selected : String,
    val fan : String,
    val admob : String
)
