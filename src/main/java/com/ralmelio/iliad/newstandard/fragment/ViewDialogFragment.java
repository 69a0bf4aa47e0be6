/*
 * Shows a frameless popup dialog whose content is loaded from a server URL given in the arguments.
 * On first creation it starts a loader that builds the request from the method, the URL, a
 * parameter template and an optional contentID. The result decides the content: a list fragment, a
 * detail fragment (a custom class registered for the URL, or the online or offline detail
 * fragment), or a tab pager built in place. Detail results are also saved as an offline form,
 * which is shown when a later load fails to connect. Links followed inside detail fragments are
 * passed to an outer listener and close the dialog, and back asks for confirmation unless a back
 * listener takes over.
 */
package com.ralmelio.iliad.newstandard.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralmelio.iliad.newstandard.R;
import com.ralmelio.iliad.newstandard.actitvity.TabsActivity;
import com.ralmelio.iliad.newstandard.application.BaseApplication;
import com.ralmelio.iliad.newstandard.business.BusinessAsyncLoader;
import com.ralmelio.iliad.newstandard.business.IliadHandler;
import com.ralmelio.iliad.newstandard.entity.DetailEntity;
import com.ralmelio.iliad.newstandard.entity.ExceptionDetail;
import com.ralmelio.iliad.newstandard.entity.ListEntity;
import com.ralmelio.iliad.newstandard.entity.TabEntity;
import com.ralmelio.iliad.newstandard.entity.define.LinkDefine;
import com.ralmelio.iliad.newstandard.entity.define.TabDefine;
import com.ralmelio.iliad.newstandard.json.JSONParserFactory;
import com.ralmelio.iliad.newstandard.localsave.LocalOfflineForm;
import com.ralmelio.iliad.newstandard.util.ActivityUtil;
import com.ralmelio.iliad.newstandard.util.BusinessLogicUtil;
import com.ralmelio.iliad.newstandard.util.CommunUtil;
import com.ralmelio.iliad.newstandard.util.ConnectionUtil;
import com.ralmelio.iliad.newstandard.util.ObjectUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class ViewDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Object>,
		ActionBar.TabListener, LinkListener {
	/**
	 * Loader id drawn from the application's shared counter. Only results carrying this id are
	 * turned into content.
	 */
	private static final int LOADER_URL = BaseApplication.getLoaderId();
	public static final String FLAG = ViewDialogFragment.class.getSimpleName();
	/**
	 * Argument keys: METHOD defaults to GET when absent, URL must be present, and PARAM holds the
	 * <%name=value%> template.
	 */
	public static final String METHOD = "method";
	public static final String URL = "url";
	public static final String PARAM = "param";

	private LinearLayout mRootLayout;
	/**
	 * Query string rebuilt from the PARAM template and handed to a ListFragment as "params"; it
	 * stays null when PARAM is empty.
	 */
	private String mParams;
	/**
	 * Full server URL after the server address is added. It is also the key used to look up a
	 * custom detail class.
	 */
	private String mUrl;
	private LinkListener mListener;
	private OnKeyBackListener onKeyBackListener;
	private Handler mHandler = new Handler();
	/**
	 * Optional "contentID" argument, added as an extra request parameter when present.
	 */
	private String contentID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set here, before the dialog is built, to apply.
		setStyle(STYLE_NO_FRAME, R.style.DialogTheme_Fragment);
		this.contentID = getArguments().getString("contentID");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private TabPageIndicator mPageIndicator;
	private ViewPager mViewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The frame pads half the popup padding at the sides and the full padding top and bottom.
		// The background strip is one padding high and sits on top of the stack. The root layout's
		// top padding keeps content below it.
		int padding = getResources().getDimensionPixelSize(R.dimen.view_dialog_popup_padding);
		FrameLayout frameLayout = new FrameLayout(inflater.getContext());
		frameLayout.setPadding(padding / 2, padding, padding / 2, padding);
		frameLayout.setBackgroundColor(Color.TRANSPARENT);

		ImageView iv = new ImageView(inflater.getContext());
		iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, padding));
		iv.setBackgroundResource(R.drawable.bg_popup_view_dialog);

		mRootLayout = new LinearLayout(inflater.getContext());
		mRootLayout.setPadding(0, padding, 0, 0);
		mRootLayout.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.view_dialog_popup_min_width));
		// This id lets child fragments be added into the layout and found again after recreation.
		mRootLayout.setId(R.id.root_layout);
		mRootLayout.setOrientation(LinearLayout.VERTICAL);
		mRootLayout.setGravity(Gravity.CENTER);
		mRootLayout.setBackgroundColor(Color.WHITE);
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.height = LayoutParams.MATCH_PARENT;
		lp.width = LayoutParams.MATCH_PARENT;
		mRootLayout.setLayoutParams(lp);

		ProgressBar pb = new ProgressBar(inflater.getContext());
		pb.setIndeterminate(true);
		LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pb.setLayoutParams(lp1);
		// The spinner shows only on a first creation; a recreated dialog starts without it.
		if (savedInstanceState != null) {
			pb.setVisibility(View.GONE);
		}
		LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp2.height = LayoutParams.MATCH_PARENT;
		lp2.width = LayoutParams.MATCH_PARENT;

		mRootLayout.setLayoutParams(lp2);
		mRootLayout.addView(pb);

		frameLayout.addView(mRootLayout);
		frameLayout.addView(iv);
		return frameLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the release of back is consumed. The back listener decides if one is set;
				// otherwise a confirm-exit prompt shows. Every other key is passed on.
				boolean handled = true;
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if (onKeyBackListener != null) {
						handled = onKeyBackListener.onKeyBackClick();
					} else {
						showExitDialog();
					}
				} else {
					handled = false;
				}
				return handled;
			}
		});

		// A dialog recreated with its child fragment restored shows that one and loads nothing.
		if (getChildFragmentManager().findFragmentById(R.id.root_layout) == null) {
			getLoaderManager().initLoader(LOADER_URL, null, this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to child fragments through ActivityUtil, together with this
		// dialog's hashCode.
		ActivityUtil.dispatchActivityResult(requestCode, resultCode, data, getChildFragmentManager(), hashCode());
	}

	@Override
	public Loader<Object> onCreateLoader(int loaderId, Bundle savedInstance) {
		Loader<Object> loader = null;
		if (loaderId == LOADER_URL) {
			BaseApplication app = (BaseApplication) getActivity().getApplication();
			Bundle localBundle = getArguments();
			String method = localBundle.getString(METHOD);
			if (method == null) {
				method = "GET";
			}

			mUrl = localBundle.getString(URL);
			// Every "~/" in the path is removed before the path is joined with the server ip and
			// port.
			mUrl = mUrl.replace("~/", "");
			mUrl = ConnectionUtil.generateUrl(app.getServerIp(), app.getServerPort(), mUrl);
			String param = localBundle.getString(PARAM);
			BusinessLogicUtil.ParamBuilder pb = new BusinessLogicUtil.ParamBuilder();
			if (!TextUtils.isEmpty(param)) {
				// Each <%name=value%> pair becomes a request parameter. The lazy groups stop at
				// the first '=' and the first following '%>'. For example, "<%a=1%><%b=2%>" gives
				// a=1 and b=2, and mParams becomes "a=1&b=2" in the order the built map yields.
				String regx = "<%([\\w\\W]+?)=([\\w\\W]+?)%>";
				Pattern pattern = Pattern.compile(regx);
				Matcher matcher = pattern.matcher(param);
				while (matcher.find()) {
					pb.setParam(matcher.group(1), matcher.group(2),false);
				}
				StringBuilder finalSB = new StringBuilder();
				Map<String, String> params = pb.build();

				for (Map.Entry<String, String> entry : params.entrySet()) {
					finalSB.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
				}

				// The trailing '&' is dropped; with no pairs there is nothing to drop.
				if (finalSB.length() > 0) {
					finalSB.deleteCharAt(finalSB.length() - 1);
				}
				mParams = finalSB.toString();
			}
			
			// contentID is added after mParams is built, so it goes into the request but not into
			// the string passed to a list.
			if(contentID != null){
				pb.setParam("contentID",contentID,true);
			}
			
			BusinessAsyncLoader.Builder builder = new BusinessAsyncLoader.Builder(getActivity());
			builder.setUrl(mUrl).setHandler(new IliadHandler()).setMethod(method).setParamBuilder(pb).setTag(pb)
					.setSavedBundle(savedInstance);
			loader = builder.build();
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object entity) {
		// An error result is shown as a toast and its loader is destroyed. On a connect failure,
		// any offline form saved under the raw argument URL is parsed. It is shown through the
		// offline detail fragment unless a custom class is registered for the URL.
		if (entity instanceof ExceptionDetail) {
			ExceptionDetail ed = ObjectUtil.convertTo(entity);
			showToast(ed.message);
			getLoaderManager().destroyLoader(loader.getId());

			if (ed.codeError == ExceptionDetail.CodeError.ConnectFailed && loader.getId() == LOADER_URL) {
				String url = this.getArguments().getString(URL);
				BaseApplication app = (BaseApplication) this.getActivity().getApplication();
				LocalOfflineForm offlineForm = CommunUtil.getTheOfflineForm(this.getActivity(), url);
				if (offlineForm != null) {
					DetailEntity de = JSONParserFactory.getJSONParser().parseFromJSON(offlineForm.content,
							DetailEntity.class);
					Fragment fragment = generateRelativeFragment(loader, de, app, null, false);
					if (fragment != null) {
						mRootLayout.removeAllViews();
						showFragment(fragment);
					}
				}
			}
		} else {
			BaseApplication app = (BaseApplication) getActivity().getApplication();
			Fragment fragment = null;
			if (entity instanceof DetailEntity) {
				// Kept as the offline form of the raw argument URL, which a connection failure shows.
				CommunUtil.saveTheOfflineForm(getActivity(), getArguments().getString(URL), (DetailEntity) entity);
			}
			// Tab results build their views directly and return null, so only list and detail
			// results reach showFragment.
			if (loader.getId() == LOADER_URL) {
				fragment = generateRelativeFragment(loader, entity, app, fragment, true);
			}

			getLoaderManager().destroyLoader(loader.getId());
			if (fragment != null) {
				mRootLayout.removeAllViews();
				showFragment(fragment);
			}
		}
	}

	/**
	 * Turns a loaded entity into dialog content. Lists get a ListFragment with the entity, mParams
	 * and mUrl. Details get the class registered for mUrl, which must extend CustomDialogFragment;
	 * otherwise they get the online or offline detail fragment, and the offline one also receives
	 * all of this dialog's arguments. Tabs replace the root's views with an indicator and a pager.
	 * Tabs and any other entity return the passed fragment unchanged.
	 */
	@SuppressWarnings("unchecked")
	private Fragment generateRelativeFragment(Loader<Object> loader, Object entity, BaseApplication app,
			Fragment fragment, boolean hasNetwork) {
		if (entity instanceof ListEntity) {
			ListEntity listEntity = (ListEntity) entity;
			fragment = new ListFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("entity", listEntity);
			bundle.putString("params", mParams);
			bundle.putString("url", mUrl);
			fragment.setArguments(bundle);
		} else if (entity instanceof DetailEntity) {
			Bundle bundle = new Bundle();
			String fullClassName = app.getLayoutName(mUrl);
			if (fullClassName != null) {
				Class<Fragment> clazz;
				try {
					// Any failure to load or create the class, including the subclass check, is
					// rethrown as a RuntimeException naming the class.
					clazz = ObjectUtil.convertTo(Class.forName(fullClassName));
					if (!CustomDialogFragment.class.isAssignableFrom(clazz)) {
						throw new RuntimeException("must be sub-class of CustomDialogFragment.");
					}
					fragment = clazz.newInstance();
				} catch (Exception e) {
					throw new RuntimeException("can not load custom fragment: " + fullClassName);
				}
			} else {
				if (hasNetwork) {
					DetailDialogFragment ddf = new DetailDialogFragment();
					// Detail fragments get this dialog as their link listener, so doLink can
					// forward the link and dismiss.
					ddf.setListener(this);
					fragment = ddf;
				} else {
					OfflineDetailDialogFragment ddf = new OfflineDetailDialogFragment();
					ddf.setListener(this);
					fragment = ddf;
					bundle.putAll(this.getArguments());
				}
			}
			DetailEntity de = (DetailEntity) entity;
			bundle.putParcelable("entity", de);
			fragment.setArguments(bundle);
		} else if (entity instanceof TabEntity) {
			getLoaderManager().destroyLoader(loader.getId());
			mRootLayout.removeAllViews();
			TabEntity te = (TabEntity) entity;
			List<TabDefine> tabs = te.tabs;
			mViewPager = new ViewPager(getActivity());
			mViewPager.setId(R.id.viewPager_id);
			// Tab pages are child fragments of this dialog. Up to three pages on each side of the
			// current one are kept alive.
			TabsActivity.TabPageAdapter adapter = new TabsActivity.TabPageAdapter(getChildFragmentManager(), tabs);
			mViewPager.setAdapter(adapter);
			mViewPager.setOffscreenPageLimit(3);

			LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.height = LayoutParams.MATCH_PARENT;
			lp.width = LayoutParams.MATCH_PARENT;
			mViewPager.setLayoutParams(lp);

			mPageIndicator = new TabPageIndicator(getActivity());
			// The indicator starts on the first tab and is added above the pager in the vertical
			// root layout.
			mPageIndicator.setViewPager(mViewPager, 0);

			mPageIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
				}
			});

			LayoutParams indicatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			indicatorParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			indicatorParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			mPageIndicator.setLayoutParams(indicatorParams);

			mRootLayout.addView(mPageIndicator);
			mRootLayout.addView(mViewPager);
		}
		return fragment;
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {

	}

	/**
	 * Yes dismisses both the prompt and this dialog; no only closes the prompt.
	 */
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(true).setTitle(R.string.prompt).setMessage(R.string.confirm_quit_now)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						ViewDialogFragment.this.dismiss();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	/**
	 * The commit is posted to the handler, so it runs after the current loader callback returns
	 * rather than inside it.
	 */
	private void showFragment(final Fragment fragment) {
		mHandler.post(new Runnable() {
			public void run() {
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				ft.add(R.id.root_layout, fragment);
				ft.commit();
			}
		});
	}

	protected final void showToast(int resId) {
		showToast(getString(resId));
	}

	/**
	 * Posting the toast to the handler lets callers show it from any thread.
	 */
	protected final void showToast(final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Keeps the indicator in step with an action bar tab. mPageIndicator is set only once a
		// tab result has been shown.
		mPageIndicator.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	public void setListener(LinkListener listener) {
		this.mListener = listener;
	}

	public void setOnKeyBackListener(OnKeyBackListener listener) {
		this.onKeyBackListener = listener;
	}

	@Override
	public void doLink(LinkDefine link, boolean isMine, Map<String, String> params) {
		if (mListener != null) {
			mListener.doLink(link, isMine, params);
		}
		this.dismiss();
	}

	/**
	 * Lets a caller replace the default exit prompt shown when back is released.
	 */
	public interface OnKeyBackListener {

		/**
		 * Called when the back key is released on the dialog.
		 * 
		 * @return true if the key event was handled
		 */
		boolean onKeyBackClick();
	}

}
