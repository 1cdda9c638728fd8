/*
 * Exposes integer values through a companion object, so callers read them without creating an
 * instance.
 */
package com.zendafen.saphira.musicplayer.utils.color

class AvatarConstants {
    companion object {
        val RECTANGLE = 0
        val CIRCLE = 1
        val COLOR900 = 900
        val COLOR400 = 400
        val COLOR700 = 700
    }
}
