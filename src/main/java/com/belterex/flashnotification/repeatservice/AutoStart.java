/*
 * On receiving its broadcast, which its log tag calls a reboot, it posts a notification saying
 * whether flash alerts are enabled. It then registers a CallEvent receiver for phone-state changes
 * and rebinds NotificationService if the service is down but allowed. Everything runs inside a try
 * whose catch discards the exception, so a failure at any step silently skips the steps after it.
 */
package com.belterex.flashnotification.repeatservice;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.belterex.flashnotification.NotificationService;
import com.belterex.flashnotification.activities.MainActivity;
import com.belterex.flashnotification.listener.CallEvent;
import com.siimob.flash.alerts.sms.call.R;

public class AutoStart extends BroadcastReceiver {

    /**
     * The builder and createNotificationChannel both use this channel id; on API 26+ a
     * notification only shows on a channel that exists.
     */
    private String chanelID = "fa_ch_1";
    /**
     * This field is static and reassigned on every onReceive, and it is read only within that same
     * call.
     */
    private static SharedPreferences pre;

    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.e("status", "reboot");
        try {
            // MODE_MULTI_PROCESS exists from API 11 (HONEYCOMB); older versions fall back to
            // MODE_PRIVATE, and both open the same "data1" file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pre = context.getSharedPreferences("data1", Context.MODE_MULTI_PROCESS);
            } else {
                pre = context.getSharedPreferences("data1", Context.MODE_PRIVATE);
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, chanelID)
                    .setSmallIcon(R.drawable.ic_flash_on_white_24dp)
                    .setContentText("Touch for other options.");
            Intent smsIntent = new Intent(context, MainActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // addParentStack adds MainActivity's declared parent activities under it, so Back
            // after a tap walks that hierarchy.
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(smsIntent);

            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setOngoing(false);
            mBuilder.setAutoCancel(true);
            // "flash_alert" defaults to true, so a missing value reports Enabled; the title takes
            // app_name from the waveview library's R class.
            if (pre.getBoolean("flash_alert", true)) {
                mBuilder.setContentTitle(context.getResources().getString(com.gelitenight.waveview.library.R.string.app_name) + " is Enabled");
            } else {
                mBuilder.setContentTitle(context.getResources().getString(com.gelitenight.waveview.library.R.string.app_name) + " is Disabled");
            }

            // On API 26+ the channel must exist before notify. Creating a channel that already
            // exists does not reset settings the user has changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(context);
                mBuilder.setChannelId(chanelID);
            }

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 100 means a later broadcast replaces this notification instead of
            // adding another.
            nm.notify(100, mBuilder.build());
            // The application context is used because a manifest receiver's own Context may not
            // register receivers. Registering there also keeps CallEvent active after onReceive
            // returns.
            context.getApplicationContext().registerReceiver(new CallEvent(), new IntentFilter("android.intent.action.PHONE_STATE"));
            if (!AlarmFun.isMyServiceRunning(NotificationService.class, context)&& AlarmFun.allowStartNotificationService(context)) {
                AlarmFun.tryReconnectServiceCo(context);
            }
            Log.e("status", "register again");
        } catch (Exception e)
      {

      }
  }

    /**
     * Builds channel chanelID at IMPORTANCE_DEFAULT, with the app name as both name and
     * description. The inner version check is also needed for NotificationChannel to compile
     * against lower API levels. Exceptions are discarded.
     */
    private void createNotificationChannel(final Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = context.getString(com.gelitenight.waveview.library.R.string.app_name);
                String description = context.getString(com.gelitenight.waveview.library.R.string.app_name);
                final int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel(chanelID, name, importance);
                mChannel.setDescription(description);
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        catch (Exception e){

        }
    }




}
