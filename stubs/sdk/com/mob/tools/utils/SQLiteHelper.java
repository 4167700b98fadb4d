/*
 * Stand-in for MobTools' com.mob.tools.utils.SQLiteHelper: one table in an app database on
 * android.database.sqlite, created from its fields when it is first used.
 */
package com.mob.tools.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteHelper {

	public static SingleTableDB getDatabase(Context context, String table) {
		return new SingleTableDB(context.getDatabasePath("mob_" + table + ".db").getPath(), table);
	}

	public static Cursor query(SingleTableDB db, String[] columns, String selection, String[] args, String orderBy) {
		return db.open().query(db.table, columns, selection, args, null, null, orderBy);
	}

	public static long insert(SingleTableDB db, ContentValues values) {
		return db.open().insert(db.table, null, values);
	}

	public static int update(SingleTableDB db, ContentValues values, String where, String[] args) {
		return db.open().update(db.table, values, where, args);
	}

	public static void close(SingleTableDB db) {
		if (db.db != null) {
			db.db.close();
			db.db = null;
		}
	}

	public static class SingleTableDB {
		private final String path;
		private final String table;
		private final StringBuilder fields = new StringBuilder();
		private SQLiteDatabase db;

		private SingleTableDB(String path, String table) {
			this.path = path;
			this.table = table;
		}

		public void addField(String name, String type, boolean primary) {
			fields.append(fields.length() == 0 ? "" : ", ").append(name).append(' ').append(type)
					.append(primary ? " PRIMARY KEY" : "");
		}

		private SQLiteDatabase open() {
			if (db == null) {
				new java.io.File(path).getParentFile().mkdirs();
				db = SQLiteDatabase.openOrCreateDatabase(path, null);
				db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + fields + ")");
			}
			return db;
		}
	}
}
