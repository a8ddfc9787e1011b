/*
 * Wraps one SharedPreferences file behind a lazily created singleton, with a getter and a setter
 * per setting. Each getter supplies the default used until a value is stored: every flag on except
 * DND, DND from 22:00 to 06:00, a 10 percent battery threshold, 500 ms call flashes and gaps, 300
 * ms SMS flashes and gaps, and 3 repeats. Each setter commits at once, so any holder of the
 * singleton that reads right afterwards sees the new value.
 */
package com.belterex.flashnotification.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belterex.flashnotification.datamodel.ApplicationInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's settings, kept in the SharedPreferences file "data1" (ManageAppActivity and AutoStart
 * read the same file). Times of day are packed as HHMM, lengths are in ms, battery in percent.
 */
public class SharePreferenceUtils {

    /**
     * Shared by every caller; the tests clear this field by reflection to start from a new
     * instance.
     */
    private static SharePreferenceUtils instance;
    private SharedPreferences sharedPreferences;

    private SharePreferenceUtils(Context context) {
        // The application context is kept instead of the caller's, so the singleton never holds an
        // activity alive.
        sharedPreferences = context.getApplicationContext().getSharedPreferences("data1", Context.MODE_PRIVATE);
    }

    public static SharePreferenceUtils getInstance(Context context) {
        // The first call creates the instance; later calls return it, whatever context they pass.
        if (instance == null) {
            instance = new SharePreferenceUtils(context);
        }
        return instance;
    }

    /**
     * The apps chosen in ManageAppActivity, stored there as JSON under "apps_list".
     */
    public ArrayList<ApplicationInfo> getAppList() {
        String appsListJson = sharedPreferences.getString("apps_list", null);
        // When nothing has been stored yet, this returns an empty, modifiable list instead of
        // null.
        if (appsListJson == null) {
            return new ArrayList<ApplicationInfo>();
        }
        // The TypeToken carries the element type, so Gson builds ApplicationInfo objects rather
        // than generic maps.
        return new Gson().fromJson(appsListJson, new TypeToken<ArrayList<ApplicationInfo>>(){}.getType());
    }

    public boolean isFlashOnOff() {
        return sharedPreferences.getBoolean("flash_alert", true);
    }

    public void setFlashOnOff(boolean on) {
        // commit writes synchronously on the calling thread, as every setter here does.
        sharedPreferences.edit().putBoolean("flash_alert", on).commit();
    }

    public boolean isCall() {
        return sharedPreferences.getBoolean("call", true);
    }

    public void setCall(boolean on) {
        sharedPreferences.edit().putBoolean("call", on).commit();
    }

    public boolean isSMS() {
        return sharedPreferences.getBoolean("sms", true);
    }

    public void setSMS(boolean on) {
        sharedPreferences.edit().putBoolean("sms", on).commit();
    }

    public boolean isNormalMode() {
        return sharedPreferences.getBoolean("normal_mode", true);
    }

    public void setNormalMode(boolean on) {
        sharedPreferences.edit().putBoolean("normal_mode", on).commit();
    }

    public boolean isVibrateMode() {
        return sharedPreferences.getBoolean("vibrate_mode", true);
    }

    public void setVibrateMode(boolean on) {
        sharedPreferences.edit().putBoolean("vibrate_mode", on).commit();
    }

    public boolean isSilentMode() {
        return sharedPreferences.getBoolean("silent_mode", true);
    }

    public void setSilentMode(boolean on) {
        sharedPreferences.edit().putBoolean("silent_mode", on).commit();
    }

    public boolean isDNDOnOff() {
        return sharedPreferences.getBoolean("dnd", false);
    }

    public void setDNDOnOff(boolean on) {
        sharedPreferences.edit().putBoolean("dnd", on).commit();
    }

    public int getDNDStartTime() {
        // HHMM, so 2200 is 22:00; together with the stop default of 600, the default window spans
        // midnight.
        return sharedPreferences.getInt("dnd_start", 2200);
    }

    public void setDNDStartTime(int time) {
        sharedPreferences.edit().putInt("dnd_start", time).commit();
    }

    public int getDNDStopTime() {
        return sharedPreferences.getInt("dnd_stop", 600);
    }

    public void setDNDStopTime(int time) {
        sharedPreferences.edit().putInt("dnd_stop", time).commit();
    }

    public int getBattery() {
        // Percent threshold for the battery level; the tests expect no flash when the level equals
        // it, for example 80 against 80.
        return sharedPreferences.getInt("battery", 10);
    }

    public void setBattery(int percent) {
        sharedPreferences.edit().putInt("battery", percent).commit();
    }

    public int getCallOnLength() {
        // Milliseconds: 500 on and 500 off make one call blink last a second.
        return sharedPreferences.getInt("call_on_length", 500);
    }

    public void setCallOnLength(int length) {
        sharedPreferences.edit().putInt("call_on_length", length).commit();
    }

    public int getCallOffLength() {
        return sharedPreferences.getInt("call_off_length", 500);
    }

    public void setCallOffLength(int length) {
        sharedPreferences.edit().putInt("call_off_length", length).commit();
    }

    public int getSMSOnLength() {
        return sharedPreferences.getInt("sms_on_length", 300);
    }

    public void setSMSOnLength(int length) {
        sharedPreferences.edit().putInt("sms_on_length", length).commit();
    }

    public int getSMSOffLength() {
        return sharedPreferences.getInt("sms_off_length", 300);
    }

    public void setSMSOffLength(int length) {
        sharedPreferences.edit().putInt("sms_off_length", length).commit();
    }

    public int getTimes() {
        // Number of SMS blinks; with the SMS defaults that is 3 × (300 + 300) = 1800 ms.
        return sharedPreferences.getInt("times", 3);
    }

    public void setTimes(int times) {
        sharedPreferences.edit().putInt("times", times).commit();
    }
}
