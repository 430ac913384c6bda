/*
 * Turns a server response into reminder times for clan league battles up to a week ahead. It
 * stores them in a private preferences file keyed by category and time, where
 * LocalNotificationService later reads them through load. save picks the time zone and passes
 * local_notify to the clan league builder. Each run of the builder overwrites the stored list, and
 * stores an empty list when required data is missing.
 */
package com.pririzo.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.evbelio.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LocalNotifications {

	private static final String PREF_NAME = "LocalNotifications";
	private static final int CATEGORY_ID_CLANLEAGUE = 1;
	private static final int MAX_REGISTER_DATE = 7;	// 7日分（1週間分）先までのスケジュールを登録

	private LocalNotifications() {
		// 静的クラスの為、コンストラクタは使用不可
	}

	public static ArrayList<LocalNotificationItem> load(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return LocalNotificationsSerializer.deserialize(prefs);
	}

	public static boolean save(Context context, JSONObject resObj) {
		boolean saved = false;

		if (resObj != null) {
			// 対象のタイムゾーンを取得
			String timeZoneStr = resObj.optString("timezone", "Asia/Tokyo");
			// TimeZone.getTimeZone returns GMT for an unrecognized ID, so an invalid name yields
			// GMT times. A missing field defaults to Asia/Tokyo.
			TimeZone timeZone = TimeZone.getTimeZone(timeZoneStr);

			if (timeZone != null) {
				JSONObject localNotify = resObj.optJSONObject("local_notify");
				if (localNotify != null) {
					saved |= saveClanLeagueNotifications(context, localNotify, timeZone);
				}
			}
		}

		return saved;
	}

	private static Date parseDate(String date, SimpleDateFormat df) {
		Date parsed = null;
		if (date != null) {
			try {
				parsed = df.parse(date);
			} catch (ParseException e) {
				LogUtil.e(e);
			}
		}
		return parsed;
	}

	/**
	 * Returns false after storing an empty list when clan_league, period, texts, the first text,
	 * or either season date is missing or cannot be parsed. Otherwise it returns the result of
	 * committing the new list.
	 */
	private static boolean saveClanLeagueNotifications(Context context, JSONObject localNotifyObj, TimeZone timeZone) {
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

		ArrayList<LocalNotificationItem> items = new ArrayList<LocalNotificationItem>();

		JSONObject clanLeague = localNotifyObj.optJSONObject("clan_league");
		if (clanLeague == null) {
			// 登録データが存在しないので空のままプリファレンスを保存し終了
			LocalNotificationsSerializer.serialize(prefs, items);
			return false;
		}

		JSONArray period = clanLeague.optJSONArray("period");
		if (period == null) {
			// 登録データが存在しないので空のままプリファレンスを保存し終了
			LocalNotificationsSerializer.serialize(prefs, items);
			return false;
		}

		JSONArray texts = clanLeague.optJSONArray("texts");
		if (texts == null) {
			// 登録データが存在しないので空のままプリファレンスを保存し終了
			LocalNotificationsSerializer.serialize(prefs, items);
			return false;
		}
		String msgTemplate = texts.optString(0, null);
		if (msgTemplate == null) {
			// 登録データが存在しないので空のままプリファレンスを保存し終了
			LocalNotificationsSerializer.serialize(prefs, items);
			return false;
		}

		// Season dates are read as wall-clock times in the response's time zone, not the device's.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		df.setTimeZone(timeZone);
		Date seasonBeginAt = parseDate(clanLeague.optString("season_begin_at", null), df);
		if (seasonBeginAt == null) {
			// 登録データが存在しないので空のままプリファレンスを保存し終了
			LocalNotificationsSerializer.serialize(prefs, items);
			return false;
		}

		Date seasonEndAt = parseDate(clanLeague.optString("season_end_at", null), df);
		if (seasonEndAt == null) {
			// 登録データが存在しないので空のままプリファレンスを保存し終了
			LocalNotificationsSerializer.serialize(prefs, items);
			return false;
		}

		ArrayList<Integer> beginHours = new ArrayList<Integer>();
		for (int i = 0; i < period.length(); i++) {
			JSONObject schedule = period.optJSONObject(i);
			if (schedule != null) {
				// Entries without an integer begin_at are skipped, so %match_num% counts only the
				// valid entries, in their listed order.
				int hour = schedule.optInt("begin_at", -1);
				if (hour != -1) {
					beginHours.add(hour);
				}
			}
		}

		// The calendar starts at the current instant in the target zone, so the first day is
		// today. The outer loop runs for at most MAX_REGISTER_DATE days, and only while each day's
		// starting point is not past the season end.
		Calendar battleTime = Calendar.getInstance(timeZone);
		long now = battleTime.getTimeInMillis();

		// 最大MAX_REGISTER_DATE日分先まで、シーズン終了までの範囲でループ
		for (int i = 0; (i < MAX_REGISTER_DATE) && (battleTime.getTimeInMillis() <= seasonEndAt.getTime()); i++) {
			// 各日付に対してすべての時間分でループ
			for (int j = 0; j < beginHours.size(); j++) {
				int hour = beginHours.get(j).intValue();
				resetTime(battleTime, hour, 0, 0, 0);

				// バトル開始時間がシーズン開始よりも前の場合は、登録しない
				if (battleTime.getTimeInMillis() < seasonBeginAt.getTime()) {
					continue;
				}

				// バトル開始時間がシーズン終了よりも後の場合は、登録しない
				if (battleTime.getTimeInMillis() > seasonEndAt.getTime()) {
					break;
				}

				// The alarm fires five minutes before the battle. For begin_at 20, the battle is
				// at 20:00:00.000 that day in the target zone, so the fire time is 19:55:00.000.
				long fireTime = battleTime.getTimeInMillis() - 5 * 60 * 1000;	// 5分前

				// 対象とするのは現在時刻以降という条件とする
				if (fireTime < now) {
					continue;
				}

				// The match number is the 1-based position in beginHours, so with period hours
				// [12, 20] the 20:00 battle gets 2.
				String msg = msgTemplate.replace("%match_num%", String.valueOf(j + 1));
				LocalNotificationItem item = new LocalNotificationItem(CATEGORY_ID_CLANLEAGUE, fireTime, msg);
				items.add(item);
			}

			// 次の日へ
			battleTime.add(Calendar.DAY_OF_MONTH, 1);
			// Resetting to midnight makes the outer loop's season-end check test the start of the
			// next day.
			resetTime(battleTime, 0, 0, 0, 0);
		}

		return LocalNotificationsSerializer.serialize(prefs, items);
	}

	private static void resetTime(Calendar cal, int hour, int minute, int sec, int msec) {
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, sec);
		cal.set(Calendar.MILLISECOND, msec);
	}
}
