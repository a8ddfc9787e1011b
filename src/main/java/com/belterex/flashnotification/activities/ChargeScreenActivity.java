/*
 * Full-screen charging screen that shows the time, date, battery percent, temperature, voltage and
 * health, plus a banner ad. A receiver registered in onCreate and unregistered in onDestroy
 * refreshes the battery views on battery broadcasts and the clock on time broadcasts. The screen
 * closes on a swipe of its main container or on the up button, and the settings button opens
 * SettingsActivity.
 */
package com.belterex.flashnotification.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.SwipeDismissBehavior;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belterex.flashnotification.SettingsActivity;
import com.belterex.flashnotification.utils.AdmobUtils;
import com.google.android.gms.ads.AdView;
import com.siimob.flash.alerts.sms.call.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChargeScreenActivity extends FragmentActivity implements View.OnClickListener {

    private AppCompatTextView tvTime, tvBatteryStatus1, tvBatteryStatus2, tvBatteryStatus3, tvDate, tv_percent;
    private ProgressBar progressBarBattery;
    private BatteryChangedReceiver batteryChangedReceiver;

    private FrameLayout bt_setting_container, bt_up_container, shimmer_view_container_container, lockscreen_container;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this and the fullscreen flag
        // come ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_screen);

        bt_setting_container = (FrameLayout) findViewById(R.id.bt_setting_container);
        bt_up_container = (FrameLayout) findViewById(R.id.bt_up_container);
        shimmer_view_container_container = (FrameLayout) findViewById(R.id.shimmer_view_container_container);
        lockscreen_container = (FrameLayout) findViewById(R.id.lockscreen_container);
        tvTime = (AppCompatTextView) findViewById(R.id.tvTime);
        tvDate = (AppCompatTextView) findViewById(R.id.tvDate);
        tvBatteryStatus1 = (AppCompatTextView) findViewById(R.id.tvBatteryStatus1);
        tvBatteryStatus2 = (AppCompatTextView) findViewById(R.id.tvBatteryStatus2);
        tvBatteryStatus3 = (AppCompatTextView) findViewById(R.id.tvBatteryStatus3);
        progressBarBattery = (ProgressBar) findViewById(R.id.progressBarBattery);
        tv_percent = (AppCompatTextView) findViewById(R.id.tv_percent);

        bt_up_container.setOnClickListener(this);
        bt_setting_container.setOnClickListener(this);

        // set date time.
        tvTime.setText(DateFormat.format("HH:mm", Calendar.getInstance().getTime()));
        SimpleDateFormat inputFormat = new SimpleDateFormat("EEE, d MMMM", Locale.getDefault());
        String currentTimeAndDate = inputFormat.format(new Date());
        tvDate.setText(currentTimeAndDate);


        // ACTION_TIME_TICK reaches only receivers registered in code, so these actions are
        // registered here rather than in the manifest. ACTION_BATTERY_CHANGED is sticky, so the
        // battery views fill in right after registration.
        batteryChangedReceiver = new BatteryChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(batteryChangedReceiver, filter);

        // Slide for finish.
        CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) lockscreen_container.getLayoutParams();
        SwipeDismissBehavior swipeDismissBehavior = new SwipeDismissBehavior();
        // The distance is a fraction of the view's width, so 2f puts the start of the fade at
        // twice the width.
        swipeDismissBehavior.setStartAlphaSwipeDistance(2f);
        swipeDismissBehavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
            @Override
            public void onDismiss(View view) {
                // A finished swipe closes the screen, the same as the up button.
                ChargeScreenActivity.this.finish();
            }

            @Override
            public void onDragStateChanged(int state) {

            }
        });
        coordinatorLayoutParams.setBehavior(swipeDismissBehavior);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(batteryChangedReceiver);
    }

    /**
     * Uses the same formats as onCreate: 24-hour hours and minutes, then the weekday abbreviation,
     * day number and full month name in the default locale.
     */
    public void setDateTime() {
        tvTime.setText(DateFormat.format("HH:mm", Calendar.getInstance().getTime()));
        SimpleDateFormat inputFormat = new SimpleDateFormat("EEE, d MMMM", Locale.getDefault());
        String currentTimeAndDate = inputFormat.format(new Date());
        tvDate.setText(currentTimeAndDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_setting_container:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_up_container:
                finish();
                break;
            default:
                break;
        }
    }


    private class BatteryChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // The level is shown as a percent without dividing by EXTRA_SCALE, and it drives
                // the progress bar directly. It defaults to 0 when the extra is missing.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                tv_percent.setText(level + "%");
                progressBarBattery.setProgress(level);

                // Temp
                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                tvBatteryStatus1.setText(temp + "°C");

                // Volt
                float volt = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 5000) / 1000f;
                tvBatteryStatus2.setText(String.format("%.2fV", volt));

                // Health
                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                String text = "Good";
                // Health values not listed here keep the default label "Good".
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_COLD:
                        text = "Cold";
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        text = "Dead";
                        break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        text = "Good";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        text = "Over Heat";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        text = "Over Voltage";
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        text = "Unknown";
                        break;
                }
                tvBatteryStatus3.setText(text);
            }else if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)
                    || intent.getAction().equals(Intent.ACTION_TIME_TICK)
                    || intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                // Any clock or timezone change redraws both the time and the date, so a date
                // rollover at midnight is picked up by the tick.
                setDateTime();
            }
        }
    }

    // Admob ads load
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the banner reloads each time the screen returns to view.
        AdView bannerAds2 = (AdView) findViewById(R.id.bannerAds2);
        AdmobUtils.loadAdsBanner(bannerAds2);
    }
}
