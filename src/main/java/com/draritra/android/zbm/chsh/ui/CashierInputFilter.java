/*
 * Accepts an edit to a withdrawal amount only if the text after the edit is empty or a well-formed
 * amount. An edit that leaves a leading point is rewritten to insert "0." instead.
 */
package com.draritra.android.zbm.chsh.ui;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 提现金额输入：输入后的内容必须是合法金额（不以多余的 0 开头，最多一个小数点，小数最多两位），
 * 开头的小数点补成 "0."，否则这次输入不生效
 */
public class CashierInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		// The empty case lets the user delete everything. "0" alone passes, but "05" is refused.
		if (result.length() == 0 || result.matches("(0|[1-9]\\d*)(\\.\\d{0,2})?")) {
			return null;
		}
		if (result.startsWith(".") && ("0" + result).matches("0\\.\\d{0,2}")) {
			// For example, typing "." into an empty field gives ".". As "0." it matches, so "0."
			// is inserted in its place.
			return "0" + source.subSequence(start, end);
		}
		// 保留原来的内容
		return dest.subSequence(dstart, dend);
	}
}
