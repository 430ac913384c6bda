/*
 * Drives the options screen. Four on/off radio pairs control BGM, sound effects, summon movies and
 * sacrifice movies; they start from PreferenceManager, and every change is written back through
 * onCheckedChanged, which also plays or stops BGM. Help and credits load a URL from
 * ResourceManager into the shared web view, and close asks WebViewController to reload its last
 * URL. Three login buttons show a valid or invalid image from each service's auth state. That
 * state is refreshed on resume, when social auth completes and after a logout.
 */
package com.pririzo.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pririzo.PreferenceManager;
import com.pririzo.R;
import com.pririzo.api.AteamIdProviderWrapper;
import com.pririzo.controller.BgmController;
import com.pririzo.controller.WebViewController;
import com.pririzo.resource.ResourceManager;

import jp.co.evbelio.sdk.social.FacebookController;
import jp.co.evbelio.sdk.social.OnSocialListener;
import jp.co.evbelio.sdk.social.SocialPlatformController;
import jp.co.evbelio.sdk.social.SocialPlatformException;
import jp.co.evbelio.sdk.social.TwitterController;
import jp.co.evbelio.util.LogUtil;

/**
 * オプション画面のボタンを制御するフラグメントです
 */
public class OptionsFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, OnSocialListener{
	public static final String TAG = OptionsFragment.class.getSimpleName();
	/**
	 * Kept as fields because updateSocialButton swaps their images later, from onResume and
	 * callbacks, not just during setup.
	 */
	private ImageView mPlatformAteamIdButton;
	private ImageView mPlatformTwitterButton;
	private ImageView mPlatformFacebookButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_options, container, false);
		LogUtil.d();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The casts assume the layout declares these three ids as ImageView.
		LogUtil.d("onViewCreated");
		// ボタンの取得
		mPlatformAteamIdButton = (ImageView) view.findViewById(R.id.button_platform_ateamid);
		mPlatformTwitterButton = (ImageView) view.findViewById(R.id.button_platform_twitter);
		mPlatformFacebookButton = (ImageView) view.findViewById(R.id.button_platform_facebook);
		
		// getView() already returns the inflated view at this point, and the init methods read it
		// from there. The button fields must be assigned before initSocialButton binds them and
		// before onResume calls updateSocialButton.
		initRadioGroup();
		
		initOptionButton();
		
		initSocialButton();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d();
		// Runs on every resume, so the images reflect a login finished in another screen while
		// this one was paused.
		updateSocialButton();
	}

	/* オプションメニューのボタン設定 */
	private void initOptionButton() {
		// The three buttons are used without null checks, so the layout must contain all of these
		// ids.
		final View contentView = getView();
		
		// 閉じる
		View closeButton = contentView.findViewById(R.id.button_option_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickOptionClose(view);
			}
		});
		
		// クレジット表示
		View staffButton = contentView.findViewById(R.id.button_option_credit);
		staffButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickOptionCredit(view);
			}
		});
		
		// ヘルプ表示
		View helpButton = contentView.findViewById(R.id.button_option_help);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickOptionHelp(view);
			}
		});
	}
	
	/* SNSボタン設定 */
	private void initSocialButton() {
		// AteamID
		mPlatformAteamIdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// One button serves both cases: when logged out it starts login, and when logged
				// in it opens the provider home.
				if (AteamIdProviderWrapper.isLoggedIn()) {
					AteamIdProviderWrapper.openHome();
				} else {
					AteamIdProviderWrapper.login();
				}
			}
		});
		
		// Twitter
		mPlatformTwitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Twitter and Facebook share openSocialConnect through the
				// SocialPlatformController type, so both take the same disconnect-dialog or login
				// path.
				openSocialConnect(TwitterController.getInstance());
			}
		});
		
		// Facebook
		mPlatformFacebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openSocialConnect(FacebookController.getInstance());
			}
		});
	}
	
	/* SNSボタンの表示更新 */
	public void updateSocialButton() {
		// AteamIDのログイン状態を確認
		final boolean ateamIdAuthed = AteamIdProviderWrapper.isLoggedIn();
		// Each service's state is read fresh and sets only its own button image. This dereferences
		// the button fields, so it must run after onViewCreated.
		LogUtil.d("ateamIdAuthed = " + ateamIdAuthed);
		if (ateamIdAuthed) {
			this.mPlatformAteamIdButton.setImageResource(R.drawable.pf_ateamid_valid);
		} else {
			this.mPlatformAteamIdButton.setImageResource(R.drawable.pf_ateamid_invalid);
		}
		
		// Twitterの認証状態を確認
		final boolean twitterAuthed = TwitterController.getInstance().isAuthed();
		LogUtil.d("twitterAuthed = " + twitterAuthed);
		if (twitterAuthed) {
			this.mPlatformTwitterButton.setImageResource(R.drawable.pf_twitter_valid);
		} else {
			this.mPlatformTwitterButton.setImageResource(R.drawable.pf_twitter_invalid);
		}
		
		// Facebookの認証状態を確認
		final boolean facebookAuthed = FacebookController.getInstance().isAuthed();
		LogUtil.d("facebookAuthed = " + facebookAuthed);
		if (facebookAuthed) {
			this.mPlatformFacebookButton.setImageResource(R.drawable.pf_facebook_valid);
		} else {
			this.mPlatformFacebookButton.setImageResource(R.drawable.pf_facebook_invalid);
		}
	}
	
	/* ラジオボタン設定 */
	private void initRadioGroup() {
		final View contentView = getView();
		// BGMの設定
		setBgmButton(contentView);
		
		// 効果音の設定
		setSeButton(contentView);
		
		// 召喚演出の設定
		setSummonButton(contentView);
		
		// 生贄演出の設定
		setSacrificeButton(contentView);
	}

	private void setBgmButton(View contentView) {
		RadioGroup bgmRadioGroup = (RadioGroup) contentView.findViewById(R.id.option_radiogroup_bgm);
		// The listener is attached before the pair is updated. If the saved value differs from the
		// button the layout checks, restoring it can fire onCheckedChanged, which writes the value
		// back and, for BGM, calls play or stop.
		bgmRadioGroup.setOnCheckedChangeListener(this);
		RadioButton bgmOnButton = (RadioButton) contentView.findViewById(R.id.option_bgm_on);
		RadioButton bgmOffButton = (RadioButton) contentView.findViewById(R.id.option_bgm_off);
		// The preference is read with the application context, and is written in onCheckedChanged
		// with the activity.
		Context appContext = getActivity().getApplicationContext();
		updateButtonPair(bgmOnButton, bgmOffButton, PreferenceManager.getInstance().isBgmEnabled(appContext));
	}
	
	private void setSeButton(View contentView) {
		RadioGroup seRadioGroup = (RadioGroup) contentView.findViewById(R.id.option_radiogroup_se);
		seRadioGroup.setOnCheckedChangeListener(this);
		RadioButton seOnButton = (RadioButton) contentView.findViewById(R.id.option_se_on);
		RadioButton seOffButton = (RadioButton) contentView.findViewById(R.id.option_se_off);
		Context appContext = getActivity().getApplicationContext();
		updateButtonPair(seOnButton, seOffButton, PreferenceManager.getInstance().isSeEnabled(appContext));
	}

	private void setSummonButton(View contentView) {
		RadioGroup summonRadioGroup = (RadioGroup) contentView.findViewById(R.id.option_radiogroup_summon);
		summonRadioGroup.setOnCheckedChangeListener(this);
		RadioButton summonOnButton = (RadioButton) contentView.findViewById(R.id.option_summon_on);
		RadioButton summonOffButton = (RadioButton) contentView.findViewById(R.id.option_summon_off);
		Context appContext = getActivity().getApplicationContext();
		updateButtonPair(summonOnButton, summonOffButton, PreferenceManager.getInstance().isSummonMovieEnabled(appContext));
	}

	private void setSacrificeButton(View contentView) {
		RadioGroup sacrificeRadioGroup = (RadioGroup) contentView.findViewById(R.id.option_radiogroup_sacrifice);
		sacrificeRadioGroup.setOnCheckedChangeListener(this);
		RadioButton sacrificeOnButton = (RadioButton) contentView.findViewById(R.id.option_sacrifice_on);
		RadioButton sacrificeOffButton = (RadioButton) contentView.findViewById(R.id.option_sacrifice_off);
		Context appContext = getActivity().getApplicationContext();
		updateButtonPair(sacrificeOnButton, sacrificeOffButton, PreferenceManager.getInstance().isSacrificeMovieEnabled(appContext));
	}
	
	/**
	 * Exactly one button of the pair ends up checked.
	 */
	private void updateButtonPair(RadioButton onButton, RadioButton offButton, boolean isOn) {
		// For example, BGM saved as off checks option_bgm_off and unchecks option_bgm_on.
		if (isOn) {
			onButton.setChecked(true);
			offButton.setChecked(false);
		} else {
			onButton.setChecked(false);
			offButton.setChecked(true);
		}
	}

	/* click handling of option menu */
	private void onClickOptionHelp(View view){
		final String url = ResourceManager.getInstance().getUrl("help");
		final FragmentManager fm = getFragmentManager();
		WebViewController controller = WebViewController.getInstance();
		controller.loadUrl(fm, url);
	}

	private void onClickOptionCredit(View view){
		final String url = ResourceManager.getInstance().getUrl("staff");
		final FragmentManager fm = getFragmentManager();
		WebViewController controller = WebViewController.getInstance();
		controller.loadUrl(fm, url);
	}
	
	private void onClickOptionClose(View view){
		FragmentManager fm = getFragmentManager();
		WebViewController controller = WebViewController.getInstance();
		// Close does not remove this fragment directly; it asks WebViewController to load its last
		// URL through this FragmentManager.
		controller.loadLastUrl(fm);
	}
	
	/* 
	 * (非 Javadoc)
	 * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		LogUtil.d("onCheckedChanged with group : " + group.toString() + " , checkedId : " + checkedId);
		PreferenceManager manager = PreferenceManager.getInstance();
		// Dispatch uses only the checked button's id, because the ids are distinct across the four
		// groups; the group is only logged. Any id without a case here throws
		// IllegalArgumentException.
		switch (checkedId) {
		case R.id.option_bgm_on:
			manager.setBgmEnabled(getActivity(), true);
			// BGM is the only setting acted on right away; the other three just store the flag for
			// later reads.
			BgmController.getInstance().play();
			break;
		case R.id.option_bgm_off:
			manager.setBgmEnabled(getActivity(), false);
			BgmController.getInstance().stop();
			break;
		case R.id.option_se_on:
			manager.setSeEnabled(getActivity(), true);
			break;
		case R.id.option_se_off:
			manager.setSeEnabled(getActivity(), false);
			break;
		case R.id.option_summon_on:
			manager.setSummonMovieEnabled(getActivity(), true);
			break;
		case R.id.option_summon_off:
			manager.setSummonMovieEnabled(getActivity(), false);
			break;
		case R.id.option_sacrifice_on:
			manager.setSacrificeMovieEnabled(getActivity(), true);
			break;
		case R.id.option_sacrifice_off:
			manager.setSacrificeMovieEnabled(getActivity(), false);
			break;
		default:
			throw new IllegalArgumentException("unknown checkedId : " + checkedId);
		}
	}
	
	/**
	 * SNS開始処理を実行します。
	 */
	private void openSocialConnect(final SocialPlatformController controller) {
		LogUtil.d();
		// When already linked, a dialog confirms disconnecting. The positive button, labelled
		// cancel, does nothing. The negative button, labelled ok, logs out and then refreshes the
		// images.
		if ( controller.isAuthed() ) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setTitle(R.string.option_platform_disconnect_title);
			alertDialog.setMessage(R.string.option_platform_disconnect_message);
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.setPositiveButton(R.string.option_platform_disconnect_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// nop
				}
			});
			alertDialog.setNegativeButton(R.string.option_platform_disconnect_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					controller.logout();
					updateSocialButton();
				}
			});
			alertDialog.create().show();
		} else {
			// The listener is registered before login so that onAuthComplete can refresh the
			// buttons. A SocialPlatformException from starting login is only logged and leaves the
			// images unchanged.
			controller.setSocialListener(this);
			
			try {
				controller.login(getActivity());
			} catch (SocialPlatformException exception) {
				LogUtil.e(exception);
			}
		}
	}

	//! OnSocialListener のコールバック @{

	@Override
	public void onAuthComplete() {
		// Refreshes all three images, not just the service that finished, since updateSocialButton
		// rechecks each one.
		updateSocialButton();
	}

	/**
	 * Failures change nothing on screen; the buttons keep the images from the last refresh.
	 */
	@Override
	public void onFailed(String reason) {
		// nop
	}

	@Override
	public void onFailed(Throwable tr) {
		LogUtil.d();
	}
	//! @}
}
