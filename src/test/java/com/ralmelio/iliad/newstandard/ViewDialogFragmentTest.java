/*
 * Tests ViewDialogFragment against the stub server: each test shows the dialog in a bare
 * FragmentActivity with a url, then waits for the child fragment it places in root_layout. That
 * child's type differs by url: list, detail, custom form, tabs, or an offline copy when the server
 * is down. Listener calls land in links, and server.requests shows the params the dialog sent.
 */
package com.ralmelio.iliad.newstandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmelio.iliad.newstandard.entity.define.LinkDefine;
import com.ralmelio.iliad.newstandard.fragment.DetailDialogFragment;
import com.ralmelio.iliad.newstandard.fragment.ListFragment;
import com.ralmelio.iliad.newstandard.fragment.OfflineDetailDialogFragment;
import com.ralmelio.iliad.newstandard.fragment.QuickReportFragment;
import com.ralmelio.iliad.newstandard.fragment.ViewDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ViewDialogFragmentTest extends ServerTestSupport {
	private final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
	private FragmentActivity host = controller.get();
	private final List<LinkDefine> links = new ArrayList<LinkDefine>();

	/**
	 * Shows the dialog as a POST whose param string carries a=1 and b=2 in <%...%> markers;
	 * executePendingTransactions attaches it before the caller looks for its child.
	 */
	private ViewDialogFragment show(String url) {
		ViewDialogFragment dialog = new ViewDialogFragment();
		Bundle args = new Bundle();
		args.putString(ViewDialogFragment.URL, url);
		args.putString(ViewDialogFragment.METHOD, "POST");
		args.putString(ViewDialogFragment.PARAM, "<%a=1%><%b=2%>");
		dialog.setArguments(args);
		dialog.setListener((LinkDefine link, boolean isMine, Map<String, String> params) -> links.add(link));
		dialog.show(host.getSupportFragmentManager(), ViewDialogFragment.FLAG);
		host.getSupportFragmentManager().executePendingTransactions();
		return dialog;
	}

	/**
	 * The child appears only after the load posts its result, so this polls until root_layout
	 * holds an instance of clazz; a child of another type keeps it waiting until the timeout.
	 */
	private <T extends Fragment> T child(ViewDialogFragment dialog, Class<T> clazz) throws InterruptedException {
		waitFor(() -> clazz.isInstance(dialog.getChildFragmentManager().findFragmentById(R.id.root_layout)));
		return clazz.cast(dialog.getChildFragmentManager().findFragmentById(R.id.root_layout));
	}

	private static String text(ViewGroup group, int index) {
		return ((TextView) group.getChildAt(index)).getText().toString();
	}

	@Test
	public void listShowsRowsAndSendsParams() throws Exception {
		ListView list = (ListView) child(show("~/Mobile/TaskList"), ListFragment.class).getView();
		assertEquals("1号线巡检\n进行中", list.getAdapter().getItem(0));
		// The stub parses both the query and the form body, so this holds however the POST carried
		// a and b.
		Map<String, String> request = server.requests("Mobile/TaskList").get(0);
		assertEquals("1", request.get("a"));
		assertEquals("2", request.get("b"));
	}

	@Test
	public void detailLinkGoesToListenerAndDismisses() throws Exception {
		ViewDialogFragment dialog = show("~/Mobile/TaskDetail");
		// The detail view's first child holds one view per field: index 1 is a text line, index 3
		// a clickable link.
		ViewGroup fields = (ViewGroup) ((ViewGroup) child(dialog, DetailDialogFragment.class).getView()).getChildAt(0);
		assertEquals("巡检人: admin", text(fields, 1));
		fields.getChildAt(3).performClick();
		// Dismissing commits a fragment transaction; executing it now lets findFragmentByTag
		// return null below.
		host.getSupportFragmentManager().executePendingTransactions();
		assertEquals("~/Mobile/QuickReport", links.get(0).url);
		assertNull(host.getSupportFragmentManager().findFragmentByTag(ViewDialogFragment.FLAG));
	}

	@Test
	public void recreatedDialogKeepsItsRestoredDetail() throws Exception {
		child(show("~/Mobile/TaskDetail"), DetailDialogFragment.class);
		// recreate destroys and rebuilds the activity, so the dialog and its child come back from
		// saved state.
		host = controller.recreate().get();
		ViewDialogFragment dialog = (ViewDialogFragment) host.getSupportFragmentManager().findFragmentByTag(ViewDialogFragment.FLAG);
		// no second load: the restored detail stays the one child, shown in the dialog
		assertFalse(dialog.getLoaderManager().hasRunningLoaders());
		List<Fragment> children = dialog.getChildFragmentManager().getFragments();
		assertEquals(1, children.size());
		// The restored child's view must be parented by the new dialog view's root_layout.
		assertEquals(dialog.getView().findViewById(R.id.root_layout), children.get(0).getView().getParent());
	}

	@Test
	public void mappedDetailShowsItsCustomForm() throws Exception {
		child(show("~/Mobile/QuickReport"), QuickReportFragment.class);
	}

	@Test
	public void offlineShowsTheDetailSeenBefore() throws Exception {
		ViewDialogFragment dialog = show("~/Mobile/TaskDetail");
		child(dialog, DetailDialogFragment.class);
		// The first show fetches the detail online; after dismissing and stopping the server, the
		// second show must come up as OfflineDetailDialogFragment with the fields seen before.
		dialog.dismiss();
		server.stop();
		ViewGroup fields = (ViewGroup) ((ViewGroup) child(show("~/Mobile/TaskDetail"), OfflineDetailDialogFragment.class)
				.getView()).getChildAt(0);
		assertEquals("状态: 进行中", text(fields, 2));
	}

	@Test
	public void tabsShowPagerWithTitles() throws Exception {
		ViewDialogFragment dialog = show("~/Mobile/TaskTabs");
		// The pager is not in the dialog's view until the tab data arrives, so it is polled for
		// first.
		waitFor(() -> dialog.getView().findViewById(R.id.viewPager_id) != null);
		ViewPager pager = dialog.getView().findViewById(R.id.viewPager_id);
		assertEquals("待巡检", pager.getAdapter().getPageTitle(0));
		// From the pager up to its parent, whose first child wraps the row of tab TextViews.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) pager.getParent()).getChildAt(0)).getChildAt(0);
		assertEquals("已巡检", text(tabs, 1));
		// the first page loads its tab's url
		waitFor(() -> server.requests("Mobile/TaskList").stream().anyMatch(r -> "0".equals(r.get("state"))));
	}

	@Test
	public void backAsksToQuit() throws Exception {
		ViewDialogFragment dialog = show("~/Mobile/TaskList");
		dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(host.getString(R.string.confirm_quit_now), alert.getMessage());
	}
}
