/*
 * Builds ResourceManager from a hand-written config before each test and checks its lookups: page
 * URLs, module names and menu flags, the purchase list, which resources need updating by stored
 * version, the mapping of cache URLs to files, and a cut-off download. The config uses org.json's
 * lenient syntax, with unquoted keys and single quotes.
 */
package com.pririzo.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

	/**
	 * The cache base has no trailing slash; getCacheUrl is expected to add one.
	 */
	private static final String CACHE = "https://cdn.example/c";

	private final Context context = RuntimeEnvironment.getApplication();
	private ResourceManager manager;

	@Before
	public void init() throws Exception {
		// init runs before each test, so every test starts from this config; the download test
		// calls init again with its own. Each resource covers one case: fresh has no stored
		// version and a URL padded with spaces, newer and same are compared to stored versions,
		// longer shows string ordering, and newer's filesize is given as a string.
		ResourceManager.init(context, new JSONObject("{"
				+ "urls: {_cache: ['" + CACHE + "'], _base: ['https://game.example/g/'],"
				+ "  home: {url: 'https://game.example/g/home'}, summon: {url: 'https://game.example/g/summon', menu: true},"
				+ "  battle: {url: 'https://game.example/g/battle', menu: false}},"
				+ "purchases: [{product_id: 'sp1', effective_value: '10', effective_param: 'p', product_type: '1', premium: '0', amount: '120'},"
				+ "  {product_id: 'set1', effective_value: '5', effective_param: 'p', product_type: '2', premium: '0'},"
				+ "  {product_id: 'sp2', effective_value: '50', effective_param: 'p', product_type: '1', premium: '1'}],"
				+ "resources: {"
				+ "  fresh: {latest_at: 't', url: ' https://cdn.example/z/fresh.zip ', filesize: 1, version: '0001'},"
				+ "  newer: {latest_at: 't', url: 'u', filesize: '2', version: '0013'},"
				+ "  same: {latest_at: 't', url: 'u', filesize: 3, version: '0005'},"
				+ "  longer: {latest_at: 't', url: 'u', filesize: 4, version: '10'}}}"));
		manager = ResourceManager.getInstance();
	}

	@Test
	public void readsUrlsModulesAndMenuFlags() {
		assertEquals("https://game.example/g/home", manager.getUrl("home"));
		assertNull(manager.getUrl("missing"));
		assertEquals(CACHE + "/", manager.getCacheUrl());
		// Modules match by URL prefix: a deeper path with a query still maps to summon, while the
		// same path on another host maps to nothing.
		assertEquals("summon", manager.getModuleNameForUrl("https://game.example/g/summon/list?id=2"));
		assertNull(manager.getModuleNameForUrl("https://other.example/g/summon"));
		// home has no menu key and an unknown module also reads true, so only an explicit menu:
		// false turns the menu off.
		assertTrue(manager.getMenuEnabled("home"));
		assertTrue(manager.getMenuEnabled("summon"));
		assertFalse(manager.getMenuEnabled("battle"));
		assertTrue(manager.getMenuEnabled("missing"));
	}

	/** Only type "1" is listed, amount falls back to effective_value; one entry missing a field drops the list. */
	@Test
	public void listsSoulPointItemsOrNoneWhenAnEntryIsIncomplete() throws Exception {
		final List<PurchaseItem> items = manager.getPurchaseItems();
		// Two items: set1 has product_type 2 and is left out. sp1 keeps its amount 120, and sp2
		// has none, so it gets its effective_value 50.
		assertEquals(2, items.size());
		assertEquals("sp1", items.get(0).getmProductId());
		assertEquals("120", items.get(0).getmAmount());
		assertEquals("50", items.get(1).getmAmount());

		// getResources returns the live config, so removing sp2's premium here changes what the
		// next getPurchaseItems reads.
		manager.getResources().getJSONArray("purchases").getJSONObject(2).remove("premium");
		assertNull(manager.getPurchaseItems());
	}

	/** A key is updated when no version is stored or the stored one is smaller in string order ("9" > "10"). */
	@Test
	public void updateListComparesStoredVersionsAsStrings() {
		// Worked cases: "0012" sorts below "0013", so newer updates. "0005" equals itself, so same
		// does not. "9" sorts above "10", so longer does not. fresh has nothing stored, so it
		// updates.
		context.getSharedPreferences("DarknessResourceVersion", Context.MODE_PRIVATE).edit()
				.putString("newer", "0012").putString("same", "0005").putString("longer", "9").commit();
		final List<String> keys = new ArrayList<String>();
		for (UpdateResource resource : manager.getUpdateResources(context)) {
			keys.add(resource.getKey());
			if ("fresh".equals(resource.getKey())) {
				assertEquals("https://cdn.example/z/fresh.zip", resource.getUrl());
			}
		}
		// Sorted so the check does not depend on the order of the returned list.
		Collections.sort(keys);
		assertEquals("[fresh, newer]", keys.toString());
	}

	/** Cache URLs map to existing files inside the cache dir only; a path escaping it is refused for reading and writing. */
	@Test
	public void cachePathsStayInsideTheCacheDirectory() throws Exception {
		final File inside = new File(context.getCacheDir(), "img/a.png");
		inside.getParentFile().mkdirs();
		inside.createNewFile();
		// This file exists but sits in the parent of the cache directory, reachable from a cache
		// URL only through "..".
		final File outside = new File(context.getCacheDir().getParentFile(), "secret.txt");
		outside.createNewFile();

		assertEquals(inside.getAbsolutePath(), manager.getPathForCacheUrl(CACHE + "/img/a.png"));
		// The path is inside the cache directory but no file is there, so only existing files map
		// to a path.
		assertNull(manager.getPathForCacheUrl(CACHE + "/img/none.png"));
		assertNull(manager.getPathForCacheUrl("https://other.example/img/a.png"));
		// The "../secret.txt" path resolves to the existing file outside, and it is still refused.
		assertNull(manager.getPathForCacheUrl(CACHE + "/../secret.txt"));
		try {
			manager.writeCacheFile(CACHE + "/../secret.txt");
			fail("written outside the cache directory");
		} catch (IOException expected) {
		}
	}

	/** A download cut off partway fails and leaves no file behind for the next call to take as complete. */
	@Test
	public void writeCacheFileKeepsNoPartialFile() throws Exception {
		// Binds to an ephemeral loopback port with a backlog of one, enough for the single
		// request.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final String cache = "http://localhost:" + socket.getLocalPort() + "/c";
			ResourceManager.init(context, new JSONObject("{urls: {_cache: ['" + cache + "']}}"));
			final File file = new File(context.getCacheDir(), "se/a.wav");
			// 5 of 100 bytes, then the connection is reset once the file is being written
			final Thread server = new Thread(() -> {
				try (Socket s = socket.accept()) {
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nhello".getBytes("US-ASCII"));
					// Waits up to about 5 seconds (100 × 50 ms) for writeCacheFile to create the
					// file, so the reset arrives while it is writing.
					for (int i = 0; i < 100 && !file.exists(); i++) {
						Thread.sleep(50);
					}
					// A linger time of zero makes the close send a TCP reset instead of a normal
					// end of stream.
					s.setSoLinger(true, 0);
				} catch (IOException | InterruptedException e) {
				}
			});
			server.start();
			try {
				ResourceManager.getInstance().writeCacheFile(cache + "/se/a.wav");
				fail("a cut-off download counted as complete");
			} catch (IOException expected) {
			}
			// Joining first ensures the server has closed the connection before the file is
			// checked.
			server.join();
			assertFalse(file.exists());
		}
	}
}
