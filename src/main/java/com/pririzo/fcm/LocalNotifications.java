/*
 * Turns a server JSON payload into the stored list of pending clan league notifications, and reads
 * that list back. save() requires a local_notify object before passing it on.
 * saveClanLeagueNotifications then walks forward day by day from now, for up to seven days. It
 * creates one item per match start hour that lies inside the season and is still ahead, triggered
 * one minute before that hour. Once local_notify is present, every path rewrites the store, so a
 * malformed clan_league section leaves it empty rather than stale.
 */
package com.pririzo.fcm;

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

/**
 * 通知リスト
 *
 * キー： {カテゴリID} # {通知日時（UNIXタイム）}
 * 値：　通知メッセージ
 */
public final class LocalNotifications {

    private static final String PREF_NAME = "LocalNotifications";

    /**
     * Number of calendar days, counting today, that are scanned for matches.
     */
    private static final int MAX_REGISTER_DATE = 7;

    /**
     * Category ID given to every item; the receiver also uses it as the notification ID.
     */
    private static final int CATEGORY_ID_CLANLEAGUE = 1;


    public static ArrayList<LocalNotificationItem> load(Context context) {
        return LocalNotificationsSerializer.deserialize(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
    }

    /**
     * ローカル通知情報を保存する
     *
     * @param context アプリケーションコンテキスト
     * @param json JSONデータ
     * @return true:成功、false:失敗
     */
    public static boolean save(Context context, JSONObject json) {
        if (json == null) {
            return false;
        }
        // Falls back to Asia/Tokyo when the payload has no timezone; an unrecognized ID makes
        // TimeZone.getTimeZone return GMT.
        TimeZone timeZone = TimeZone.getTimeZone(json.optString("timezone", "Asia/Tokyo"));
        if (timeZone == null) {
            return false;
        }
        JSONObject jsonObject = json.optJSONObject("local_notify");
        if (jsonObject == null) {
            return false;
        }
        if (!saveClanLeagueNotifications(context, jsonObject, timeZone)) {
            return false;
        }
        return true;
    }

    /**
     * 通知情報の保存
     *
     * @param context コンテキスト
     * @param jsonObject クランリーグ通知用JSONObject
     * @param timeZone タイムゾーン
     * @return true:成功、false:失敗
     */
    private static boolean saveClanLeagueNotifications(Context context, JSONObject jsonObject, TimeZone timeZone) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        ArrayList<LocalNotificationItem> events = new ArrayList<>();
        JSONObject clanLeagueJson = jsonObject.optJSONObject("clan_league");
        if (clanLeagueJson == null) {
            LocalNotificationsSerializer.serialize(preferences, events);
            return false;
        }
        JSONArray periodJson = clanLeagueJson.optJSONArray("period");
        if (periodJson == null) {
            LocalNotificationsSerializer.serialize(preferences, events);
            return false;
        }
        JSONArray textsJson = clanLeagueJson.optJSONArray("texts");
        if (textsJson == null) {
            LocalNotificationsSerializer.serialize(preferences, events);
            return false;
        }
        // Only the first text is used, as the template for every match.
        String eventMessage = textsJson.optString(0, null);
        if (eventMessage == null) {
            LocalNotificationsSerializer.serialize(preferences, events);
            return false;
        }
        // Season bounds must match yyyy-MM-dd HH:mm:ss and are read in the payload's time zone; a
        // missing or unparseable bound stores an empty list.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(timeZone);
        Date seasonBeginAt = parseDate(clanLeagueJson.optString("season_begin_at", null), sdf);
        if (seasonBeginAt == null) {
            LocalNotificationsSerializer.serialize(preferences, events);
            return false;
        }
        Date seasonEndAt = parseDate(clanLeagueJson.optString("season_end_at", null), sdf);
        if (seasonEndAt == null) {
            LocalNotificationsSerializer.serialize(preferences, events);
            return false;
        }
        ArrayList<Integer> beginAts = new ArrayList<>();
        for (int i = 0; i < periodJson.length(); ++i) {
            JSONObject matchJson = periodJson.optJSONObject(i);
            if (matchJson == null) {
                continue;
            }
            // begin_at is taken as an hour of day. Entries that are not objects or lack begin_at
            // are skipped, and match numbers follow positions in beginAts, so a skipped entry
            // shifts the numbering of the ones after it.
            int beginAt = matchJson.optInt("begin_at", -1);
            if (beginAt != -1) {
                beginAts.add(beginAt);
            }
        }
        Calendar calendar = Calendar.getInstance(timeZone);
        // The current time is captured once, before the calendar is moved.
        long nowTime = calendar.getTimeInMillis();
        for (int date = 0; date < MAX_REGISTER_DATE; ++date) {
            // On the first pass the calendar still holds the current time; on later passes it
            // holds midnight of that day.
            if (calendar.getTimeInMillis() > seasonEndAt.getTime()) {
                // 対象日がシーズン外の場合は登録しない
                break;
            }
            for (int match = 0; match < beginAts.size(); ++match) {
                // Moves the calendar to the match hour on the current day; for example, begin_at
                // 20 gives 20:00:00.000.
                resetTime(calendar, beginAts.get(match), 0, 0, 0);
                if (calendar.getTimeInMillis() < seasonBeginAt.getTime()) {
                    // シーズン開始時刻前は登録しない
                    continue;
                } else if (calendar.getTimeInMillis() > seasonEndAt.getTime()) {
                    // シーズン終了時刻後は登録しない
                    break;
                }
                // Trigger is one minute, 60000 ms, before the match start; for example, a 20:00
                // start gives 19:59.
                long triggerAt = calendar.getTimeInMillis() - (1 * 60 * 1000);
                // A match starting within the next minute is also skipped, because its trigger
                // time has already passed.
                if (triggerAt < nowTime) {
                    // 既に過ぎたイベントは登録しない
                    continue;
                }
                // テキスト内のプレースホルダーを置き換え(%match_num% → 1から始まる試合番号)
                String message = eventMessage.replace("%match_num%", String.valueOf(match + 1));
                events.add(new LocalNotificationItem(CATEGORY_ID_CLANLEAGUE, triggerAt, message));
            }
            // 翌日に設定
            calendar.add(Calendar.DATE, 1);
            // Adding a day and then zeroing the time makes the next pass start at midnight of the
            // following day.
            resetTime(calendar, 0, 0, 0, 0);
        }
        // Returns the commit result; when no match qualified, the empty list still clears the
        // store.
        return LocalNotificationsSerializer.serialize(preferences, events);
    }

    /**
     * Returns null for a null string or unparseable text; a ParseException is only logged.
     */
    private static Date parseDate(String date, SimpleDateFormat format) {
        if (date != null) {
            try {
                return format.parse(date);
            } catch (ParseException e) {
                LogUtil.e(e);
            }
        }
        return null;
    }

    /**
     * Calendar is lenient by default, so an hour such as 24 rolls over into the next day instead
     * of failing.
     */
    private static void resetTime(Calendar calendar, int hour, int minute, int second, int millisecond) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
    }

    private LocalNotifications() {}

}
