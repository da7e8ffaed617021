// Stand-in for xUtils 2 (not served by any registry), written for this project from its callers.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

	private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	/** Appended URL-encoded to the URL by HttpUtils. */
	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}

	/** Sent by HttpUtils as a UTF-8 form body on POST. */
	public List<NameValuePair> getBodyParams() {
		return bodyParams;
	}
}
