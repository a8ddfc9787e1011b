/*
 * Runs as a sticky service, and as a foreground service on Android O and later, that watches call
 * state while it is alive. onCreate registers a screen-off receiver, records the battery level
 * once and attaches MyPhoneStateListener to TelephonyManager; onDestroy detaches both. On a
 * ringing call the listener checks the ringer-mode preference, the DND window, the flash and call
 * switches and the battery threshold, then replaces any earlier flash with a new FlashManager
 * thread. A ringing call outside DND that fails these checks, or an off-hook state, stops the
 * running FlashManager, and turning the screen off stops and drops the current one.
 */
package com.belterex.flashnotification.listener;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belterex.flashnotification.activities.MainActivity;
import com.belterex.flashnotification.alert.FlashManager;
import com.belterex.flashnotification.utils.SharePreferenceUtils;
import com.gelitenight.waveview.library.R;

import java.util.Calendar;

public class CallService extends Service {
    private Context mContext;
    private int mBattery;
    private SharePreferenceUtils sharePreferenceUtils;
    private AudioManager am;
    private FlashManager flashManager;
    /**
     * The instance is kept so onDestroy can pass the same object with LISTEN_NONE to detach it.
     */
    MyPhoneStateListener myPhoneStateListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers for screen-off broadcasts; onDestroy unregisters it.
     */
    public void resScreen() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, intentFilter);
    }
    /**
     * Turning the screen off stops the current flash and clears the field, so a later ring builds
     * a fresh manager.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.e("flashflash", "Callservice tat flash ");
                if (flashManager != null) {
                    flashManager.stop();
                    flashManager = null;
                }
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("bruno", "onCreateService()");
        Log.e("bruno", "onStartCommand()");
        // The screen-off receiver is registered before the try block, so it is registered even if
        // the telephony setup below throws.
        resScreen();
        myPhoneStateListener = new MyPhoneStateListener();
        try {
            sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
            mContext = this;
            am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The battery is read only once, at creation; every later ring compares this snapshot,
            // so a service created at 30% keeps using 30.
            mBattery = getBatteryLevel(mContext);
            Log.e("status", "myPhoneStateListener()");

            TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure in this setup is only printed, and the service keeps running without
            // call-state callbacks.
            mgr.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every start command so the deadline that follows startForegroundService is
            // always met.
            startInForeground();
        }
        // START_STICKY makes the system recreate the service after killing it, and then onCreate
        // registers the listener again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Both steps share one try block, so if unregisterReceiver throws, the listener is not
            // detached.
            unregisterReceiver(mReceiver);
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the receiver's version, and also returns 50 when reading the sticky intent
     * throws.
     */
    public int getBatteryLevel(Context context) {
        try {
            Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level == -1 || scale == -1) {
                return 50;
            }
            return (int) (((float) level / (float) scale) * 100.0f);

        } catch (Exception e) {
        }
        return 50;
    }

    private void startInForeground() {

        // The app name serves as both the channel id and the channel name, so the notification and
        // the channel created below match.
        String channelId = getResources().getString(R.string.app_name);
        Notification notification =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(com.siimob.flash.alerts.sms.call.R.drawable.ic_flash_on_white_24dp)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText("is Enabled")
                        .setTicker("TICKER")
                        .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0)) // action when user click on notification
                        .build();

        // Creating a channel that already exists does not add a second one, so repeating this on
        // each start command is harmless.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getResources().getString(R.string.app_name), getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("is Enabled");
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        // startForeground requires a non-zero notification id; 1 is used.
        startForeground(1, notification);
    }

    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String ignored) {

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: {
                    boolean mode = false;
                    switch (am.getRingerMode()) {
                        case AudioManager.RINGER_MODE_NORMAL:
                            mode = sharePreferenceUtils.isNormalMode();
                            break;
                        case AudioManager.RINGER_MODE_SILENT:
                            mode = sharePreferenceUtils.isSilentMode();
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            mode = sharePreferenceUtils.isVibrateMode();
                            break;
                        default:
                            mode = false;
                    }
                    boolean isDNDTime = false;
                    Calendar now = Calendar.getInstance();
                    // HHMM encoding, so 14:05 becomes 1405.
                    int timeNow = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
                    int startDND = sharePreferenceUtils.getDNDStartTime(), stopDND = sharePreferenceUtils.getDNDStopTime();
                    // The window is shifted onto a 0–4800 scale and is half-open. For start 2200
                    // and stop 600, stop becomes 3000; at 100 the time becomes 2500, which lies in
                    // [2200, 3000), so it counts as DND. At 600 the time becomes 3000 and does
                    // not. With start 900 and stop 1700, 800 becomes 3200 and falls outside. When
                    // start equals stop the window is empty.
                    if (stopDND < startDND) {
                        // Add 2400 so a DND window past midnight can be checked
                        stopDND += 2400;
                    }
                    if(timeNow < startDND) {
                        timeNow += 2400;
                    }

                    if (timeNow >= startDND && timeNow < stopDND) {
                        isDNDTime = true;
                    }

                    // The break here skips the off-hook stop below, so a flash already running is
                    // left alone.
                    if (isDNDTime && sharePreferenceUtils.isDNDOnOff()) {
                        // Do not use flash
                        break;
                    } else if (sharePreferenceUtils.isFlashOnOff() && sharePreferenceUtils.isCall() && mode && mBattery > sharePreferenceUtils.getBattery()) {
                        Log.e("status", "CALL_STATE_RINGING Case : 111111");
                        // Any earlier flash is stopped before the field is replaced, so two flash
                        // threads do not run from this service.
                        if (flashManager != null) {
                            flashManager.stop();
                            flashManager = null;
                        }
                        flashManager = FlashManager.getInstance(sharePreferenceUtils.getCallOnLength(), sharePreferenceUtils.getCallOffLength(), 0, mode);
                        new Thread(flashManager).start();
                        Log.e("status", "Case : 111111");
                        break;
                    }
                    // Otherwise fall through and stop any running flash
                }

                // Stops through FlashManager.getInstance() rather than the flashManager field.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.e("status", "Case : 22222 ");
                    if (FlashManager.getInstance().isRunning()) {
                        FlashManager.getInstance().stop();
                    }
                    break;

                // Idle does nothing here; CallEvent handles the non-ringing broadcast by stopping
                // the flash and this service.
                case TelephonyManager.CALL_STATE_IDLE:

                    break;

                default:
                    try {
                        Log.e("status", "Case : default " + String.valueOf(state));
                    } catch (Exception c) {

                    }
            }
        }
    }
}
