/*
 * Keeps a local SQLite table of per-user blacklist levels through SQLiteHelper. Each row is keyed
 * by a target id together with the id of the user who was logged in when it was written, and its
 * black column holds 0, 1 or 2. Every operation opens the table, declares its four columns, runs
 * one query or write, and closes the table in finally, all under the instance lock. setContext
 * must run before any operation, because openTable passes the stored context to
 * SQLiteHelper.getDatabase.
 */
package com.jalvonex.tpl.sns.blacklist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mob.tools.utils.SQLiteHelper;

/** 黑名单 */
class BlacklistDb {

	/**
	 * Null until setContext is called, and openTable passes it on as it is.
	 */
	private Context context;
	private String tableName = "sns_u";

	synchronized void setContext(Context context) {
		this.context = context;
		this.tableName = "sns_u";
	}

	/**
	 * Declares the same four columns on every open, so each caller gets a handle with one schema;
	 * each caller closes the handle in its own finally block.
	 */
	private synchronized SQLiteHelper.SingleTableDB openTable() {
		SQLiteHelper.SingleTableDB stdb = SQLiteHelper.getDatabase(context, tableName);
		stdb.addField("id", "VARCHAR(64)", true);
		stdb.addField("info", "text", false);
		stdb.addField("black", "int", false);
		stdb.addField("loginid", "VARCHAR(64)", false);
		return stdb;
	}

	//设置为1级黑名单
	synchronized long upsertLevelOne(String id, String currentUserId) {
		if( TextUtils.isEmpty( id )){
			return 0;
		}
		// Stays 0 for an empty id, or when a Throwable is caught before the write returns;
		// otherwise it holds whatever SQLiteHelper returned for that update or insert.
		long r = 0;
		SQLiteHelper.SingleTableDB stdb = openTable();
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("black", 1);
		values.put("loginid", currentUserId);
		try {
			// 先查找id是否存，不存则插入，否则更新
			Cursor cursor = SQLiteHelper.query(stdb, null,
					"id = ? and loginid = ? ", new String[] { id, currentUserId }, null);
			// A matching (id, loginid) row is overwritten in place, so repeated calls for the same
			// pair update the row found instead of adding another one.
			if (null != cursor && cursor.getCount() > 0) {
				r = SQLiteHelper.update(stdb, values, "id = ? and loginid = ? ",
						new String[] { id, currentUserId });
			} else {
				r = SQLiteHelper.insert(stdb, values);
			}
			if (null != cursor) {
				cursor.close();
			}
		} catch (Throwable t) {
		}finally {
			SQLiteHelper.close(stdb);
		}
		return r;
	}

	//设置为0级黑名单 （从黑名单里删除）
	synchronized long upsertLevelZero(String id, String currentUserId) {
		if( TextUtils.isEmpty( id )){
			return 0;
		}
		long r = 0;
		SQLiteHelper.SingleTableDB stdb = openTable();
		ContentValues values = new ContentValues();
		values.put("id", id);
		// Level 0 still writes a row instead of deleting one, so after a reset hasRecord keeps
		// returning true for this pair; for example, blocking and then resetting id X leaves one
		// row for X with black 0.
		values.put("black", 0);
		values.put("loginid", currentUserId);
		try {
			// 先查找id是否存，不存则插入，否则更新
			Cursor cursor = SQLiteHelper.query(stdb, null,
					"id = ? and loginid = ? ", new String[] { id, currentUserId }, null);
			if (null != cursor && cursor.getCount() > 0) {
				r = SQLiteHelper.update(stdb, values, "id = ? and loginid = ? ",
						new String[] { id, currentUserId });
			} else {
				r = SQLiteHelper.insert(stdb, values);
			}
			if (null != cursor) {
				cursor.close();
			}
		} catch (Throwable t) {
		}finally {
			SQLiteHelper.close(stdb);
		}
		return r;
	}

	//设置为2级黑名单 (拉黑)
	synchronized long upsertLevelTwo(String id, String currentUserId) {
		if( TextUtils.isEmpty( id )){
			return 0;
		}
		long r = 0;
		SQLiteHelper.SingleTableDB stdb = openTable();
		ContentValues values = new ContentValues();
		values.put("id", id);
		// Follows the same query-then-write path as the other two upserts; only the stored level
		// differs.
		values.put("black", 2);
		values.put("loginid", currentUserId);
		try {
			// 先查找id是否存，不存则插入，否则更新
			Cursor cursor = SQLiteHelper.query(stdb, null,
					"id = ? and loginid = ? ", new String[] { id, currentUserId }, null);
			if (null != cursor && cursor.getCount() > 0) {
				r = SQLiteHelper.update(stdb, values, "id = ? and loginid = ? ",
						new String[] { id, currentUserId });
			} else {
				r = SQLiteHelper.insert(stdb, values);
			}
			if (null != cursor) {
				cursor.close();
			}
		} catch (Throwable t) {
		}finally {
			SQLiteHelper.close(stdb);
		}
		return r;
	}

	//判断当前登录用户下该id是否已有记录
	synchronized boolean hasRecord(String id, String currentUserId) {
		if( TextUtils.isEmpty( id )){
			return false;
		}
		SQLiteHelper.SingleTableDB stdb = openTable();
		try {
			Cursor cursor = SQLiteHelper.query(stdb, null,
					"id = ? and loginid = ? ", new String[] { id, currentUserId }, null);
			// Any matching row counts, whatever its black level. A Throwable from the query falls
			// through to the false below.
			boolean found = cursor != null && cursor.getCount() > 0;
			if (null != cursor) {
				cursor.close();
			}
			return found;
		} catch (Throwable t) {
		}finally {
			SQLiteHelper.close(stdb);
		}
		return false;
	}

}
