/*
 * Builds its whole view in code from the Parcelable DetailEntity: a title line, one line per field
 * and one button per link, stacked vertically inside a ScrollView so long details scroll. It sends
 * nothing itself; setListener connects it to a LinkListener, such as CustomFragment, that carries
 * out the link, and without a listener the buttons do nothing.
 */
package com.ralmelio.iliad.newstandard.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralmelio.iliad.newstandard.entity.DetailEntity;
import com.ralmelio.iliad.newstandard.entity.define.LinkDefine;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the DetailEntity in argument "entity": its title, its fields ("name: value") and a button
 * for each link, which calls the listener's doLink (isMine true, params empty: a detail has no input).
 */
public class DetailDialogFragment extends Fragment {
	/**
	 * Not kept in the arguments, so it is null after the fragment is recreated until setListener
	 * is called again.
	 */
	private LinkListener mListener;

	public void setListener(LinkListener listener) {
		this.mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Argument "entity" is required; without it, reading entity.title fails.
		DetailEntity entity = getArguments().getParcelable("entity");
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		addText(layout, entity.title);
		if (entity.fields != null) {
			for (Map<String, String> field : entity.fields) {
				// A missing key prints as "null", e.g. {name: "Age"} shows "Age: null".
				addText(layout, field.get("name") + ": " + field.get("value"));
			}
		}
		if (entity.links != null) {
			for (final LinkDefine link : entity.links) {
				Button button = new Button(inflater.getContext());
				button.setText(link.text);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.doLink(link, true, new HashMap<String, String>());
						}
					}
				});
				layout.addView(button);
			}
		}
		ScrollView scrollView = new ScrollView(inflater.getContext());
		scrollView.addView(layout);
		return scrollView;
	}

	private void addText(LinearLayout layout, String text) {
		TextView textView = new TextView(layout.getContext());
		textView.setText(text);
		layout.addView(textView);
	}
}
