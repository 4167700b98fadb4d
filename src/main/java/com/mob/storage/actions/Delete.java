/*
 * Builds and runs a DELETE: from sets the table, the optional where narrows it to one object_id,
 * and execute returns the affected row count parsed from the reply.
 */
package com.mob.storage.actions;

import com.mob.MobCommunicator;
import com.mob.tools.proguard.PublicMemberKeeper;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class Delete implements Action<Integer>, PublicMemberKeeper {
	private Executor executor;
	private String table;
	private String objectId;
	
	public Delete(Executor executor) {
		this.executor = executor;
	}
	
	public Delete from(String table) {
		this.table = table;
		return this;
	}
	
	public Delete where(String objectId) {
		this.objectId = objectId;
		return this;
	}
	
	@Override
	public Integer execute() throws MobCommunicator.NetworkError, IOException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, ShortBufferException {
		// Without a where call no WHERE clause is added, so the statement covers the whole table.
		String sql = "DELETE FROM " + table;
		if (objectId != null) {
			// Quoting doubles inner quotes, so O'Neil becomes 'O''Neil'.
			sql += " WHERE object_id = " + quote(objectId);
		}
		sql += ";";
		
		HashMap<String, Object> res = executor.execute(sql);
		int count = 0;
		// A missing count turns into the string "null", parseInt throws, and the empty catch
		// leaves the result at 0.
		try {
			count = Integer.parseInt(String.valueOf(res.get("count")));
		} catch (Throwable t) {}
		return count;
	}
	
	private static String quote(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

}
