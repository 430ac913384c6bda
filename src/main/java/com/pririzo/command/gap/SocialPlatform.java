/*
 * Routes bridge commands named prepare, post, connect and testConnected to social-platform
 * controllers picked by an integer bit mask taken from the first argument.
 * getSocialPlatformControllerList turns the mask into the Facebook and Twitter controller
 * singletons, and the native bit adds no controller. testConnected and post send their results
 * back to the page by loading a javascript: URL on the web view, and the callback name ends in the
 * mask. connect needs setActivity first, and post runs each controller's post on an AsyncTask.
 */
package com.pririzo.command.gap;

import android.app.Activity;
import android.os.AsyncTask;

import com.pririzo.command.Command;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import jp.co.evbelio.sdk.social.FacebookController;
import jp.co.evbelio.sdk.social.SocialPlatformController;
import jp.co.evbelio.sdk.social.SocialPlatformException;
import jp.co.evbelio.sdk.social.TwitterController;
import jp.co.evbelio.util.LogUtil;

/**
 * ソーシャルプラットフォーム関連の機能を提供するコマンド.
 *
 */
public class SocialPlatform extends Command {

    /**
     * Created by the first getInstance call, with no locking, and then shared by every caller.
     */
    private static SocialPlatform instance;
    /**
     * The platform bits can be combined: mask 6 is 2|4 and selects Facebook and Twitter, and ALL
     * is 7.
     */
    private final static int SOCIALPLATFORM_NONE      = 0x00;
    private final static int SOCIALPLATFORM_NATIVE    = 0x01 << 0;
    private final static int SOCIALPLATFORM_FACEBOOK  = 0x01 << 1;
    private final static int SOCIALPLATFORM_TWITTER   = 0x01 << 2;
    private final static int SOCIALPLATFORM_ALL       = SOCIALPLATFORM_NATIVE | SOCIALPLATFORM_FACEBOOK | SOCIALPLATFORM_TWITTER;

    /**
     * Passed to login by connect; connect throws IllegalStateException while this is still null.
     */
    private Activity mActivity;

    SocialPlatform() {
    }

    public static SocialPlatform getInstance() {
        if (instance == null) {
            instance = new SocialPlatform();
        }
        return instance;
    }

    /**
     * アクティビティを設定する
     * @param activity
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void execute(String methodName, String[] args) {
        // Each branch hands the raw args array on unchanged, and any other name throws
        // IllegalArgumentException.
        if ("prepare".equals(methodName)) {
            prepare(args);
        } else if ("post".equals(methodName)) {
            post(args);
        } else if ("connect".equals(methodName)) {
            connect(args);
        } else if ("testConnected".equals(methodName)) {
            testConnected(args);
        } else {
            throw new IllegalArgumentException("unknown method name : " + methodName);
        }
    }

    /**
     * プラットフォーム固有の準備処理
     *
     * @param args
     */
    void prepare(String[] args) {

        // 対象のプラットフォームのコントローラを取得する
        ArrayList<SocialPlatformController> controllerList = getSocialPlatformControllerList(SOCIALPLATFORM_ALL);
        // Ignores args and always prepares every platform in ALL, which means Facebook first and
        // then Twitter.
        for (SocialPlatformController controller : controllerList) {
            controller.prepare();
        }
    }

    /**
     * 認証しているか確認する
     *
     * @param args
     */
    void testConnected(String[] args) {

        // 処理対象のSocialPlatformTypeを取得する
        final int socialType = getSocialType(args);

        // 対象のプラットフォームのコントローラを取得する
        ArrayList<SocialPlatformController> controllerList = getSocialPlatformControllerList(socialType);
        // A mask with two platform bits, such as 6, is rejected; a mask with no known controller
        // bit, such as 0 or 1, gives an empty list, so no callback runs.
        if (controllerList.size() > 1) {
            throw new IllegalArgumentException("You can not specify more than one Platform");
        }

        for (SocialPlatformController controller : controllerList) {

            // 認証済みかどうか判断する
            final String isConnected = controller.isAuthed() ? "1" : "0";

            // コールバックを実行する
            String script = String.format("javascript:navigator.socialPlatform.successCallback_testConnected_%d(%d, %s);", socialType, socialType, isConnected);
            // For example, mask 2 with an authenticated controller loads
            // javascript:navigator.socialPlatform.successCallback_testConnected_2(2, 1);.
            getWebView().loadUrl(script);
        }
    }

