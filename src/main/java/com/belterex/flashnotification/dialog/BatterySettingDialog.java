/*
 * Dialog for choosing a battery percentage in steps of 5: seek bar progress p stands for p*5
 * percent and is shown live in a label. OK saves the value through MainActivity's preference
 * helper and passes the same text to updateBattery; cancel just closes.
 */
package com.belterex.flashnotification.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belterex.flashnotification.activities.MainActivity;
import com.siimob.flash.alerts.sms.call.R;

public class BatterySettingDialog extends Dialog {

	private MainActivity mainActivity;
	private SeekBar sbBattery;
	private TextView tvBatteryPercent;
	private Button tvOk, tvCancel;

	public BatterySettingDialog(MainActivity ctx, int theme) {
		super(ctx, theme);
		mainActivity = ctx;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_battery_setting);

		tvBatteryPercent = (TextView) findViewById(R.id.battery_setting_onlength_count);

		tvOk = (Button) findViewById(R.id.battery_setting_bt_ok);
		tvCancel = (Button) findViewById(R.id.battery_setting_bt_cancel);
		sbBattery = (SeekBar) findViewById(R.id.battery_setting_onlength_seekbar);
		sbBattery.setOnSeekBarChangeListener(onSeekBarChangeListener);
		tvOk.setOnClickListener(onClickListener);
		tvCancel.setOnClickListener(onClickListener);
		// Integer division maps the stored percent back to a bar position, e.g. 35 to 7; a stored
		// 37 also gives 7, while the label below still shows 37 until the bar moves.
		sbBattery.setProgress(mainActivity.getSharePreferenceUtils().getBattery() / 5);
		tvBatteryPercent.setText(mainActivity.getSharePreferenceUtils()
				.getBattery() + " %");
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.battery_setting_bt_ok:
				// Progress 12 is saved as 60 and shown as "60 %".
				mainActivity.getSharePreferenceUtils().setBattery(sbBattery.getProgress() * 5);
				mainActivity.updateBattery(sbBattery.getProgress() * 5	+ " %");
				dismiss();
			case R.id.battery_setting_bt_cancel:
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
			case R.id.battery_setting_onlength_seekbar:
				// The label follows the bar, but nothing is stored until OK.
				tvBatteryPercent.setText((progress * 5) + " %");
				break;

			default:
				break;
			}
		}
	};
}
