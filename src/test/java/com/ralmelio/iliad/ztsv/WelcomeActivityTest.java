/*
 * Checks the splash's countdown: the skip button shows a count that drops each second. When the
 * count ends, or on a click, the activity starts SVLoginActivity and finishes. Back during the
 * countdown leaves nothing started, even after the timer's time has passed.
 */
package com.ralmelio.iliad.ztsv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.ralmelio.iliad.newstandard.actitvity.SVLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The splash: run it to see what the screen shows on its way to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	@Test
	public void countsDownThenOpensLogin() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Button button = activity.findViewById(R.id.goto_login_button);
		// idleFor advances the main looper's clock and runs the countdown's delayed steps; after 1
		// s the label reads 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("splash shows: " + button.getText());
		assertEquals("跳过 2", button.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("splash shows: " + button.getText());
		assertEquals("跳过 1", button.getText().toString());
		// By 2 s the login start is already recorded and the activity is finishing, while the
		// label last showed 1.
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("then opens: " + next.getComponent().getShortClassName());
		assertEquals(SVLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void skipOpensLoginAtOnce() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		activity.findViewById(R.id.goto_login_button).performClick();
		assertEquals(SVLoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// After the skip, waiting out the timer must not start a second login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backDuringCountdownOpensNothing() {
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
		controller.get().onBackPressed();
		// Back and teardown come before any countdown step; the idle then checks that no queued
		// step still starts login.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
