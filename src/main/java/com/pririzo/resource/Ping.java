package com.pririzo.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET api.ping のレスポンス
 * 中身は見ず、null でないことだけで疎通を判定する（DarknessBilling.canRequest）。
 * そのため JSONObject として扱えるよう JSONObject を継承する。
 */
public class Ping extends JSONObject {

    private Ping(String json) throws JSONException {
        super(json);
    }

    /**
     * api.ping の JSON から作る。
     * @param json api.ping のレスポンス
     * @return レスポンスと同じ内容の Ping
     * @throws JSONException 変換できない場合
     */
    public static Ping create(JSONObject json) throws JSONException {
        return new Ping(json.toString());
    }
}
