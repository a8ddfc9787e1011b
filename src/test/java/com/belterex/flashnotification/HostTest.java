package com.belterex.flashnotification;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.belterex.flashnotification.alert.FlashManager;
import com.belterex.flashnotification.utils.SharePreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** The host's part: a fresh app, its battery at 80 %, the camera recorded by TorchShadow. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TorchShadow.class)
public abstract class HostTest {
    protected Application app;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field settings = SharePreferenceUtils.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        FlashManager.instance = null;
        NotificationService.isActive = false;
        TorchShadow.reset();
        setBattery(80);
    }

    @After
    public void torchOff() {
        if (FlashManager.instance != null && FlashManager.instance.isRunning()) {
            FlashManager.instance.stop();
            await(() -> !FlashManager.instance.isRunning());
        }
    }

    protected SharePreferenceUtils prefs() {
        return SharePreferenceUtils.getInstance(app);
    }

    protected void setBattery(int percent) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** True once the torch went on; false when it stayed off for 300 ms. */
    protected static boolean torchWentOn() {
        long end = System.currentTimeMillis() + 300;
        while (TorchShadow.torchOn.get() == 0 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        return TorchShadow.torchOn.get() > 0;
    }

    /** True once a blinking with a given count went on and ended; false when the torch stayed off. */
    protected static boolean flashed() {
        boolean flashed = torchWentOn();
        if (flashed) {
            awaitTorchReleased();
        }
        return flashed;
    }

    /**
     * DND on, from two hours after now until one hour after now (across midnight, now inside), or,
     * with nowInside false, from one hour after now until two hours after now.
     */
    protected void dnd(boolean nowInside) {
        Calendar calendar = Calendar.getInstance();
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        prefs().setDNDOnOff(true);
        prefs().setDNDStartTime(hhmm(now + (nowInside ? 120 : 60)));
        prefs().setDNDStopTime(hhmm(now + (nowInside ? 60 : 120)));
    }

    private static int hhmm(int minutes) {
        minutes %= 24 * 60;
        return minutes / 60 * 100 + minutes % 60;
    }

    /** Waits for a blinking with a given count to end: the camera released. */
    protected static void awaitTorchReleased() {
        await(() -> TorchShadow.released);
    }

    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }
}
