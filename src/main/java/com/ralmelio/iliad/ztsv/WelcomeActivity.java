/*
 * Splash screen that counts down from two, then opens the login screen; a skip button opens it at
 * once. Three handler messages drive it: 0 is a tick that updates the button and counts down, 1
 * schedules the next tick a second later, and 2 drops any queued tick. onResume starts the ticks
 * and onPause removes them, so the count only runs while the screen is shown.
 */
package com.ralmelio.iliad.ztsv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.ralmelio.iliad.newstandard.actitvity.SVLoginActivity;

/** 欢迎页 */
public class WelcomeActivity extends Activity {
	/**
	 * Counts 2 then 1: the tick shown at about one second reads "跳过 2", the next reads "跳过 1" and
	 * brings this to 0, which opens login. It is kept across pause, so resuming continues the
	 * count.
	 */
	private int index = 2;
	private Button goto_login_button;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (index >= 0) {
					goto_login_button.setVisibility(View.VISIBLE);
					goto_login_button.setText("跳过 " + index);
					index--;
					// Queued before the zero check, so the removals below must clear it or another
					// tick would follow.
					mHandler.sendEmptyMessage(1);
					if (index == 0) { 
						 mHandler.removeMessages(0); 
						 mHandler.removeMessages(1); 
						 startActivity(new Intent(WelcomeActivity.this,
						 SVLoginActivity.class));
						 finish();
						 overridePendingTransition(R.anim.scale_up_fade_in, R.anim.scale_down_fade_out);
					}
				} 
				break;
			case 1:
				mHandler.sendEmptyMessageDelayed(0, 1000);
				break;
			case 2:
				mHandler.removeMessages(0);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		goto_login_button = (Button) findViewById(R.id.goto_login_button);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * A screen that is left stops counting, so no login opens after it; resuming counts on.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
	}

	public void gotoLogin(View v) {
		if (v.getId() == R.id.goto_login_button) {
			startActivity(new Intent(this, SVLoginActivity.class));
			// Once handled, this drops any tick still queued.
			mHandler.sendEmptyMessage(2);
			finish();
			overridePendingTransition(R.anim.scale_up_fade_in, R.anim.scale_down_fade_out);
		}

	}
	
}
