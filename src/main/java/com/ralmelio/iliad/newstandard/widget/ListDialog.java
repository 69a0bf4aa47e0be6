/*
 * A themed Dialog that shows a LoadMoreListView backed by a BaseItemAdapter, with a title and an
 * optional OK/Cancel bar. Every constructor reaches init through the three-argument constructor,
 * so the views exist before any title text is set. The dialog registers itself for load-more,
 * item-click, cancel, dismiss and button clicks. It forwards each of these to one
 * OnDialogOperationListener, passing itself along. The button bar is kept only when the list's
 * choice mode at init time is multiple or multiple-modal; otherwise it is hidden.
 */
package com.ralmelio.iliad.newstandard.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmelio.iliad.newstandard.R;
import com.ralmelio.iliad.newstandard.adapter.BaseItemAdapter;

import java.util.List;

public class ListDialog extends Dialog implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    /**
     * Ids passed to OnDialogOperationListener.onClick to tell the two buttons apart.
     */
    public final static int OK_BUTTON = 0;
    public final static int CANCEL_BUTTON = 1;
    private BaseItemAdapter<Object> adapter;
    private LoadMoreListView listView;
    private TextView mTitleView;
    private View buttonBar;
    private Button okButton;
    private Button cancelButton;
    /**
     * Optional; when it is null, every forwarded event is dropped.
     */
    private OnDialogOperationListener listener;

    public ListDialog(Context context, BaseItemAdapter<Object> adapter) {
        this(context, adapter, R.style.DialogTheme);
    }

    public ListDialog(Context context, BaseItemAdapter<Object> adapter, int theme) {
        super(context, theme);
        this.adapter = adapter;
        init();
    }

    /**
     * The title is applied after init, which has already found mTitleView.
     */
    public ListDialog(Context context, BaseItemAdapter<Object> adapter, int titleRes, int theme) {
        this(context, adapter, theme);
        mTitleView.setText(titleRes);
    }

    public ListDialog(Context context, BaseItemAdapter<Object> adapter, String title, int theme) {
        this(context, adapter, theme);
        mTitleView.setText(title);
    }

    /**
     * The button bar is decided once in init, so changing the mode here does not show or hide it.
     */
    public void setChoiceMode(int choiceMode) {
        listView.setChoiceMode(choiceMode);
    }

    public int getChoiceMode() {
        return listView.getChoiceMode();
    }

    @Override
    public void setTitle(int titleRes) {
        mTitleView.setText(titleRes);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    private void init() {
        // The choice mode checked below comes from this layout, because nothing has called
        // setChoiceMode yet.
        setContentView(R.layout.list_dialog_listview);
        mTitleView = (TextView) findViewById(R.id.title);
        listView = (LoadMoreListView) findViewById(R.id.listView);
        listView.setOnLoadMoreListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        listView.setDivider(getContext().getResources().getDrawable(R.drawable.line));

        this.buttonBar = findViewById(R.id.list_dialog_buttonBar);


        // okButton and cancelButton are looked up only on this branch and stay null otherwise.
        if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE || listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE_MODAL) {
            okButton = (Button) findViewById(R.id.ok_button);
            cancelButton = (Button) findViewById(R.id.cancel_button);
            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

        } else {
            buttonBar.setVisibility(View.GONE);
            // Only the bottom padding is zeroed when the bar is hidden; the other sides are kept.
            listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(),
                    0);
        }
        setOnCancelListener(this);
        setOnDismissListener(this);
    }


    public LoadMoreListView getListView() {
        return listView;
    }

    /**
     * The item goes into whichever adapter is current, including one set through setAdapter.
     */
    public void addItem(Object item) {
        adapter.add(item);
        adapter.notifyDataSetChanged();
    }

    public void addAll(List<Object> items) {
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * addItem and addAll use this adapter from now on.
     */
    public void setAdapter(BaseItemAdapter<Object> adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    public OnDialogOperationListener getListener() {
        return listener;
    }

    public void setListener(OnDialogOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the dialog itself as the item-click listener, so listener.onItemClick stops firing.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Buttons are matched by reference; clicks on any other view are ignored.
     */
    @Override
    public final void onClick(View v) {
        if (v == okButton) {
            if (listener != null) {
                listener.onClick(OK_BUTTON, this);
            }
        } else if (v == cancelButton) {
            if (listener != null) {
                listener.onClick(CANCEL_BUTTON, this);
            }
        }
    }

    /**
     * Same shape as OnDialogOperationListener.onClick, with the OK_BUTTON or CANCEL_BUTTON id.
     */
    public static interface OnButtonClickListener {
        public void onClick(int id, ListDialog dialog);
    }


    public static interface OnDialogOperationListener {
        public void onClick(int id, ListDialog dialog);

        public void onLoadMore(ListDialog dialog);

        public void onItemClick(AdapterView<?> parent, View view, int position, long id, ListDialog dialog);

        public void onCancel(ListDialog dialog);

        public void onDismiss(ListDialog dialog);
    }

    @Override
    public void onLoadMore() {
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onItemClick(parent, view, position, id, this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss(this);
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel(this);
        }
    }
}
