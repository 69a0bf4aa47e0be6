/*
 * A form fragment. onCreateView inflates the subclass's layout, lets the subclass fill it, then
 * wraps it with one button per link. A click goes to doLink, which gathers every input wrapper's
 * value by tag. Offline, it saves the link and values to the local database; online, it keeps them
 * in fields and restarts LOADER_LINK, whose onCreateLoader reads those fields to build the
 * request. preDoLink always runs first; postDoLink runs after the save offline, or after the
 * answer arrives online.
 */
package com.ralmelio.iliad.newstandard.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.ralmelio.iliad.newstandard.R;
import com.ralmelio.iliad.newstandard.application.BaseApplication;
import com.ralmelio.iliad.newstandard.business.BusinessAsyncLoader;
import com.ralmelio.iliad.newstandard.database.DBFactory;
import com.ralmelio.iliad.newstandard.entity.DetailEntity;
import com.ralmelio.iliad.newstandard.entity.ExceptionDetail;
import com.ralmelio.iliad.newstandard.entity.MessageEntity;
import com.ralmelio.iliad.newstandard.entity.define.LinkDefine;
import com.ralmelio.iliad.newstandard.json.JSONParserFactory;
import com.ralmelio.iliad.newstandard.localsave.LocalDataEntity;
import com.ralmelio.iliad.newstandard.ui.wrapper.AudioButton;
import com.ralmelio.iliad.newstandard.ui.wrapper.EditTextWrapper;
import com.ralmelio.iliad.newstandard.ui.wrapper.GalleryWrapper;
import com.ralmelio.iliad.newstandard.util.BusinessLogicUtil;
import com.ralmelio.iliad.newstandard.util.ConnectionUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Base of the custom forms: shows getLayoutXML() and a button for each link of its detail (argument
 * "entity") or of its offline record (argument "data"); a link sends the inputs' values by tag (with the
 * link's params) to the link's url, or offline keeps them as a LocalDataEntity. Opened with an
 * offline record in argument "data", the form is editable (mEditable).
 */
