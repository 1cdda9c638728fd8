/*
 * Five nullable device fields; app_id keeps snake_case, so serializers see that exact name.
 */
package com.zendafen.saphira.musicplayer.models.entities

data class Device(
    val token: String?,
    val language: String?,
    val country: String?,
    val timezone: String?,
    val app_id: String?
)
