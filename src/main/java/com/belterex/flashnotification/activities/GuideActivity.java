package com.belterex.flashnotification.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.siimob.flash.alerts.sms.call.R;

/**
 * Shown over the notification-listener settings that ManageAppActivity opens: tells the user to
 * switch this app on there; a tap closes it.
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guide_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
