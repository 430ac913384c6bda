package jp.co.evbelio.jakomo.jakomo4j.util;

import jp.co.evbelio.jakomo.jakomo4j.Configuration;

/**
 * ログ出力
 */
public class Log {
    /**
     * デバッグ設定（Configuration.isDebugable）のときだけ標準出力に出す
     * @param message メッセージ
     */
    public static void println(String message) {
        if (Configuration.getInstance().isDebugable()) {
            System.out.println(message);
        }
    }
}