    /**
     * 認証を要求する
     *
     * @param args
     */
    void connect(String[] args) {

        // Checked before the arguments are parsed, so a missing activity fails even when args is
        // malformed.
        if (mActivity == null) {
            throw new IllegalStateException("activity set not yet");
        }

        // 処理対象のSocialPlatformTypeを取得する
        final int socialType = getSocialType(args);

        // 対象のプラットフォームのコントローラを取得する
        ArrayList<SocialPlatformController> controllerList = getSocialPlatformControllerList(socialType);
        if (controllerList.size() > 1) {
            throw new IllegalArgumentException("You can not specify more than one Platform");
        }

        // Login failures are only logged, and connect never calls back into the page.
        for (SocialPlatformController controller : controllerList) {
            try {
                controller.login(mActivity);
            } catch (SocialPlatformException e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * 投稿を行う
     * @param args [0]:socialPlatformType
     * @param args [1]:message
     */
    void post(String[] args) {
        LogUtil.d("length = " + args.length);
        // Anything other than exactly two arguments returns silently, with no callback for the
        // page.
        if (2 != args.length) {
            return;
        }

        try {
            // 処理対象のSocialPlatformTypeを取得する
            final int socialType = getSocialType(args);

            // 投稿内容を取得する（URLデコード）
            final String message = URLDecoder.decode(args[1], "utf-8");
            LogUtil.d("message = " + message);
            // 対象のプラットフォームのコントローラを取得する
            ArrayList<SocialPlatformController> controllerList = getSocialPlatformControllerList(socialType);

            // Unlike testConnected and connect, post accepts several platforms; mask 6 starts two
            // tasks, and both call successCallback_post_6 in the order they finish.
            for (SocialPlatformController controller : controllerList) {
                new AsyncTask<String, Integer, String>() {

                    // Set in the background thread and also returned, so onPostExecute gets the
                    // value through its parameter, which hides this field.
                    String isPosted;

                    @Override
                    protected String doInBackground(String... strings) {

                        try {
                            // The network post runs in doInBackground, off the main thread, while
                            // the web view is only touched in onPostExecute on the main thread.
                            controller.post(message);
                            isPosted = "1"; // JavaScriptの真値
                        } catch (SocialPlatformException e) {
                            isPosted = "0";
                            LogUtil.e(e);
                        }

                        return isPosted;
                    }

                    @Override
                    protected void onPostExecute(String isPosted) {

                        // コールバックを実行する
                        // successCallback_post_1(1, 1);
                        String script = String.format("javascript:navigator.socialPlatform.successCallback_post_%d(%d, %s);", socialType, socialType, isPosted);
                        getWebView().loadUrl(script);
                    }

                }.execute();
            }
        } catch (UnsupportedEncodingException e) {
            // Only an unknown charset name reaches this catch, and then nothing is posted and no
            // callback runs; a NumberFormatException from getSocialType is not caught here.
            LogUtil.e(e);
        }
    }

    /**
     * 処理対象のSocialTypeを取得する
     * @param args
     * @return
     */
    private int getSocialType(String[] args) {
        // Integer.parseInt throws NumberFormatException for non-numeric text, and an empty args
        // array throws ArrayIndexOutOfBoundsException.
        return Integer.parseInt(args[0]);
    }

    /**
     * 処理対象のプラットフォームのControllerインスタンスリストをセットする
     * @param socialType
     * @return
     */
    private ArrayList<SocialPlatformController> getSocialPlatformControllerList(int socialType) {

        ArrayList<SocialPlatformController> controllerList = new ArrayList<SocialPlatformController>();

        // Each bit is tested on its own, so the list order is always Facebook before Twitter,
        // whatever the mask.
        if ((SOCIALPLATFORM_NATIVE & socialType) == SOCIALPLATFORM_NATIVE) {
            LogUtil.d("SOCIALPLATFORM_NATIVE");
        }
        if ((SOCIALPLATFORM_FACEBOOK & socialType) == SOCIALPLATFORM_FACEBOOK) {
            LogUtil.d("SOCIALPLATFORM_FACEBOOK");
            controllerList.add(FacebookController.getInstance());
        }
        if ((SOCIALPLATFORM_TWITTER & socialType) == SOCIALPLATFORM_TWITTER) {
            LogUtil.d("SOCIALPLATFORM_TWITTER");
            controllerList.add(TwitterController.getInstance());
        }

        return controllerList;
    }
}
