/*
 * On its broadcast, it rebinds NotificationService when the service is down but allowed. It then
 * registers a new CallEvent phone-state receiver on the application context, which keeps it
 * registered after onReceive returns.
 */
package com.belterex.flashnotification.repeatservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belterex.flashnotification.NotificationService;
import com.belterex.flashnotification.listener.CallEvent;

public class UpgradeReceiver extends BroadcastReceiver {
    Context c;
    @Override
    public void onReceive(final Context context, Intent intent) {
        c = context;
        if (!AlarmFun.isMyServiceRunning(NotificationService.class, context)&& AlarmFun.allowStartNotificationService(context)) {
            AlarmFun.tryReconnectServiceCo(context);

        }
        // The application context is required because a manifest receiver's Context cannot
        // register receivers itself.
        context.getApplicationContext().registerReceiver(new CallEvent(), new IntentFilter("android.intent.action.PHONE_STATE"));
    }

}
