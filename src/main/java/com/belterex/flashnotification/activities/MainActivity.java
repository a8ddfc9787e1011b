/*
 * Main settings screen. On create it asks for camera, phone-state and SMS permissions, sets its
 * seven switches and its battery and DND texts from the SharePreferenceUtils singleton, and wires
 * its clicks. Each switch change is written straight back through onCheckedChanged. The call, SMS
 * and battery rows open dialogs that are given this activity, the app row opens ManageAppActivity,
 * and the two DND texts open a time picker whose result is stored as HHMM and redrawn. The
 * singleton must be fetched before any switch or text is set, because all of them read it.
 */
package com.belterex.flashnotification.activities;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belterex.flashnotification.dialog.BatterySettingDialog;
import com.belterex.flashnotification.dialog.CallSettingDialog;
import com.belterex.flashnotification.dialog.SmsSettingDialog;
import com.belterex.flashnotification.utils.SharePreferenceUtils;
import com.siimob.flash.alerts.sms.call.R;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private SharePreferenceUtils sharePreferenceUtils;
    private TextView tvBattery, tvDNDStart, tvDNDStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        // Requested on every create with request code 1; the setup below runs at once, without
        // waiting for the user's answer.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS}, 1);

        // Each switch shows its stored value; initSwitch sets that value before attaching the
        // listener, so restoring the switches writes nothing back.
        initSwitch(R.id.main_switch_flash, sharePreferenceUtils.isFlashOnOff());
        initSwitch(R.id.main_switch_call, sharePreferenceUtils.isCall());
        initSwitch(R.id.main_switch_sms, sharePreferenceUtils.isSMS());
        initSwitch(R.id.main_switch_normal, sharePreferenceUtils.isNormalMode());
        initSwitch(R.id.main_switch_vibrate, sharePreferenceUtils.isVibrateMode());
        initSwitch(R.id.main_switch_silent, sharePreferenceUtils.isSilentMode());
        initSwitch(R.id.main_switch_dnd, sharePreferenceUtils.isDNDOnOff());

        tvBattery = (TextView) findViewById(R.id.main_battery_text);
        tvDNDStart = (TextView) findViewById(R.id.main_dnd_start);
        tvDNDStop = (TextView) findViewById(R.id.main_dnd_stop);
        // Shows the stored threshold with a percent sign, so the default 10 appears as "10 %".
        updateBattery(sharePreferenceUtils.getBattery() + " %");
        updateDNDTime();

        findViewById(R.id.main_call_setting).setOnClickListener(this);
        findViewById(R.id.main_sms_setting).setOnClickListener(this);
        findViewById(R.id.main_battery_container).setOnClickListener(this);
        findViewById(R.id.main_choose_apps).setOnClickListener(this);
        tvDNDStart.setOnClickListener(this);
        tvDNDStop.setOnClickListener(this);
    }

    /**
     * Public, like updateBattery, so other code holding this activity can share its settings
     * object and refresh the battery text.
     */
    public SharePreferenceUtils getSharePreferenceUtils() {
        return sharePreferenceUtils;
    }

    public void updateBattery(String text) {
        tvBattery.setText(text);
    }

    private void initSwitch(int id, boolean checked) {
        CompoundButton button = (CompoundButton) findViewById(id);
        // The checked state is set before the listener is attached; in the other order
        // onCheckedChanged would fire and commit the value just read.
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }

    private void updateDNDTime() {
        // Both times are packed HHMM ints, split by / 100 and % 100, so the defaults 2200 and 600
        // show as 22:00 and 06:00.
        int start = sharePreferenceUtils.getDNDStartTime(), stop = sharePreferenceUtils.getDNDStopTime();
        tvDNDStart.setText(String.format(Locale.US, "Do not disturb from %02d:%02d", start / 100, start % 100));
        tvDNDStop.setText(String.format(Locale.US, "Do not disturb until %02d:%02d", stop / 100, stop % 100));
    }

    /**
     * Asks for the DND start or stop time and stores it as HHMM.
     */
    private void pickDNDTime(final boolean start) {
        // The picker opens at the stored time, unpacked the same way, in 24-hour mode as set by
        // its last argument.
        int time = start ? sharePreferenceUtils.getDNDStartTime() : sharePreferenceUtils.getDNDStopTime();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Repacks the choice as HHMM (7:05 becomes 705), then redraws both texts so the
                // new value shows at once.
                if (start) {
                    sharePreferenceUtils.setDNDStartTime(hourOfDay * 100 + minute);
                } else {
                    sharePreferenceUtils.setDNDStopTime(hourOfDay * 100 + minute);
                }
                updateDNDTime();
            }
        }, time / 100, time % 100, true).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The ids are the ones initSwitch attached; any other id falls through and nothing is
        // stored.
        switch (buttonView.getId()) {
            case R.id.main_switch_flash:
                sharePreferenceUtils.setFlashOnOff(isChecked);
                break;
            case R.id.main_switch_call:
                sharePreferenceUtils.setCall(isChecked);
                break;
            case R.id.main_switch_sms:
                sharePreferenceUtils.setSMS(isChecked);
                break;
            case R.id.main_switch_normal:
                sharePreferenceUtils.setNormalMode(isChecked);
                break;
            case R.id.main_switch_vibrate:
                sharePreferenceUtils.setVibrateMode(isChecked);
                break;
            case R.id.main_switch_silent:
                sharePreferenceUtils.setSilentMode(isChecked);
                break;
            case R.id.main_switch_dnd:
                sharePreferenceUtils.setDNDOnOff(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every dialog gets the same minimum-width light dialog theme; both DND texts share
        // pickDNDTime, which is told which end of the window to change.
        switch (v.getId()) {
            case R.id.main_call_setting:
                new CallSettingDialog(this, R.style.Theme_AppCompat_Light_Dialog_MinWidth).show();
                break;
            case R.id.main_sms_setting:
                new SmsSettingDialog(this, R.style.Theme_AppCompat_Light_Dialog_MinWidth).show();
                break;
            case R.id.main_battery_container:
                new BatterySettingDialog(this, R.style.Theme_AppCompat_Light_Dialog_MinWidth).show();
                break;
            case R.id.main_choose_apps:
                startActivity(new Intent(this, ManageAppActivity.class));
                break;
            case R.id.main_dnd_start:
                pickDNDTime(true);
                break;
            case R.id.main_dnd_stop:
                pickDNDTime(false);
                break;
        }
    }
}
