/*
 * Small stateless helpers for blank checks, dip-to-pixel conversion, screen width, date formatting
 * and phone-number masking.
 */
package com.talvano.audioguide.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具方法
 */
public class CommonUtil {

	public static boolean isEmptyOrNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static int dipTopx(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dip * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 格式化日期，date 为 null 时取当前时间
	 */
	public static String dateFormat(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date == null ? new Date() : date);
	}

	/**
	 * 隐藏手机号中间四位，如 131****0000
	 */
	public static String getHalfHiddenPhoneNum(String phone) {
		// Null and strings shorter than 11 characters come back unchanged. Longer ones keep their
		// first three and last four characters.
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}
}
