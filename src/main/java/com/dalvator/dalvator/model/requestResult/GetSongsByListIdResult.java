/*
 * Envelope whose record carries the videos of one list under the key "songs".
 */
package com.dalvator.dalvator.model.requestResult;

import com.dalvator.dalvator.model.Video;

import java.util.ArrayList;
import java.util.List;

public class GetSongsByListIdResult extends RequestResult {
    private SongsRecord record;

    public SongsRecord getRecord() {
        return record;
    }

    public void setRecord(SongsRecord record) {
        this.record = record;
    }

    public static class SongsRecord {
        /**
         * Starts empty, so a record without "songs" reads as no videos rather than null.
         */
        private List<Video> songs = new ArrayList<>();

        public List<Video> getSongs() {
            return songs;
        }

        public void setSongs(List<Video> songs) {
            this.songs = songs;
        }
    }
}
