package jp.co.evbelio.jakomo.jakomo4j.http;

/**
 * HTTPパラメータ
 */
public class HttpParameter implements Comparable<HttpParameter> {
    /** パラメータ名 */
    private final String mName;
    /** 値 */
    private final String mValue;

    /**
     * Constructor
     * @param name パラメータ名
     * @param value 値（String.valueOf で文字列にする）
     */
    public HttpParameter(String name, Object value) {
        mName = name;
        mValue = String.valueOf(value);
    }

    /**
     * パラメータ名取得
     * @return パラメータ名
     */
    public String getName() {
        return mName;
    }

    /**
     * 値取得
     * @return 値
     */
    public String getValue() {
        return mValue;
    }

    /**
     * 名前順、同じ名前なら値の順（OAuthの署名と同じ並び）
     */
    @Override
    public int compareTo(HttpParameter another) {
        int result = mName.compareTo(another.mName);
        return result != 0 ? result : mValue.compareTo(another.mValue);
    }

    /**
     * クエリ文字列生成
     * @param parameters パラメータ配列
     * @return "name=value&name=value"
     */
    public static String toParameterString(HttpParameter[] parameters) {
        // Names and values go in as they are, in the same form OAuthAuthorization signs them.
        // oauth_signature already arrives URL-encoded from OAuthAuthorization, so encoding here
        // would encode it twice; other values must be URL-safe already.
        StringBuilder sb = new StringBuilder();
        for (HttpParameter parameter : parameters) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            sb.append(parameter.getName()).append("=").append(parameter.getValue());
        }
        return sb.toString();
    }
}
