/*
 * Gives server-backed tests a running StubServer: before each test it starts one on a
 * system-chosen port and writes that port into the app's settings, and after each test it stops
 * it. login goes through the real login screen, and waitFor drives the main looper until
 * asynchronous results arrive.
 */
package com.ralmelio.iliad.newstandard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.ralmelio.iliad.newstandard.actitvity.SVLoginActivity;

import com.ralmelio.iliad.newstandard.application.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the server replacement on a free port and points the app's settings at it. */
public abstract class ServerTestSupport {
	protected StubServer server;
	protected BaseApplication app;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; getPort then reports the one actually bound.
		server = StubServer.start(0, "stubs/server/data.json");
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the port is stored before any screen reads it.
		app.getSharedPreferences(BaseApplication.SETTINGS, Context.MODE_PRIVATE).edit()
				.putString("server_port", String.valueOf(server.getPort())).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in as admin through the real login screen: the app then holds the user and the session. */
	protected void login() throws InterruptedException {
		SVLoginActivity activity = Robolectric.buildActivity(SVLoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.user_name)).setText("admin");
		((EditText) activity.findViewById(R.id.password)).setText("123456");
		activity.findViewById(R.id.login_button).performClick();
		waitFor(activity::isFinishing);
	}

	/** Runs the main looper until condition holds; loaders post their results to it. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The limit is wall time: the sleep lets background threads, such as server calls,
		// progress between idles.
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
