/*
 * An ORMLite row in local_data that can also travel in a Bundle as a JsonParcelable; get() turns
 * content back into a Map.
 */
package com.ralmelio.iliad.newstandard.localsave;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralmelio.iliad.newstandard.entity.JsonParcelable;
import com.ralmelio.iliad.newstandard.json.JSONParserFactory;

import java.util.Map;

/**
 * A form kept on the device while offline: entity is the JSON of the link it was meant for,
 * content the JSON of its values by tag.
 */
@DatabaseTable(tableName = "local_data")
public class LocalDataEntity extends JsonParcelable {
	/**
	 * Android rebuilds parcels of this class through a static CREATOR, made here by
	 * JsonParcelable's creator().
	 */
	public static final Creator<LocalDataEntity> CREATOR = creator(LocalDataEntity.class);

	/**
	 * id = true makes this the table's primary key, so rows are found and updated by it.
	 */
	@DatabaseField(id = true)
	public String id;
	@DatabaseField
	public String entity;
	@DatabaseField
	public String content;
	@DatabaseField
	public String extra1;
	@DatabaseField
	public String extra2;

	public void setEntity(String entity) {
		this.entity = entity;
	}

	/** The values by tag (a Map), or null when there is no content. */
	public Object get() {
		return JSONParserFactory.getJSONParser().parseFromJSON(content, Map.class);
	}
}
