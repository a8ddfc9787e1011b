/*
 * On any broadcast it receives, whatever the action, it rebinds NotificationService if the service
 * is not running and notification access plus the flash and SMS preferences allow it.
 */
package com.belterex.flashnotification.repeatservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belterex.flashnotification.NotificationService;

public class SensorReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!AlarmFun.isMyServiceRunning(NotificationService.class, context) && AlarmFun.allowStartNotificationService(context)) {
            AlarmFun.tryReconnectServiceCo(context);
        }
    }

}
