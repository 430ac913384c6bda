/*
 * Stands in for a real HTTP response. A MockConnection carrying the status code goes to the
 * superclass, and the body text and code are kept in fields that the overridden accessors return
 * directly.
 */
package jp.co.evbelio.jakomo.jakomo4j.http;

import java.net.HttpURLConnection;

import jp.co.evbelio.jakomo.jakomo4j.JakomoException;

public class HttpResponseMock extends HttpResponse {
    private String responseText;
    private int statusCode;
    public HttpResponseMock(String text) throws JakomoException {
        // With only text given, the code is fixed at 200 (HTTP_OK) for both the connection and the
        // field.
        super(new MockConnection( HttpURLConnection.HTTP_OK ));
        responseText = null;
        statusCode = HttpURLConnection.HTTP_OK;
        responseText = text;
    }

    public HttpResponseMock(String text, int code) throws JakomoException {
        super(new MockConnection( code));
        responseText = null;
        statusCode = 0;
        responseText = text;
        statusCode = code;
    }

    @Override
    public String resultAsString() {
        // Returns the text exactly as passed to the constructor, null included.
        return responseText;
    }

    /**
     * Answers from the stored field: the given code, or 200 from the one-argument constructor.
     */
    @Override
    public int getResponseCode() {
        return statusCode;
    }
}
