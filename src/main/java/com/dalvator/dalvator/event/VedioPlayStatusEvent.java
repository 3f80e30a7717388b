/*
 * Immutable snapshot of the current item's id, name, position and length, set once and read
 * through public final fields.
 */
package com.dalvator.dalvator.event;

public class VedioPlayStatusEvent {
    public final int currentSongId;
    public final String currentSongName;
    public final int currentSongTime;
    public final int currentSongLength;

    /**
     * Fields are assigned in a different order from the parameters, but each takes its same-named
     * parameter.
     */
    public VedioPlayStatusEvent(int currentSongId, String currentSongName, int currentSongTime, int currentSongLength) {
        this.currentSongTime = currentSongTime;
        this.currentSongLength = currentSongLength;
        this.currentSongName = currentSongName;
        this.currentSongId = currentSongId;
    }
}
