/*
 * Stand-in for the Xiaomi push SDK and its push service (not served by Maven Central): commands are
 * answered, and messages delivered, by a broadcast with action com.xiaomi.mipush.RECEIVE_MESSAGE to
 * the app's own package, which the receiver declared in the manifest gets.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_PAYLOAD = "mipush_payload";

    /** Answers with a "register" result: a new registration id and code 0. */
    public static void registerPush(Context context, String appId, String appKey) {
        send(context, new MiPushCommandMessage("register", Collections.singletonList(UUID.randomUUID().toString()), 0));
    }

    /** Answers with a "subscribe-topic" result for the topic, code 0. */
    public static void subscribe(Context context, String topic, String category) {
        send(context, new MiPushCommandMessage("subscribe-topic", Collections.singletonList(topic), 0));
    }

    /** The push service side: delivers a message, or a command's result, to the app's receiver as the service would. */
    public static void deliver(Context context, Serializable payload) {
        send(context, payload);
    }

    private static void send(Context context, Serializable payload) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }
}
