/*
 * Robolectric tests of the call and SMS flashes, with TorchShadow recording the torch. A ringing
 * phone-state broadcast starts CallService in the foreground, and call states set on the shadow
 * TelephonyManager then drive the torch. SMS_RECEIVED broadcasts blink with the stored lengths and
 * count. Each flash path is checked against its switch, the battery threshold and the DND window,
 * and one test runs FlashManager directly.
 */
package com.belterex.flashnotification;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.belterex.flashnotification.alert.FlashManager;
import com.belterex.flashnotification.listener.CallService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8, J9, J13: the torch for incoming calls and SMS. */
public class IncomingTest extends HostTest {

    private void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        ShadowLooper.idleMainLooper();
    }

    private void callState(int state) {
        // Resets the torch record first, so torchWentOn reports only on this state change.
        TorchShadow.reset();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, "5550100");
    }

    private boolean smsFlashes() {
        // flashed waits for the camera release after a flash, so the next call starts after the
        // blink has ended.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        ShadowLooper.idleMainLooper();
        return flashed();
    }

    @Test
    public void ringingCallBlinksUntilAnsweredAndEndedCallStopsService() {
        prefs().setCallOnLength(100);
        prefs().setCallOffLength(150);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the service is built from that intent and its
        // start command is run by hand.
        ServiceController<CallService> controller = Robolectric.buildService(CallService.class, started).create().startCommand(0, 1);
        CallService service = controller.get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(torchWentOn());
        // The ringing blink uses the stored call lengths, 100 ms on and 150 ms off.
        assertEquals(100, FlashManager.instance.getTime_on());
        assertEquals(150, FlashManager.instance.getTime_off());
        // Not callState: its reset would clear the torch's last mode while the blink is between flashes.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
        awaitTorchReleased();
        assertEquals("off", TorchShadow.lastMode);

        // CallService is listed as running in the shadow ActivityManager before the idle
        // broadcast, which is then expected to stop it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CallService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // After destroy, ringing no longer lights the torch, so listening for call states ends
        // with the service.
        controller.destroy();
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(torchWentOn());
    }

    @Test
    public void callFlashNeedsCallSwitchAndNoDndAndStopsWhenScreenTurnsOff() {
        // The service is started here without a phone-state broadcast; each check below changes
        // one condition.
        Robolectric.buildService(CallService.class).create().startCommand(0, 1);
        prefs().setCall(false);
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(torchWentOn());
        prefs().setCall(true);
        // dnd(true) puts the current time inside the window, so the call switch alone is not
        // enough.
        dnd(true);
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(torchWentOn());
        prefs().setDNDOnOff(false);
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(torchWentOn());

        // A screen-off broadcast ends the running blink, which shows as the camera release.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        awaitTorchReleased();
    }

    @Test
    public void callFlashNeedsBatteryAboveThreshold() {
        // Threshold 80 with the host battery at 80: a level equal to the threshold is not enough
        // to flash.
        prefs().setBattery(80);
        Robolectric.buildService(CallService.class).create().startCommand(0, 1);
        callState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(torchWentOn());
    }

    @Test
    public void smsBlinksStoredLengthsStoredTimes() {
        prefs().setSMSOnLength(100);
        prefs().setSMSOffLength(200);
        prefs().setTimes(4);
        // The waits run on Robolectric's clock, so uptime advances exactly 4 × (100 + 200) = 1200
        // ms.
        long before = SystemClock.uptimeMillis();
        assertTrue(smsFlashes());
        assertEquals(4, TorchShadow.torchOn.get());
        assertEquals(4 * (100 + 200), SystemClock.uptimeMillis() - before);
    }

    @Test
    public void smsFlashNeedsSmsSwitchBatteryAndNoDnd() {
        prefs().setSMS(false);
        assertFalse(smsFlashes());
        prefs().setSMS(true);
        // 10 equals the default threshold, so there is no flash; 50 is above it.
        setBattery(10);
        assertFalse(smsFlashes());
        setBattery(50);
        dnd(true);
        assertFalse(smsFlashes());
        prefs().setDNDOnOff(false);
        assertTrue(smsFlashes());
    }

    @Test
    public void torchBlinksGivenLengthsAndTimesThenReleasesCamera() {
        long before = SystemClock.uptimeMillis();
        // run is called on the test thread, so it returns only after all 3 blinks: 3 × 300 = 900
        // ms of uptime, with the torch left off and the camera released.
        FlashManager.getInstance(100, 200, 3, true).run();
        assertEquals(3, TorchShadow.torchOn.get());
        assertEquals(3 * (100 + 200), SystemClock.uptimeMillis() - before);
        assertEquals("off", TorchShadow.lastMode);
        assertTrue(TorchShadow.released);
        assertFalse(FlashManager.instance.isRunning());
    }
}
