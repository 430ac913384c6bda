package com.pririzo.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プレイヤー情報（GET api.player のレスポンス）
 * レスポンスは JSON オブジェクトで、所持ソウルポイントを整数の "soul_point" に持つ。
 * 例: {"soul_point": 120}
 */
public class Player {

    /** 所持ソウルポイントのキー */
    private static final String KEY_SOUL_POINT = "soul_point";

    /** 所持ソウルポイント */
    private final int mSoulPoint;

    private Player(int soulPoint) {
        mSoulPoint = soulPoint;
    }

    /**
     * api.player の JSON からプレイヤー情報を作る。
     * @param json api.player のレスポンス
     * @return プレイヤー情報
     * @throws JSONException "soul_point" が無いか整数でない場合
     */
    public static Player create(JSONObject json) throws JSONException {
        return new Player(json.getInt(KEY_SOUL_POINT));
    }

    public int getSoulPoint() {
        return mSoulPoint;
    }
}
