package jp.co.evbelio.jakomo.jakomo4j;

import java.util.Map;

/**
 * 会員情報（キー: status, id, displayName, originalJson）
 */
public class People extends jp.co.evbelio.jakomo.jakomo4j.base.Status {

    /**
     * 会員ステータス
     */
    public enum Status {
        /** 本会員 */
        active,
        /** トライアル会員 */
        trial,
        /** 未ログイン */
        notlogin,
        /** 不明 */
        unknown
    }

    /**
     * Constructor
     * @param map 会員情報
     */
    private People(Map<String, String> map) {
        super(map);
    }

    /**
     * JSONから会員情報を作成する
     * @param json JSON（"entry" に会員情報を持つ）
     * @return 会員情報（複数ある場合は先頭）
     * @throws JakomoException JSONを読めない場合
     */
    @SuppressWarnings("unchecked")
    static People parse(String json) throws JakomoException {
        Map[] maps = parseJson(json);
        if (maps == null || maps.length == 0) {
            throw new JakomoException("Invalid people: " + json, JakomoException.ErrorType.ILLEGAL_ARGUMENT);
        }
        return new People(maps[0]);
    }
}
