/*
 * Stand-in for the Xiaomi push SDK (not served by Maven Central): the result of a command
 * ("register", "subscribe-topic", ...), carried to the app's receiver as an intent extra.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private final String mCommand;
    private final ArrayList<String> mCommandArguments;
    private final long mResultCode;

    public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
        mCommand = command;
        mCommandArguments = new ArrayList<String>(commandArguments);
        mResultCode = resultCode;
    }

    public String getCommand() {
        return mCommand;
    }

    public List<String> getCommandArguments() {
        return mCommandArguments;
    }

    /** 0 on success. */
    public long getResultCode() {
        return mResultCode;
    }
}
