/*
 * Envelope of the forum-list response; record.forums gives the sections.
 */
package com.dalvator.dalvator.model.requestResult;

import com.dalvator.dalvator.model.Forum;

import java.util.ArrayList;
import java.util.List;

public class AllForumResult extends RequestResult {
    private AllForumRecord record;

    public AllForumRecord getRecord() {
        return record;
    }

    public void setRecord(AllForumRecord record) {
        this.record = record;
    }

    /**
     * The forums list starts empty, so a record without "forums" gives no tabs rather than null.
     */
    public static class AllForumRecord {
        /**
         * In tab order.
         */
        private List<Forum> forums = new ArrayList<>();

        public List<Forum> getForums() {
            return forums;
        }

        public void setForums(List<Forum> forums) {
            this.forums = forums;
        }
    }
}
