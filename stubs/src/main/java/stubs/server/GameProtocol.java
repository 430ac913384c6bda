/*
 * Stand-in for the game's server (see GameServer): the game API under GameServer.DIRECTORY as
 * DarknessApiClient, DarknessBilling, DarknessVolleyApiClient and VideoRewardAdware speak it:
 * init, RSA-OAEP key exchange, RC4 auth and resource
 * list, player, ping, A-team ID binding, purchases, video reward, and the game's pages.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import stubs.server.GameContent.Product;
import stubs.server.GameServer.Mode;

import static stubs.server.GameContent.obj;

@SuppressWarnings("unchecked")
final class GameProtocol {
	static final String SESSION_COOKIE = "sid";

	/** Auth keys the client puts in on every path (device_token and kddi_* are not always there). */
	private static final String[] AUTH_KEYS = {"app_version", "sys_version", "device_name", "device_hardware",
			"device_manufacturer", "device_model", "pf_twitter", "pf_facebook", "device_id", "account_id", "installer",
			"package", "hardware_accelerated", "asuiro_is_enabled"};

	private final GameServer mServer;
	private final SecureRandom mRandom = new SecureRandom();
	private final Map<String, Session> mSessions = new ConcurrentHashMap<String, Session>();
	/** Players by account_id (the client's raw UUID). */
	private final Map<String, Player> mPlayers = new ConcurrentHashMap<String, Player>();
	private final Set<String> mOrders = ConcurrentHashMap.<String>newKeySet();
	private final AtomicLong mNextPid = new AtomicLong(100001);
	private final AtomicLong mNextSequence = new AtomicLong(1);

	GameProtocol(GameServer server) {
		mServer = server;
	}

	/** path is already inside GameServer.DIRECTORY. */
	void handle(Call c) throws Exception {
		final String path = c.path.substring(GameServer.DIRECTORY.length());
		final String dir = mServer.getBaseUrl() + GameServer.DIRECTORY;
		if (path.startsWith("/page/")) {
			page(c, path.substring(path.lastIndexOf('/') + 1));
			return;
		}
		if (path.startsWith("/doc/")) {
			doc(c, path.substring("/doc/".length()), dir);
			return;
		}
		final String method = "/init".equals(path) || "/resources".equals(path) || "/api/player".equals(path)
				|| "/api/ping".equals(path) ? "GET" : "POST";
		if (!method.equals(c.method)) {
			c.text(isKnown(path) ? 405 : 404, method + " " + GameServer.DIRECTORY + path);
			return;
		}
		if ("/init".equals(path)) {
			init(c, dir);
		} else if ("/exchange".equals(path)) {
			exchange(c, dir);
		} else if ("/reward/complete".equals(path)) {
			reward(c);
		} else if (isKnown(path)) {
			final Session session = session(c);
			if (session == null || (session.player == null && !"/auth".equals(path))) {
				c.text(401, "no session: post the key exchange (and auth) first");
			} else if ("/auth".equals(path)) {
				auth(c, session, dir);
			} else if ("/resources".equals(path)) {
				encrypted(c, session, mServer.content.resources(mServer.getBaseUrl()));
			} else if ("/api/player".equals(path)) {
				c.json(200, playerJson(session.player));
			} else if ("/api/ping".equals(path)) {
				c.json(200, obj("status", 0, "gmt", gmt(System.currentTimeMillis())));
			} else if ("/api/ateamid".equals(path)) {
				ateamId(c, session);
			} else {
				purchase(c, session, path.substring("/purchase/".length()));
			}
		} else {
			c.text(404, "not found");
		}
	}

	private static boolean isKnown(String path) {
		return path.matches("/(init|exchange|auth|resources|api/(player|ping|ateamid)|purchase/(request|log|process|complete)|reward/complete)");
	}

	/** Version check. The latest version is the client's own, or one above it for the update modes. */
	private void init(Call c, String dir) throws Exception {
		final String ver = c.query.get("ver");
		if (ver == null || c.query.get("locale") == null) {
			c.text(400, "ver and locale are required");
			return;
		}
		final Mode mode = mServer.getMode();
		final boolean update = mode == Mode.RECOMMEND_UPDATE || mode == Mode.REQUIRE_UPDATE;
		final JSONObject json = obj("version", update ? ver + ".1" : ver,
				"is_require_verup", mode == Mode.REQUIRE_UPDATE,
				"is_maintenance", mode == Mode.MAINTENANCE,
				"initial_url", dir + "/exchange",
				"eula_url", dir + "/doc/eula",
				"privacy_policy_url", dir + "/doc/privacy");
		if (mode == Mode.MAINTENANCE) {
			json.put("announce_url", dir + "/doc/announce");
		}
		c.json(200, json);
	}

	/** A fresh 16-byte shared key under the client's RSA key (OAEP, SHA-1, MGF1-SHA-1), a new session cookie. */
	private void exchange(Call c, String dir) throws Exception {
		final String pk = c.form().get("pk");
		if (pk == null || c.form().get("ver") == null) {
			c.text(400, "pk and ver are required");
			return;
		}
		final PublicKey publicKey;
		try {
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(base64(pk)));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			c.text(400, "pk is no X.509 RSA public key: " + e);
			return;
		}
		final byte[] key = random(16);
		final Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, publicKey,
				new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
		final Session session = new Session(hex(random(16)), key);
		mSessions.put(session.id, session);
		c.addHeader("Set-Cookie", SESSION_COOKIE + "=" + session.id + "; Path=/");
		// bad_clock: the server's clock runs a day behind the client's.
		final long now = System.currentTimeMillis() - (mServer.getMode() == Mode.BAD_CLOCK ? 24L * 3600 * 1000 : 0);
		c.json(200, obj("url", dir + "/auth", "hash", Base64.getEncoder().encodeToString(rsa.doFinal(key)), "gmt", gmt(now)));
	}

	/** The RC4 device data; joins the session to the player of account_id. */
	private void auth(Call c, Session session, String dir) throws Exception {
		final String ec = c.form().get("ec");
		final Object parsed = ec == null ? null : JSONValue.parse(new String(rc4(session.key, base64(ec)), StandardCharsets.UTF_8));
		if (!(parsed instanceof JSONObject)) {
			c.text(400, "ec is no RC4-encrypted JSON object under the session key");
			return;
		}
		final JSONObject json = (JSONObject)parsed;
		final List<String> missing = new ArrayList<String>();
		for (String key : AUTH_KEYS) {
			if (!json.containsKey(key)) {
				missing.add(key);
			}
		}
		if (!json.containsKey("asuiro_os") && !json.containsKey("asuiro_client_exception")) {
			missing.add("asuiro_os or asuiro_client_exception");
		}
		if (!missing.isEmpty()) {
			c.text(400, "auth JSON lacks " + missing);
			return;
		}
		final String accountId = String.valueOf(json.get("account_id"));
		final String identifier = c.header("X-Custom-Identifier");
		if (identifier == null || !(identifier.equalsIgnoreCase(sha1(accountId)) || identifier.equals(accountId))) {
			c.text(400, "X-Custom-Identifier is not the SHA-1 of account_id");
			return;
		}
		mServer.recordAuth(json);

		final Mode mode = mServer.getMode();
		if (mode == Mode.SERVER_ERROR || mode == Mode.SERVER_ERROR_LINK || mode == Mode.BAD_CLOCK) {
			final JSONObject error = obj("message", mode == Mode.BAD_CLOCK
					? "The request was refused: the device clock does not match the server."
					: "A server error occurred. Please try again later.");
			if (mode == Mode.SERVER_ERROR_LINK) {
				error.put("link", obj("label", "Contact support",
						"url", "mailto:support@example.com?subject=Server%20error&body=Account%3A%20" + accountId));
			}
			encrypted(c, session, obj("error", error));
			return;
		}
		Player player = mPlayers.get(accountId);
		if (player == null) {
			mPlayers.putIfAbsent(accountId, new Player(mNextPid.getAndIncrement()));
			player = mPlayers.get(accountId);
		}
		session.player = player;
		encrypted(c, session, obj("resources", dir + "/resources", "pid", player.pid));
	}

	private static JSONObject playerJson(Player player) {
		synchronized (player) {
			return obj("pid", player.pid, "soul_point", player.soulPoint, "ateam_id", player.ateamId);
		}
	}

	/**
	 * Binds the A-team account of the token (RC4 under the session key, Base64) to the session's
	 * player. The answer setting "auto" applies the rules; any other value forces that answer.
	 */
	private void ateamId(Call c, Session session) throws Exception {
		final Map<String, String> form = c.form();
		if (!"newlogin".equals(form.get("method")) || form.get("atmid_token") == null) {
			c.json(200, obj("status", 1, "payload", obj("error", "unsupported_method")));
			return;
		}
		final String forced = mServer.getAteamIdAnswer();
		String result;
		boolean success = false;
		if (!"auto".equals(forced)) {
			success = "success".equals(forced);
			result = success ? "new_binded" : "other".equals(forced) ? "unauthorized" : forced;
		} else {
			final String token = new String(rc4(session.key, base64(form.get("atmid_token"))), StandardCharsets.UTF_8);
			final SideServices.Token account = mServer.side.token(token);
			final Player player = session.player;
			synchronized (mPlayers) {
				if (account == null) {
					result = "unauthorized";
				} else if (player.ateamId != null) {
					success = player.ateamId.longValue() == account.sub;
					result = success ? "already_binded" : "already_binded_player";
				} else if (ownerOf(account.sub) != null) {
					result = "already_binded_ateamid";
				} else {
					player.ateamId = account.sub;
					success = true;
					result = "new_binded";
				}
			}
		}
		c.json(200, obj("status", success ? 0 : 1, "payload", obj(success ? "success" : "error", result)));
	}

	void forgetPlayers() {
		mPlayers.clear();
	}

	private Player ownerOf(long ateamId) {
		for (Player p : mPlayers.values()) {
			if (p.ateamId != null && p.ateamId.longValue() == ateamId) {
				return p;
			}
		}
		return null;
	}

	/** Soul points are granted only by a purchase.complete whose order was not seen before. */
	private void purchase(Call c, Session session, String step) throws Exception {
		final Map<String, String> form = c.form();
		mServer.record(mServer.purchaseLogs, c, form);
		if ("request".equals(step)) {
			if (Product.find(form.get("pdid")) == null) {
				c.text(400, "unknown pdid " + form.get("pdid"));
			} else {
				c.json(200, obj("sequence_id", String.valueOf(mNextSequence.getAndIncrement())));
			}
		} else if ("log".equals(step) || "process".equals(step)) {
			c.json(200, obj("status", 0));
		} else {
			final Object data = form.get("inapp_signed_data") == null ? null : JSONValue.parse(form.get("inapp_signed_data"));
			final JSONObject order = data instanceof JSONObject ? (JSONObject)data : new JSONObject();
			final Product product = Product.find((String)order.get("productId"));
			final Object state = order.get("purchaseState");
			final String orderId = (String)order.get("orderId");
			if (orderId == null || product == null || form.get("inapp_signature") == null
					|| (state != null && !"0".equals(String.valueOf(state)))) {
				c.json(200, obj("error", "invalid purchase data"));
			} else if (!mOrders.add(orderId)) {
				c.json(200, obj("error", "order already completed"));
			} else {
				if ("1".equals(product.type)) {
					synchronized (session.player) {
						session.player.soulPoint += product.effectiveValue;
					}
				}
				c.json(200, GameContent.arr());
			}
		}
	}

	/** A finished reward video; recorded, nothing granted. */
	private void reward(Call c) throws Exception {
		if (c.query.get("reward_type") == null || c.query.get("app_user_id") == null || c.query.get("transaction_id") == null) {
			c.text(400, "reward_type, app_user_id and transaction_id are required");
			return;
		}
		mServer.record(mServer.rewardPosts, c, c.form());
		c.json(200, obj("status", 0));
	}

	/** A game page; it needs the login cookie the client hands to its web view. */
	private void page(Call c, String key) throws Exception {
		if (!GameContent.PAGE_KEYS.containsKey(key)) {
			c.html(404, "Not found", "<p>No page " + GameContent.escape(key) + ".</p>");
			return;
		}
		final Session session = session(c);
		if (session == null || session.player == null) {
			c.html(403, "Session expired", "<p>Start the game from the title screen.</p>");
			return;
		}
		final JSONObject player = playerJson(session.player);
		c.html(200, key, "<link rel=\"stylesheet\" href=\"" + mServer.getBaseUrl() + "/cache/css/base.css\">\n<p>Player "
				+ player.get("pid") + ", soul points " + player.get("soul_point") + ".</p>");
	}

	private void doc(Call c, String name, String dir) throws Exception {
		if ("eula".equals(name)) {
			c.html(200, "Terms of use", "<p>Terms of use of the game.</p>");
		} else if ("privacy".equals(name)) {
			c.html(200, "Privacy policy", "<p>Privacy policy of the game.</p>");
		} else if ("purchase_info".equals(name)) {
			c.html(200, "Purchase notes", "<p>Soul points are bought through the store; they are not refunded.</p>");
		} else if ("announce".equals(name)) {
			c.html(200, "Maintenance", "<p>The game is under maintenance.</p>");
		} else {
			c.html(404, "Not found", "<p>No document " + GameContent.escape(name) + ".</p>");
		}
	}

	private Session session(Call c) {
		final String id = c.cookie(SESSION_COOKIE);
		return id == null ? null : mSessions.get(id);
	}

	long soulPoint(String accountId) {
		final Player player = mPlayers.get(accountId);
		if (player == null) {
			return -1;
		}
		synchronized (player) {
			return player.soulPoint;
		}
	}

	private static void encrypted(Call c, Session session, JSONObject json) throws Exception {
		c.send(200, "application/octet-stream", rc4(session.key, json.toJSONString().getBytes(StandardCharsets.UTF_8)));
	}

	/** Plain RC4, a fresh key stream per message. */
	static byte[] rc4(byte[] key, byte[] data) throws GeneralSecurityException {
		final Cipher cipher = Cipher.getInstance("ARCFOUR");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		return cipher.doFinal(data);
	}

	/** Android's Base64.DEFAULT wraps lines: whitespace is dropped before decoding. */
	static byte[] base64(String s) {
		return Base64.getDecoder().decode(s.replaceAll("\\s", ""));
	}

	static String gmt(long millis) {
		return GameContent.format(new Date(millis), "yyyy-MM-dd HH:mm:ss", "GMT");
	}

	byte[] random(int n) {
		final byte[] bytes = new byte[n];
		mRandom.nextBytes(bytes);
		return bytes;
	}

	static String hex(byte[] bytes) {
		final StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	static String sha1(String s) throws GeneralSecurityException {
		return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	private static final class Session {
		final String id;
		final byte[] key;
		volatile Player player;

		Session(String id, byte[] key) {
			this.id = id;
			this.key = key;
		}
	}

	private static final class Player {
		final long pid;
		long soulPoint;
		Long ateamId;

		Player(long pid) {
			this.pid = pid;
		}
	}
}
