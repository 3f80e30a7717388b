/*
 * Checks how the app's push receiver handles messages and command results delivered through the
 * push client under Robolectric. send() builds a message with fixed JSON content, the topic all
 * and a given description, delivers it, then idles the main looper so the receiver's work is done
 * before the assertions. Command results are found by scanning every broadcast the shadow
 * application recorded, keeping extras that are command messages for the wanted command.
 */
package com.dalvator.dalvator;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalvator.dalvator.push.MiPushMessageReceiver;
import com.dalvator.dalvator.ui.phone.main.ActivityMain;
import com.dalvator.host.Host;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    /**
     * Robolectric's application for the current test; the push client, the notification service
     * and the broadcast log all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void send(String description) {
        MiPushMessage message = new MiPushMessage();
        message.setContent("{\"video\":303}");
        message.setTopic("all");
        message.setDescription(description);
        MiPushClient.deliver(app, message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageNotifiesOnlyWhileTheAppIsInTheBackground() {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the main screen resumed, the message must post no notification.
        send("前台消息");
        assertEquals(0, shadowOf(manager).size());

        // Pausing and stopping the main screen puts the app in the background, so the next message
        // posts exactly one notification, with the description as its text.
        main.pause().stop();
        send("新视频上线");
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("新视频上线", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** The command results the push service has sent to the app so far, by command. */
    private List<MiPushCommandMessage> results(String command) {
        List<MiPushCommandMessage> found = new ArrayList<>();
        // Every broadcast sent so far is scanned, so a result that was broadcast twice is counted
        // twice.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            for (String key : intent.getExtras().keySet()) {
                Object payload = intent.getExtras().get(key);
                if (payload instanceof MiPushCommandMessage && command.equals(((MiPushCommandMessage) payload).getCommand())) {
                    found.add((MiPushCommandMessage) payload);
                }
            }
        }
        return found;
    }

    @Test
    public void registerResultKeepsTheIdAndSubscribesOnlyOnSuccess() {
        // The first argument of the first register result is the registration id.
        String id = results("register").get(0).getCommandArguments().get(0);
        // Polls the main looper until the receiver exposes that same id.
        Host.waitFor(() -> id.equals(MiPushMessageReceiver.getRegId()));
        // A successful registration is followed by exactly one topic subscription.
        assertEquals(1, results("subscribe-topic").size());

        // a failed registration, as the push service reports it
        MiPushClient.deliver(app, new MiPushCommandMessage("register", Collections.singletonList("x"), 1));
        shadowOf(Looper.getMainLooper()).idle();
        // After the failed result the receiver keeps the earlier id and sends no new subscription.
        assertEquals(id, MiPushMessageReceiver.getRegId());
        assertEquals(1, results("subscribe-topic").size());
    }
}
