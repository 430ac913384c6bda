/*
 * Wraps the OpenFeint SDK as a singleton SocialPlatformController. init(Application) must run
 * before getInstance, which throws otherwise. The constructor picks the SDK settings by comparing
 * the running package name with two string resources, subscribes to decline events, and starts the
 * SDK without logging in. A private SharedPreferences boolean records that a login through
 * login(Activity) reached a current user; prepare uses it to log in again on later starts, and
 * logout clears it. Achievement unlocks and score submissions forward failures to onFailed, and
 * the dashboard methods open OpenFeint screens.
 */
package jp.co.evbelio.sdk.social;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pririzo.R;
import com.openfeint.api.Notification;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;
import com.openfeint.internal.eventlog.EventLogDispatcher;
import com.openfeint.internal.eventlog.IEventListener;
import com.openfeint.internal.notifications.SimpleNotification;

import java.util.HashMap;
import java.util.Map;

import jp.co.evbelio.util.LogUtil;

public class OpenFeintController extends SocialPlatformController implements IEventListener {

	/**
	 * Preferences file read and written by isAuthed, logout and the login delegate, under the
	 * AUTHED key.
	 */
	private final static String PREFERENCE_NAME = "openfeint_pref";
	private final static String AUTHED = "authed";
	/**
	 * Assigned only by init; each further init call replaces it with a new controller, which
	 * repeats the subscription and SDK initialization.
	 */
	private static OpenFeintController instance;

	private final Context mContext;

	/**
	 * The Application is kept as the controller's context for its whole lifetime, so the
	 * screen-opening methods start activities from it rather than from an Activity.
	 */
	public static void init(Application application) {
		instance = new OpenFeintController(application);
	}

	public static OpenFeintController getInstance() {
		if (instance == null) {
			throw new RuntimeException("call init(Application) before getInstance.");
		}
		return instance;
	}

	private OpenFeintController(Context context) {
		this.mContext = context;
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("SettingCloudStorageCompressionStrategy", "CloudStorageCompressionStrategyDefault");

		// The OpenFeint application settings depend on which package (JP or COM) is running.
		String appName, appKey, appSecret, appId;
		// The JP resource is checked first; a package name matching neither resource throws
		// IllegalStateException, so init fails for any other build.
		if (mContext.getString(R.string.jp_package_name).equals(mContext.getPackageName())) {
			appName = "ダークサマナー";
			appKey = "YOUR_JP_OPENFEINT_APP_KEY";
			appSecret = "YOUR_JP_OPENFEINT_APP_SECRET";
			appId = "YOUR_JP_OPENFEINT_APP_ID";
		} else if (mContext.getString(R.string.com_package_name).equals(mContext.getPackageName())) {
			appName = "Dark Summoner";
			appKey = "YOUR_COM_OPENFEINT_APP_KEY";
			appSecret = "YOUR_COM_OPENFEINT_APP_SECRET";
			appId = "YOUR_COM_OPENFEINT_APP_ID";
		} else {
			throw new IllegalStateException("invalid package name.");
		}

		OpenFeintSettings settings = new OpenFeintSettings(appName, appKey, appSecret, appId, options);
		// Subscribing happens before initialization, so handleEvent is already registered by the
		// time the SDK starts.
		EventLogDispatcher.getInstance().subscribe("declined_of.openfeint.com", this);
		// No login here; it happens later through prepare or login(Activity).
		OpenFeint.initializeWithoutLoggingIn(mContext, settings, null);
	}

	@Override
	public boolean isAuthed() {
		LogUtil.d();
		// Reads only the local flag, not the SDK session; a missing key gives false.
		boolean authed = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(AUTHED, Boolean.FALSE);
		LogUtil.d("authed = " + authed);
		return authed;
	}

	@Override
	public void logout() {
		SharedPreferences pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// The flag is removed even when no user is logged in, so prepare stops attempting
		// automatic login on later starts.
		editor.remove(AUTHED);
		editor.commit();
		if (OpenFeint.isUserLoggedIn()) {
			LogUtil.d("logout実行");
			OpenFeint.logoutUser();
		}
	}

