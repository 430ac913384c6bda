/*
 * Runs the title screen, which checks the server, signs in, and updates game resources before
 * handing over to the game screen. On resume, while the start button is hidden, the init task
 * fetches server info to decide on version-up prompts, maintenance, an announcement and the EULA
 * and privacy pages, and may then reveal the button. Tapping start runs the auth task. It
 * exchanges keys, authenticates, then downloads and stores each updated resource while driving two
 * progress bars. On success it sends a WebViewFragment through a pausable MessageHandler to
 * processMessage, which swaps in the main screens. Failures end in dialogs that close the
 * activity. The instance is retained across recreation, so the API client, handler and task fields
 * outlive each activity.
 */
package com.pririzo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pririzo.Config;
import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.pririzo.activity.MainActivity;
import com.pririzo.api.AsuiroSendStartupData;
import com.pririzo.api.AsuiroTitleBannerData;
import com.pririzo.api.AteamIdProviderWrapper;
import com.pririzo.api.DarknessApiClient;
import com.pririzo.api.DarknessApiException;
import com.pririzo.asynctask.AsyncProcess;
import com.pririzo.asynctask.httprequest.AsyncHttpRequest;
import com.pririzo.controller.BgmController;
import com.pririzo.controller.LoadingViewController;
import com.pririzo.lib.Utils;
import com.pririzo.resource.ResourceManager;
import com.pririzo.resource.UpdateResource;
import com.pririzo.util.crypto.DarknessCryptoException;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.evbelio.sdk.handler.MessageHandler;
import jp.co.evbelio.sdk.handler.MessageHandlerListener;
import jp.co.evbelio.util.ApplicationUtil;
import jp.co.evbelio.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to mAuthAsyncTaskMessageHandler so a finished sign-in reaches processMessage on the UI
 * thread.
 */
public class TitleFragment extends Fragment implements MessageHandlerListener {

	/**
	 * Message code sent by the auth task on success; processMessage reacts to no other code.
	 */
	private static final int MSG_WHAT_INIT_MAINFRAGMENT = 1;
	/**
	 * Range of the random index in setTitleImage: Math.random() * 5 truncates to 0 through 4.
	 */
	private static final int MAX_BG_COUNT = 5;

	/**
	 * Application context set once in onCreate, so it stays usable after the retained fragment
	 * moves to a new activity.
	 */
	private Context mContext;
	private PreferenceManager mPreferenceManager;

	/**
	 * Shared by the init and auth tasks. The auth task releases it and replaces it with a new
	 * client on every path.
	 */
	private DarknessApiClient mApi;

	/**
	 * Final, so the retained fragment keeps one handler. onPause pauses it and onResume
	 * re-registers this fragment and resumes it.
	 */
	private final MessageHandler mAuthAsyncTaskMessageHandler = new MessageHandler();

	/**
	 * Cancelled in onPause and rebuilt in onResume while the start button is still GONE.
	 */
	private AsyncTask<Void, Void, JSONObject> mInitAsyncTask;
	/**
	 * Non-null exactly while a sign-in runs. authGame uses it to refuse a second start, and
	 * onPostExecute and onCancelled clear it.
	 */
	private AsyncTask<Void, Integer, Fragment> mAuthAsyncTask;

	/**
	 * Filled by the init task. The auth task reads "initial_url" from it, so sign-in depends on
	 * init having succeeded.
	 */
	private JSONObject mInitInfo;

	private JSONObject asuiroBannerInfo;

