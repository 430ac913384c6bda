/*
 * Tests local notifications from the saved schedule to the posted notification. Starting the game
 * saves the resource list's clan league items and starts LocalNotificationService. Run through
 * runStartedService, that service sets one RTC_WAKEUP alarm per item, each an immutable broadcast
 * to LocalNotificationReceiver. A later run replaces the earlier alarms. Firing an alarm posts a
 * notification on the "game_notice" channel only while the notification option is on. The fields
 * hold shadows of the application's alarm and notification services, which the helpers and tests
 * share.
 */
package com.pririzo.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pririzo.GameTestBase;
import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.pririzo.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/** Local notifications: schedule from the resource list, alarms, the receiver and its notification. */
public class LocalNotificationTest extends GameTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notes = shadowOf(nm);

	/** Runs the service ResourceManager.init started, as the platform would, until it stops itself. */
	private void runStartedService() {
		Intent started;
		// Started-service intents are queued, so other services are skipped until the first intent
		// aimed at LocalNotificationService.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!LocalNotificationService.class.getName().equals(started.getComponent().getClassName()));
		// The service is built from that intent and given one start command with flags 0 and start
		// id 1.
		final ServiceController<LocalNotificationService> c = Robolectric.buildService(LocalNotificationService.class, started).create().startCommand(0, 1);
		// The service does its work asynchronously, so the helper polls until it stops itself.
		waitUntil(() -> shadowOf(c.get()).isStoppedBySelf());
	}

	/**
	 * Besides collecting trigger times, this checks that every scheduled alarm is an RTC_WAKEUP,
	 * immutable broadcast to the receiver. Times go into a set, so equal triggers collapse.
	 */
	private Set<Long> alarmTimes() {
		final Set<Long> times = new HashSet<>();
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
			assertTrue(shadowOf(a.operation).isBroadcast() && shadowOf(a.operation).isImmutable());
			assertEquals(LocalNotificationReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
			times.add(a.getTriggerAtMs());
		}
		return times;
	}

	private static Set<Long> times(Iterable<LocalNotificationItem> items) {
		final Set<Long> times = new HashSet<>();
		for (LocalNotificationItem item : items) {
			times.add(item.when);
		}
		return times;
	}

	/** The start saves the resource list's clan league schedule and starts the scheduler. */
	@Test
	public void startSavesScheduleAndStartsService() {
		// Taken before the start, so every saved item must fall strictly after it.
		final long now = System.currentTimeMillis();
		startGame(launch());
		final Calendar tokyo = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		int n = 0;
		for (LocalNotificationItem item : LocalNotifications.load(app)) {
			tokyo.setTimeInMillis(item.when);
			// An 11 o'clock item is taken as match 1 and anything else as match 2. The next
			// assertion then demands hour 19 for match 2, so an item at any other hour fails.
			final int match = tokyo.get(Calendar.HOUR_OF_DAY) == 11 ? 1 : 2;
			// one minute before 12:00 and 20:00 Tokyo, in the coming 7 days
			assertEquals(match == 1 ? 11 : 19, tokyo.get(Calendar.HOUR_OF_DAY));
			assertEquals(59, tokyo.get(Calendar.MINUTE));
			assertTrue(item.when > now && item.when < now + 7 * 86400000L);
			assertEquals("Clan League match " + match + " starts in a minute.", item.message);
			n++;
		}
		// Two slots a day for 7 days give at most 14 items. Slots already past at the start, or
		// beyond the 7-day bound, bring that down to no fewer than 12.
		assertTrue(n >= 12 && n <= 14);
		assertEquals(LocalNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** The service sets one alarm per future item, and a later run cancels those it set before. */
	@Test
	public void serviceSetsAlarmsAndCancelsOldOnes() throws Exception {
		startGame(launch());
		runStartedService();
		// The alarms set match the saved items' times one to one.
		assertEquals(times(LocalNotifications.load(app)), alarmTimes());
		final Set<Long> first = alarmTimes();

		// a new schedule in UTC: matches at 23:00 and 0:00 up to tomorrow 23:30
		final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		day.setTimeZone(TimeZone.getTimeZone("UTC"));
		final long now = System.currentTimeMillis();
		// The UTC season runs from today 00:00 to tomorrow 23:30, with matches beginning at 23 and
		// 0. The "%match_num%" text is filled per match.
		LocalNotifications.save(app, new JSONObject().put("timezone", "UTC").put("local_notify", new JSONObject().put("clan_league",
				new JSONObject().put("period", new org.json.JSONArray("[{\"begin_at\":23},{\"begin_at\":0}]"))
						.put("texts", new org.json.JSONArray("[\"m%match_num%\"]"))
						.put("season_begin_at", day.format(now) + " 00:00:00")
						.put("season_end_at", day.format(now + 86400000L) + " 23:30:00"))));
		// Queues a fresh start intent that runStartedService picks up, just as the first start
		// did.
		app.startService(new Intent(app, LocalNotificationService.class));
		runStartedService();
		final Set<Long> second = alarmTimes();
		assertEquals(times(LocalNotifications.load(app)), second);
		// Only a few of this season's slots around today's 23:00, tomorrow's 0:00 and tomorrow's
		// 23:00 lie ahead of now and inside the season, so 1 to 3 alarms remain.
		assertTrue(second.size() >= 1 && second.size() <= 3);
		second.retainAll(first);
		// No time from the first run survives, so the alarms scheduled now are only those of the
		// new schedule.
		assertTrue(second.isEmpty());
	}

	/** A fired alarm shows its notification (title, text, channel, tap to MainActivity) only while the option is on. */
	@Test
	public void alarmShowsNotificationOnlyWhenOptionOn() {
		startGame(launch());
		runStartedService();
		final ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		// The message travels as an extra on the alarm's broadcast intent and must reappear as the
		// notification text.
		final String message = shadowOf(alarm.operation).getSavedIntent().getStringExtra(LocalNotificationService.EXTRA_NOTIFY_MESSAGE);
		alarms.fireAlarm(alarm);
		// The receiver posts asynchronously, so the test waits for it; the notification is read
		// back under id 1.
		waitUntil(() -> notes.size() == 1);
		final Notification n = notes.getNotification(1);
		assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(message, n.extras.getString(Notification.EXTRA_TEXT));
		// The notification's timestamp is the alarm's trigger time, not the time it was shown.
		assertEquals(alarm.getTriggerAtMs(), n.when);
		assertEquals("game_notice", n.getChannelId());
		assertNotNull(nm.getNotificationChannel("game_notice"));
		final PendingIntent tap = n.contentIntent;
		assertTrue(shadowOf(tap).isActivity() && shadowOf(tap).isImmutable());
		// Tapping the notification opens MainActivity through an immutable activity PendingIntent.
		assertEquals(MainActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());

		nm.cancelAll();
		// Clears the first notification and turns the option off, so a second alarm can prove that
		// nothing is posted.
		PreferenceManager.getInstance().setNotificationEnabled(app, false);
		alarms.fireAlarm(alarms.getScheduledAlarms().get(1));
		// Idling the main looper lets the receiver finish before asserting that no notification
		// appeared.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, notes.size());
	}
}
