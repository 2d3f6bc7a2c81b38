/*
 * Regex checks for mobile numbers, ID numbers and Chinese characters.
 */
package com.draritra.android.zbm.chsh.util;

import java.util.regex.Pattern;

public class ValidateUtil {

	/**
	 * 手机号：11位，以 13-19 开头
	 */
	public static boolean IsPhone(String phone) {
		// Pattern.matches needs the whole string to match, so spaces or a +86 prefix fail.
		return Pattern.matches("1[3-9]\\d{9}", phone);
	}

	/**
	 * 身份证号：15位数字，或17位数字加一位数字或 X
	 */
	public static boolean IsID(String id) {
		return Pattern.matches("\\d{15}|\\d{17}[\\dXx]", id);
	}

	/**
	 * 是否包含汉字
	 */
	public static boolean isChineseWord(String str) {
		// find succeeds if a single character anywhere falls in the range.
		return Pattern.compile("[\\u4e00-\\u9fa5]").matcher(str).find();
	}
}
