/*
 * Shows each integer from minValue to maxValue as a centered TextView. The number is formatted
 * with format when one is given and is followed by label. Index i maps to minValue + i. setLabel
 * notifies registered observers through the DataSetObservable, so a WheelView attached to this
 * adapter remeasures and redraws.
 */
package com.draritra.android.zbm.chsh.wheel.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚轮：从 minValue 到 maxValue，每项显示按 format 格式化的数字加上 label，例如 "%02d" 和 "月" 显示 "03月"
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private Context context;
	private int minValue;
	private int maxValue;
	private String format;
	private String label = "";
	private DataSetObservable observable = new DataSetObservable();

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label;
		observable.notifyChanged();
	}

	@Override
	public int getItemsCount() {
		// For example, 1 to 12 gives 12 items, and a maxValue one below minValue gives 0.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes return null, which WheelView skips when drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view;
		// A TextView passed in is reused as it is. The font, color and padding are applied only to
		// views created here.
		if (convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			view.setTextColor(Color.BLACK);
			// The 8dp padding, for example 24px at density 3, adds to the measured height that
			// WheelView uses for each row.
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			view.setPadding(padding, padding, padding, padding);
		}
		int value = minValue + index;
		// String.format uses the default locale, and format must accept one integer argument.
		String text = format != null ? String.format(format, value) : Integer.toString(value);
		view.setText(text + label);
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
