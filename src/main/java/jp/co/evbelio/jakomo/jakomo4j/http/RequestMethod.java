package jp.co.evbelio.jakomo.jakomo4j.http;

/**
 * HTTPメソッド
 */
public enum RequestMethod {
    GET,
    POST,
    PUT;

    /**
     * メソッド名取得
     * @return HTTPメソッド名（"GET" など）
     */
    public String getName() {
        return name();
    }
}
