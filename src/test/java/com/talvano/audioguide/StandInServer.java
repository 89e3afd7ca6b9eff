package com.talvano.audioguide;

import android.content.Context;
import android.os.Environment;

import com.talvano.audioguide.activity.userCenter.MyUserInfo;
import com.talvano.audioguide.activity.userCenter.RegisterResponse;
import com.talvano.audioguide.utils.SaveDataToXML;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** Starts the API stand-in once for all tests and waits on the app's main looper. */
public final class StandInServer {
	private static ApiServer server;

	private StandInServer() {
	}

	public static synchronized ApiServer get() {
		if (server == null) {
			try {
				server = ApiServer.start(ApiServer.PORT);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		}
		return server;
	}

	/** Stops the stand-in, as a phone out of reach finds it; the next call starts a fresh one. */
	public static synchronized void stop() {
		get().stop();
		server = null;
	}

	/** The phone as the app expects it: external storage mounted; and the stand-in running. */
	public static void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		get();
	}

	/** Posts body to the stand-in's api path and returns its reply. */
	public static JSONObject post(String path, String body) {
		get();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://www.guide-service.example:" + ApiServer.PORT + "/api/" + path)
					.openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs the demo account in and stores it as the app stores a login. */
	public static MyUserInfo login(Context context) {
		MyUserInfo user = new MyUserInfo();
		user.setUsername("13800000000");
		user.setPwd("123456");
		new RegisterResponse(user, post("users/login.json", "{\"username\":\"13800000000\",\"password\":\"123456\"}"));
		SaveDataToXML.saveLoginData(context, user);
		return user;
	}

	/** Registers a new account on the stand-in and stores it as the app stores a login. */
	public static MyUserInfo newUser(Context context, String phone) {
		MyUserInfo user = new MyUserInfo();
		user.setUsername(phone);
		user.setPwd("secret1");
		new RegisterResponse(user, post("users/create.json", "{\"user\":{\"username\":\"" + phone
				+ "\",\"phone\":\"" + phone + "\",\"password\":\"secret1\",\"type\":\"normal\"}}"));
		SaveDataToXML.saveLoginData(context, user);
		return user;
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier condition) {
		long until = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > until) {
				throw new AssertionError("timed out waiting for the app");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
