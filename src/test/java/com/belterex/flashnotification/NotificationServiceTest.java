/*
 * Binds NotificationService the way the system binds a listener, with only com.example.chat
 * chosen, and posts notifications to it directly. Each post resets the torch record first and then
 * reports whether the torch went on. The tests cover the app filter, the battery threshold, the
 * ringer-mode switches, the master flash switch and a do-not-disturb window.
 */
package com.belterex.flashnotification;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J7: the listener, bound as the system binds it, flashes for the chosen apps' notifications. */
public class NotificationServiceTest extends HostTest {
    private NotificationService service;

    @Before
    public void bindListener() {
        app.getSharedPreferences("data1", 0).edit()
                .putString("apps_list", "[{\"packageName\":\"com.example.chat\"}]").commit();
        // bind() calls onBind as the system would, so the listener is set up before any
        // notification is posted.
        service = Robolectric.buildService(NotificationService.class, new Intent()).create().bind().get();
    }

    private boolean post(String packageName) {
        // Clearing the torch record first makes each post report only its own flashing.
        TorchShadow.reset();
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                new Notification(), Process.myUserHandle(), null, 0));
        return flashed();
    }

    @Test
    public void chosenAppFlashesFiveTimesOtherAppNever() {
        // The result is checked on Robolectric's controlled clock, so the time taken is exact.
        // With the defaults, 5 flashes of 500 ms on and 500 ms off must take 5 * 1000 = 5000 ms.
        long before = SystemClock.uptimeMillis();
        assertTrue(post("com.example.chat"));
        assertEquals(5, TorchShadow.torchOn.get());
        assertEquals(5 * (500 + 500), SystemClock.uptimeMillis() - before);

        assertFalse(post("com.example.other"));
    }

    @Test
    public void otherAppDoesNotFlashAfterChosenAppWasHeldBack() {
        // A threshold of 80 holds back Chat's flash. After the threshold returns to 10, the other
        // app must still not flash, while Chat flashes again.
        prefs().setBattery(80);
        assertFalse(post("com.example.chat"));
        prefs().setBattery(10);
        assertFalse(post("com.example.other"));
        assertTrue(post("com.example.chat"));
    }

    @Test
    public void batteryMustBeAboveThreshold() {
        // The level must be strictly above the threshold of 10: 10 gives no flash, and 11 flashes.
        setBattery(10);
        assertFalse(post("com.example.chat"));
        setBattery(11);
        assertTrue(post("com.example.chat"));
    }

    @Test
    public void ringerModeMustBeEnabled() {
        // With the ringer silent and silent mode off, nothing flashes. Silent mode on still
        // flashes nothing while the master flash switch is off.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        prefs().setSilentMode(false);
        assertFalse(post("com.example.chat"));
        prefs().setFlashOnOff(false);
        prefs().setSilentMode(true);
        assertFalse(post("com.example.chat"));
    }

    @Test
    public void dndWindowAcrossMidnightHoldsFlashBack() {
        dnd(true);
        assertFalse(post("com.example.chat"));
        dnd(false);
        assertTrue(post("com.example.chat"));
    }
}
