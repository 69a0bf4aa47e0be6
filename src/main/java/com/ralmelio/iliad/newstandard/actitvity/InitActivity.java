/*
 * Gives the app's screens a shared frame. onCreate keeps the BaseApplication. initLayout must run
 * before setProgressBarGone or any use of rootLayout, because it sets the content view those
 * depend on. startLoader opens at most one progress dialog and restarts a loader. onLoadFinished
 * closes that dialog, which is why loader-callback subclasses call it through super.
 */
package com.ralmelio.iliad.newstandard.actitvity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmelio.iliad.newstandard.R;
import com.ralmelio.iliad.newstandard.application.BaseApplication;

/**
 * Base of the app's screens: a title bar, a loading area (rootLayout, which holds the progress bar)
 * and the screen's own layout below it; loaders run with a progress dialog.
 */
public class InitActivity extends FragmentActivity {
	/**
	 * Set in onCreate, so it is null until super.onCreate has run in a subclass.
	 */
	protected BaseApplication mApp;
	protected LinearLayout rootLayout;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (BaseApplication) getApplication();
	}

	/**
	 * Shows layout under a title bar; showBack shows a back button that closes the screen,
	 * showRight a right button that calls rightListener.
	 */
	protected void initLayout(int layout, String title, boolean showBack, boolean showRight,
			View.OnClickListener rightListener) {
		// Replaces any earlier content; the caller's layout is then inflated into init_content.
		setContentView(R.layout.init_activity);
		((TextView) findViewById(R.id.title_text)).setText(title);
		View back = findViewById(R.id.title_back);
		back.setVisibility(showBack ? View.VISIBLE : View.GONE);
		// The listener is attached even when the button is hidden, so showing the button later
		// needs no other setup.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View right = findViewById(R.id.title_right);
		right.setVisibility(showRight ? View.VISIBLE : View.GONE);
		// rightListener may be null; a visible right button then does nothing when clicked.
		right.setOnClickListener(rightListener);
		rootLayout = (LinearLayout) findViewById(R.id.init_root);
		getLayoutInflater().inflate(layout, (ViewGroup) findViewById(R.id.init_content));
	}

	protected void setProgressBarGone() {
		findViewById(R.id.init_progress).setVisibility(View.GONE);
	}

	protected void startLoader(int id, Bundle bundle, LoaderManager.LoaderCallbacks<Object> callbacks) {
		// While a dialog is already up it is reused, so overlapping loads share one dialog and one
		// dismiss. The dialog can be cancelled (last argument true), but cancelling it does not
		// stop the loader.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true, true);
		}
		// restartLoader drops any load running under the same id and starts a fresh one, so
		// repeated clicks don't stack requests.
		getSupportLoaderManager().restartLoader(id, bundle, callbacks);
	}

	/**
	 * Not a LoaderCallbacks method here; subclasses that implement the interface must call super
	 * to close the dialog.
	 */
	public void onLoadFinished(Loader<Object> loader, Object entity) {
		dismissProgressDialog();
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so that the next startLoader opens a new dialog.
			progressDialog = null;
		}
	}

	protected void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
