/*
 * Login screen. It checks that both fields are filled, then starts a POST loader to LOGIN_URL on
 * the configured server. PlainHandler turns an error answer into ExceptionDetail and parses any
 * other answer as UserEntity. On a user, the screen stores it in BaseApplication and closes; on an
 * error, it shows the message and stays open.
 */
package com.ralmelio.iliad.newstandard.actitvity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralmelio.iliad.newstandard.R;
import com.ralmelio.iliad.newstandard.application.BaseApplication;
import com.ralmelio.iliad.newstandard.business.BusinessAsyncLoader;
import com.ralmelio.iliad.newstandard.business.PlainHandler;
import com.ralmelio.iliad.newstandard.entity.ExceptionDetail;
import com.ralmelio.iliad.newstandard.entity.UserEntity;
import com.ralmelio.iliad.newstandard.util.BusinessLogicUtil;
import com.ralmelio.iliad.newstandard.util.ConnectionUtil;

/** 登录: sends the user name and password; on success the app keeps the user and the session. */
public class SVLoginActivity extends InitActivity implements LoaderManager.LoaderCallbacks<Object> {
	/**
	 * Taken once, when the class loads, from the app-wide counter, so it never matches another
	 * screen's loader id.
	 */
	private static final int LOADER_LOGIN = BaseApplication.getLoaderId();
	private static final String LOGIN_URL = "Mobile/Login";
	private EditText userName;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No back or right button is shown.
		initLayout(R.layout.login, getString(R.string.login), false, false, null);
		// Nothing loads until the button is pressed, so the progress bar is hidden at once.
		setProgressBarGone();
		userName = (EditText) findViewById(R.id.user_name);
		password = (EditText) findViewById(R.id.password);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isEmpty checks only for null or zero length, so a field holding only spaces
				// counts as filled.
				if (TextUtils.isEmpty(userName.getText()) || TextUtils.isEmpty(password.getText())) {
					showToast(getString(R.string.login_empty));
				} else {
					startLoader(LOADER_LOGIN, null, SVLoginActivity.this);
				}
			}
		});
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle bundle) {
		// Runs when startLoader calls restartLoader, so it reads the fields as they are at the
		// moment of the click.
		BusinessLogicUtil.ParamBuilder pb = new BusinessLogicUtil.ParamBuilder()
				.setParam("userName", userName.getText().toString(), true)
				.setParam("password", password.getText().toString(), true);
		return new BusinessAsyncLoader.Builder(this)
				.setUrl(ConnectionUtil.generateUrl(mApp.getServerIp(), mApp.getServerPort(), LOGIN_URL))
				.setMethod("POST").setParamBuilder(pb).setHandler(new PlainHandler(UserEntity.class)).build();
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object entity) {
		super.onLoadFinished(loader, entity);
		// The loader keeps its result and delivers it again on its next start; destroying it makes
		// the next login send a new request.
		getSupportLoaderManager().destroyLoader(loader.getId());
		// Any other result, such as a null from the parser, only closes the dialog.
		if (entity instanceof UserEntity) {
			mApp.setUser((UserEntity) entity);
			finish();
		} else if (entity instanceof ExceptionDetail) {
			showToast(((ExceptionDetail) entity).message);
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}
}
