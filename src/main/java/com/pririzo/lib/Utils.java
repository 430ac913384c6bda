package com.pririzo.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import jp.co.evbelio.util.LogUtil;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A-suiro（バナー・ログ）用の HTTP ユーティリティ
 * パラメータはすべて formatURL で作ったクエリで送る。
 */
public class Utils {

	/**
	 * GET してレスポンスボディを文字列で返す。
	 * @param url 取得する URL
	 * @return UTF-8 で読んだレスポンスボディ
	 * @throws IOException 通信エラー、またはステータスが 200 以外の場合
	 */
	public static String requestHttpGet(String url) throws IOException {
		HttpURLConnection connection = open(url, "GET");
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("response status is : " + connection.getResponseCode());
			}
			return EntityUtils.toString(new InputStreamEntity(connection.getInputStream(), -1), HTTP.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * 文字列を JSON オブジェクトに変換する。
	 * @param jsonString 変換する文字列
	 * @return JSON オブジェクト。JSON の形式でない場合は null
	 */
	public static JSONObject parseJson(String jsonString) {
		if (jsonString == null) {
			return null;
		}
		try {
			return new JSONObject(jsonString);
		} catch (JSONException e) {
			LogUtil.e("not json : " + jsonString);
			return null;
		}
	}

	/**
	 * GET した画像を Bitmap に変換する。
	 * @param url 画像の URL
	 * @return Bitmap。ステータスが 200 以外か、画像として読めない場合は null
	 * @throws IOException 通信エラーの場合
	 */
	public static Bitmap requestHttpGetBitmap(String url) throws IOException {
		HttpURLConnection connection = open(url, "GET");
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.e("response status is : " + connection.getResponseCode());
				return null;
			}
			return BitmapFactory.decodeStream(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * ボディ無しで POST する。レスポンスは読み捨てる。
	 * 通信エラーはログに出すだけで、呼び出し元へは投げない。
	 * @param url POST する URL（パラメータはクエリに含める）
	 */
	public static void requestHttpPost(String url) {
		HttpURLConnection connection = null;
		try {
			connection = open(url, "POST");
			LogUtil.d("response status : " + connection.getResponseCode());
		} catch (IOException e) {
			LogUtil.e(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 接続を開く。端末（JVM）のプロキシ設定に従う。
	 */
	private static HttpURLConnection open(String url, String method) throws IOException {
		LogUtil.d("url = " + url);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		return connection;
	}

	/**
	 * URL にクエリを付ける。
	 * 例: ("http://host/api/ad/", [idfa=a b]) は "http://host/api/ad/?idfa=a+b" になる。
	 * @param url 基の URL（クエリ無し）
	 * @param pairs パラメータ
	 * @return url + "?" + URL エンコードしたパラメータ
	 */
	public static String formatURL(String url, ArrayList<NameValuePair> pairs) {
		return url + "?" + URLEncodedUtils.format(pairs, HTTP.UTF_8);
	}
}
