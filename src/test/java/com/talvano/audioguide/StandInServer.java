package com.talvano.audioguide;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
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
