/*
 * Keeps one static ORMLite helper for the app's database; callers get DAOs from it. The helper's
 * onCreate creates a table for each class in TABLES, and this happens only when the database file
 * is first created. Because onUpgrade is empty, a table class added later will not reach installed
 * databases unless DB_VERSION rises and onUpgrade creates it.
 */
package com.ralmelio.iliad.newstandard.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralmelio.iliad.newstandard.localsave.LocalDataEntity;
import com.ralmelio.iliad.newstandard.localsave.LocalOfflineForm;

import java.sql.SQLException;

/** The app's local database (ORMLite): one helper, its tables created on first use. */
public class DBFactory {
	private static final String DB_NAME = "iliad.db";
	/**
	 * Raising this makes the helper call onUpgrade, which currently does nothing.
	 */
	private static final int DB_VERSION = 1;
	private static final Class<?>[] TABLES = { LocalDataEntity.class, LocalOfflineForm.class };
	private static DBHelper helper;

	/**
	 * synchronized so that two threads cannot each build a helper at the same moment.
	 */
	public static synchronized DBHelper getDBHelper(Context context) {
		// one helper per application (a new application, as in a new process, opens its own)
		if (helper == null || helper.context != context.getApplicationContext()) {
			helper = new DBHelper(context.getApplicationContext());
		}
		return helper;
	}

	public static class DBHelper extends OrmLiteSqliteOpenHelper {
		private final Context context;

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
			try {
				for (Class<?> table : TABLES) {
					TableUtils.createTable(connectionSource, table);
				}
			} catch (SQLException e) {
				// An SQLException during creation stops the database opening, raised as
				// IllegalStateException.
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		}
	}
}
