package jp.co.evbelio.jakomo.jakomo4j.http;

/**
 * コールバック
 */
public interface Callback {
    /** 認可 */
    public final static String OAUTH_AUTHORIZE = "jakomo://oauth/authorize";
    /** OAuthコールバック */
    public final static String OAUTH_CALLBACK = "jakomo://oauth/callback";
    /** ログアウト */
    public final static String OAUTH_LOGOUT = "jakomo://oauth/logout";
    /** キャンセル */
    public final static String OAUTH_CANCEL = "jakomo://oauth/cancel";
    /** 課金メンバー登録 */
    public final static String BILLING_MEMBER = "jakomo://billing/member";
    /** 課金メンバーアクティベート */
    public final static String BILLING_MEMBER_ACTIVATE = "jakomo://billing/activate";
    /** 課金メンバーアクティベート完了 */
    public final static String BILLING_COMPLETE = "jakomo://billing/complete";
    /** 課金メンバーアクティベートAndroid IN APP */
    public final static String BILLING_BEGIN_ANDROID_IN_APP_BILLING = "jakomo://billing/begin/android_in_app_billing";
    /** 退会 */
    public final static String MEMBER_QUIT = "jakomo://member/quit";
    /** アプリ復帰 */
    public final static String APP_RETURN = "jakomo://app/return";
    /** 外部リンク */
    public final static String LINK_EXTERNAL = "jakomo://link/external";
}
