/*
 * Stand-in for the game's server (see GameServer): one HTTP exchange, read and answered.
 * Plain JDK (com.sun.net.httpserver) and json-simple only.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * The request line may hold the path ("/jp/android/init?ver=1") or, through a proxy, the absolute
 * URL ("http://staging.api.promo.example/api/ad/?idfa="); both give the same path, with repeated
 * slashes folded into one.
 */
final class Call {
	final HttpExchange exchange;
	final String method;
	final String path;
	final Map<String, String> query;
	private Map<String, String> mForm;

	Call(HttpExchange exchange) {
		this.exchange = exchange;
		method = exchange.getRequestMethod().toUpperCase();
		String raw = exchange.getRequestURI().toString();
		if (raw.regionMatches(true, 0, "http://", 0, 7) || raw.regionMatches(true, 0, "https://", 0, 8)) {
			final int slash = raw.indexOf('/', raw.indexOf("//") + 2);
			raw = slash < 0 ? "/" : raw.substring(slash);
		}
		final int hash = raw.indexOf('#');
		if (hash >= 0) {
			raw = raw.substring(0, hash);
		}
		final int q = raw.indexOf('?');
		path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/{2,}", "/");
		query = parsePairs(q < 0 ? null : raw.substring(q + 1));
	}

	static Map<String, String> parsePairs(String s) {
		final Map<String, String> result = new LinkedHashMap<String, String>();
		if (s == null || s.isEmpty()) {
			return result;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			final int eq = pair.indexOf('=');
			try {
				result.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return result;
	}

	/** Form fields of the body (x-www-form-urlencoded; a JSON object body is read as fields too). */
	Map<String, String> form() throws IOException {
		if (mForm == null) {
			final String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			final String type = header("Content-Type");
			if (type != null && type.contains("json")) {
				mForm = new LinkedHashMap<String, String>();
				final Object json = JSONValue.parse(body);
				if (json instanceof JSONObject) {
					for (Object e : ((JSONObject)json).entrySet()) {
						final Map.Entry<?, ?> entry = (Map.Entry<?, ?>)e;
						mForm.put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
					}
				}
			} else {
				mForm = parsePairs(body);
			}
		}
		return mForm;
	}

	String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** Looks through every Cookie header ("a=1; b=2"). */
	String cookie(String name) {
		final List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers == null) {
			return null;
		}
		for (String header : headers) {
			for (String part : header.split(";")) {
				final int eq = part.indexOf('=');
				if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
					return part.substring(eq + 1).trim();
				}
			}
		}
		return null;
	}

	void addHeader(String name, String value) {
		exchange.getResponseHeaders().add(name, value);
	}

	void send(int status, String type, byte[] body) throws IOException {
		if (status >= 400) {
			final String text = new String(body, StandardCharsets.UTF_8).replaceAll("<[^>]*>|\\s+", " ").trim();
			System.err.println("[stub server] " + status + " " + method + " " + path + ": " + (text.length() > 200 ? text.substring(0, 200) : text));
		}
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		final OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	void json(int status, Object json) throws IOException {
		send(status, "application/json; charset=UTF-8", JSONValue.toJSONString(json).getBytes(StandardCharsets.UTF_8));
	}

	void text(int status, String text) throws IOException {
		send(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	void html(int status, String title, String body) throws IOException {
		send(status, "text/html; charset=UTF-8", GameContent.page(title, body).getBytes(StandardCharsets.UTF_8));
	}

	void redirect(String location) throws IOException {
		addHeader("Location", location);
		send(302, null, new byte[0]);
	}

	static byte[] readAll(InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
