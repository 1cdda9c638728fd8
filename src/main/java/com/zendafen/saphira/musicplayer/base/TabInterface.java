package com.zendafen.saphira.musicplayer.base;

/**
 * Marks fragments that BaseFragment does not report as the current fragment.
 */

public interface TabInterface {
}
