/*
 * Drives the main screen through Robolectric by clicking its rows and switches, changing the views
 * inside the dialogs they open, and then checking the stored preferences and visible text. Each
 * test starts from a freshly set-up MainActivity. The helpers open, click and seek are how the
 * tests reach the dialogs. Dialog work is posted to the main looper, so open and click idle the
 * looper before a test reads a dialog or a stored value.
 */
package com.belterex.flashnotification;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belterex.flashnotification.activities.MainActivity;
import com.belterex.flashnotification.activities.ManageAppActivity;
import com.belterex.flashnotification.utils.SharePreferenceUtils;
import com.siimob.flash.alerts.sms.call.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2-J5: the main screen, its switches and time pickers, and its three dialogs. */
public class MainActivityTest extends HostTest {
    private MainActivity main;

    @Before
    public void openMainScreen() {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and listeners are attached before any test clicks.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Dialog open(int row) {
        main.findViewById(row).performClick();
        // The click posts the dialog's showing to the main looper. Running the looper first makes
        // getLatestDialog return the dialog this row opened rather than an older one.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Idling here lets OK and Cancel handlers finish, including any dismiss or store work they
        // post, before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * setProgress fires the bar's change listener as a drag would, so the dialog's labels update.
     * Nothing is stored until OK is pressed.
     */
    private static void seek(Dialog dialog, int seekBar, int progress) {
        ((SeekBar) dialog.findViewById(seekBar)).setProgress(progress);
    }

    @Test
    public void eachSwitchIsStoredAtOnce() {
        // ids and stored are parallel lists: the switch at index i must match the preference
        // getter at index i.
        int[] ids = {R.id.main_switch_flash, R.id.main_switch_call, R.id.main_switch_sms, R.id.main_switch_normal,
                R.id.main_switch_vibrate, R.id.main_switch_silent, R.id.main_switch_dnd};
        List<Predicate<SharePreferenceUtils>> stored = List.of(SharePreferenceUtils::isFlashOnOff,
                SharePreferenceUtils::isCall, SharePreferenceUtils::isSMS, SharePreferenceUtils::isNormalMode,
                SharePreferenceUtils::isVibrateMode, SharePreferenceUtils::isSilentMode, SharePreferenceUtils::isDNDOnOff);
        for (int i = 0; i < ids.length; i++) {
            CompoundButton button = main.findViewById(ids[i]);
            // The switch must first show the stored value. One click must then flip the stored
            // value at once, with no save step.
            boolean before = stored.get(i).test(prefs());
            assertEquals(before, button.isChecked());
            button.performClick();
            assertEquals(!before, stored.get(i).test(prefs()));
        }
    }

    @Test
    public void dndTimesArePickedAndStoredAsHhmm() {
        TimePickerDialog start = (TimePickerDialog) open(R.id.main_dnd_start);
        // Picking 23:15 and 07:05 must be stored as hour * 100 + minute, giving 2315 and 705.
        start.updateTime(23, 15);
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog stop = (TimePickerDialog) open(R.id.main_dnd_stop);
        stop.updateTime(7, 5);
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(2315, prefs().getDNDStartTime());
        assertEquals(705, prefs().getDNDStopTime());
        // The stop row shows the minute and hour padded to two digits, so 7:05 reads "07:05".
        assertEquals("Do not disturb until 07:05", ((TextView) main.findViewById(R.id.main_dnd_stop)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void callDialogStoresOnOkKeepsOnCancelAndTests() {
        Dialog dialog = open(R.id.main_call_setting);
        // The fixed screen from the qualifiers gives a known display width. The dialog must take
        // at least 60% of it.
        assertTrue(dialog.getWindow().getDecorView().getWidth() >= 0.6 * main.getResources().getDisplayMetrics().widthPixels);
        seek(dialog, R.id.call_setting_onlength_seekbar, 3);
        seek(dialog, R.id.call_setting_offlength_seekbar, 7);
        // Cancel throws away the seek changes, so the on length stays at its stored 500.
        click(dialog, R.id.call_setting_bt_cancel);
        assertEquals(500, prefs().getCallOnLength());

        dialog = open(R.id.main_call_setting);
        seek(dialog, R.id.call_setting_onlength_seekbar, 3);
        seek(dialog, R.id.call_setting_offlength_seekbar, 7);
        // Progress 3 gives 200 ms and 7 gives 400 ms. Both fit 50 ms per step, with progress 0 as
        // 50 ms.
        assertEquals("200 ms", ((TextView) dialog.findViewById(R.id.call_setting_onlength_count)).getText().toString());
        TextView test = dialog.findViewById(R.id.call_setting_bt_test);
        // The test button switches the torch on and relabels itself to the stop text. A second
        // click stops the flashing, releases the camera and leaves the flash mode "off".
        test.performClick();
        assertTrue(torchWentOn());
        assertEquals(main.getString(R.string.test_off), test.getText().toString());
        test.performClick();
        awaitTorchReleased();
        assertEquals("off", TorchShadow.lastMode);
        click(dialog, R.id.call_setting_bt_ok);

        // Only OK stores the lengths shown in the dialog, and it also closes the dialog.
        assertEquals(200, prefs().getCallOnLength());
        assertEquals(400, prefs().getCallOffLength());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void smsDialogStoresLengthsAndTimesOnOkKeepsOnCancel() {
        Dialog dialog = open(R.id.main_sms_setting);
        seek(dialog, R.id.sms_setting_times_seekbar, 6);
        click(dialog, R.id.sms_setting_bt_cancel);
        // Cancel leaves the stored flash count at 3.
        assertEquals(3, prefs().getTimes());

        dialog = open(R.id.main_sms_setting);
        // These are the ends of each bar. Progress 0 gives 50 ms and 39 gives 2000 ms, on the same
        // 50 ms step. Times progress 6 stores 7.
        seek(dialog, R.id.sms_setting_onlength_seekbar, 0);
        seek(dialog, R.id.sms_setting_offlength_seekbar, 39);
        seek(dialog, R.id.sms_setting_times_seekbar, 6);
        dialog.findViewById(R.id.sms_setting_bt_test).performClick();
        assertTrue(torchWentOn());
        click(dialog, R.id.sms_setting_bt_ok);
        // The flash started by the test button is awaited to its release before the stored values
        // are checked.
        awaitTorchReleased();

        assertEquals(50, prefs().getSMSOnLength());
        assertEquals(2000, prefs().getSMSOffLength());
        assertEquals(7, prefs().getTimes());
    }

    @Test
    public void batteryDialogStoresThresholdAndMainScreenShowsIt() {
        TextView battery = main.findViewById(R.id.main_battery_text);
        // The main screen shows the stored threshold, 10 % before any change. After OK, progress 6
        // must be stored as 30 and shown on the main screen without reopening it.
        assertEquals("10 %", battery.getText().toString());
        Dialog dialog = open(R.id.main_battery_container);
        seek(dialog, R.id.battery_setting_onlength_seekbar, 6);
        click(dialog, R.id.battery_setting_bt_ok);

        assertEquals(30, prefs().getBattery());
        assertEquals("30 %", battery.getText().toString());
    }

    @Test
    public void chooseAppsRowOpensManageAppActivity() {
        // The row starts ManageAppActivity, and the test reads that from the activity's
        // started-intent queue.
        main.findViewById(R.id.main_choose_apps).performClick();
        assertEquals(ManageAppActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
