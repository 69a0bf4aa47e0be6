/*
 * Registers itself as its own scroll listener and calls onLoadMore each time scrolling settles
 * with the last item visible.
 */
package com.ralmelio.iliad.newstandard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/** ListView that calls its OnLoadMoreListener when a scroll stops at the list's end. */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	private OnLoadMoreListener onLoadMoreListener;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Another setOnScrollListener call would replace this listener and stop the load-more
		// calls.
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This fires again on every scroll that stops at the end, so the listener must ignore
		// calls that come while a load is running.
		if (scrollState == SCROLL_STATE_IDLE && onLoadMoreListener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
