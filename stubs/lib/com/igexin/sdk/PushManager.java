// Stand-in for com.igexin.sdk.PushManager (outside library Getui push SDK, not served by any
// registry). Once initialised and given the app's GTIntentService, it starts that service with
// the client id (made on first use and kept in the stand-in's SharedPreferences), the service's
// process id and the online state.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import java.util.UUID;

public class PushManager {

    private static final String PREFS = "igexin_standin";
    private static final String KEY_CLIENT_ID = "clientid";
    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private Class<? extends GTIntentService> serviceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        connect();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        this.serviceClass = serviceClass;
        connect();
    }

    private void connect() {
        if (context == null || serviceClass == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(GTIntentService.EXTRA_SERVICE_PID, Process.myPid());
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
        intent.putExtra(GTIntentService.EXTRA_ONLINE, true);
        context.startService(intent);
    }
}
