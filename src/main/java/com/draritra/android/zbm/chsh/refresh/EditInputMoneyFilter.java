/*
 * Refuses any edit to a price field unless the text after the edit is digits with at most one
 * point and at most two decimals.
 */
package com.draritra.android.zbm.chsh.refresh;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 价格输入：只允许数字和一个小数点，小数最多两位。不合格的输入不生效
 */
public class EditInputMoneyFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Builds the text as it would read after the edit, with dest's dstart..dend replaced by
		// the typed characters.
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		// For example, typing 5 after "1.23" gives "1.235", which fails, so the old text stays.
		if (result.matches("\\d*(\\.\\d{0,2})?")) {
			return null;
		}
		// 保留原来的内容
		return dest.subSequence(dstart, dend);
	}
}
