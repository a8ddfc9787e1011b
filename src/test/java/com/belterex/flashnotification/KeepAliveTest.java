/*
 * Robolectric tests checking that boot, package-replaced, the restart broadcast, a destroyed
 * NotificationService and its repeat alarm each lead to a listener reconnect. A reconnect shows as
 * the listener component left explicitly enabled plus a rebind request; reconnected reads both and
 * then clears them. Each test starts with the secure listener setting empty, so only tests that
 * enable the listener expect a reconnect. Boot also posts a status notification whose title
 * follows the flash switch.
 */
package com.belterex.flashnotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belterex.flashnotification.listener.CallEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: boot, upgrade, the restart broadcast and the repeat alarm rebind the notification listener. */
public class KeepAliveTest extends HostTest {

    private ComponentName listener() {
        return new ComponentName(app, NotificationService.class);
    }

    @Before
    public void listenerNotEnabled() {
        // Runs after HostTest's setup; an empty setting means the listener is not granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
    }

    private void enableListener() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener().flattenToString());
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    /** True when the listener was toggled and a rebind asked for since the last call. */
    private boolean reconnected() {
        PackageManager pm = app.getPackageManager();
        // A toggle leaves the setting explicitly ENABLED, which differs from the DEFAULT value set
        // below.
        boolean toggled = pm.getComponentEnabledSetting(listener()) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        boolean rebind = ShadowNotificationListenerService.getRebindRequestCount() > 0;
        // Resetting the setting and the rebind count makes each call measure only what happened
        // since the previous one.
        pm.setComponentEnabledSetting(listener(), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        ShadowNotificationListenerService.reset();
        return toggled && rebind;
    }

    private String bootNotificationTitle() {
        // Id 100 is the notification that boot posts.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100);
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void bootPostsEnabledRegistersCallEventAndReconnects() {
        enableListener();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals("Flash Notification is Enabled", bootNotificationTitle());
        boolean callEvent = false;
        // Using |= scans every receiver; one CallEvent that filters phone-state changes is enough.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            callEvent |= wrapper.getBroadcastReceiver() instanceof CallEvent
                    && wrapper.getIntentFilter().hasAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        }
        assertTrue(callEvent);
        assertTrue(reconnected());
    }

    @Test
    public void bootWithFlashOffPostsDisabledAndDoesNotReconnect() {
        enableListener();
        prefs().setFlashOnOff(false);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals("Flash Notification is Disabled", bootNotificationTitle());
        // With the flash switch off, boot posts Disabled and skips the reconnect even though the
        // listener is enabled.
        assertFalse(reconnected());
    }

    @Test
    public void upgradeAndRestartBroadcastReconnectOnlyAnEnabledListener() {
        String[] actions = {Intent.ACTION_MY_PACKAGE_REPLACED, "vipsoft.restart.service"};
        // Without the listener enabled neither action reconnects; once it is enabled, both do.
        for (String action : actions) {
            broadcast(action);
            assertFalse(action, reconnected());
        }
        enableListener();
        for (String action : actions) {
            broadcast(action);
            assertTrue(action, reconnected());
        }
    }

    @Test
    public void destroyedListenerSendsRestartAndSetsRepeatAlarm() {
        enableListener();
        // Binding and then destroying the service triggers the restart broadcast, which is handled
        // on the main looper below.
        Robolectric.buildService(NotificationService.class).create().bind().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(reconnected());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Firing the repeat alarm left by the destroyed service yields another reconnect.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        assertTrue(reconnected());
    }
}
