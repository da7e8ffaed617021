/*
 * doGet and doPost build an Apache HttpClient request and pass it to execute. execute runs it on a
 * client made for that one call and closes the client afterwards, so no connection or state is
 * shared between calls. Every failure path prints its stack trace and ends in the empty string.
 */
package com.melrario.web;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP requests for worker threads. The response body is returned as a UTF-8 string;
 * any failure (bad URL, no connection, status other than 200) gives "" and never null, so the
 * caller's JSON parser reports it as a parse error.
 */
public class WebConnection {

	private static final String CHARSET = "UTF-8";

	/**
	 * An unparsable URL makes the HttpGet constructor throw IllegalArgumentException, which is
	 * caught here; network failures are handled inside execute.
	 */
	public static String doGet(String url) {
		try {
			return execute(new HttpGet(url));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Posts the pairs as a UTF-8 url-encoded form.
	 */
	public static String doPost(String url, List<NameValuePair> form) {
		try {
			HttpPost post = new HttpPost(url);
			// The constructor that takes a charset name declares UnsupportedEncodingException, an
			// IOException, which is why the second catch exists; the pairs are joined as
			// name=value separated by &.
			post.setEntity(new UrlEncodedFormEntity(form, CHARSET));
			return execute(post);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Only http is registered with the connection manager, so a URL of another scheme has no
	 * socket factory and fails inside client.execute, landing in the IOException branch.
	 */
	private static String execute(HttpUriRequest request) {
		// plain http only: Android's own org.apache.http.conn.ssl classes stand in the way of HttpClient's
		CloseableHttpClient client = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
						.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
		try {
			HttpResponse response = client.execute(request);
			// Any status but 200, even another 2xx, gives the empty string without reading the
			// body.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), CHARSET);
			}
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Closing in finally runs on every path; a failure to close is only printed and does
			// not change the value already being returned.
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
