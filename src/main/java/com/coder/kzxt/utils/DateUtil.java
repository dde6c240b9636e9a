/*
 * Turns second-based timestamps into display strings, and date strings back into timestamps. Every
 * formatter multiplies by 1000 and formats in the device's default time zone with a fresh
 * SimpleDateFormat, so no formatter is shared between threads. The parsers return "0" or ""
 * instead of throwing.
 */
package com.coder.kzxt.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化。后台返回的时间都是秒级时间戳。
 */
public class DateUtil {

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };
	private static final String[] WEEK_SIMPLE = { "周日", "周一", "周二", "周三",
			"周四", "周五", "周六" };

	private static String format(long seconds, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
	}

	/** 2015-03-05 14:30（通知、消息的发送时间，列表里取前 10 位即日期） */
	public static String getDateString(long seconds) {
		return format(seconds, "yyyy-MM-dd HH:mm");
	}

	/** 2015-03-05 14:30:08，精确到秒 */
	public static String getDateSecond(long seconds) {
		return format(seconds, "yyyy-MM-dd HH:mm:ss");
	}

	/** 2015/03/05，签到记录按 "/" 拆出年、月、日 */
	public static String getDateStr(long seconds) {
		return format(seconds, "yyyy/MM/dd");
	}

	/** 2015.03.05 */
	public static String getDateStrDot(long seconds) {
		return format(seconds, "yyyy.MM.dd");
	}

	/** 2015年03月05日 */
	public static String getDateStrText(long seconds) {
		return format(seconds, "yyyy年MM月dd日");
	}

	/** 14:30，直播的开始、结束时间 */
	public static String getDateTime(long seconds) {
		return format(seconds, "HH:mm");
	}

	/** 03月05日 */
	public static String getDateMouthOrDay(long seconds) {
		return format(seconds, "MM月dd日");
	}

	/** 2015年 */
	public static String getDateYear(long seconds) {
		return format(seconds, "yyyy年");
	}

	/** 14:30:08 */
	public static String getHour_Second(long seconds) {
		return format(seconds, "HH:mm:ss");
	}

	/** 2015-03-05 星期四 14:30 */
	public static String getWeek(long seconds) {
		// The date, the weekday and the time come from three lookups of the same instant, and the
		// separating spaces sit in the two patterns.
		return format(seconds, "yyyy-MM-dd ") + WEEK[dayOfWeek(seconds)]
				+ format(seconds, " HH:mm");
	}

	/** 周四 */
	public static String getWeekSimple(long seconds) {
		return WEEK_SIMPLE[dayOfWeek(seconds)];
	}

	private static int dayOfWeek(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes both
		// arrays, which start at Sunday.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/** "2015-3-5" 当天零点的秒级时间戳 */
	public static String timeStamp(String date) {
		try {
			// The parser is lenient by default, so an unpadded date parses and the result is local
			// midnight. Anything unparsable yields "0".
			Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
			return String.valueOf(d.getTime() / 1000);
		} catch (Exception e) {
			return "0";
		}
	}

	/** 时长（毫秒）：1天2小时3分钟4秒，为 0 的部分不显示 */
	public static String formatDuring(long millis) {
		// 93784000 ms is 93784 s: 1 day leaves 7384 s, which gives 2 hours; 184 s gives 3 minutes;
		// and 4 seconds remain, so the result is 1天2小时3分钟4秒.
		long s = millis / 1000;
		StringBuilder sb = new StringBuilder();
		if (s / 86400 > 0) {
			sb.append(s / 86400).append("天");
		}
		if (s % 86400 / 3600 > 0) {
			sb.append(s % 86400 / 3600).append("小时");
		}
		if (s % 3600 / 60 > 0) {
			sb.append(s % 3600 / 60).append("分钟");
		}
		// The length check makes anything under one second print 0秒 instead of an empty string,
		// while 3600000 ms prints 1小时 alone.
		if (s % 60 > 0 || sb.length() == 0) {
			sb.append(s % 60).append("秒");
		}
		return sb.toString();
	}

	/** 距现在多久：刚刚、x分钟前、x小时前、x天前，30 天以上显示日期 */
	public static String getDistanceTime(String time) {
		long t;
		try {
			t = Long.parseLong(time.trim());
		} catch (Exception e) {
			return "";
		}
		// A timestamp ahead of the local clock gives a negative diff and so shows 刚刚. A diff of
		// 7500 s falls in the hour branch and gives 2小时前.
		long diff = System.currentTimeMillis() / 1000 - t;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		} else if (diff < 30 * 86400) {
			return diff / 86400 + "天前";
		}
		// From 30 days (2592000 s) on, the bare date is shown instead.
		return format(t, "yyyy-MM-dd");
	}

	/**
	 * 订单关闭剩余时间：下单后 hours 小时关闭，按服务器时间计算，显示 x小时x分
	 * 
	 * @param createdTime 下单时间
	 * @param serverTime 服务器当前时间，为空时用本机时间
	 */
	public static String getDistanceOrderTime(int hours, String createdTime, String serverTime) {
		long created;
		try {
			created = Long.parseLong(createdTime.trim());
		} catch (Exception e) {
			return "";
		}
		long now;
		try {
			now = Long.parseLong(serverTime.trim());
		} catch (Exception e) {
			// A null or non-numeric serverTime falls back to the device clock, but createdTime has
			// no such fallback.
			now = System.currentTimeMillis() / 1000;
		}
		// hours * 3600L keeps the math in long. Created 1000, hours 48 and now 100000 leave 73800
		// s, shown as 20小时30分.
		long left = created + hours * 3600L - now;
		if (left <= 0) {
			return "已关闭";
		}
		return left / 3600 + "小时" + left % 3600 / 60 + "分";
	}

	/** 充值订单的剩余支付时间，与课程订单一样 48 小时后关闭 */
	public static String getChargeTime(String createdTime, String serverTime) {
		return getDistanceOrderTime(48, createdTime, serverTime);
	}
}
