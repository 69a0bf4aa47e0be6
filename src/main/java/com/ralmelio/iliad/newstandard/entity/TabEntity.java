/*
 * Parsed from a "tab" answer; unlike the list and detail entities, it is not Parcelable.
 */
package com.ralmelio.iliad.newstandard.entity;

import com.ralmelio.iliad.newstandard.entity.define.TabDefine;

import java.util.List;

/** A tabs page: one tab a TabDefine. */
public class TabEntity {
	public List<TabDefine> tabs;
}
