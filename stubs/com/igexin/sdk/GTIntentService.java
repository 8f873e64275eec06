// Stand-in for the receiving service of the com.igexin push SDK (the push host can't be had here):
// hands what PushService delivers to the callbacks a subclass overrides.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;

public abstract class GTIntentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String clientId = intent.getStringExtra(PushService.EXTRA_CLIENT_ID);
            String payload = intent.getStringExtra(PushService.EXTRA_PAYLOAD);
            if (payload != null) {
                // The app is known to this local host by its package name.
                onReceiveMessageData(this, new GTTransmitMessage(getPackageName(),
                        intent.getStringExtra(PushService.EXTRA_TASK_ID), intent.getStringExtra(PushService.EXTRA_MESSAGE_ID),
                        getPackageName(), clientId, payload.getBytes(StandardCharsets.UTF_8)));
            } else if (clientId != null) {
                onReceiveClientId(this, clientId);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** This install's client id. */
    public abstract void onReceiveClientId(Context context, String clientId);

    /** A pass-through message. */
    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    /** A notification the host showed. */
    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    /** A notification the host showed was tapped. */
    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    /** The process id of the push service. */
    public abstract void onReceiveServicePid(Context context, int pid);

    /** Whether the push connection is up. */
    public abstract void onReceiveOnlineState(Context context, boolean online);

    /** The result of a command (tag, alias, feedback). */
    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
