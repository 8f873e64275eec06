// Stand-in for the push service of the com.igexin push SDK (the push host can't be had here; no
// network): each start hands the registered GTIntentService this install's client id, or, when
// started with EXTRA_PAYLOAD, a pass-through message carrying that text.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

public class PushService extends Service {

    /** Extra (String): a pass-through message to deliver. */
    public static final String EXTRA_PAYLOAD = "com.igexin.sdk.payload";
    /** Extra (String, optional with EXTRA_PAYLOAD): the task the message belongs to. */
    public static final String EXTRA_TASK_ID = "com.igexin.sdk.task_id";

    static final String EXTRA_CLIENT_ID = "com.igexin.sdk.client_id";
    static final String EXTRA_MESSAGE_ID = "com.igexin.sdk.message_id";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Class<? extends GTIntentService> receiver = PushManager.getInstance().intentService;
        if (receiver != null) {
            Intent delivery = new Intent(this, receiver).putExtra(EXTRA_CLIENT_ID, clientId(this));
            if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)) {
                delivery.putExtra(EXTRA_PAYLOAD, intent.getStringExtra(EXTRA_PAYLOAD))
                        .putExtra(EXTRA_TASK_ID, intent.getStringExtra(EXTRA_TASK_ID))
                        .putExtra(EXTRA_MESSAGE_ID, UUID.randomUUID().toString());
            }
            startService(delivery);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** This install's client id, made once and kept. */
    private static String clientId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
        String clientId = preferences.getString("client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("client_id", clientId).apply();
        }
        return clientId;
    }
}