public abstract class CustomFragment extends CustomDialogFragment implements LoaderManager.LoaderCallbacks<Object>,
		LinkListener {
	/**
	 * Taken once from the app counter and shared by all instances; each fragment runs it in its
	 * own loader manager.
	 */
	private static final int LOADER_LINK = BaseApplication.getLoaderId();

	protected BaseApplication mApp;
	/**
	 * Set once in onCreate from argument "data" and not re-read afterwards.
	 */
	protected boolean mEditable;
	private ProgressDialog mProgressDialog;
	/**
	 * mLink, mIsMine and mValues carry one online link from doLink to the loader callbacks. The
	 * non-cancelable progress dialog shown meanwhile keeps a second click from overwriting them
	 * mid-request.
	 */
	private LinkDefine mLink;
	private boolean mIsMine;
	private Map<String, String> mValues;

	protected abstract int getLayoutXML();

	protected abstract void onPostViewCreated(View parent, Bundle savedInstanceState);

	protected void preDoLink(LinkDefine link, boolean isMine) {
	}

	protected void postDoLink(LinkDefine link, boolean isMine) {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mApp = (BaseApplication) context.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required: a fragment added without them fails here.
		mEditable = getArguments().getParcelable("data") != null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutXML(), container, false);
		// The subclass gets the bare inflated layout; getView() later returns the outer wrapper,
		// and collectValues walks down from there.
		onPostViewCreated(view, savedInstanceState);
		List<LinkDefine> links = new ArrayList<LinkDefine>();
		DetailEntity detail = getArguments().getParcelable("entity");
		LocalDataEntity record = getArguments().getParcelable("data");
		// A detail's links take precedence; only without them is the record's single saved link
		// used.
		if (detail != null && detail.links != null) {
			links.addAll(detail.links);
		} else if (record != null) {
			// record.entity holds the link JSON that doLink stored with setEntity, so a reopened
			// offline form shows the button it was saved under.
			links.add(JSONParserFactory.getJSONParser().parseFromJSON(record.entity, LinkDefine.class));
		}
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(view);
		for (final LinkDefine link : links) {
			Button button = new Button(inflater.getContext());
			button.setText(link.text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Buttons pass no extra params; other LinkListener callers can supply starting
					// values.
					doLink(link, true, null);
				}
			});
			layout.addView(button);
		}
		return layout;
	}

	@Override
	public void doLink(LinkDefine link, boolean isMine, Map<String, String> params) {
		preDoLink(link, isMine);
		// Insertion order is kept: params first, then inputs in view-tree order. An input whose
		// tag matches a param key replaces that param, e.g. params {a:"1"} and an input tagged a
		// with "2" give {a:"2"}.
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (params != null) {
			values.putAll(params);
		}
		// getView() is null before onCreateView and after the view is destroyed; collectValues
		// then adds nothing.
		collectValues(getView(), values);
		// Read again on every link, so a change to the setting applies to the next click.
		if (mApp.isOfflineMode()) {
			LocalDataEntity lde = new LocalDataEntity();
			// A new random id each time, so every offline submit adds a new row, even for the same
			// form.
			lde.id = UUID.randomUUID().toString();
			lde.setEntity(JSONParserFactory.getJSONParser().toJSON(link));
			lde.content = JSONParserFactory.getJSONParser().toJSON(values);
			try {
				Dao<LocalDataEntity, String> localDao = DBFactory.getDBHelper(mApp).getDao(LocalDataEntity.class);
				saveOrUpateData(localDao, lde, false);
			} catch (SQLException e) {
				showToast(R.string.data_update_failure);
			}
			postDoLink(link, isMine);
		} else {
			// These are set before restartLoader because onCreateLoader can run during that call
			// and reads them.
			mLink = link;
			mIsMine = isMine;
			mValues = values;
			showProgressDialog(R.string.please_wait);
			// restartLoader discards any earlier result for LOADER_LINK, so each click sends a new
			// request instead of getting the cached one again.
			getLoaderManager().restartLoader(LOADER_LINK, null, this);
		}
	}

	/** Puts the value of each input wrapper under view (and its children) by its tag. */
	private void collectValues(View view, Map<String, String> values) {
		// The wrapper types are checked before ViewGroup, so a wrapper is read as a single value
		// and never descended into. Each wrapper's tag must be a String; a wrapper with no tag is
		// stored under a null key.
		if (view instanceof GalleryWrapper) {
			values.put((String) view.getTag(), ((GalleryWrapper) view).getValue());
		} else if (view instanceof AudioButton) {
			values.put((String) view.getTag(), ((AudioButton) view).getValue());
		} else if (view instanceof EditTextWrapper) {
			values.put((String) view.getTag(), ((EditTextWrapper) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectValues(group.getChildAt(i), values);
			}
		}
	}

	/** Keeps an offline form: here it creates the record. */
	protected void saveOrUpateData(Dao<LocalDataEntity, String> localDao, LocalDataEntity lde,
			boolean isOffLineToOnline) {
		try {
			// The base version always inserts, whatever isOffLineToOnline says; a failure shows a
			// toast and the caller goes on.
			localDao.create(lde);
		} catch (SQLException e) {
			showToast(R.string.data_update_failure);
		}
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle bundle) {
		String url = mLink.url;
		// "~/" marks a path on the configured server, e.g. "~/Mobile/Save" becomes generateUrl(ip,
		// port, "Mobile/Save"); any other url is used as it is.
		if (url.startsWith("~/")) {
			url = ConnectionUtil.generateUrl(mApp.getServerIp(), mApp.getServerPort(), url.substring(2));
		}
		BusinessLogicUtil.ParamBuilder pb = new BusinessLogicUtil.ParamBuilder();
		for (Map.Entry<String, String> entry : mValues.entrySet()) {
			pb.setParam(entry.getKey(), entry.getValue(), true);
		}
		// No handler is set, so the default IliadHandler picks the entity class from the answer's
		// type.
		return new BusinessAsyncLoader.Builder(getActivity()).setUrl(url).setMethod(mLink.method)
				.setParamBuilder(pb).build();
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object entity) {
		dismissProgressDialog();
		// Other entity types get no toast; postDoLink runs in every case, failures included.
		if (entity instanceof MessageEntity) {
			Toast.makeText(getActivity(), ((MessageEntity) entity).message, Toast.LENGTH_SHORT).show();
		} else if (entity instanceof ExceptionDetail) {
			Toast.makeText(getActivity(), ((ExceptionDetail) entity).message, Toast.LENGTH_SHORT).show();
		}
		postDoLink(mLink, mIsMine);
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}

	protected void showToast(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	protected void showProgressDialog(int resId) {
		if (mProgressDialog == null) {
			// Not cancelable, unlike InitActivity's dialog, so the user waits for the answer.
			mProgressDialog = ProgressDialog.show(getActivity(), null, getString(resId), true, false);
		}
	}

	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Cleared so the next showProgressDialog opens a new dialog; while one is still up,
			// showProgressDialog reuses it.
			mProgressDialog = null;
		}
	}
}
