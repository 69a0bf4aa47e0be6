/*
 * Fills a plain ListView with one text line per row of a ListEntity: first from the arguments,
 * later from a POST that updateSelf() starts through the LoaderManager. Each load reads the url
 * and parameters from the arguments again. onLoadFinished hands a ListEntity answer to show(),
 * which replaces the rows the adapter held.
 */
package com.ralmelio.iliad.newstandard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralmelio.iliad.newstandard.application.BaseApplication;
import com.ralmelio.iliad.newstandard.business.BusinessAsyncLoader;
import com.ralmelio.iliad.newstandard.entity.ListEntity;
import com.ralmelio.iliad.newstandard.util.BusinessLogicUtil;
import com.ralmelio.iliad.newstandard.util.ConnectionUtil;

import java.util.Map;

/**
 * Shows the rows of the ListEntity in argument "entity"; updateSelf() loads argument "url" again
 * (with argument "params", "a=1&b=2", when given) and shows the new rows.
 */
public class ListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Object> {
	/**
	 * Taken once when the class loads, so every ListFragment uses the same loader id.
	 */
	private static final int LOADER_LIST = BaseApplication.getLoaderId();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(inflater.getContext());
		adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		// The adapter must exist before this call, and arguments must be set, or getArguments() is
		// null here.
		show((ListEntity) getArguments().getParcelable("entity"));
		return listView;
	}

	private void show(ListEntity entity) {
		// Cleared first, so a new entity replaces the rows instead of adding to them; a null
		// entity or null rows leaves the list empty.
		adapter.clear();
		if (entity != null && entity.rows != null) {
			for (Map<String, String> row : entity.rows) {
				String content = row.get("content");
				// A row {title:"A", content:"B"} shows as "A\nB"; with content null or empty it
				// shows only "A".
				adapter.add(TextUtils.isEmpty(content) ? row.get("title") : row.get("title") + "\n" + content);
			}
		}
	}

	public void updateSelf() {
		// restartLoader drops a load still running under this id and starts a new one, so each
		// call reloads.
		getLoaderManager().restartLoader(LOADER_LIST, null, this);
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle bundle) {
		BaseApplication app = (BaseApplication) getActivity().getApplication();
		String url = getArguments().getString("url");
		if (url.startsWith("~/")) {
			url = ConnectionUtil.generateUrl(app.getServerIp(), app.getServerPort(), url.substring(2));
		}
		BusinessLogicUtil.ParamBuilder pb = new BusinessLogicUtil.ParamBuilder();
		String params = getArguments().getString("params");
		if (!TextUtils.isEmpty(params)) {
			for (String pair : params.split("&")) {
				// Split at the first '=': "x=1=2" gives key x and value "1=2". Values go unencoded
				// (false), so they must already be in the form they are sent in.
				int eq = pair.indexOf('=');
				pb.setParam(pair.substring(0, eq), pair.substring(eq + 1), false);
			}
		}
		return new BusinessAsyncLoader.Builder(getActivity()).setUrl(url).setMethod("POST").setParamBuilder(pb).build();
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object entity) {
		// Any other result leaves the rows on screen as they were.
		if (entity instanceof ListEntity) {
			show((ListEntity) entity);
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}
}
