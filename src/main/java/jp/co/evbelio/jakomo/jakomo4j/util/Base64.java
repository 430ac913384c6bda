package jp.co.evbelio.jakomo.jakomo4j.util;

/**
 * Base64エンコード
 */
public class Base64 {
    /**
     * 標準のアルファベットで改行なしにエンコードする
     * @param source 元データ
     * @return Base64文字列
     */
    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
