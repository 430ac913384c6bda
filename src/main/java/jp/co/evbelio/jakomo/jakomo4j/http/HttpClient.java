/*
 * Sends HTTP requests through HttpURLConnection and wraps the connection in an HttpResponse. Every
 * public entry point ends in the byte-array request method. It runs the work on a separate thread,
 * waits for it with join, and gets back either the response or the JakomoException through that
 * thread's fields. The worker puts the parameters in the query string, applies the configured
 * timeouts, writes a body only for POST or PUT with data, and reports any I/O failure as a
 * JakomoException of type IO.
 */
package jp.co.evbelio.jakomo.jakomo4j.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import jp.co.evbelio.jakomo.jakomo4j.Configuration;
import jp.co.evbelio.jakomo.jakomo4j.JakomoException;
import jp.co.evbelio.jakomo.jakomo4j.util.Log;

/**
 * HTTPクライアント
 */
public class HttpClient {

	/**
	 * GetでHTTPリクエストを送信する
	 * @param url URL
	 * @param parameters パラメータ配列
	 * @return HTTPレスポンス
	 */
	public static HttpResponse get(String url, HttpParameter[] parameters) throws JakomoException {
		return request(RequestMethod.GET, url, parameters);
	}

	/**
	 * PostでHTTPリクエストを送信する
     * @param url URL
     * @param parameters パラメータ配列
	 * @return HTTPレスポンス
	 */
	public static HttpResponse post(String url, HttpParameter[] parameters, String contentType, String post) throws JakomoException {
		return request(RequestMethod.POST, url, parameters, contentType, post);
	}

	/**
	 * PostでHTTPリクエストを送信する
     * @param url URL
     * @param parameters パラメータ配列
	 * @return HTTPレスポンス
	 */
	public static HttpResponse post(String url, HttpParameter[] parameters) throws JakomoException {
		return request(RequestMethod.POST, url, parameters);
	}

	/**
	 * HTTPリクエストを送信する
	 * @param method メソッド
     * @param url URL
     * @param parameters パラメータ配列
	 * @return HTTPレスポンス
	 */
	public static HttpResponse request(RequestMethod method,
			String url,
			HttpParameter[] parameters) throws JakomoException {
		// With no body, the content type is never sent, because requestInner sets headers only
		// when postData is non-null.
		return request(method, url, parameters, "application/x-www-form-urlencoded", (byte[]) null);
	}

	/**
	 * HTTPリクエストを送信する
     * @param method メソッド
     * @param url URL
     * @param parameters パラメータ配列
     * @param contentType コンテンツタイプ
     * @param postContent パラメータ本体
	 * @return HTTPレスポンス
	 */
	public static HttpResponse request(RequestMethod method,
            String url,
            HttpParameter[] parameters,
            String contentType,
            String postContent) throws JakomoException {
	    // The string is encoded with the platform default charset, so a null postContent cannot
	    // pass through this overload.
	    return request(method, url, parameters, contentType, postContent.getBytes());
	}

	/**
	 * HTTPリクエストを送信する
	 * @param method メソッド
     * @param url URL
     * @param parameters パラメータ配列
     * @param contentType コンテンツタイプ
     * @param postContent パラメータ
	 * @return HTTPレスポンス
	 */
	public static HttpResponse request(RequestMethod method,
	        String url,
	        HttpParameter[] parameters,
	        String contentType,
	        byte[] postContent) throws JakomoException {

	    // A local thread class carries the arguments in and the outcome out; once the thread ends,
	    // join makes its fields visible to the caller.
	    class RequestThread extends Thread {
	    	private HttpResponse response = null;
	    	private JakomoException jakomoException = null;

            private RequestMethod method;
            private String url;
            private HttpParameter[] parameters;
            private String contentType;
            private byte[] postContent;

            public RequestThread(RequestMethod method,
                    String url,
                    HttpParameter[] parameters,
                    String contentType,
                    byte[] postContent) {
                this.method = method;
                this.url = url;
                this.parameters = parameters;
                this.contentType = contentType;
                this.postContent = postContent;
            }

            public void run() {
            	try {
            		response = requestInner(method, url, parameters, contentType, postContent);
            	} catch (JakomoException e) {
            		jakomoException = e;
            	}
            }
        }

	    RequestThread t = new RequestThread(method, url, parameters, contentType, postContent);
	    t.start();
	    try {
	    	// The caller still waits for the whole request, so running it on another thread does
	    	// not make this method asynchronous.
	    	t.join();
	    	if (t.response != null) {
	    		return t.response;
	    	} else if (t.jakomoException != null) {
	    		throw t.jakomoException;
	    	} else {
	    		// Reached when run set neither field, for example when an unchecked exception
	    		// ended the thread.
	    		throw new JakomoException("network exception", JakomoException.ErrorType.IO);
	    	}
	    } catch (InterruptedException ie) {
	    	// An interrupt during the wait is reported as an IO error, and the worker thread is
	    	// left running.
	    	throw new JakomoException(ie.toString(), JakomoException.ErrorType.IO);
	    }

	}
	/**
	 * HTTPリクエストを送信する
     * @param method メソッド
     * @param url URL
     * @param parameters パラメータ配列
     * @param contentType コンテンツタイプ
     * @param postData 送信データ
	 * @return HTTPレスポンス
	 */
	private static HttpResponse requestInner(RequestMethod method,
			String url,
			HttpParameter[] parameters,
            String contentType,
            byte[] postData) throws JakomoException {
		if (parameters != null) {
			// Parameters always go in the query string, even for POST; the request body carries
			// only postData.
			url += "?" + HttpParameter.toParameterString(parameters);
		}
		Log.println("access url = " + url);
		// This sets a JVM-wide system property, so it affects every later HttpURLConnection in the
		// process, not only this one.
		System.setProperty("http.keepAlive", "false");
		Configuration configuration = Configuration.getInstance(); 
		HttpURLConnection conn = null;
		OutputStream os = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(configuration.getConnectTimeout());
			conn.setReadTimeout(configuration.getReadTimeout());
			conn.setDoInput(true);
			conn.setRequestMethod(method.getName());
			if (RequestMethod.POST == method || RequestMethod.PUT == method) {
				if (postData != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", contentType);
					conn.setRequestProperty("Content-Length", Integer.toString(postData.length));
				}
				// Headers are set before connect because they cannot change once connected; the
				// body is then written through the output stream.
				conn.connect();
				if (postData != null) {
					os = conn.getOutputStream();
					os.write(postData);
					os.flush();
					os.close();
				}
			} else {
				conn.connect();
			}
			return new HttpResponse(conn);
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is an IOException, so it has to be caught first to get its
			// own message.
			throw new JakomoException("Timeout.", JakomoException.ErrorType.IO);
		} catch (IOException e) {
			throw new JakomoException("Failed to communicate.", JakomoException.ErrorType.IO);
		} finally {
			// Each cleanup step is guarded, so a stream that was never opened (a GET, or no body)
			// or was already closed raises nothing. disconnect runs after the HttpResponse has
			// been built from conn.
			try { os.close(); } catch (Exception ignore) {}
			try { conn.disconnect(); } catch (Exception ignore) {}
		}
	}
}
