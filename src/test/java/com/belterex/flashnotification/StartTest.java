/*
 * Runs the app's start as the launcher runs it. The splash screen waits on the main looper's clock
 * and then starts the main screen. The test builds that main screen from the intent the splash
 * started and checks that it shows.
 */
package com.belterex.flashnotification;

import android.content.Intent;

import com.belterex.flashnotification.activities.MainActivity;
import com.belterex.flashnotification.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as the launcher does it: SplashActivity, its 5 s, then the MainActivity that
 * the splash started (README: the start command).
 */
public class StartTest extends HostTest {

    @Test
    public void splashOpensMainScreenAfterFiveSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // At 4.9 s the splash has neither finished nor started anything. The last 100 ms, reaching
        // 5 s, triggers both.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // The main screen is built from the very intent the splash started, so extras set by the
        // splash reach it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started).setup();
        assertTrue(main.get().getWindow().getDecorView().isShown());
        System.out.println("Started " + main.get().getTitle() + ": " + main.get().getLocalClassName());
    }
}
