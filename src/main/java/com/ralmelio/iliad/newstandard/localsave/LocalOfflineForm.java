/*
 * One row per url in offline_form; the url is the primary key, so saving again for a url updates
 * that row.
 */
package com.ralmelio.iliad.newstandard.localsave;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** The offline copy of a detail page: the page's JSON (content) kept under its url. */
@DatabaseTable(tableName = "offline_form")
public class LocalOfflineForm {
	@DatabaseField(id = true)
	public String url;
	@DatabaseField
	public String content;
}