	/**
	 * Builds a fresh task on each call, because an AsyncTask instance can be executed only once.
	 */
	private AsyncTask<Void, Void, JSONObject> getInitAsyncTask() {
		return new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected void onPreExecute() {
				LogUtil.d();
				LoadingViewController.getInstance().visible();
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONObject response = null;

				try {
					LogUtil.d();
					// Any DarknessApiException becomes a null result, which onPostExecute reports
					// as a connection error.
					response = mApi.getInitInfo();
				} catch (final DarknessApiException e) {
					response = null;
				}

				return response;
			}

			@Override
			protected void onPostExecute(JSONObject response) {
				LogUtil.d();
				LoadingViewController.getInstance().invisible();

				// Null means the request failed. The error dialog's only button finishes the
				// activity.
				if (response == null) {
					showNetworkErrorAlert();
				} else {
					mInitInfo = response;

					try {
						// Both keys are read with getString/getBoolean, so a missing key throws
						// JSONException and lands in the connection-error branch below.
						final String latestVersion = mInitInfo.getString("version");
						final boolean isRequiredVerup = mInitInfo.getBoolean("is_require_verup");

						int startButtonViewVisibility;

						// A forced update shows a dialog whose only button opens the store. The
						// early return leaves the start button and the EULA and privacy buttons
						// untouched.
						if (isRequiredVerup) {
							showRequireVerupAlert(latestVersion);
							return;
						} else {
							String currentVersion = ApplicationUtil.getAppVersionName(mContext);
							// Versions compare as plain strings, character by character: "1.2.0"
							// against "1.1.5" is positive at the third character, so the update is
							// recommended.
							if (latestVersion.compareTo(currentVersion) > 0) {
								// On this branch the maintenance flag and announce URL are not
								// read, and the start button is shown.
								showRecommendVerupAlert(latestVersion);
								startButtonViewVisibility = View.VISIBLE;
							} else {
								// The announcement opens before the maintenance decision. Its
								// close button finishes the activity when isMaintenance is true.
								final boolean isMaintenance = mInitInfo.getBoolean("is_maintenance");
								if (mInitInfo.has("announce_url")) {
									final String announceUrl = mInitInfo.getString("announce_url");
									showAnnounceView(announceUrl, isMaintenance, false);
								}

								// During maintenance the start button stays GONE, so every later
								// onResume runs this init task again.
								if (isMaintenance) {
									startButtonViewVisibility = View.GONE;
								} else {
									startButtonViewVisibility = View.VISIBLE;
								}
							}
						}

						final View startButton = getActivity().findViewById(R.id.startButton);
						startButton.setVisibility(startButtonViewVisibility);



						// Both URLs must be present. Otherwise neither page is loaded and neither
						// button appears.
						if (mInitInfo.has("eula_url") && mInitInfo.has("privacy_policy_url")) {
							loadEulaWebView(mInitInfo.getString("eula_url"));
							loadPrivacyPolicyWebView(mInitInfo.getString("privacy_policy_url"));

							final View showPrivacyPolicyButton = getActivity().findViewById(R.id.showPrivacyPolicyButton);
							showPrivacyPolicyButton.setVisibility(View.VISIBLE);

							final View showEulaButton = getActivity().findViewById(R.id.showEulaButton);
							showEulaButton.setVisibility(View.VISIBLE);

							// The pages load while their web views are hidden. They appear only when
							// one of the buttons is tapped; an announcement shown above stays.
							getActivity().findViewById(R.id.eulaWebView).setVisibility(View.GONE);
							getActivity().findViewById(R.id.privacyPolicyWebView).setVisibility(View.GONE);
						}


					} catch (final JSONException e) {
						LogUtil.e(e);
						showNetworkErrorAlert();
					}
				}
			}
		};
	}

	/**
	 * Sign-in task. It posts to the server in steps and updates resources in the background. Its
	 * result is the next fragment, or null on any failure.
	 */
	private AsyncTask<Void, Integer, Fragment> getAuthAsyncTask() {
		return new AsyncTask<Void, Integer, Fragment>() {

			// Values[0] of each progress update picks one of these codes. Values[1] then carries
			// bytes, a stored count or a visibility.
			private static final int PROGRESS_TYPE_CURRENT = 0;
			private static final int PROGRESS_TYPE_WHOLE = 1;
			private static final int PROGRESS_TYPE_UNZIP = 2;

			private ProgressBar mCurrentProgressBar;
			private ProgressBar mWholeProgressBar;
			private ProgressBar mUnzipProgress;
			private TextView mCurrentProgressText;
			private TextView mWholeProgressText;

			// Written on the background thread and read in onPostExecute; non-null values pick the
			// server's own error dialog.
			private volatile String mErrorMessage;
			private volatile String mErrorLinkLabel;
			private volatile String mErrorLinkUrl;
			// The server's "gmt" time; onPostExecute checks the device clock against it before any
			// other failure reason.
			private String mServerTime;

			@Override
			protected void onPreExecute() {
				LogUtil.d("AsyncTask#onPreExecute");
				LoadingViewController.getInstance().visible();

				// The views are looked up here on the UI thread so the background loop and
				// onProgressUpdate can use them.
				final Activity activity = getActivity();
				mCurrentProgressBar = (ProgressBar)activity.findViewById(R.id.currentProgressBar);
				mWholeProgressBar = (ProgressBar)activity.findViewById(R.id.wholeProgressBar);
				mUnzipProgress = (ProgressBar)activity.findViewById(R.id.unzipProgress);

				mCurrentProgressText = (TextView)activity.findViewById(R.id.currentProgressText);
				mWholeProgressText = (TextView)activity.findViewById(R.id.wholeProgressText);
			}

			@Override
			protected Fragment doInBackground(Void... params) {
				Fragment fragment = null;

				try {
					// The server's reply gives the auth URL, the shared key stored in preferences,
					// and the server time.
					final JSONObject rsaResponse = mApi.postRsaPublicKey(mInitInfo.getString("initial_url"));
					final String authUrl = rsaResponse.getString("url");
					mPreferenceManager.setSharedKey(rsaResponse.getString("hash"), mContext);
					mServerTime = rsaResponse.getString("gmt");

					// Auth parameters are reset and two are set to null before the auth post, so
					// no earlier values are carried into it.
					mApi.clearAuthParams();
					mApi.setAuthParam("kddi_license", null);
					mApi.setAuthParam("kddi_ezno", null);

					final JSONObject authResponse = mApi.postAuth(authUrl);
					final JSONObject errorInfo = authResponse.optJSONObject("error");

					// A server error object is recorded, and null is returned. The finally block
					// still runs and onPostExecute shows the recorded message.
					if (null != errorInfo) {
						// optString with a null fallback keeps missing keys null. The link dialog
						// needs both label and url to be non-null.
						mErrorMessage = errorInfo.optString("message", null);
						final JSONObject link = errorInfo.optJSONObject("link");
						if (null != link) {
							mErrorLinkLabel = link.optString("label", null);
							mErrorLinkUrl = link.optString("url", null);
						}
						return null;
					}

					final String resourceUrl = authResponse.getString("resources");

					// pid プロパティが無い場合は 0 とする
					final long pid = authResponse.optLong("pid", 0);
					mPreferenceManager.setPlayerId(mContext, pid);

					// The resource info from this URL seeds ResourceManager, which then lists what
					// must be downloaded.
					final JSONObject resourceInfo = mApi.getResourceInfo(resourceUrl);

					ResourceManager.init(mContext, resourceInfo);
					ResourceManager.getInstance().cleanupWebViewCache(mContext);

					// Registers the listener before the first progress update, so the success
					// message has a target.
					mAuthAsyncTaskMessageHandler.setListener(TitleFragment.this);

					final List<UpdateResource> updateList =
							ResourceManager.getInstance().getUpdateResources(mContext);
					// The whole bar counts stored resources. With 4 resources, each stored one
					// adds 25 percent.
					mWholeProgressBar.setMax(updateList.size());
					int storedCount = 0;

					for (UpdateResource resource : updateList) {
						// The current bar is measured in the resource's file size. Publishing 0
						// next resets it for the new file.
						mCurrentProgressBar.setMax(resource.getFilesize());
						publishProgress(PROGRESS_TYPE_CURRENT, 0);

						final String url = resource.getUrl();
						// onProgressUpdate adds each nonzero value to the bar, so values reported
						// here act as increments.
						final File file = mApi.downloadResource(url, new DarknessApiClient.DownloadProgressListener() {
							@Override
							public void onDownloadProgressUpdate(int progress) {
								publishProgress(PROGRESS_TYPE_CURRENT, progress);
							}
						});

						publishProgress(PROGRESS_TYPE_UNZIP, View.VISIBLE);

						// The stored file is keyed by resource key and version.
						final boolean stored = ResourceManager.getInstance().storeResourceFile(
								mContext,
								file,
								resource.getKey(),
								resource.getVersion()
						);
						// A failed store ends the task without an error message. onPostExecute
						// then shows the clock alert or the connection alert.
						if (!stored) {
							return null;
						}
						// For UNZIP, values[1] is a visibility constant, so the spinner shows while
						// the file is stored and is hidden here.
						publishProgress(PROGRESS_TYPE_UNZIP, View.GONE);
						// Pre-increment publishes the count including this resource, e.g. 1 after
						// the first file.
						publishProgress(PROGRESS_TYPE_WHOLE, ++storedCount);
					}
					// Made only once every resource is stored; a failure above ends the task with null.
					fragment = new WebViewFragment();

				} catch (DarknessApiException e) {
					// Exceptions leave fragment null, so onPostExecute takes the failure path.
					LogUtil.e(e);
				} catch (DarknessCryptoException e) {
					LogUtil.e(e);
				} catch (JSONException e) {
					LogUtil.e(e);
				} finally {
					// Runs on every path, including the early return on a server error. The released
					// client cannot connect again, so a later init task (after a rotation) gets a new one.
					mApi.release();
					mApi = new DarknessApiClient(mContext);
				}

				// Null unless every resource was stored.
				return fragment;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// With no activity there is nothing to draw into, so the task cancels itself.
				// onCancelled then clears mAuthAsyncTask.
				final Activity activity = getActivity();

				if (null == activity) {
					cancel(true);
					return;
				}

				// The first update of a sign-in swaps the loading overlay for the update view.
				if (activity.findViewById(R.id.updateView).getVisibility() == View.GONE) {
					LoadingViewController.getInstance().invisible();
					activity.findViewById(R.id.updateView).setVisibility(View.VISIBLE);
				}

				if (values[0] == PROGRESS_TYPE_CURRENT) {
					int progress;
					// 0 resets the bar; other values add. For example, max 2000 with progress 500
					// and an update of 300 gives 800, shown as "40.0".
					if (values[1] == 0) {
						progress = 0;
					} else {
						progress = mCurrentProgressBar.getProgress() + values[1];
					}
					mCurrentProgressBar.setProgress(progress);

					float ratio = (float)progress / (float)mCurrentProgressBar.getMax() * 100;
					mCurrentProgressText.setText(String.format("%.1f", ratio));

				} else if(values[0] == PROGRESS_TYPE_WHOLE) {
					mWholeProgressBar.setProgress(values[1]);

					// 3 of 4 resources stored gives 3 / 4 * 100, shown as "75.0".
					float ratio = (float)values[1] / (float)mWholeProgressBar.getMax() * 100;
					mWholeProgressText.setText(String.format("%.1f", ratio));

				} else if(values[0] == PROGRESS_TYPE_UNZIP) {
					mUnzipProgress.setVisibility(values[1]);
				}
			}

			@Override
			protected void onPostExecute(Fragment fragment) {
				// Cleared first, so a failed sign-in can be started again through authGame.
				mAuthAsyncTask = null;

				if (null == getActivity()) {
					return;
				}

				if (getActivity() instanceof MainActivity) {
					((MainActivity)getActivity()).consumePurchaseInventoryIfNeed();
				}

				// Returns from the update view to the loading overlay; the failure branch hides
				// that overlay again.
				if (getActivity().findViewById(R.id.updateView).getVisibility() == View.VISIBLE) {
					getActivity().findViewById(R.id.updateView).setVisibility(View.GONE);
					LoadingViewController.getInstance().visible();
				}
				// Alert priority runs: device clock first, then the server's message (with link if
				// both parts exist), then a generic connection error.
				if (null == fragment) {
					LoadingViewController.getInstance().invisible();

					// Only checked when the first step returned a server time.
					if ((null != mServerTime) && !isValidLocalTime(mServerTime)) {
						LogUtil.d("invalid local time.");
						showInvalidLocalTimeAlert();
					} else if (null != mErrorMessage) {
						if ((null != mErrorLinkLabel) && (null != mErrorLinkUrl)) {
							showAppFinishAlertWithLink(mErrorMessage, mErrorLinkLabel, mErrorLinkUrl);
						} else {
							showAppFinishAlert(mErrorMessage);
						}
					} else {
						showNetworkErrorAlert();
					}
				} else {
					// The fragment travels through the handler instead of being committed here, so
					// the transaction happens in processMessage.
					final Message msg = mAuthAsyncTaskMessageHandler.obtainMessage(MSG_WHAT_INIT_MAINFRAGMENT, fragment);
					mAuthAsyncTaskMessageHandler.sendMessage(msg);

					// Switches from the title music started in onCreate to the game music.
					BgmController.getInstance().stop();
					BgmController.getInstance().play(R.raw.bgm_game);
				}
			}

			// Clears the field so a cancelled sign-in does not block the next one.
			@Override
			protected void onCancelled() {
				mAuthAsyncTask = null;
			}
		};
	}

	/**
	 * Returns true only when the device clock is less than one hour ahead of the server time. A
	 * clock behind the server always passes. A null or unparsable time returns false.
	 */
	private boolean isValidLocalTime(final String serverTime) {
		boolean result = false;
		if (null == serverTime) {
			return result;
		}

		// Epoch milliseconds; the time zone here does not change the value.
		final long localTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime().getTime();
		// Parses the server string as GMT so it compares with epoch milliseconds. With server time
		// T ms, a device clock at T + 3,600,000 or later fails.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			final long time = format.parse(serverTime).getTime();
			LogUtil.d("localTime: " + localTime);
			LogUtil.d("serverTime: " + time);
			if (localTime < time + 60 * 60 * 1000) {
				result = true;
			}
		} catch (ParseException e) {
			LogUtil.e(e);
		}
		return result;
	}

	private void showInvalidLocalTimeAlert() {
		showAppFinishAlert(R.string.initialize_error_time);
	}

	private void showNetworkErrorAlert() {
		showAppFinishAlert(R.string.initialize_error_connection);
	}

	/**
	 * Non-cancelable error dialog with two exits, and both finish the activity. One opens the
	 * server-given URL first, copying subject and body into extras when it is a mailto link.
	 */
	private void showAppFinishAlertWithLink(final String msg, final String label, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.initialize_error_title);
		builder.setMessage(msg);
		builder.setPositiveButton(label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final Activity activity = getActivity();
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.putExtra("com.android.browser.application_id", activity.getPackageName());
				if (url.startsWith("mailto:")) {
					MailTo mt = MailTo.parse(url);
					intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
					intent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
				}
				activity.startActivity(intent);
				activity.finish();
			}
		});
		builder.setNegativeButton(R.string.initialize_error_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Resolves the string resource and delegates to the CharSequence version.
	 */
	private void showAppFinishAlert(int msg) {
		showAppFinishAlert(getActivity().getText(msg));
	}

	/**
	 * Non-cancelable, and its only button finishes the activity, so the app closes after any of
	 * these errors.
	 */
	private void showAppFinishAlert(CharSequence msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.initialize_error_title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.initialize_error_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Opens the store listing through a market: URI for the given package, by default this app's.
	 */
	private void openMarket(String packageName) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	private void openMarket() {
		openMarket(getActivity().getPackageName());
	}

	/**
	 * The version is inserted only when the text contains "$s", as a positional specifier like
	 * "%1$s" does. Otherwise the text is shown as is.
	 */
	private void showRequireVerupAlert(String version) {
		String requiredVerupMessage = getActivity().getResources().getString(R.string.verup_require_message);
		if (requiredVerupMessage.indexOf("$s") != -1) {
			requiredVerupMessage = String.format(requiredVerupMessage, version);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.verup_require_title);
		builder.setMessage(requiredVerupMessage);
		builder.setPositiveButton(R.string.verup_require_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openMarket();
			}
		});
		// Non-cancelable with one button, so the user can only leave for the store.
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Same formatting as the forced dialog, but cancelable with a dismiss-only button, so the
	 * title screen stays usable.
	 */
	private void showRecommendVerupAlert(String version) {
		String recommendVerupMessage = getActivity().getResources().getString(R.string.verup_recommend_message);
		if (recommendVerupMessage.indexOf("$s") != -1) {
			recommendVerupMessage = String.format(recommendVerupMessage, version);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.verup_recommend_title);
		builder.setMessage(recommendVerupMessage);
		builder.setPositiveButton(R.string.verup_recommend_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openMarket();
			}
		});
		builder.setNegativeButton(R.string.verup_recommend_cancel, null);
		builder.setCancelable(true);
		builder.create().show();
	}

	/**
	 * Shows the announcement overlay with the readme text. Its close button hides the overlay and,
	 * during maintenance, finishes the activity.
	 */
	private void showAnnounceView(String url, final boolean isMaintenance, boolean withMarginBottom) {
		final WebView webView = (WebView)getActivity().findViewById(R.id.announceWebView);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl(url);
		setBackgroundTransparent(webView);

		final View closeButton = getActivity().findViewById(R.id.announceCloseButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().findViewById(R.id.announceView).setVisibility(View.GONE);
				if (isMaintenance) {
					getActivity().finish();
				}
			}
		});

		
		getActivity().findViewById(R.id.announceView).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.announceWebView).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.announceReadme).setVisibility(View.VISIBLE);
		
	}

	private void loadEulaWebView(String url) {
		final WebView webView = (WebView)getActivity().findViewById(R.id.eulaWebView);
		webView.loadUrl(url);
	}

	private void loadPrivacyPolicyWebView(String url) {
		final WebView webView = (WebView)getActivity().findViewById(R.id.privacyPolicyWebView);
		webView.loadUrl(url);
	}

	/**
	 * Reuses the announcement overlay. The readme is made INVISIBLE, which keeps its space, and
	 * the close button is rebound to closeWebView.
	 */
	private void showEulaWebView() {
		final WebView webView = (WebView)getActivity().findViewById(R.id.eulaWebView);
		
		final View readmeView = getActivity().findViewById(R.id.announceReadme);
		readmeView.setVisibility(View.INVISIBLE);
		
		final View closeButton = getActivity().findViewById(R.id.announceCloseButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeWebView();
			}
		});

		getActivity().findViewById(R.id.announceView).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.eulaWebView).setVisibility(View.VISIBLE);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		setBackgroundTransparent(webView);
	}

	/**
	 * Same as showEulaWebView but for the privacy page, which the init task has already loaded.
	 */
	private void showPrivacyPolicyWebView() {
		final WebView webView = (WebView)getActivity().findViewById(R.id.privacyPolicyWebView);
		final View readmeView = getActivity().findViewById(R.id.announceReadme);
		readmeView.setVisibility(View.INVISIBLE);
		
		final View closeButton = getActivity().findViewById(R.id.announceCloseButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeWebView();
			}
		});

		getActivity().findViewById(R.id.announceView).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.privacyPolicyWebView).setVisibility(View.VISIBLE);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		setBackgroundTransparent(webView);
	}

	/**
	 * Hides every page the overlay can hold, not just the one shown.
	 */
	private void closeWebView() {
		getActivity().findViewById(R.id.announceWebView).setVisibility(View.GONE);
		getActivity().findViewById(R.id.eulaWebView).setVisibility(View.GONE);
		getActivity().findViewById(R.id.privacyPolicyWebView).setVisibility(View.GONE);
		getActivity().findViewById(R.id.announceView).setVisibility(View.GONE);
	}

	/**
	 * One device model gets a faint translucent background instead of full transparency. Software
	 * layering is applied on API 11 and newer.
	 */
	@SuppressLint("NewApi")
	private void setBackgroundTransparent(WebView webView) {
		LogUtil.d("MODEL = " + android.os.Build.MODEL);
		if ("P-01D".equals(android.os.Build.MODEL)) {
			// P-01D のみ完全透過ではなく半透明の背景色を使う
			webView.setBackgroundColor(Color.argb(16, 0, 0, 0));
		} else {
			webView.setBackgroundColor(Color.TRANSPARENT);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Index 1 or 2 picks its own image; 0, 3 and 4 all fall to the default image.
	 */
	private void setTitleImage() {
		final ImageView imageView = (ImageView)getActivity().findViewById(R.id.titleImage);

		int imageId;
		switch ((int) (Math.random() * MAX_BG_COUNT)) {
		case 1:
			imageId = R.drawable.nbg_title_1;
			break;
		case 2:
			imageId = R.drawable.nbg_title_2;
			break;
		case 0:

		default:
			imageId = R.drawable.nbg_title_0;
		}
		try {
			imageView.setImageResource(imageId);
		} catch (final OutOfMemoryError e) {
			LogUtil.e(e.getLocalizedMessage());

			final Bitmap image;
			try {
				image = getDownsizedBitmap(imageId);
				LogUtil.d("downsampled filesize (KB): "
						+ (image.getRowBytes() * image.getHeight()) / (double) 1024);
				imageView.setImageBitmap(image);
			} catch (Exception e2) {
				LogUtil.e(e2);
			}
		}
	}

	/**
	 * Called from onPause to drop the image. The activity check covers a fragment already
	 * detached.
	 */
	private void releaseTitleImage() {
		final Activity activity = getActivity();
		if (null != activity) {
			final ImageView imageView = (ImageView)activity.findViewById(R.id.titleImage);
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * A bounds-only pass reads the image size without allocating pixels, then a second pass
	 * decodes with the chosen sample size.
	 */
	private Bitmap getDownsizedBitmap(final int resId) throws Exception {
		final DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int maxWidth = dm.widthPixels;
		final int maxHeight = dm.heightPixels;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resId, options);

		int imgWidth = options.outWidth;
		int imgHeight = options.outHeight;
		// Kept when the screen size is unknown or the image fits the screen.
		int scale = 8;

		if (!(maxWidth == 0 || maxHeight == 0)
				&& (maxWidth < imgWidth || maxHeight < imgHeight)) {
			// 実サイズが大きい場合に縮小率を計算する
			final int widthScale = Math.round(imgWidth * 1.0f / maxWidth);
			// For a 1920x2560 image on a 720x1280 screen: width 2.67 rounds to 3, height 2.0 to 2,
			// and the minimum gives 2. A result of 0 decodes like 1.
			final int heightScale = Math.round(imgHeight * 1.0f / maxHeight);

			// 縦横の縮小率のうち小さい方を使う
			scale = Math.min(widthScale, heightScale);
		}

		LogUtil.d("downsampled scale: 1/" + scale);
		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeResource(getResources(), resId, options);
	}

	/**
	 * Runs once for the retained instance, so the title music and API client are not restarted on
	 * rotation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d();

		mContext = getActivity().getApplicationContext();

		mPreferenceManager = PreferenceManager.getInstance();
		mApi = new DarknessApiClient(mContext);
		BgmController.getInstance().play(R.raw.bgm_op);
		setRetainInstance(true);
	}

	/**
	 * Software layering on API 11 and newer for the whole title layout.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d();

		View view = inflater.inflate(R.layout.fragment_title, container, false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		return view;
	}

	/**
	 * Wires the buttons to the view. The start button leads through auth and authGame to the auth
	 * task.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LogUtil.d();

		final View startButton = view.findViewById(R.id.startButton);
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps cannot start extra sign-ins; authGame also
				// guards on the task field.
				v.setClickable(false);
				LoadingViewController.getInstance().visible();
				auth(v);
			}
		});

		final View menuButton = view.findViewById(R.id.menuButton);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().openOptionsMenu();
			}
		});

		final View showEulaButton = view.findViewById(R.id.showEulaButton);
		showEulaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showEulaWebView();
			}
		});

		final View showPrivacyPolicyButton = view.findViewById(R.id.showPrivacyPolicyButton);
		showPrivacyPolicyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPrivacyPolicyWebView();
			}
		});

		// The debug text stub is inflated only in debuggable builds.
		if (ApplicationUtil.isDebuggable(getActivity())) {
			final ViewStub stub = (ViewStub) view.findViewById(R.id.title_debug_text);
			final TextView debugText = (TextView )stub.inflate();
			debugText.setText(
					new StringBuilder()
      					.append("【debug info】※デバッグ時のみ表示\n")
      					.append("APP VERSION CODE : " + ApplicationUtil.getAppVersionCode(getActivity()) + "\n")
      					.append("APP VERSION NAME : " + ApplicationUtil.getAppVersionName(getActivity()) + "\n")
						.append("OS : " + android.os.Build.VERSION.RELEASE + "\n")
						.append("API Level : " + android.os.Build.VERSION.SDK_INT + "\n")
						.append("DEVICE_NAME : " + android.os.Build.DEVICE + "\n")
						.append("HARDWARE : " + android.os.Build.HARDWARE + "\n")
						.append("MANUFACTURER : " + android.os.Build.MANUFACTURER + "\n")
						.append("MODEL : " + android.os.Build.MODEL + "\n")
						.append("localXML : " + (Config.isLocalSetting() ? "use" : "none") + "\n")
						.append("URL : " + Config.getInitialUrl(getActivity())).toString());
		}
	}

	/**
	 * Every resume reloads the title image, restarts the animation, and sends the startup and
	 * banner requests again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		setTitleImage();

		Animation startButtonTitleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.title_start);
		getActivity().findViewById(R.id.startButtonTitle).startAnimation(startButtonTitleAnimation);

		sendAsuiroSetupLogin();
		doAsuiroBannerTask();

		mAuthAsyncTaskMessageHandler.setListener(this);
		mAuthAsyncTaskMessageHandler.resume();

		// A start button still GONE means init has not revealed it, for example after a cancelled
		// init or during maintenance.
		if (getActivity().findViewById(R.id.startButton).getVisibility() == View.GONE) {
			mInitAsyncTask = getInitAsyncTask();
			mInitAsyncTask.execute();
		}

		if (Config.isLocalSetting()) {
			LogUtil.d("isLocalSetting = true");
			Toast.makeText(getActivity(), "local xml used.\n"
					+ Config.getDomain(getActivity()) + "\n"
					+ Config.getInitialUrl(getActivity()), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the init task is cancelled here; a running auth task keeps going and finishes through
	 * the paused handler.
	 */
	@Override
	public void onPause() {
		super.onPause();

		releaseTitleImage();

		mAuthAsyncTaskMessageHandler.pause();

		if (null != mInitAsyncTask) {
			mInitAsyncTask.cancel(true);
		}
	}

	/**
	 * Replaces the screen with MainFragment and puts the received WebViewFragment into its area,
	 * both in one transaction.
	 */
	@Override
	public void processMessage(Message msg) {
		switch (msg.what) {
		case MSG_WHAT_INIT_MAINFRAGMENT:
			if (msg.obj == null || !(msg.obj instanceof WebViewFragment)) {
				break;

			} else {
				LogUtil.d("fragmentActivity instance : " + getActivity().toString());

				final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				final FragmentTransaction transaction = fragmentManager.beginTransaction();

				transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
				transaction.replace(R.id.fragment, new MainFragment());
				// Resets the animations so the second replace is not animated.
				transaction.setCustomAnimations(0, 0);
				transaction.replace(R.id.fragment_main_screen, (WebViewFragment) msg.obj, WebViewFragment.TAG);

				transaction.commit();

				// ateam auth
				AteamIdProviderWrapper.initConfigs(getActivity());
				// Starts the account provider setup once the main screens are committed.
				AteamIdProviderWrapper.checkAccessToken();
			}
			break;

		default:
			break;
		}
	}

	public void auth(View v) {
		LogUtil.d();
		authGame(v);
	}

	public void authGame(View v) {
		// A sign-in already running makes this a no-op.
		if (null != mAuthAsyncTask) {
			return;
		}

		v.setClickable(false);
		((ImageView)v.findViewById(R.id.startButtonTitle)).setImageResource(R.drawable.title_start_pressed);
		mAuthAsyncTask = getAuthAsyncTask();
		mAuthAsyncTask.execute();
	}

	/**
	 * Unlike the finish alerts, this dialog only closes itself and leaves the activity open.
	 */
	public void showDialog(int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.initialize_error_title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.initialize_error_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(false);
		builder.create().show();
	}

	private void doAsuiroBannerTask() {

		AsyncTask<String, Integer, String> doAsuiroBanner = new AsyncTask<String, Integer, String>() {

			// Reading the advertising ID is a blocking call, so it runs here. Any failure yields
			// an empty ID.
			@Override
			protected String doInBackground(String... params) {
				try {
					AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient
							.getAdvertisingIdInfo(getActivity().getApplicationContext());
					return advertisingIdInfo.getId();
				} catch (Exception e) {
					return "";
				}

			}

			// The ID, possibly empty, builds the banner request URL.
			@Override
			public void onPostExecute(String googleAdId) {
				// 取得したgoogleAdId（取得できなかった場合は空文字）で、A-suiroのバナー情報を
				// 取得する
				final AsuiroTitleBannerData asuiroTitleBannerData = AsuiroTitleBannerData.getInstance(
						getActivity(), googleAdId);
				new AsyncHttpRequest(new AsyncProcess() {
					JSONObject responseJson;
					Bitmap bitmap;

					// Fetches banner JSON and then its image. It returns "success" only when both
					// arrive, and "failed" for any exception or non-JSON reply.
					@Override
					public String doInBackground(String... param) {

						// A-suiroのバナー情報を取得する
						try {
							String jsonString = Utils.requestHttpGet(param[0]);

							// レスポンスがjsonの形式になっているか判断
							responseJson = Utils.parseJson(jsonString);
							if (responseJson != null) {
								// バナー画像をBitmap変換
								bitmap = Utils.requestHttpGetBitmap(responseJson
										.getString("image_url"));
								if (bitmap == null) {
									// バナー画像が存在しない場合はエラー
									throw new Exception("A-suiro title banner image does not exist.");
								}
							} else {
								// バナー情報が取得できなかった場合
								return "failed";
							}

						} catch (Exception e) {
							e.printStackTrace();
							// バナー情報の取得に失敗
							return "failed";
						}
						return "success";
					}

					// バナー情報の取得後に呼ばれる
					@Override
					public void onPostExecute(String result) {
						// バナー情報の取得に成功
						if (result.equals("success")) {
							ImageView bannerView = (ImageView) getActivity().findViewById(
									R.id.asuiroBanner);

							int width = bannerView.getWidth();
							int height = bannerView.getHeight();
							// Scales the image to the banner view's current size before showing
							// it.
							bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
							bannerView.setImageBitmap(bitmap);

							// バナークリック時の動作
							bannerView.setOnClickListener(new View.OnClickListener() {

								// Each tap posts a click log for the ad and opens the ad's link in
								// another activity.
								@Override
								public void onClick(View v) {

									try {
										new AsyncHttpRequest(new AsyncProcess() {
											@Override
											public String doInBackground(String... param) {
												// ログを送信する
												Utils.requestHttpPost(param[0]);

												return null;
											}

											@Override
											public void onPostExecute(String result) {
											}
										}).execute(asuiroTitleBannerData.getLogUrlClick(responseJson
												.getString("ad_id")));

										String linkUrl = responseJson.getString("link_url");
										Intent intent = new Intent(Intent.ACTION_VIEW,
												Uri.parse(linkUrl));
										startActivity(intent);

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							// A view log is posted once each time the banner is shown.
							try {
								// バナー画像表示時のログ送信
								new AsyncHttpRequest(new AsyncProcess() {
									@Override
									public String doInBackground(String... param) {
										// ログを送信する
										Utils.requestHttpPost(param[0]);

										return null;
									}

									@Override
									public void onPostExecute(String result) {
									}
								}).execute(asuiroTitleBannerData.getLogUrlView(responseJson
										.getString("ad_id")));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				}).execute(asuiroTitleBannerData.getTitleBannerUrl());
			}
		};
		// The string argument is not read by doInBackground.
		doAsuiroBanner.execute("");
	}

	/**
	 * Posts the startup URL built from the advertising ID and the limit-ad-tracking flag as "true"
	 * or "false". Any failure is swallowed, and the result is ignored.
	 */
	public void sendAsuiroSetupLogin() {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient
							.getAdvertisingIdInfo(getActivity().getApplicationContext());
					Utils.requestHttpPost(AsuiroSendStartupData.getInstance(getActivity(),
							advertisingIdInfo.getId(),
							(advertisingIdInfo.isLimitAdTrackingEnabled() ? "true" : "false"))
							.getSendStartupUrl());
					return "";
				} catch (Exception e) {
					return "";
				}
			}

			@Override
			public void onPostExecute(String result) {
			}
		}.execute("");
	}

}
