package com.pririzo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	/** Config keeps its choice in statics for the life of the process; each test starts unresolved. */
	@Before
	@After
	public void forget() throws Exception {
		for (String name : new String[] { "DOMAIN", "DIRECTORY", "IS_LOCAL_SETTING" }) {
			final Field field = Config.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, name.startsWith("IS_") ? (Object) false : null);
		}
	}

	/** A release build of the given package (the debuggable flag cleared). */
	private static Context release(final String packageName) {
		final ApplicationInfo info = new ApplicationInfo(RuntimeEnvironment.getApplication().getApplicationInfo());
		info.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public String getPackageName() {
				return packageName;
			}

			@Override
			public ApplicationInfo getApplicationInfo() {
				return info;
			}
		};
	}

	/** This debuggable build takes local_domain and local_directory (the stand-in server) and says so. */
	@Test
	public void debuggableBuildUsesTheLocalSetting() {
		assertFalse(Config.isLocalSetting());
		assertEquals("https://localhost:8443/jp/android/init", Config.getInitialUrl(RuntimeEnvironment.getApplication()));
		assertTrue(Config.isLocalSetting());
	}

	/** A release build ignores the local setting and picks domain and directory by package name. */
	@Test
	public void releaseBuildPicksByPackageName() throws Exception {
		assertEquals("https://server1.example/jp/android/init", Config.getInitialUrl(release("com.pririzo")));
		assertFalse(Config.isLocalSetting());
		forget();
		assertEquals("https://server2.example/en/android/init", Config.getInitialUrl(release("com.pririzo.en")));
		forget();
		assertEquals("https://server3.example/kr/android/init", Config.getInitialUrl(release("com.pririzo.kr.skm")));
		forget();
		try {
			Config.getInitialUrl(release("com.example.other"));
			fail("an unknown package has no server");
		} catch (IllegalStateException expected) {
		}
	}
}
