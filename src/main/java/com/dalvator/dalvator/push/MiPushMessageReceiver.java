/*
 * Receives Xiaomi push callbacks for incoming messages and for the results of client commands.
 * onReceiveMessage stores the content, plus either the topic or the alias, in instance fields. It
 * posts a notification with the message description when the application is not in the foreground.
 * onCommandResult reads up to two command arguments and copies them into the matching field only
 * when the result code is 0. A successful register also stores the registration id in a static
 * field, which getRegId returns.
 */
package com.dalvator.dalvator.push;

import android.content.Context;
import android.text.TextUtils;

import com.dalvator.dalvator.NotificationBuilder;
import com.dalvator.dalvator.SkiApplication;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {

    private String mMessage;
    private String mTopic;
    private String mStartTime;
    private String mEndTime;
    private String mAlias;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;

    public static String getRegId (){
        return sRegId;
    }

    /**
     * Static, so getRegId can read it without a receiver instance; it stays null until a register
     * command reports result code 0.
     */
    private static String sRegId;

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // The topic takes priority: the alias is stored only when the message topic is null or
        // empty.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        // Only a background app gets a system notification, and its text is the message
        // description, not the content.
        if (!SkiApplication.getApplication().isInFrontground()){
            NotificationBuilder.addNotification(context, message.getDescription());
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null instead of throwing; for example, a one-element list gives
        // cmdArg1 a value and leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Unknown commands are ignored, and a non-zero result code leaves every field unchanged.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                sRegId = cmdArg1;
                MiPushClient.subscribe(context,"","");

            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }

        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }

        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }

        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }

        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;

            }
        }


    }

}
