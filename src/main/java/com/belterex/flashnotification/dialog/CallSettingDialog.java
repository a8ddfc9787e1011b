/*
 * Dialog for the call flash on and off durations, each chosen on a seek bar where progress p means
 * (p+1)*50 ms, so 0 is 50 ms. The test button toggles a live preview on the shared FlashManager,
 * which keeps blinking until stopped, and moving a bar during the test retunes it. OK stores both
 * durations in MainActivity's preferences, and any way of closing stops the preview.
 */
package com.belterex.flashnotification.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belterex.flashnotification.activities.MainActivity;
import com.belterex.flashnotification.alert.FlashManager;
import com.siimob.flash.alerts.sms.call.R;

public class CallSettingDialog extends Dialog {

	private MainActivity main;
	private SeekBar sbOnLength, sbOffLength;
	private TextView tvOnLengthCount, tvOffLengthCount;
	private TextView tvOk, tvCancel, tvTest;
	/**
	 * Non-null exactly while the test preview is toggled on; the click handler uses it as the
	 * toggle state.
	 */
	private FlashManager flashManager;

	public CallSettingDialog(MainActivity ctx, int theme) {
		super(ctx, theme);
		main = ctx;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_call_setting);

		tvOnLengthCount = (TextView) findViewById(R.id.call_setting_onlength_count);
		tvOffLengthCount = (TextView) findViewById(R.id.call_setting_offlength_count);

		tvOk = (TextView) findViewById(R.id.call_setting_bt_ok);
		tvCancel = (TextView) findViewById(R.id.call_setting_bt_cancel);
		tvTest = (TextView) findViewById(R.id.call_setting_bt_test);
		sbOnLength = (SeekBar) findViewById(R.id.call_setting_onlength_seekbar);
		sbOffLength = (SeekBar) findViewById(R.id.call_setting_offlength_seekbar);

		sbOnLength.setOnSeekBarChangeListener(onSeekBarChangeListener);
		sbOffLength.setOnSeekBarChangeListener(onSeekBarChangeListener);

		tvOk.setOnClickListener(onClickListener);
		tvCancel.setOnClickListener(onClickListener);
		tvTest.setOnClickListener(onClickListener);

		// Inverse of (p+1)*50: a stored 500 ms becomes 500/50-1 = 9.
		sbOnLength.setProgress(main.getSharePreferenceUtils()
				.getCallOnLength() / 50 - 1);
		sbOffLength.setProgress(main.getSharePreferenceUtils()
				.getCallOffLength() / 50 - 1);

		tvOnLengthCount.setText(main.getSharePreferenceUtils()
				.getCallOnLength() + " ms");
		tvOffLengthCount.setText(main.getSharePreferenceUtils()
				.getCallOffLength() + " ms");
		// Cancel and dismiss, which OK and Cancel also trigger, both stop the preview so the
		// blinking ends with the dialog.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (flashManager != null) {
					flashManager.stop();
				}
			}

		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (flashManager != null) {
					flashManager.stop();
				}
			}

		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.call_setting_bt_test:
				if (flashManager == null) {
					tvTest.setText(main.getResources().getString(
							R.string.test_off));
					// Repeat 0 keeps blinking until stop; the current bar positions become the
					// shared instance's durations.
					flashManager = FlashManager.getInstance(
							(sbOnLength.getProgress() + 1) * 50,
							(sbOffLength.getProgress() + 1) * 50, 0, false);
					// Each press starts a new thread; its run returns at once if an earlier run is
					// still active.
					new Thread(flashManager).start();
				} else {
					tvTest.setText(main.getResources().getString(
							R.string.test_on));
					if (flashManager.isRunning()) {
						flashManager.stop();
					}
					// Dropping the reference only resets the toggle; the shared instance lives on
					// for the next getInstance.
					flashManager = null;
				}
				break;
			case R.id.call_setting_bt_ok:
				// Saves what the bars show, e.g. progress 3 is stored as 200 ms.
				main.getSharePreferenceUtils().setCallOnLength(
						(sbOnLength.getProgress() + 1) * 50);
				main.getSharePreferenceUtils().setCallOffLength(
						(sbOffLength.getProgress() + 1) * 50);
				dismiss();
				break;
			case R.id.call_setting_bt_cancel:
				dismiss();
				break;
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.call_setting_onlength_seekbar:
				if (flashManager != null) {
					// While testing, the running loop uses the new on time from its next cycle.
					flashManager.setTime_on((progress + 1) * 50);
				}
				tvOnLengthCount.setText(((progress + 1) * 50) + " ms");
				break;
			case R.id.call_setting_offlength_seekbar:
				if (flashManager != null) {
					flashManager.setTime_off((progress + 1) * 50);
				}
				tvOffLengthCount.setText(((progress + 1) * 50) + " ms");
				break;
			default:
				break;
			}
		}
	};
}
