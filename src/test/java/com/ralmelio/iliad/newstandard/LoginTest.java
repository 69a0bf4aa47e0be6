/*
 * Drives the login screen under Robolectric against the test server of ServerTestSupport: a good
 * login, a refused one, an empty field, and a stopped server.
 */
package com.ralmelio.iliad.newstandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ralmelio.iliad.newstandard.actitvity.SVLoginActivity;
import com.ralmelio.iliad.newstandard.business.BusinessAsyncLoader;
import com.ralmelio.iliad.newstandard.entity.ExceptionDetail;
import com.ralmelio.iliad.newstandard.net.HttpFactory;
import com.ralmelio.iliad.newstandard.util.ConnectionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTestSupport {
	/**
	 * Builds a fresh login activity, fills both fields and taps login; it returns at once, without
	 * waiting for the request.
	 */
	private SVLoginActivity login(String name, String password) {
		SVLoginActivity activity = Robolectric.buildActivity(SVLoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.user_name)).setText(name);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login_button).performClick();
		return activity;
	}

	@Test
	public void goodLoginKeepsUserAndSession() throws Exception {
		login();
		assertEquals("u001", app.getUser_2().id);
		assertNotNull(HttpFactory.getInstance().getSessionId());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() throws Exception {
		SVLoginActivity activity = login("admin", "wrong");
		// Waits until the server's own refusal text shows, unchanged, as the latest toast.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After a refused login the screen stays open and no user is kept.
		assertFalse(activity.isFinishing());
		assertNull(app.getUser_2());
	}

	@Test
	public void emptyFieldIsRefusedWithoutRequest() {
		SVLoginActivity activity = login("admin", "");
		assertEquals(activity.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
		// The empty field is caught before any request is made: the test server received nothing.
		assertTrue(server.received.isEmpty());
	}

	@Test
	public void unreachableServerGivesConnectFailed() {
		// With the server stopped, the port refuses connections. loadInBackground runs on the test
		// thread and reports this as an ExceptionDetail instead of throwing.
		server.stop();
		BusinessAsyncLoader loader = (BusinessAsyncLoader) new BusinessAsyncLoader.Builder(app)
				.setUrl(ConnectionUtil.generateUrl("127.0.0.1", String.valueOf(server.getPort()), "Mobile/Login"))
				.build();
		ExceptionDetail detail = (ExceptionDetail) loader.loadInBackground();
		assertEquals(ExceptionDetail.CodeError.ConnectFailed, detail.codeError);
	}
}
