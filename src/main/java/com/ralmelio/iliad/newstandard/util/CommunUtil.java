/*
 * Reads and writes the offline copies of detail pages through an ORMLite DAO for LocalOfflineForm,
 * keyed by url. The DetailEntity is stored as JSON text. SQL errors are rethrown unchecked.
 */
package com.ralmelio.iliad.newstandard.util;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.ralmelio.iliad.newstandard.database.DBFactory;
import com.ralmelio.iliad.newstandard.entity.DetailEntity;
import com.ralmelio.iliad.newstandard.json.JSONParserFactory;
import com.ralmelio.iliad.newstandard.localsave.LocalOfflineForm;

import java.sql.SQLException;

public class CommunUtil {
	/** The offline form kept for url, or null. */
	public static LocalOfflineForm getTheOfflineForm(Context context, String url) {
		try {
			return dao(context).queryForId(url);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Keeps entity as the offline form of url, in place of any older one. */
	public static void saveTheOfflineForm(Context context, String url, DetailEntity entity) {
		LocalOfflineForm form = new LocalOfflineForm();
		form.url = url;
		// Serialized with the shared Gson parser, so reading it back needs a parse to
		// DetailEntity.
		form.content = JSONParserFactory.getJSONParser().toJSON(entity);
		try {
			// This works because url is the table's id: createOrUpdate updates the row that
			// already has this url.
			dao(context).createOrUpdate(form);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Dao<LocalOfflineForm, String> dao(Context context) throws SQLException {
		return DBFactory.getDBHelper(context).getDao(LocalOfflineForm.class);
	}
}
