/*
 * Robolectric tests of the charging screen. A power-connected broadcast opens ChargeScreenActivity
 * and starts ScreenStatusService, a later screen-off reopens the screen, and power-disconnected
 * stops the service. Other tests drive the screen itself with a sticky battery broadcast and a
 * time tick. One test switches key_open_lockscreens off through SettingsActivity and checks that
 * neither path opens the screen.
 */
package com.belterex.flashnotification;

import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belterex.flashnotification.activities.ChargeScreenActivity;
import com.belterex.flashnotification.service.ScreenStatusService;
import com.siimob.flash.alerts.sms.call.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10, J11: the charging screen, and its setting. */
public class ChargeScreenTest extends HostTest {

    private void broadcast(String action) {
        // Idling the main looper runs the receivers before the caller asserts.
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    private String startedActivity() {
        // Each call consumes the next recorded start, so null means nothing was started since the
        // last check.
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void powerConnectedOpensScreenAndScreenOffOpensItAgainUntilDisconnected() {
        broadcast(Intent.ACTION_POWER_CONNECTED);
        assertEquals(ChargeScreenActivity.class.getName(), startedActivity());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScreenStatusService.class.getName(), service.getComponent().getClassName());

        // Robolectric only records service starts, so the service is created by hand from the
        // recorded intent; the screen-off below is expected to reach it.
        Robolectric.buildService(ScreenStatusService.class, service).create();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(ChargeScreenActivity.class.getName(), startedActivity());

        broadcast(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals(ScreenStatusService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void screenShowsBatteryAndClockAndUpCloses() {
        ChargeScreenActivity screen = Robolectric.buildActivity(ChargeScreenActivity.class).setup().get();
        // Temperature is in tenths of a degree and voltage in millivolts: 312 shows as 31°C and
        // 4215 as 4.215 V, formatted by String.format with the default locale.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 64)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4215)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        ShadowLooper.idleMainLooper();
        assertEquals("64%", text(screen, R.id.tv_percent));
        assertEquals(64, ((ProgressBar) screen.findViewById(R.id.progressBarBattery)).getProgress());
        assertEquals("31°C", text(screen, R.id.tvBatteryStatus1));
        assertEquals(String.format("%.2fV", 4.215f), text(screen, R.id.tvBatteryStatus2));
        assertEquals("Over Heat", text(screen, R.id.tvBatteryStatus3));

        ((TextView) screen.findViewById(R.id.tvTime)).setText("");
        // The clock was blanked just above, so this match proves the tick rewrote it as HH:MM.
        broadcast(Intent.ACTION_TIME_TICK);
        assertTrue(text(screen, R.id.tvTime).matches("\\d\\d:\\d\\d"));

        screen.findViewById(R.id.bt_up_container).performClick();
        assertTrue(screen.isFinishing());
    }

    private static String text(ChargeScreenActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsSwitchOffKeepsScreenClosed() {
        ChargeScreenActivity screen = Robolectric.buildActivity(ChargeScreenActivity.class).setup().get();
        screen.findViewById(R.id.bt_setting_container).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // The switch defaults to on; unchecking it persists false to the default shared
        // preferences, not to the data1 file.
        SwitchPreference openScreen = (SwitchPreference) settingsActivity.findPreference("key_open_lockscreens");
        assertTrue(openScreen.isChecked());
        openScreen.setChecked(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_open_lockscreens", true));

        // With the switch off, neither power-connected nor screen-off starts an activity, even
        // once ScreenStatusService has been created.
        broadcast(Intent.ACTION_POWER_CONNECTED);
        assertNull(startedActivity());
        Robolectric.buildService(ScreenStatusService.class).create();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull(startedActivity());
    }
}
