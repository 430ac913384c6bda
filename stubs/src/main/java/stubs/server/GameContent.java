/*
 * Stand-in for the game's server (see GameServer): the content it serves. The resource list,
 * the game's HTML pages, the files under the cache base and the zips built from
 * them at start, and two generated media files (a PNG banner, a WAV sound effect).
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
final class GameContent {

	/** Page keys the menus and screens open; the value is the "menu" flag (null = not sent). */
	static final Map<String, Boolean> PAGE_KEYS = new LinkedHashMap<String, Boolean>();
	static {
		final String keys = "home mission battle summon guild expedition presentbox achievement option help friends relica"
				+ " profile pointshop item shop market badge bbs deck awake_point monster storage sacrifice evolution"
				+ " ex_evolution divine_evolution inherit_skill wrath_skill_change pawn_slot limit_break staff purchase_info";
		for (String key : keys.split(" ")) {
			PAGE_KEYS.put(key, null);
		}
		// The menu bar is on for "home" (said outright) and for every key without a flag; the
		// summon movie, the credits and the purchase notes turn it off.
		PAGE_KEYS.put("home", Boolean.TRUE);
		PAGE_KEYS.put("summon", Boolean.FALSE);
		PAGE_KEYS.put("staff", Boolean.FALSE);
		PAGE_KEYS.put("purchase_info", Boolean.FALSE);
	}

	static final String TIMEZONE = "Asia/Tokyo";

	/** Files under the cache base, by path relative to it. */
	final Map<String, byte[]> cacheFiles = new LinkedHashMap<String, byte[]>();
	/** Zip key -> paths it holds. */
	private final Map<String, String[]> mZipPaths = new LinkedHashMap<String, String[]>();
	/** Zip key -> bytes, built at start. */
	final Map<String, byte[]> zips = new LinkedHashMap<String, byte[]>();
	final String resourceVersion;
	private final String mLatestAt;
	final byte[] bannerPng = png(320, 50, 0x3060C0);

	GameContent(String resourceVersion) throws IOException {
		this.resourceVersion = resourceVersion;
		mLatestAt = format(new Date(), "yyyy-MM-dd HH:mm:ss", TIMEZONE);
		cacheFiles.put("html/index.html", page("Darkness", "<p>Cached start page.</p>").getBytes(StandardCharsets.UTF_8));
		cacheFiles.put("css/base.css", "body{background:#101018;color:#f0f0f0;font-family:sans-serif}\n".getBytes(StandardCharsets.UTF_8));
		cacheFiles.put("sound/se_ok.wav", wav(880));
		// Not in any zip: fetched one by one.
		cacheFiles.put("sound/se_ng.wav", wav(220));
		mZipPaths.put("html", new String[] {"html/index.html", "css/base.css"});
		mZipPaths.put("sound", new String[] {"sound/se_ok.wav"});
		for (Map.Entry<String, String[]> entry : mZipPaths.entrySet()) {
			zips.put(entry.getKey(), zip(entry.getKey(), entry.getValue()));
		}
	}

	/** The resource list for a server reached at base ("https://localhost:8443"). */
	JSONObject resources(String base) {
		final String dir = base + GameServer.DIRECTORY;
		final JSONObject urls = new JSONObject();
		for (Map.Entry<String, Boolean> entry : PAGE_KEYS.entrySet()) {
			// The first name after _base is the page's module; the point shop is the purchase module's.
			final JSONObject url = obj("url", dir + "/page/" + ("pointshop".equals(entry.getKey()) ? "purchase/" : "") + entry.getKey());
			if (entry.getValue() != null) {
				url.put("menu", entry.getValue());
			}
			urls.put(entry.getKey(), url);
		}
		// The purchase notes are a document: a page URL would fall in the purchase module
		// ("purchase_info" → "purchase") and the info button would open the purchase screen again.
		urls.put("purchase_info", obj("url", dir + "/doc/purchase_info", "menu", Boolean.FALSE));
		final String[][] apis = {
				{"api.player", dir + "/api/player"}, {"api.ping", dir + "/api/ping"}, {"api.ateamid", dir + "/api/ateamid"},
				{"purchase.request", dir + "/purchase/request"}, {"purchase.log", dir + "/purchase/log"},
				{"purchase.process", dir + "/purchase/process"}, {"purchase.complete", dir + "/purchase/complete"},
				{"ateamid.login", base + "/ateamid/login"}, {"ateamid.home", base + "/ateamid/home"},
				{"ateamid.dau", base + "/ateamid/dau?app=darkness&platform=android"}};
		for (String[] api : apis) {
			urls.put(api[0], obj("url", api[1]));
		}
		urls.put("_cache", arr(base + "/cache/"));
		urls.put("_base", arr(dir + "/page/"));

		final JSONObject resources = new JSONObject();
		for (Map.Entry<String, byte[]> entry : zips.entrySet()) {
			resources.put(entry.getKey(), obj("latest_at", mLatestAt, "url", base + "/zip/" + entry.getKey() + ".zip",
					"filesize", Integer.valueOf(entry.getValue().length), "version", resourceVersion));
		}

		final JSONArray purchases = new JSONArray();
		for (Product p : Product.ALL) {
			final JSONObject item = obj("product_id", p.id, "effective_value", String.valueOf(p.effectiveValue),
					"effective_param", p.param, "product_type", p.type, "premium", p.premium);
			if (p.amount != null) {
				item.put("amount", p.amount);
			}
			purchases.add(item);
		}

		// Matches at 12:00 and 20:00 local time in a season from yesterday to a week ahead, so
		// alarms always fall in the future.
		final Calendar day = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE));
		day.add(Calendar.DATE, -1);
		final String seasonBegin = format(day.getTime(), "yyyy-MM-dd 00:00:00", TIMEZONE);
		day.add(Calendar.DATE, 8);
		final String seasonEnd = format(day.getTime(), "yyyy-MM-dd 23:59:59", TIMEZONE);
		final JSONObject clanLeague = obj("period", arr(obj("begin_at", 12), obj("begin_at", 20)),
				"texts", arr("Clan League match %match_num% starts in a minute."),
				"season_begin_at", seasonBegin, "season_end_at", seasonEnd);

		return obj("urls", urls, "resources", resources, "purchases", purchases,
				"misc", obj("reward_tnk", false, "reward_tapjoy", false, "reward_metaps", true,
						"reward_applovin", true, "purchase_info", true),
				"tribes", obj("tribe_1", 0, "tribe_2", 1, "tribe_3", 2),
				"timezone", TIMEZONE,
				"local_notify", obj("clan_league", clanLeague));
	}

	/** One zip: the files, then _sys_/<key>_version holding the version. */
	private byte[] zip(String key, String[] paths) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String path : paths) {
			zip.putNextEntry(new ZipEntry(path));
			zip.write(cacheFiles.get(path));
			zip.closeEntry();
		}
		zip.putNextEntry(new ZipEntry("_sys_/" + key + "_version"));
		zip.write(resourceVersion.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head>\n<body><h1>"
				+ escape(title) + "</h1>\n" + body + "\n</body></html>\n";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String format(Date date, String pattern, String zone) {
		final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone(zone));
		return format.format(date);
	}

	static JSONObject obj(Object... keysAndValues) {
		final JSONObject json = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			json.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return json;
	}

	static JSONArray arr(Object... values) {
		final JSONArray json = new JSONArray();
		for (Object value : values) {
			json.add(value);
		}
		return json;
	}

	/** A solid-colour RGB PNG. */
	static byte[] png(int width, int height, int rgb) {
		final ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		final Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		final ByteArrayOutputStream idat = new ByteArrayOutputStream();
		final byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte)0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
		final ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		int32(ihdr, width);
		int32(ihdr, height);
		ihdr.write(new byte[] {8, 2, 0, 0, 0}, 0, 5);
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		final byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		int32(out, data.length);
		out.write(typeBytes, 0, 4);
		out.write(data, 0, data.length);
		final CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		int32(out, (int)crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** A 0.1 s square-wave tone, 8 kHz 8-bit mono PCM WAV. */
	static byte[] wav(int hz) {
		final int rate = 8000;
		final int samples = rate / 10;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("RIFF".getBytes(StandardCharsets.US_ASCII), 0, 4);
		int32le(out, 36 + samples);
		out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, 8);
		int32le(out, 16);
		out.write(new byte[] {1, 0, 1, 0}, 0, 4);
		int32le(out, rate);
		int32le(out, rate);
		out.write(new byte[] {1, 0, 8, 0}, 0, 4);
		out.write("data".getBytes(StandardCharsets.US_ASCII), 0, 4);
		int32le(out, samples);
		for (int i = 0; i < samples; i++) {
			out.write(((i * hz * 2 / rate) % 2 == 0) ? 0xC0 : 0x40);
		}
		return out.toByteArray();
	}

	private static void int32le(ByteArrayOutputStream out, int v) {
		out.write(v);
		out.write(v >>> 8);
		out.write(v >>> 16);
		out.write(v >>> 24);
	}

	/** An item of the purchases list; only type "1" grants soul points (its effective_value) on purchase.complete. */
	static final class Product {
		static final Product[] ALL = {
				new Product("darkness.sp.10", "1", 10, "0", "0", "120"),
				new Product("darkness.sp.55", "1", 55, "5", "1", "600"),
				// a set bought from the page (one set, no soul points); no amount: the client shows effective_value
				new Product("darkness.set.starter", "2", 1, "starter_set", "0", null)};

		final String id;
		final String type;
		final int effectiveValue;
		final String param;
		final String premium;
		final String amount;

		Product(String id, String type, int effectiveValue, String param, String premium, String amount) {
			this.id = id;
			this.type = type;
			this.effectiveValue = effectiveValue;
			this.param = param;
			this.premium = premium;
			this.amount = amount;
		}

		static Product find(String id) {
			for (Product p : ALL) {
				if (p.id.equals(id)) {
					return p;
				}
			}
			return null;
		}
	}
}
