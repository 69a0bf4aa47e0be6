/*
 * Parsed from a "list" answer; it can travel in a Bundle as JSON through JsonParcelable.
 */
package com.ralmelio.iliad.newstandard.entity;

import java.util.List;
import java.util.Map;

/** A list page: its title and its rows, each a map of the row's fields (title, content, url). */
public class ListEntity extends JsonParcelable {
	public static final Creator<ListEntity> CREATOR = creator(ListEntity.class);

	public String title;
	public List<Map<String, String>> rows;
}
