package jp.co.evbelio.jakomo.jakomo4j.util;

import jp.co.evbelio.jakomo.jakomo4j.http.HttpParameter;

/**
 * 配列操作
 */
public class OperateArray {
    /**
     * 配列を連結する
     * @param first 前の配列
     * @param second 後ろの配列
     * @return first の後ろに second を続けた新しい配列
     */
    public static HttpParameter[] merge(HttpParameter[] first, HttpParameter[] second) {
        HttpParameter[] result = new HttpParameter[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
