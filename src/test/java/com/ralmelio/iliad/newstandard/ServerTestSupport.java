package com.ralmelio.iliad.newstandard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralmelio.iliad.newstandard.application.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the server replacement on a free port and points the app's settings at it. */
public abstract class ServerTestSupport {
	protected StubServer server;
	protected BaseApplication app;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0, "stubs/server/data.json");
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.getSharedPreferences(BaseApplication.SETTINGS, Context.MODE_PRIVATE).edit()
				.putString("server_port", String.valueOf(server.getPort())).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until condition holds; loaders post their results to it. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timeout");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
