/*
 * Parts of a paged tabs screen. TabPageAdapter makes one TabFragment per TabDefine, passing the
 * tab's url as argument "url" and using its title as the page title. Each TabFragment then loads
 * that url once its activity exists.
 */
package com.ralmelio.iliad.newstandard.actitvity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralmelio.iliad.newstandard.entity.define.TabDefine;
import com.ralmelio.iliad.newstandard.fragment.ListFragment;

import java.util.List;

public class TabsActivity extends InitActivity {
	/** One page a tab, titled by the tab: the list the tab's url returns. */
	public static class TabPageAdapter extends FragmentPagerAdapter {
		/**
		 * The caller's list is held, not copied; after changing it, call notifyDataSetChanged.
		 */
		private final List<TabDefine> tabs;

		public TabPageAdapter(FragmentManager fm, List<TabDefine> tabs) {
			super(fm);
			this.tabs = tabs;
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment each time; FragmentPagerAdapter calls getItem only for a position it
			// has no fragment for yet.
			Bundle bundle = new Bundle();
			bundle.putString("url", tabs.get(position).url);
			Fragment fragment = new TabFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs.get(position).title;
		}
	}

	/** A ListFragment that loads its url as it starts. */
	public static class TabFragment extends ListFragment {
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Placed after super.onActivityCreated so the host activity is fully created first.
			updateSelf();
		}
	}
}
