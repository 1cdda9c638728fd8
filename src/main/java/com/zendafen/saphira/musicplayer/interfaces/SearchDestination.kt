/*
 * Lists the search targets; Serializable lets values pass through Java serialization.
 */
package com.zendafen.saphira.musicplayer.interfaces

import java.io.Serializable

enum class SearchDestination : Serializable {
    USERS,
    SONGS,
    SONGS_PICKER,
    MEMBER_INVITATION,
    GROUP_CHAT
}
