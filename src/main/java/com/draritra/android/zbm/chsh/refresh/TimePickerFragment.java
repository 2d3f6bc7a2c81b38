/*
 * Opens a 24-hour TimePickerDialog set to the current time and passes the chosen hour and minute
 * to the listener given through SetTimeChange. The fragment is itself the dialog's
 * OnTimeSetListener.
 */
package com.draritra.android.zbm.chsh.refresh;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 时间选择对话框（24小时制），默认当前时间。选定后把时、分交给 TimeChange
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	private TimeChange timeChange;

	public interface TimeChange {
		void settime(int hourOfDay, int minute);
	}

	public void SetTimeChange(TimeChange timeChange) {
		this.timeChange = timeChange;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// SetTimeChange must be called before the user confirms, because timeChange is used here
		// without a null check.
		timeChange.settime(hourOfDay, minute);
	}
}
