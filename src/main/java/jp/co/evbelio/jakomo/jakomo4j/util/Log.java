/*
 * Writes a message to standard output only while the shared Configuration instance reports debug
 * mode; otherwise the call does nothing.
 */
package jp.co.evbelio.jakomo.jakomo4j.util;

import jp.co.evbelio.jakomo.jakomo4j.Configuration;

/**
 * ログ出力
 */
public class Log {
    /**
     * デバッグ設定（Configuration.isDebuggable）のときだけ標準出力に出す
     * @param message メッセージ
     */
    public static void println(String message) {
        if (Configuration.getInstance().isDebuggable()) {
            System.out.println(message);
        }
    }
}
