// Stand-in for com.igexin.sdk.GTIntentService (outside library Getui push SDK, not served by any
// registry). The service registered with PushManager is started with intents carrying the extras
// below; each extra present is handed to its callback, in the order they are listed.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    /** int: the push service's process id, for onReceiveServicePid. */
    public static final String EXTRA_SERVICE_PID = "com.igexin.sdk.extra.SERVICE_PID";
    /** String: the client id, for onReceiveClientId. */
    public static final String EXTRA_CLIENT_ID = "com.igexin.sdk.extra.CLIENT_ID";
    /** boolean: whether the push connection is online, for onReceiveOnlineState. */
    public static final String EXTRA_ONLINE = "com.igexin.sdk.extra.ONLINE";
    /** byte[]: a pass-through payload, for onReceiveMessageData. */
    public static final String EXTRA_PAYLOAD = "com.igexin.sdk.extra.PAYLOAD";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_SERVICE_PID)) {
                onReceiveServicePid(this, intent.getIntExtra(EXTRA_SERVICE_PID, 0));
            }
            if (intent.hasExtra(EXTRA_CLIENT_ID)) {
                onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
            }
            if (intent.hasExtra(EXTRA_ONLINE)) {
                onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
            }
            if (intent.hasExtra(EXTRA_PAYLOAD)) {
                onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    /**
     * This stub never calls this method or the two notification callbacks; the real SDK delivers
     * command results and notification arrivals and clicks through them.
     */
    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
