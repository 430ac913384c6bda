package com.pririzo.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pririzo.R;
import com.pririzo.command.gap.CommandManager;
import com.pririzo.controller.LoadingViewController;
import com.pririzo.controller.ScrollingController;
import com.pririzo.resource.ResourceManager;
import com.pririzo.view.MainWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import jp.co.evbelio.android.listener.AteamIdRewardListener;
import jp.co.evbelio.sdk.adware.Adwares;
import jp.co.evbelio.util.LogUtil;

/**
 * ゲーム画面のWebViewを表示するFragment
 * ページからのネイティブ呼び出し(gap://Scope/method/arg0/arg1...)を CommandManager へ渡します。
 * 引数はエンコードされたまま渡し、各コマンドがデコードします。
 */
public class WebViewFragment extends Fragment {
	public static final String TAG = WebViewFragment.class.getSimpleName();

	private static final String COMMAND_SCHEME = "gap://";
	private static final String MODULE_OPTION = "option";
	private static final String MODULE_PURCHASE = "purchase";

	private MainWebView mWebView;
	private String mUrl;
	private String mNextUrl;

	/**
	 * Chromium 以前の WebView は viewport 指定を解釈しないため手動で合わせる必要があります。
	 */
	public static boolean needResizeViewportManually() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	}

	/**
	 * ゲームのページは viewport 指定に依存していません。
	 */
	public static boolean isViewportDependent() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.web, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mWebView = (MainWebView) view.findViewById(R.id.browser);
		mWebView.setWebViewClient(new GameWebViewClient());

		final AteamIdRewardListener listener = new AteamIdRewardListener(mWebView);
		mWebView.setAteamRewardListener(listener);
		mWebView.addJavascriptInterface(listener, AteamIdRewardListener.INTERFACE_NAME);

		// The view is in the activity by now, where ScrollingController looks it up.
		ScrollingController.init(getActivity());
		CommandManager.getInstance().setWebView(mWebView);
		CommandManager.getInstance().setActivity(getActivity());
		Adwares.getInstance(getActivity()).onWebViewCreate();

		if (mUrl == null) {
			mUrl = ResourceManager.getInstance().getUrl("home");
		}
		// A native screen's URL opens that screen and leaves mUrl the last game page.
		loadUrl(mNextUrl);
		mNextUrl = null;
	}

	/**
	 * 次に表示した時に読み込むURLを設定します。null の場合は前回のURLのままです。
	 */
	public void setUrl(String url) {
		mNextUrl = url;
	}

	/**
	 * URLを読み込みます。null の場合は前回のURLを読み込み直します。
	 * ネイティブ画面のモジュールはその画面を開きます。
	 */
	public void loadUrl(String url) {
		if (url == null) {
			url = mUrl;
		}
		if (openNativeScreen(url)) {
			return;
		}
		mUrl = url;
		mWebView.loadUrl(url);
	}

	public WebView getWebView() {
		return mWebView;
	}

	/**
	 * セッションの状態が変化したので Cookie を WebView へ反映します。
	 */
	public void refreshSession() {
		CookieSyncManager.createInstance(getActivity());
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * オプション、購入のモジュールはネイティブ画面で開きます。
	 */
	private boolean openNativeScreen(String url) {
		final String module = ResourceManager.getInstance().getModuleNameForUrl(url);
		final Fragment screen;
		final String tag;
		if (MODULE_OPTION.equals(module)) {
			screen = new OptionsFragment();
			tag = OptionsFragment.TAG;
		} else if (MODULE_PURCHASE.equals(module)) {
			screen = new PurchaseFragment();
			tag = PurchaseFragment.TAG;
		} else {
			return false;
		}
		// Kept on the back stack, so WebViewController still finds this fragment by TAG.
		getFragmentManager().beginTransaction()
				.replace(R.id.fragment_main_screen, screen, tag)
				.addToBackStack(null)
				.commit();
		return true;
	}

	/**
	 * ページの呼び出しを CommandManager で実行します。
	 */
	private void executeCommand(String url) {
		final String[] parts = url.substring(COMMAND_SCHEME.length()).split("/", -1);
		if (parts.length < 2) {
			LogUtil.e("bad command : " + url);
			return;
		}
		final String[] args = new String[parts.length - 2];
		System.arraycopy(parts, 2, args, 0, args.length);
		try {
			CommandManager.getInstance().execute(parts[0], parts[1], args);
		} catch (RuntimeException e) {
			// Unknown scopes and methods, unsupported functions and malformed arguments.
			LogUtil.e(e);
		}
	}

	/**
	 * 読み込んだページに合わせてメニューボタンを有効・無効にします。
	 */
	private void updateMenu(String url) {
		final FragmentManager fm = getFragmentManager();
		if (fm == null || !(fm.findFragmentById(R.id.fragment) instanceof MainFragment)) {
			return;
		}
		final MainFragment mainFragment = (MainFragment) fm.findFragmentById(R.id.fragment);
		if (mainFragment.getView() == null) {
			return;
		}
		final String module = ResourceManager.getInstance().getModuleNameForUrl(url);
		mainFragment.collapseSubMenus();
		mainFragment.setMainButtonEnabled(ResourceManager.getInstance().getMenuEnabled(module));
	}

	private class GameWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(COMMAND_SCHEME)) {
				executeCommand(url);
				return true;
			}
			return openNativeScreen(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			updateMenu(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LoadingViewController.getInstance().invisible();
		}

		/**
		 * ダウンロード済みのリソースはキャッシュディレクトリのファイルから返します。
		 */
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			final String path = ResourceManager.getInstance().getPathForCacheUrl(url);
			if (path == null) {
				return null;
			}
			final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
			try {
				return new WebResourceResponse(mimeType, null, new FileInputStream(new File(path)));
			} catch (FileNotFoundException e) {
				LogUtil.e(e);
				return null;
			}
		}
	}
}
