package jp.co.evbelio.jakomo.jakomo4j;

/**
 * API例外
 */
public class JakomoException extends Exception {
    /** serialVersionUID */
    private static final long serialVersionUID = 6271036418845236570L;

    /**
     * エラー種別
     */
    public enum ErrorType {
        /** 通信失敗 */
        IO,
        /** 不正な値 */
        ILLEGAL_ARGUMENT,
        /** サーバーが200以外のステータスを返した */
        HTTP_STATUS
    }

    /** エラー種別 */
    private final ErrorType mErrorType;
    /** HTTPステータス（レスポンスが無い場合は-1） */
    private final int mStatusCode;

    /**
     * Constructor
     * @param message メッセージ
     * @param errorType エラー種別
     */
    public JakomoException(String message, ErrorType errorType) {
        this(message, errorType, -1);
    }

    /**
     * Constructor
     * @param message メッセージ
     * @param errorType エラー種別
     * @param statusCode HTTPステータス
     */
    public JakomoException(String message, ErrorType errorType, int statusCode) {
        super(message);
        mErrorType = errorType;
        mStatusCode = statusCode;
    }

    /**
     * HTTPステータス取得
     * @return HTTPステータス（レスポンスが無い場合は-1）
     */
    public int getStatusCode() {
        return mStatusCode;
    }
}
