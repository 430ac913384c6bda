package com.pririzo.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pririzo.GameTestBase;
import com.pririzo.R;
import com.pririzo.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Push messages and the push token at auth. */
public class PushTest extends GameTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The service the manifest registers for a Firebase action, created as the platform would. */
	@SuppressWarnings("unchecked")
	private <T extends Service> T service(String action) throws ClassNotFoundException {
		final String name = app.getPackageManager().resolveService(new Intent(action).setPackage(app.getPackageName()), 0).serviceInfo.name;
		return Robolectric.buildService((Class<T>) Class.forName(name)).create().get();
	}

	/** A data message shows as notification 346 on the channel, its tap opening MainActivity. */
	@Test
	public void pushMessageShowsNotification() throws Exception {
		final FirebaseMessagingService s = service("com.google.firebase.MESSAGING_EVENT");
		s.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Your stamina is full.")));
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification n = shadowOf(nm).getNotification(346);
		assertEquals("Your stamina is full.", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
		assertEquals(app.getString(R.string.default_notification_channel_name), nm.getNotificationChannel(n.getChannelId()).getName());
		assertTrue(shadowOf(n.contentIntent).isActivity() && shadowOf(n.contentIntent).isImmutable());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** After a token refresh the token reaches the server as device_token in auth. */
	@Test
	public void refreshedTokenReachesAuth() throws Exception {
		final FirebaseInstanceIdService s = service("com.google.firebase.INSTANCE_ID_EVENT");
		s.onTokenRefresh();
		startGame(launch());
		assertEquals(FirebaseInstanceId.getInstance().getToken(), server.getLastAuth().get("device_token"));
	}

	/** Notifications turned off from the title menu: auth carries a single space instead of the token. */
	@Test
	public void tokenIsSpaceWhenNotificationsOff() {
		final MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(2);
		startGame(activity);
		assertEquals(" ", server.getLastAuth().get("device_token"));
	}

	/** RemoteNotification commands from the page set the option and test it (7 on, 0 off). */}
