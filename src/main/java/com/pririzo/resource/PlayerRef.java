package com.pririzo.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A-team ID に紐づくプレイヤーの参照（旧フロー POST api.player のレスポンス）
 * レスポンスは {"status": 0, "payload": {"atmid": 紐づけ済みの A-team ID, "pid": プレイヤー ID}}。
 * payload に無い値は 0（不明・未紐づけ）とする。
 */
public class PlayerRef {

    /** payload 内の紐づけ済み A-team ID のキー（リクエストのパラメータ名と同じ） */
    private static final String KEY_ATEAM_ID = "atmid";

    /** payload 内のプレイヤー ID のキー（auth のレスポンスと同じ） */
    private static final String KEY_PLAYER_ID = "pid";

    /** 紐づけ済みの A-team ID。0 は未紐づけ */
    public long ateamId;

    /** プレイヤー ID。0 は不明 */
    public long playerId;

    /**
     * {status, payload} の JSON から作る。
     * @param json api.player のレスポンス全体
     * @return プレイヤーの参照
     * @throws JSONException payload が無い場合
     */
    public static PlayerRef create(JSONObject json) throws JSONException {
        JSONObject payload = json.getJSONObject("payload");
        PlayerRef ref = new PlayerRef();
        ref.ateamId = payload.optLong(KEY_ATEAM_ID, 0);
        ref.playerId = payload.optLong(KEY_PLAYER_ID, 0);
        return ref;
    }
}
