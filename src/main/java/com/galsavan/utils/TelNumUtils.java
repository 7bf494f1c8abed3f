/*
 * Checks the whole string with matches, so surrounding spaces or a country prefix fail; null or
 * empty gives false.
 */
package com.galsavan.utils;

import android.text.TextUtils;

public class TelNumUtils {
	public static boolean isMobileNO(String mobiles) {
		String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
}