	@Override
	public void post(String message) throws SocialPlatformException {
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void handleEvent(String eventType, Object value) {
		LogUtil.d("eventType = " + eventType);
		// Only the decline event subscribed in the constructor acts; other types are only logged.
		// The AUTHED flag is left in place here, so prepare still tries to log in next time.
		if ("declined_of.openfeint.com".equals(eventType)) {
			if (OpenFeint.isUserLoggedIn()) {
				LogUtil.d("logout実行");
				OpenFeint.logoutUser();
			}
		}
	}

	@Override
	public void prepare() {
		// Automatic login runs only after a previous login(Activity) stored the flag.
		if (isAuthed()) {
			boolean userLoggedIn = OpenFeint.isUserLoggedIn();
			LogUtil.d("userLoggedIn = " + userLoggedIn);
			// Clearing the delegate drops one set by an earlier login(Activity) call, so its flag
			// write and dashboard opening do not run on this login.
			OpenFeint.setDelegate(null);
			OpenFeint.login();
		}
	}

	@Override
	public void login(Activity activity) {
		LogUtil.d();
		// When a user is already logged in, nothing beyond logging happens and onAuthComplete is
		// not called.
		if (OpenFeint.isUserLoggedIn()) {
			LogUtil.d("login済");
			LogUtil.d("logout実行");
		} else {
			LogUtil.d("loginしてない");
			OpenFeintDelegate delegate = new OpenFeintDelegate() {
				@Override
				public void userLoggedIn(CurrentUser user) {
					LogUtil.d();
					super.userLoggedIn(user);
					CurrentUser currentUser = OpenFeint.getCurrentUser();
					// The flag is stored and the dashboard opened only when a current user is
					// available. onAuthComplete runs either way.
					if (currentUser != null) {
						String name = currentUser.name;
						String lastPlayedGameId = currentUser.lastPlayedGameId;
						String lastPlayedGameName = currentUser.lastPlayedGameName;
						String userID = currentUser.userID();
						LogUtil.d("userID = " + userID);
						LogUtil.d("name = " + name);
						LogUtil.d("lastPlayedGameId = " + lastPlayedGameId);
						LogUtil.d("lastPlayedGameName = " + lastPlayedGameName);
						LogUtil.d();
						SharedPreferences pref = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean(AUTHED, true);
						editor.commit();
						showDashboard();
					}
					// Reached whether or not a current user was found, after the flag write and
					// dashboard opening when one was.
					boolean userLoggedIn = OpenFeint.isUserLoggedIn();
					LogUtil.d("userLoggedIn = " + userLoggedIn);
					onAuthComplete();
				}
			};
			// The delegate is set before the login starts so the userLoggedIn callback reaches it.
			OpenFeint.setDelegate(delegate);
			OpenFeint.userApprovedFeint();
		}
	}

	public void showWelcomeNotification() {
		// Does nothing when no user is logged in.
		if (OpenFeint.isUserLoggedIn()) {
			SimpleNotification.show("Welcome back "+ OpenFeint.getCurrentUser().name, "of_native_loader_leaf", Notification.Category.Login, Notification.Type.Success);
		}
	}

	public void updateAchievement(int achievementId) {
		// The id is sent as its decimal string, so 12 becomes "12".
		Achievement achievement = new Achievement(String.valueOf(achievementId));
		achievement.unlock(new Achievement.UnlockCB() {
			@Override
			public void onSuccess(boolean newUnlock) {
				LogUtil.d("newUnlock = " + newUnlock);
			}

			@Override
			public void onFailure(String exceptionMessage) {
				LogUtil.d("exceptionMessage = " + exceptionMessage);
				// Failure goes to the base class's onFailed; success is only logged.
				OpenFeintController.this.onFailed(exceptionMessage);
			}
		});
	}

	public void updateLeaderboard(int leaderboardId, int score) {
		// Leaderboard 3 with score 1500 submits 1500 to the leaderboard with id "3".
		Leaderboard l = new Leaderboard(String.valueOf(leaderboardId));
		Score s = new Score(score, null);
		s.submitTo(l, new Score.SubmitToCB() {
			private final void finishUp() {
			}

			@Override
			public void onSuccess(boolean newHighScore) {
				LogUtil.d("newHighScore = " + newHighScore);
			}

			@Override
			public void onFailure(String exceptionMessage) {
				LogUtil.d("exceptionMessage = " + exceptionMessage);
				// Failure goes to the base class's onFailed; success is only logged.
				OpenFeintController.this.onFailed(exceptionMessage);
				finishUp();
			}
		});
	}

	public void showDashboard() {
		Dashboard.open();
	}

	public void showAchievements() {
		Intent intent = new Intent(mContext, Dashboard.class);
		// The screenName extra selects which dashboard screen opens; showLeaderboards uses the
		// same path with "leaderboards".
		intent.putExtra("screenName", "achievements");
		// mContext is the Application, not an Activity, and Android requires
		// FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public void showLeaderboards() {
		Intent intent = new Intent(mContext, Dashboard.class);
		intent.putExtra("screenName", "leaderboards");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

}
