/*
 * Stand-in for the game's server, the A-team ID account pages and the A-suiro promo API: a plain
 * server that lets the project's code run. It is no rebuild of the game's server; it speaks the
 * protocol of com.pririzo.api.DarknessApiClient as the client is written and does
 * the work for real: RSA-OAEP key exchange, RC4 requests and answers under a per-session key
 * kept by cookie, zips built from the files it holds, players and soul points in memory.
 *
 * HTTPS (com.sun.net.httpserver.HttpsServer) on 127.0.0.1, certificate for CN=localhost from the
 * PKCS12 key store stubs/target/server.p12 that the stubs build generates; plain HTTP on a second
 * port for the promo hosts. JDK and json-simple only (no android.*), so it also runs on a plain JVM.
 *
 * Settings (System properties, read at start; the setters change them later):
 *   stub.server.port          HTTPS port, default 8443, 0 = any free port (see getPort())
 *   stub.server.httpPort      plain HTTP port of the promo API, default 8480, 0 = any free port
 *   stub.server.mode          normal | maintenance | require_update | recommend_update |
 *                             server_error | server_error_link | bad_clock
 *   stub.server.ateamid       binding answer: auto (the rules) | success | already_binded_ateamid |
 *                             already_binded_player | player_not_found | other
 *   stub.server.scheme        the app's callback scheme for the login redirect, default darkness
 *   stub.server.ateamidAccount, stub.server.tokenTtl   account id (sub) and token lifetime (s)
 *                             of the login page, read at each login; defaults 5000001, 86400
 *   stub.server.resourceVersion   version of the zips, default 0001
 *   stub.server.keystore, stub.server.keystorePassword   default: javax.net.ssl.trustStore and
 *                             its password (the same .p12), else stubs/target/server.p12, changeit
 *
 * The promo hosts (http://staging.api.promo.example in debuggable builds) reach the plain HTTP
 * port through the JVM's proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<httpPort>.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.simple.JSONObject;

public final class GameServer {

	/** The directory of the game API; the client's local_directory setting. */
	public static final String DIRECTORY = "/jp/android";

	/** What init and auth answer. */
	public enum Mode {
		NORMAL, MAINTENANCE, REQUIRE_UPDATE, RECOMMEND_UPDATE, SERVER_ERROR, SERVER_ERROR_LINK, BAD_CLOCK;

		public static Mode parse(String name) {
			return valueOf(name.trim().toUpperCase(Locale.ROOT));
		}
	}

	/** One recorded request: its path and its query and form fields. */
	public static final class Hit {
		public final String path;
		public final Map<String, String> params;

		Hit(String path, Map<String, String> params) {
			this.path = path;
			this.params = Collections.unmodifiableMap(params);
		}

		@Override
		public String toString() {
			return path + " " + params;
		}
	}

	private final HttpsServer mHttps;
	private final HttpServer mHttp;
	private final ExecutorService mExecutor;
	final GameContent content;
	final GameProtocol protocol;
	final SideServices side;

	private volatile Mode mMode;
	private volatile String mAteamIdAnswer;
	private final String mScheme;

	private volatile JSONObject mLastAuth;
	final List<Hit> purchaseLogs = new CopyOnWriteArrayList<Hit>();
	final List<Hit> rewardPosts = new CopyOnWriteArrayList<Hit>();
	final List<Hit> promoLogs = new CopyOnWriteArrayList<Hit>();
	final List<Hit> dauHits = new CopyOnWriteArrayList<Hit>();

	/** Starts on the ports of the settings (defaults 8443 and 8480). */
	public static GameServer start() throws IOException, GeneralSecurityException {
		return start(Integer.getInteger("stub.server.port", 8443).intValue(), Integer.getInteger("stub.server.httpPort", 8480).intValue());
	}

	/** Starts on these ports; 0 = any free port. */
	public static GameServer start(int port, int httpPort) throws IOException, GeneralSecurityException {
		return new GameServer(port, httpPort);
	}

	private GameServer(int port, int httpPort) throws IOException, GeneralSecurityException {
		mMode = Mode.parse(System.getProperty("stub.server.mode", "normal"));
		mAteamIdAnswer = System.getProperty("stub.server.ateamid", "auto");
		mScheme = System.getProperty("stub.server.scheme", "darkness");
		content = new GameContent(System.getProperty("stub.server.resourceVersion", "0001"));
		protocol = new GameProtocol(this);
		side = new SideServices(this);

		mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				final Thread thread = new Thread(r, "stub-game-server");
				thread.setDaemon(true);
				return thread;
			}
		});
		final InetAddress loopback = InetAddress.getByName("127.0.0.1");
		mHttps = HttpsServer.create(new InetSocketAddress(loopback, port), 0);
		mHttps.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		mHttps.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange, true);
			}
		});
		mHttps.setExecutor(mExecutor);
		try {
			mHttp = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		} catch (IOException e) {
			mHttps.stop(0);
			throw e;
		}
		mHttp.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange, false);
			}
		});
		mHttp.setExecutor(mExecutor);
		mHttps.start();
		mHttp.start();
	}

	private static SSLContext sslContext() throws IOException, GeneralSecurityException {
		String path = System.getProperty("stub.server.keystore", System.getProperty("javax.net.ssl.trustStore"));
		String password = System.getProperty("stub.server.keystorePassword",
				System.getProperty("javax.net.ssl.trustStorePassword", "changeit"));
		if (path == null) {
			for (String candidate : new String[] {"stubs/target/server.p12", "../stubs/target/server.p12", "target/server.p12"}) {
				if (new File(candidate).isFile()) {
					path = candidate;
					break;
				}
			}
		}
		if (path == null) {
			throw new IOException("no key store: build the stubs module (stubs/target/server.p12) or set -Dstub.server.keystore");
		}
		final KeyStore keyStore = KeyStore.getInstance("PKCS12");
		final InputStream in = new FileInputStream(path);
		try {
			keyStore.load(in, password.toCharArray());
		} finally {
			in.close();
		}
		final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password.toCharArray());
		final SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private void serve(HttpExchange exchange, boolean https) throws IOException {
		final Call c = new Call(exchange);
		try {
			if (!https) {
				side.handlePromo(c);
			} else if (c.path.startsWith(DIRECTORY + "/")) {
				protocol.handle(c);
			} else if (c.path.startsWith("/zip/") && c.path.endsWith(".zip") && "GET".equals(c.method)) {
				final byte[] zip = content.zips.get(c.path.substring(5, c.path.length() - 4));
				if (zip == null) {
					c.text(404, "no such zip");
				} else {
					c.send(200, "application/zip", zip);
				}
			} else if (c.path.startsWith("/cache/") && "GET".equals(c.method)) {
				final byte[] file = content.cacheFiles.get(c.path.substring(7));
				if (file == null) {
					c.text(404, "no such file");
				} else {
					c.send(200, c.path.endsWith(".wav") ? "audio/wav" : c.path.endsWith(".css") ? "text/css"
							: c.path.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream", file);
				}
			} else if (!side.handleAccount(c)) {
				c.text(404, "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				c.text(500, String.valueOf(e));
			} catch (IOException | IllegalStateException ignored) {
				// the answer had already begun
			}
		} finally {
			exchange.close();
		}
	}

	public void stop() {
		mHttps.stop(0);
		mHttp.stop(0);
		mExecutor.shutdownNow();
	}

	/** The bound HTTPS port. */
	public int getPort() {
		return mHttps.getAddress().getPort();
	}

	/** The bound plain HTTP (promo / proxy) port. */
	public int getHttpPort() {
		return mHttp.getAddress().getPort();
	}

	/** "https://localhost:<port>"; the client's local_domain is "localhost:<port>". */
	public String getBaseUrl() {
		return "https://localhost:" + getPort();
	}

	public Mode getMode() {
		return mMode;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public String getAteamIdAnswer() {
		return mAteamIdAnswer;
	}

	/** auto, success, already_binded_ateamid, already_binded_player, player_not_found or other. */
	public void setAteamIdAnswer(String answer) {
		mAteamIdAnswer = answer;
	}

	String getScheme() {
		return mScheme;
	}

	/** The last auth JSON the client sent (decrypted), or null. */
	public JSONObject getLastAuth() {
		return mLastAuth;
	}

	/** purchase.request/log/process/complete posts (path ends with the step). */
	public List<Hit> getPurchaseLogs() {
		return Collections.unmodifiableList(purchaseLogs);
	}

	/** /reward/complete posts. */
	public List<Hit> getRewardPosts() {
		return Collections.unmodifiableList(rewardPosts);
	}

	/** Promo banner requests and view/click/startup logs. */
	public List<Hit> getPromoLogs() {
		return Collections.unmodifiableList(promoLogs);
	}

	/** A-team ID daily access posts. */
	public List<Hit> getDauHits() {
		return Collections.unmodifiableList(dauHits);
	}

	/** Soul points of the player of this account_id, or -1 when it never authenticated. */
	public long getSoulPoint(String accountId) {
		return protocol.soulPoint(accountId);
	}

	public void clearRecords() {
		mLastAuth = null;
		purchaseLogs.clear();
		rewardPosts.clear();
		promoLogs.clear();
		dauHits.clear();
	}

	/** Forgets the players (soul points, A-team bindings) as well as the records. */
	public void reset() {
		clearRecords();
		protocol.forgetPlayers();
	}

	void recordAuth(JSONObject json) {
		mLastAuth = json;
	}

	void record(List<Hit> list, Call c, Map<String, String> form) {
		final Map<String, String> params = new LinkedHashMap<String, String>(c.query);
		params.putAll(form);
		list.add(new Hit(c.path, params));
	}

	/** Starts the server on the settings' ports and prints them. */
	public static void main(String[] args) throws Exception {
		final GameServer server = start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.stop();
			}
		});
		System.out.println("game server:  " + server.getBaseUrl() + DIRECTORY + "/init  (local_domain localhost:"
				+ server.getPort() + ", local_directory " + DIRECTORY + ")");
		System.out.println("promo server: http://127.0.0.1:" + server.getHttpPort()
				+ "/  (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getHttpPort() + ")");
		System.out.println("port " + server.getPort());
		Thread.currentThread().join();
	}
}
