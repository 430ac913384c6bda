/*
 * Sends GET, PUT and POST requests through one shared path that builds a fresh Apache HttpClient
 * per call with 10-second connect and read timeouts, then reads a successful body into memory or
 * into a file. The request helpers return the raw HttpResponse, or null when execution fails with
 * a protocol or I/O error. The reading helpers first require status 200 via isRequestOk and
 * otherwise return null or false, so callers issue a request and pass its response to a reader.
 */
package com.android.vending.billing.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpUtil {
	
	/** タイムアウト時間：10秒 */
	public static final int CONNECTION_TIMEOUT_TIME = 10 * 1000;
	
	/** タイムアウト時間：10秒 */
	public static final int SO_TIMEOUT_TIME = 10 * 1000;
	
	/**
	 * GET carries no body, so the URL alone goes to request.
	 */
	public static HttpResponse getRequest(String url) {
		return request(new HttpGet(url));
	}
	
	/**
	 * PUT電文によるデータの送信を行う。<br>
	 * @param url 送信先URL
	 * @param data 送信データ
	 * @return
	 */
	public static HttpResponse putRequest(String url, byte[] data) {
		HttpPut httpRequest = new HttpPut(url);
		
		// The entity's length is data.length, which the client sends as Content-Length.
		ByteArrayEntity httpEntity = new ByteArrayEntity(data);
		
		httpRequest.setEntity(httpEntity);
		
		return request(httpRequest);
	}
	
	/**
	 * POST電文によるデータの送信を行う。<br>
	 * @param url 送信先URL
	 * @param data 送信データ
	 * @return
	 */
	public static HttpResponse postRequest(String url, byte[] data) {
		// Same as putRequest except for the HTTP method.
		HttpPost httpRequest = new HttpPost(url);
		
		ByteArrayEntity httpEntity = new ByteArrayEntity(data);
		
		httpRequest.setEntity(httpEntity);
		
		return request(httpRequest);
	}

	public static HttpResponse request(HttpUriRequest request) {
		// A new client on every call, so connections and cookies are not shared between requests.
		HttpClient client = new DefaultHttpClient();
		
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT_TIME);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT_TIME);
		
		HttpResponse response = null;
		
		try {
			// Any status, including 404 or 500, comes back as a response; only protocol or
			// transport failures reach the catches and leave response null.
			response = client.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * サーバーから返されたHTTPレスポンス文字列をバイト配列に変換する。<br>
	 * @param response サーバーから返されたHTTPレスポンス
	 * @return 受信したバイト配列のデータ
	 */
	public static byte[] responseToByteArray(HttpResponse response) {
		// A non-200 response, for example 204 or 302, yields null instead of its body.
		if (!isRequestOk(response)) {
			return null;
		}
		
		byte[] resultBytes = null;
		
		try {
			BufferedInputStream bufferedInputStream = new BufferedInputStream(response.getEntity().getContent());
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			
			// Reads in 8192-byte chunks; read returns how many bytes it filled, so only that
			// prefix is copied, and -1 marks the end of the body.
			byte[] buffer = new byte[8192];
			
			int readSize = 0;
			
			while ((readSize = bufferedInputStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, readSize);
			}
			
			// If the read loop throws before this point, resultBytes stays null and null is
			// returned.
			resultBytes = byteArrayOutputStream.toByteArray();
			
			byteArrayOutputStream.close();
			bufferedInputStream.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return resultBytes;
	}
	
	/**
	 * Copies a 200 response's body to fileName, creating missing parent directories and the file,
	 * and returns true only after the whole body is written and both streams are closed.
	 */
	public static boolean responseToFile(HttpResponse response, String fileName) {
		if (!isRequestOk(response)) {
			return false;
		}
		
		try {
			File filePath = new File(fileName);
			
			// ファイルが存在しない場合は作成
			if (filePath.exists() == false) {
				// ディレクトリの作成
				File dir = filePath.getParentFile();
				// getParentFile is null for a bare name such as "data.bin", which has no directory
				// to create.
				if (dir != null && dir.exists() == false) {
					dir.mkdirs();
				}
				
				// false means the file already exists by this point, created after the exists
				// check; the download is then abandoned.
				if (filePath.createNewFile() == false) {
					return false;
				}
			}
			
			BufferedInputStream bufferedInputStream = new BufferedInputStream(response.getEntity().getContent());
			// append=false truncates existing content, so a shorter download leaves no old
			// trailing bytes.
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(fileName, false));
			
			byte[] buffer = new byte[8192];
			
			int readSize = 0;
			
			while ((readSize = bufferedInputStream.read(buffer)) != -1) {
				bufferedOutputStream.write(buffer, 0, readSize);
			}
			
			// Closing flushes the output buffer; without it the last partial chunk could stay
			// unwritten.
			bufferedOutputStream.close();
			bufferedInputStream.close();
			return true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public static boolean isRequestOk(HttpResponse response) {
		// Only exactly 200 passes; other 2xx codes count as failure for both readers.
		return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		
	}
}
