/*
 * Stand-in for the Xiaomi push SDK (not served by Maven Central): a pushed message, carried to the
 * app's receiver as an intent extra.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private String mContent;
    private String mDescription;
    private String mTopic;
    private String mAlias;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getTopic() {
        return mTopic;
    }

    public void setTopic(String topic) {
        mTopic = topic;
    }

    public String getAlias() {
        return mAlias;
    }
}
