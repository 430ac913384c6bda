package jp.co.evbelio.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文字列処理のユーティリティ
 */
public class TextUtil {

    /**
     * 文字列を UTF-8 で SHA-1 ハッシュ化する。
     * @param input ハッシュ化する文字列
     * @return 40 文字の小文字 16 進文字列
     * @throws NoSuchAlgorithmException SHA-1 が使えない場合
     */
    public static String sha1(String input) throws NoSuchAlgorithmException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] result = sha1.digest(input.getBytes(Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder(40);
        for (byte b : result) {
            // The mask stops sign extension, and one digit is padded to two ("0a").
            String hex = Integer.toHexString(b & 0xff);
            if (hex.length() == 1) sb.append("0");
            sb.append(hex);
        }
        return sb.toString();
    }
}
