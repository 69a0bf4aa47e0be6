package com.ralmelio.iliad.newstandard.fragment;

import com.ralmelio.iliad.newstandard.entity.define.LinkDefine;

import java.util.Map;

/** Told when a link of a page is tapped. */
public interface LinkListener {
	/**
	 * @param isMine true when the link comes from the page's own definition
	 * @param params the values the page sends with the link
	 */
	void doLink(LinkDefine link, boolean isMine, Map<String, String> params);
}
