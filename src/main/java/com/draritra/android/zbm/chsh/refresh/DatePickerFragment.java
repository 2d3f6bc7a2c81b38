/*
 * A DialogFragment that wraps a DatePickerDialog opened at today's date, and forwards the chosen
 * date through a one-method callback the caller registers.
 */
package com.draritra.android.zbm.chsh.refresh;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日期选择对话框，默认今天。选定后把年、月（从 0 开始）、日交给 DateChange
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private DateChange dateChange;

	public interface DateChange {
		void setdate(int year, int month, int day);
	}

	public void SetDateChange(DateChange dateChange) {
		this.dateChange = dateChange;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// dateChange must be registered before a date is chosen. The month arrives as the dialog
		// gives it, so a date in March is passed as 2.
		dateChange.setdate(year, month, day);
	}
}
