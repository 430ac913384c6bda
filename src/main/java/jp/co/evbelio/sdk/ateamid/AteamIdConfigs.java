package jp.co.evbelio.sdk.ateamid;

/**
 * AteamIdConfigs
 *
 */
public interface AteamIdConfigs {

    /**
     * ログインで利用するURL
     * @return ログインで利用するURL
     */
    public String loginUrl();

    /**
     * ホーム画面のURL
     * @return ホーム画面のURL
     */
    public String homeUrl();

    /**
     * ATEAM ID認証のコールバックとして利用するベースURL
     * @return ATEAM ID認証のコールバックとして利用するベースURL
     */
    public String callbackBaseUrl();

    /**
     * ATEAM ID認証の完了後にプレーヤー登録を行うコールバックURL
     * @return ATEAM ID認証の完了後にプレーヤー登録を行うコールバックURL
     */
    public String registerCallbackUrl();

    /**
     * 日毎に1回だけアクセス通知を行うURL
     * アクセス通知不要の場合はnullとする
     * @return 日毎に1回だけアクセス通知を行うURL
     */
    public String dauUrl();

    /**
     * ログイン時に指定されるカスタムURL スキーム
     * @return カスタムURL スキーム
     */
    public String callbackUrlScheme();

}
