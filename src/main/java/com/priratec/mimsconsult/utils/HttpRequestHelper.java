/*
 * Sends one GET or POST with the Apache HTTP client and returns the outcome as a map instead of
 * throwing. Parameter values first lose sub/sup tags, then are encoded into a query string by
 * ContentUtils.encodeParams. RESPONSE_STATUS is always set: the server's status code as text on
 * success, "408" on a connect or socket timeout, "504" on any other failure; RESPONSE_STRING is
 * added only when the body was read. A client is built per call and its connection manager is shut
 * down after reading.
 */
package com.priratec.mimsconsult.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

@SuppressWarnings({ "rawtypes", "unchecked" })
public final class HttpRequestHelper {

	// params may be null; entries whose value is null are dropped rather than sent.
	public static HashMap sendHttpRequest(String url, String methodType, List params) {
		
		List trimmedParams = new ArrayList();
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				String value = ((NameValuePair) params.get(i)).getValue();
				if (value != null) {
					// Only these exact lower- and upper-case forms are removed; a mixed-case tag
					// such as "<Sub>" stays in the value.
					value = value.replace("<sub>", "");
					value = value.replace("</sub>", "");
					value = value.replace("<SUB>", "");
					value = value.replace("</SUB>", "");
					value = value.replace("<sup>", "");
					value = value.replace("</sup>", "");
					value = value.replace("<SUP>", "");
					value = value.replace("</SUP>", "");
					
					trimmedParams.add(new BasicNameValuePair(
							((NameValuePair) params.get(i)).getName(), value));
				}
			}
		}
		String getParams = ContentUtils.encodeParams(trimmedParams).toString();

		if (params != null) {
			new StringBuilder("> ").append(url).append("?").append(getParams);
			new StringBuilder("Method:").append(methodType);
			
		} else {
			new StringBuilder("> ").append(url);
			new StringBuilder("Method:").append(methodType);
			
		}

		HashMap resultMap = new HashMap();
		HttpResponse response = null;
		InputStream responseStream = null;
		DefaultHttpClient client = null;
		int responseCode = 0;
		try {

			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000); //set connection time out to 20 seconds
			HttpConnectionParams.setSoTimeout(httpParams, 20000); //set socket time out to 20 seconds

			client = new DefaultHttpClient(httpParams);
			if (methodType == "POST") {
				// For POST the encoded parameters go both onto the URL and into the form body.
				if (params != null && params.size() > 0)
					url = url + "?" + getParams;
				// make POST request to the given URL
				url = url.replaceAll(" ", "%20");
				HttpPost httpPost = new HttpPost(url);
				httpPost.setHeader("User-Agent", "android");
				httpPost.setEntity(new UrlEncodedFormEntity(trimmedParams, "utf-8"));

				response = client.execute(httpPost);
				HttpEntity httpEntity = response.getEntity();
				responseStream = httpEntity.getContent();

			} else if (methodType == "GET") {
				if (params != null && params.size() > 0)
					url = url + "?" + getParams;
				url = url.replaceAll(" ", "%20");
				HttpGet m_httpget = new HttpGet(url);
				response = client.execute(m_httpget);
				HttpEntity httpEntity = response.getEntity();
				responseStream = httpEntity.getContent();
			}

		} catch (ConnectTimeoutException e) {
			resultMap.put("RESPONSE_STATUS", "408");
			return resultMap;

		} catch (SocketTimeoutException e) {
			resultMap.put("RESPONSE_STATUS", "408");
			return resultMap;

		} catch (Exception e) {
			resultMap.put("RESPONSE_STATUS", "504");
			return resultMap;
		}

		StringBuilder sb = new StringBuilder();
		// With a methodType other than POST or GET, responseStream is still null here, building
		// the reader fails and the result is "504".
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					responseStream, "UTF-8"));
			String line = null;
			// readLine strips line endings and each line gets "\n" back, so a body of "a\r\nb"
			// becomes "a\nb\n".
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch ( Exception e) {
			new StringBuilder("Error converting result ").append(e.toString());
			resultMap.put("RESPONSE_STATUS", "504");
			return resultMap;
		} finally {
			try {
				if (responseStream != null)
					responseStream.close();
			} catch (Exception e) {
			}
			// Runs on success and failure alike, so the client's connections are released even
			// when reading fails.
			client.getConnectionManager().shutdown();
		}

		String responseBody = sb.toString();
		
		// The status line was parsed along with the response, so it can still be read after
		// shutdown.
		responseCode = response.getStatusLine().getStatusCode();
		resultMap.put("RESPONSE_STRING", responseBody);
		resultMap.put("RESPONSE_STATUS", Integer.toString(responseCode));

		return resultMap;
	}
}
