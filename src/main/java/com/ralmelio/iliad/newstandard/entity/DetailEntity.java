/*
 * Parsed from a "detail" answer and passed between screens in a Bundle as JSON; each field map is
 * read by its "name" and "value" keys.
 */
package com.ralmelio.iliad.newstandard.entity;

import com.ralmelio.iliad.newstandard.entity.define.LinkDefine;

import java.util.List;
import java.util.Map;

/** A detail page: its title, its fields (each with name and value) and its links. */
public class DetailEntity extends JsonParcelable {
	public static final Creator<DetailEntity> CREATOR = creator(DetailEntity.class);

	public String title;
	public List<Map<String, String>> fields;
	public List<LinkDefine> links;
}
