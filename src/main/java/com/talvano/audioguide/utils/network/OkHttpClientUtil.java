/*
 * Sends JSON POST bodies through one shared OkHttpClient with a 10 s connect timeout and a 30 s
 * read timeout, queueing each call asynchronously.
 */
package com.talvano.audioguide.utils.network;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.concurrent.TimeUnit;

/**
 * 共用一个 OkHttpClient，以 JSON 发送 POST 请求
 */
public class OkHttpClientUtil {
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final OkHttpClient client = new OkHttpClient();

	static {
		client.setConnectTimeout(10, TimeUnit.SECONDS);
		client.setReadTimeout(30, TimeUnit.SECONDS);
	}

	public static Call connectByPost(String url, String json, Callback callback) {
		Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
		Call call = client.newCall(request);
		// enqueue returns at once and the callback runs on OkHttp's background thread. The
		// returned Call lets the caller cancel the request.
		call.enqueue(callback);
		return call;
	}
}
