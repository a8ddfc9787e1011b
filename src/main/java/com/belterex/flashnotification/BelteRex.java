/*
 * Application subclass whose onCreate only runs the framework's default startup.
 */
package com.belterex.flashnotification;

import android.app.Application;

public class BelteRex extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
