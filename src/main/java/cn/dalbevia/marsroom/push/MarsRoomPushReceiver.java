/*
 * Handles callbacks from the push SDK's intent service. A new client id is uploaded to the server
 * and, once the server accepts it, stored as the account's push token so the same id is not sent
 * again. Transmitted payloads are parsed as JSON and, for logged-in users only, posted as
 * notifications that open SplashActivity, optionally carrying a "router_bundle" of a target page
 * plus numeric extras. The other callbacks only log, and command results are dispatched by action
 * code to per-type handlers.
 */
package cn.dalbevia.marsroom.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.dalbevia.commonutils.Logger;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.features.welcome.SplashActivity;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import java.util.Map;

public class MarsRoomPushReceiver extends GTIntentService {

    /**
     * Shared by every showNotification call to turn the payload text into a JSON tree.
     */
    private static JsonParser jsonParser = new JsonParser();

    @Override
    public void onReceiveClientId(Context context, final String clientid) {
        Log.e("MarsRoomPushReceiver", "onReceiveClientId -> " + "clientid = " + clientid);

        // Previously accepted client id; TextUtils.equals treats two nulls as equal, so a null id
        // with no stored token uploads nothing.
        String token = AccountManager.INSTANCE.getPushToken();

        // Upload the client id only when it differs from the stored one
        if (!TextUtils.equals(clientid, token))
            ApiClient.postToken(clientid, new JsonCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result, int id) {
                    super.onSuccess(result, id);
                    // The token is saved only when the server answers with code 0, so a failed or
                    // rejected upload keeps the old value and the next client-id callback tries
                    // again.
                    if (result != null && result.getCode() == 0)
                        AccountManager.INSTANCE.savePushToken(clientid);
                }
            });
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // Payload bytes are decoded with the platform default charset.
        String message = new String(payload);
        Log.d("MarsRoomPushReceiver", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid + "\nmessage = " + message);

        // Each message takes a new id, so successive notifications don't replace one another and
        // each PendingIntent gets its own request code.
        showNotification(PushIdGenerator.nextId(), message);
    }

    private void showNotification(int id, String message) {
        // Messages arriving while no user is logged in are dropped without a notification.
        if (!AccountManager.INSTANCE.isLogin())
            return;

        Intent intent = new Intent(this, SplashActivity.class);

        String title = "NULL";
        String text = "NULL";
        JsonObject jsonObject;
        // A payload that is not a JSON object, or lacks "title" or "message" (get returns null and
        // getAsString throws), falls to the catch; any field read before the failure is kept, so
        // {"title":"Hi"} shows title Hi with text NULL.
        try {
            jsonObject = jsonParser.parse(message).getAsJsonObject();
            title = jsonObject.get("title").getAsString();
            text = jsonObject.get("message").getAsString();
        } catch (Exception e) {
            // Fallback notification opens SplashActivity with no routing extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationProvider.INSTANCE.postNotification(this, "cassette_channel", title, text, pendingIntent, id);
            return;
        }

        // Optional routing info: target page plus numeric extras
        try {
            // Any failure here, such as a missing "page", an "extra" that is not an object or a
            // value that is not numeric, is swallowed and the notification is posted without
            // routing; the bundle is attached only after every entry converts. Example: page
            // chatDetail with extra {recipientId: 7} gives router_bundle {recipientId: 7L,
            // router_page: chatDetail}, which RouterManager reads.
            String page = jsonObject.get("page").getAsString();
            JsonObject extras = jsonObject.get("extra").getAsJsonObject();
            Bundle bundle = new Bundle();
            for (Map.Entry<String, JsonElement> entry : extras.entrySet()) {
                String key = entry.getKey();
                JsonElement value = entry.getValue();
                bundle.putLong(key, value.getAsLong());
            }
            bundle.putString("router_page", page);
            intent.putExtra("router_bundle", bundle);
        } catch (Exception e) {
        }

        // FLAG_UPDATE_CURRENT with the per-message id as request code keeps each notification's
        // extras separate from earlier ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationProvider.INSTANCE.postNotification(this, "cassette_channel", title, text, pendingIntent, id);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // SDK-rendered notifications are only logged here; nothing is posted or routed.
        Log.d("MarsRoomPushReceiver", "onNotificationMessageArrived -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        Logger.debug("MarsRoomPushReceiver", "onNotificationMessageClicked -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid
                + "\npkg = " + pkg + "\ncid = " + cid + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d("MarsRoomPushReceiver", "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d("MarsRoomPushReceiver", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d("MarsRoomPushReceiver", "onReceiveCommandResult -> " + cmdMessage);

        // Action codes select the matching command subtype for the cast; codes not listed are only
        // logged above.
        int action = cmdMessage.getAction();
        if (action == 10009) {
            handleSetTag((SetTagCmdMessage) cmdMessage);
        } else if (action == 10006) {
            handleFeedbackResult((FeedbackCmdMessage) cmdMessage);
        } else if (action == 10010) {
            handleBindAlias((BindAliasCmdMessage) cmdMessage);
        } else if (action == 10011) {
            handleUnBindAlias((UnBindAliasCmdMessage) cmdMessage);
        }
    }

    private void handleFeedbackResult(FeedbackCmdMessage cmdMessage) {
        String appid = cmdMessage.getAppid();
        String taskid = cmdMessage.getTaskId();
        String actionid = cmdMessage.getActionId();
        String result = cmdMessage.getResult();
        long timestamp = cmdMessage.getTimeStamp();
        String cid = cmdMessage.getClientId();

        Log.d("MarsRoomPushReceiver", "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid +
                "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    private void handleBindAlias(BindAliasCmdMessage cmdMessage) {
    }

    private void handleSetTag(SetTagCmdMessage cmdMessage) {
    }

    private void handleUnBindAlias(UnBindAliasCmdMessage cmdMessage) {
    }

}
