/*
 * Response type extending RequestResult whose nested record holds a list of PlayListModel entries.
 */
package com.dalvator.dalvator.model.requestResult;

import com.dalvator.dalvator.model.PlayListModel;

import java.util.ArrayList;
import java.util.List;

public class GetPlayListResult extends RequestResult {
    /**
     * Null until setRecord is called.
     */
    private PlayListRecord record;

    public PlayListRecord getRecord() {
        return record;
    }

    public void setRecord(PlayListRecord record) {
        this.record = record;
    }

    public class PlayListRecord{
        /**
         * Starts empty, so getSonglist returns a list unless setSonglist is given null; the setter
         * keeps the passed reference and does not copy it.
         */
        private List<PlayListModel> songlist = new ArrayList<>();

        public List<PlayListModel> getSonglist() {
            return songlist;
        }

        public void setSonglist(List<PlayListModel> songlist) {
            this.songlist = songlist;
        }
    }
}
