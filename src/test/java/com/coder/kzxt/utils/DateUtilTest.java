/*
 * Pins the default time zone to Asia/Shanghai around each test so second-based timestamps format
 * the same on any machine. The tests cover date formats, parsing a chosen day, relative "ago"
 * text, order close countdowns and duration text. Relative cases are built from the current clock.
 */
package com.coder.kzxt.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

/** 时间的显示规则：后台给秒级时间戳，界面按各自的格式显示 */
public class DateUtilTest {

	/** 2015-03-05 14:30:08 (UTC+8)，星期四 */
	private static final long T = 1425537008L;
	/**
	 * Holds the machine's zone so tearDown can put it back for later tests.
	 */
	private TimeZone saved;

	@Before
	public void setUp() {
		saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(saved);
	}

	/**
	 * Timestamps throughout are in seconds, matching what DateUtil expects.
	 */
	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	@Test
	public void formatsTimestampInSeconds() {
		assertEquals("2015-03-05 14:30", DateUtil.getDateString(T));
		assertEquals("2015-03-05 14:30:08", DateUtil.getDateSecond(T));
		assertEquals("2015/03/05", DateUtil.getDateStr(T));
		assertEquals("2015.03.05", DateUtil.getDateStrDot(T));
		assertEquals("2015年03月05日", DateUtil.getDateStrText(T));
		assertEquals("14:30", DateUtil.getDateTime(T));
		assertEquals("03月05日", DateUtil.getDateMouthOrDay(T));
		assertEquals("2015年", DateUtil.getDateYear(T));
		assertEquals("14:30:08", DateUtil.getHour_Second(T));
		assertEquals("2015-03-05 星期四 14:30", DateUtil.getWeek(T));
		assertEquals("周四", DateUtil.getWeekSimple(T));
	}

	@Test
	public void timeStampIsMidnightOfTheChosenDay() {
		// 签到记录的时间选择器拼出 "年-月-日"（不补零），再按 "/" 拆回年、月、日
		String stamp = DateUtil.timeStamp("2015-3-5");
		// Midnight of that day in UTC+8: T minus 14:30:08 is 1425537008 − 52208 = 1425484800.
		assertEquals("1425484800", stamp);
		assertEquals("2015/03/05", DateUtil.getDateStr(Long.valueOf(stamp)));
		// Text that does not parse gives "0" instead of throwing.
		assertEquals("0", DateUtil.timeStamp("不是日期"));
	}

	@Test
	public void distanceTimeSaysHowLongAgo() {
		// Under a minute ago, and also a future time, both show "刚刚".
		assertEquals("刚刚", DateUtil.getDistanceTime(String.valueOf(now() - 30)));
		assertEquals("刚刚", DateUtil.getDistanceTime(String.valueOf(now() + 120)));
		assertEquals("5分钟前", DateUtil.getDistanceTime(String.valueOf(now() - 300)));
		// 7300 s is 2 h 1 min 40 s; only whole hours count, so "2小时前".
		assertEquals("2小时前", DateUtil.getDistanceTime(String.valueOf(now() - 7300)));
		assertEquals("3天前", DateUtil.getDistanceTime(String.valueOf(now() - 3 * 86400 - 60)));
		// A time this old falls back to a plain date.
		assertEquals("2015-03-05", DateUtil.getDistanceTime(String.valueOf(T)));
		assertEquals("", DateUtil.getDistanceTime(""));
		assertEquals("", DateUtil.getDistanceTime(null));
	}

	@Test
	public void orderClosesHoursAfterCreationByServerTime() {
		// Remaining = 48 h − (server now − created). 5400 s elapsed leaves 46 h 30 min. At exactly
		// 48 h the order shows as closed. With a null server time, local now is used: 100 s
		// elapsed leaves 47 h 58 min 20 s, cut to minutes. A charge order made at 1000 and checked
		// 3600 s later shows "47小时0分".
		assertEquals("46小时30分", DateUtil.getDistanceOrderTime(48, "1000", String.valueOf(1000 + 5400)));
		assertEquals("已关闭", DateUtil.getDistanceOrderTime(48, "1000", String.valueOf(1000 + 48 * 3600)));
		// 还没拿到服务器时间时按本机时间
		assertEquals("47小时58分", DateUtil.getDistanceOrderTime(48, String.valueOf(now() - 100), null));
		// An empty creation time yields an empty string.
		assertEquals("", DateUtil.getDistanceOrderTime(48, "", "1000"));
		// 充值订单同样 48 小时关闭
		assertEquals("47小时0分", DateUtil.getChargeTime("1000", String.valueOf(1000 + 3600)));
	}

	@Test
	public void durationShowsOnlyNonZeroParts() {
		// Input is in milliseconds. Zero parts are dropped, so 3600 s is just "1小时".
		assertEquals("1小时", DateUtil.formatDuring(3600 * 1000L));
		assertEquals("1小时30分钟", DateUtil.formatDuring(5400 * 1000L));
		// 90061 s = 1 day + 3600 + 60 + 1 s.
		assertEquals("1天1小时1分钟1秒", DateUtil.formatDuring(90061 * 1000L));
		// Zero still shows a unit, "0秒", rather than an empty string.
		assertEquals("0秒", DateUtil.formatDuring(0));
	}
}
