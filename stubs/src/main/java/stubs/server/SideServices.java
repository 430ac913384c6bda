/*
 * Stand-in for the services around the game's server (see GameServer): the A-team ID account
 * pages (login, home, daily access) and the A-suiro promo API (title
 * banner, view/click and startup logs), which the client reaches over plain HTTP.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stubs.server.GameContent.obj;

final class SideServices {

	private final GameServer mServer;
	/** Access tokens issued by the login page. */
	private final Map<String, Token> mTokens = new ConcurrentHashMap<String, Token>();

	SideServices(GameServer server) {
		mServer = server;
	}

	/** A token issued here and not expired, or null. */
	Token token(String accessToken) {
		final Token token = mTokens.get(accessToken);
		return token == null || token.exp * 1000 < System.currentTimeMillis() ? null : token;
	}

	/** The A-team ID pages on the game server's HTTPS port; false when the path is none of them. */
	boolean handleAccount(Call c) throws Exception {
		if ("/ateamid/login".equals(c.path) && "GET".equals(c.method)) {
			login(c);
		} else if ("/ateamid/home".equals(c.path) && "GET".equals(c.method)) {
			c.html(200, "A-team ID", "<p>Account home.</p>");
		} else if ("/ateamid/dau".equals(c.path) && "POST".equals(c.method)) {
			// the client cuts the URL at '?' and posts its pairs as form fields
			mServer.record(mServer.dauHits, c, c.form());
			c.text(200, "ok");
		} else if ("/promo/landing".equals(c.path) && "GET".equals(c.method)) {
			c.html(200, "Campaign", "<p>Campaign page for ad " + GameContent.escape(String.valueOf(c.query.get("ad_id"))) + ".</p>");
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Signs in the configured account at once and sends the browser back to the app's registered
	 * callback with the token in the fragment; id_token is one base64url JSON segment {sub, iat, exp}.
	 */
	private void login(Call c) throws Exception {
		final String callback = mServer.getScheme() + "://ateamid/login";
		final String redirect = c.query.get("redirect_uri");
		if (redirect != null && !redirect.equals(callback)) {
			c.html(400, "A-team ID", "<p>redirect_uri " + GameContent.escape(redirect) + " is not registered.</p>");
			return;
		}
		final String accessToken = GameProtocol.hex(mServer.protocol.random(16));
		final long iat = System.currentTimeMillis() / 1000;
		final Token token = new Token(Long.getLong("stub.server.ateamidAccount", 5000001L).longValue(),
				iat + Long.getLong("stub.server.tokenTtl", 86400L).longValue());
		mTokens.put(accessToken, token);
		final String idToken = Base64.getUrlEncoder().withoutPadding().encodeToString(
				obj("sub", token.sub, "iat", iat, "exp", token.exp).toJSONString().getBytes(StandardCharsets.UTF_8));
		c.redirect(callback + "#access_token=" + accessToken + "&id_token=" + idToken);
	}

	/** The promo API on the plain HTTP port; as a proxy it gets absolute URLs, which Call reduces to paths. */
	void handlePromo(Call c) throws Exception {
		if ("/img/title_banner.png".equals(c.path) && "GET".equals(c.method)) {
			c.send(200, "image/png", mServer.content.bannerPng);
			return;
		}
		final boolean banner = "/api/ad/".equals(c.path) || "/api/ad".equals(c.path);
		final boolean adLog = "/api/log/ad".equals(c.path);
		final boolean startupLog = "/api/log/user/info".equals(c.path);
		if (!banner && !adLog && !startupLog) {
			c.text(404, "not found");
			return;
		}
		if (!c.method.equals(banner ? "GET" : "POST")) {
			c.text(405, (banner ? "GET " : "POST ") + c.path);
			return;
		}
		final Map<String, String> q = c.query;
		final String frame = q.get("ad_frame_id");
		if (startupLog ? q.get("project_id") == null || q.get("idfa") == null || q.get("login") == null
				: !"11".equals(frame) && !"12".equals(frame)) {
			c.text(400, "bad parameters " + q);
			return;
		}
		if (adLog && (!(frame + "01").equals(q.get("ad_id")) || !String.valueOf(q.get("log_type")).matches("[01]"))) {
			c.text(400, "bad ad_id or log_type " + q);
			return;
		}
		mServer.record(mServer.promoLogs, c, c.form());
		if (banner) {
			// the image is served by this same host, whichever name the client used for it
			final String host = c.header("Host") == null ? "127.0.0.1:" + mServer.getHttpPort() : c.header("Host");
			c.json(200, obj("ad_id", frame + "01", "image_url", "http://" + host + "/img/title_banner.png",
					"link_url", mServer.getBaseUrl() + "/promo/landing?ad_id=" + frame + "01"));
		} else {
			c.json(200, obj("status", 0));
		}
	}

	static final class Token {
		final long sub;
		final long exp;

		Token(long sub, long exp) {
			this.sub = sub;
			this.exp = exp;
		}
	}
}
