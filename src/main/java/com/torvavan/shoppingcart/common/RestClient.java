package com.torvavan.shoppingcart.common;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Calls the shopping-search service. Its base URL is the system property
 * "shoppingcart.search.url" when set, so that runs and tests can point it at the replacement in
 * stubs/search on this machine.
 */
public class RestClient {
	private static final String BASE_URL = "http://openapi.naver.com/";

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(System.getProperty("shoppingcart.search.url", BASE_URL) + url, params, responseHandler);
	}
}
