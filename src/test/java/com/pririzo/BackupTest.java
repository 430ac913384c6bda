package com.pririzo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.backup.BackupAgent;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.pririzo.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;

import jp.co.evbelio.sdk.adware.Adwares;

/** Backup of the preferences, the UUID kept across a restore, and the first-run notification question. */
@Config(shadows = BackupTest.ShadowFileBackupHelperBase.class)
public class BackupTest extends GameTestBase {

	/** Records what the platform's file backup writer is handed (its native part does nothing here). */
	@Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
	public static class ShadowFileBackupHelperBase {
		static String[] files;
		static String[] keys;

		@Implementation
		protected static int performBackup_native(FileDescriptor oldState, long data, FileDescriptor newState, String[] f, String[] k) {
			files = f;
			keys = k;
			return 0;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	/** Each test starts as a fresh process would: no UUID cached, no ad adapters holding an earlier test's activity. */
	@Before
	public void freshProcess() {
		ReflectionHelpers.setStaticField(PreferenceManager.class, "mManager", null);
		ReflectionHelpers.setStaticField(Adwares.class, "instance", null);
	}

	/** A new UUID marks the backup dirty, and the manifest's agent backs up the whole "Darkness" prefs file. */
	@Test
	public void newUuidIsBackedUp() throws Exception {
		startGame(launch());
		assertTrue(shadowOf(new BackupManager(app)).isDataChanged());
		@SuppressWarnings("unchecked")
		final BackupAgent agent = Robolectric.buildBackupAgent((Class<BackupAgent>) Class.forName(app.getApplicationInfo().backupAgentName)).create().get();
		final File state = new File(app.getCacheDir(), "state");
		agent.onBackup(null, BackupDataOutputFactory.newInstance(), ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE));
		assertArrayEquals(new String[] { "Darkness" }, ShadowFileBackupHelperBase.keys);
		assertEquals(new File(app.getDataDir(), "shared_prefs/Darkness.xml").getPath(), ShadowFileBackupHelperBase.files[0]);
		assertEquals(server.getLastAuth().get("account_id"), app.getSharedPreferences("Darkness", Context.MODE_PRIVATE).getString("uuid", null));
	}

	/** A UUID the platform restored into the prefs is sent again, and no new one is made. */
	@Test
	public void restoredUuidIsUsed() {
		app.getSharedPreferences("Darkness", Context.MODE_PRIVATE).edit().putString("uuid", "7d3c9a4e-restored").commit();
		startGame(launch());
		assertEquals("7d3c9a4e-restored", server.getLastAuth().get("account_id"));
		assertFalse(shadowOf(new BackupManager(app)).isDataChanged());
	}

	/** Starts MainActivity with onCreate seeing API 15, waits for the init check, and returns the question asked, if any. */
	private AlertDialog startBelowApi16() {
		ShadowAlertDialog.reset();
		final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
		try {
			c.create();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
		final AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		c.start().postCreate(null).resume().visible();
		waitUntil(() -> c.get().findViewById(R.id.startButton).getVisibility() == View.VISIBLE);
		return question;
	}

	/** Where needNotificationSetting says so (below API 16 here), MainActivity asks once and stores the answer. */
	@Test
	public void notificationQuestionAskedOnceAndStored() {
		final AlertDialog question = startBelowApi16();
		assertEquals(app.getString(R.string.notification_confirmation_message), shadowOf(question).getMessage());
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PreferenceManager.getInstance().isNotificationEnabled(app));
		assertNull(startBelowApi16());
	}
}
