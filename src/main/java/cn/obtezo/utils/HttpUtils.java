/*
 * Sends a form-encoded HTTP POST and reads the whole response body as text, returning "" whenever
 * anything fails.
 */
package cn.obtezo.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
	/** Posts the params as a form and returns the response body, or "" on any failure. */
	public static String submitPostData(String strUrl, Map<String, String> params, String encode) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0)
					body.append('&');
				// Values are URL-encoded with the given charset and null values become empty,
				// while keys are written as they are; {a:"x y"} gives "a=x+y".
				body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), encode));
			}
			byte[] data = body.toString().getBytes(encode);
			HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
			// Connecting and reading each give up after 5 seconds, which ends in the catch and
			// returns "".
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Any status other than 200 returns "", just like a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1)
				bos.write(buf, 0, n);
			in.close();
			return bos.toString(encode);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
