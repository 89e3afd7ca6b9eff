/*
 * Sends a POST through OkHttpClientUtil and delivers the JSON reply to a listener on the thread
 * that built this object. The shared callback reads the body on the thread where OkHttp calls back
 * and refreshes the static cookieStr. It then posts the text as a Message to myHandler.
 * handleMessage parses the text and calls the single listener when no obj array was given, or the
 * multiple listener with obj otherwise. JSON parse errors and network failures both end in
 * onFailure.
 */
package com.talvano.audioguide.utils.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtil {
	
	private OnOkHttpListener listener;
	private OnMultipleOkHttpListener multipleListener ;
	private Object[] obj;
	/**
	 * Bundle key under which onResponse hands the body text to handleMessage.
	 */
	private static final String key = "res";
	private String apiFlag;
	
	/**
	 * Message.what codes; handleMessage treats any value other than SUCCESS as failure.
	 */
	private static int SUCCESS=1,FAILURE=0;
	/**
	 * Last seen value of the cookie named s, in the form name=value;domain=...;path=.... It is
	 * shared by every instance and keeps its old value when no such cookie is found.
	 */
	public static String cookieStr = "";
	
	public Callback callback = new Callback() {
		
		@Override
		public void onResponse(Response arg0) throws IOException {
			Message m = new Message();
			// string() reads the whole body here, before the hand-off, so only the text crosses to
			// the Handler's thread.
			String data = arg0.body().string();
			m.getData().putString(key,data);
			m.what=SUCCESS;
			// cookieStr is refreshed before the message is posted, so the listener sees the new value.
			getCookieStore();
			myHandler.sendMessage(m);
			Log.i("OkHttpUtil", "http ResponseData (success): "+data);
		}
		
		@Override
		public void onFailure(Request arg0, IOException arg1) {
			Message m = new Message();
			m.what=FAILURE;
			myHandler.sendMessage(m);
			Log.i("OkHttpUtil", "http ResponseData (failed)! ");
		}
	};	
	
	/**
	 * Built without a Looper argument, so it is bound to the thread that constructs the
	 * OkHttpUtil; that thread needs a Looper, and the listener calls run on it.
	 */
	private Handler myHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			if(what==SUCCESS){
				try {
					String res = msg.getData().getString(key);
					JSONObject json = new JSONObject(res);
					// A non-null obj, set only by the varargs constructor, routes to
					// multipleListener with obj passed back. That constructor sets no listener, so
					// setMultipleListener must be called before a reply arrives. The other
					// constructors leave obj null and need a single listener.
					if (obj == null) {
						listener.onSuccess(json);
					} else {
						multipleListener.onSuccess(json, obj);
					}
				} catch (JSONException e) {
					if (obj == null) {
						listener.onFailure();
					} else {
						multipleListener.onFailure();
					}
					e.printStackTrace();
				}
			}else{
				if (obj == null) {
					listener.onFailure();
				} else {
					multipleListener.onFailure();
				}
			}
			
			return false;
		}
	});
	
	public OkHttpUtil() {
	}
	
	public OkHttpUtil(OnOkHttpListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Any construction with arguments other than one OnOkHttpListener lands here.
	 */
	public OkHttpUtil(Object... obj){
		this.obj = obj;
	}
	
	public com.squareup.okhttp.Call connectByPost(String url, String str) {
		Log.i("OkHttpUtil", "http RequestData ："+str);
		Call call = OkHttpClientUtil.connectByPost(url, str, callback);
		return call;
	}
	
	public void setListener(OnOkHttpListener listener){
		this.listener = listener;
	}
	
	public void setMultipleListener(OnMultipleOkHttpListener listener) {
		multipleListener = listener;
	}
	
	/**
	 * 获取SESSION ID
	 */
	private static String getCookieStore() {
		// Casts the process-wide default handler, so a CookieManager must have been installed with
		// CookieHandler.setDefault before any response arrives.
		CookieManager cookieManager = (CookieManager) CookieHandler
				.getDefault();
		CookieStore cookieJar = cookieManager.getCookieStore();
		List<HttpCookie> cookies = cookieJar.getCookies();
		for (int i = 0; i < cookies.size(); i++) {
			// Only the first cookie named s is used; the loop stops there.
			if("s".equals(cookies.get(i).getName())){
				cookieStr = cookies.get(i).getName() + "=" + cookies.get(i).getValue() + ";domain=" + cookies.get(i).getDomain() + ";path=" + cookies.get(i).getPath();
				break;
			}
		}
		return cookieStr;
	}
	
	

	public static interface OnOkHttpListener{
		void onSuccess(JSONObject json);
		void onFailure();
	}
	
	public static interface OnMultipleOkHttpListener {
		void onSuccess(JSONObject json, Object... obj);
		void onFailure();
	}

	public String getApiFlag() {
		return apiFlag;
	}

	public void setApiFlag(String apiFlag) {
		this.apiFlag = apiFlag;
	}
}
