/*
 * Reads an HTTP exchange to completion when constructed: the status code first, then the whole
 * body as UTF-8 text. Later calls to resultAsString and getResponseCode only return the stored
 * fields and never touch the connection again. Any IOException while reading becomes a
 * JakomoException of type IO.
 */
package jp.co.evbelio.jakomo.jakomo4j.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.co.evbelio.jakomo.jakomo4j.JakomoException;

/**
 * HTTPレスポンス
 */
public class HttpResponse {
    /** ステータスコード */
    private int mResponseCode;
    /** レスポンス本文 */
    private String mResult;

    /**
     * Constructor<br>
     * ステータスと本文をここで全て読み込む（呼び出し元はこの後すぐに切断する）
     * @param connection 接続済みのHttpURLConnection
     */
    public HttpResponse(HttpURLConnection connection) throws JakomoException {
        try {
            mResponseCode = connection.getResponseCode();
            // A status of 400 or more gives its body through the error stream, which may be null.
            InputStream is = mResponseCode >= HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getErrorStream() : connection.getInputStream();
            // The body is buffered as raw bytes and decoded once at the end, so a multi-byte UTF-8
            // character split across two 4096-byte reads still decodes correctly.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // A null stream leaves the buffer empty, which gives an empty string.
            if (is != null) {
                try {
                    byte[] buf = new byte[4096];
                    int read;
                    while ((read = is.read(buf)) != -1) {
                        body.write(buf, 0, read);
                    }
                } finally {
                    is.close();
                }
            }
            mResult = body.toString("UTF-8");
        } catch (IOException e) {
            throw new JakomoException("Failed to read response.", JakomoException.ErrorType.IO);
        }
    }

    /**
     * レスポンス本文取得
     * @return レスポンス本文（本文が無い場合は空文字列）
     */
    public String resultAsString() {
        return mResult;
    }

    /**
     * ステータスコード取得
     * @return ステータスコード
     */
    public int getResponseCode() {
        return mResponseCode;
    }
}
