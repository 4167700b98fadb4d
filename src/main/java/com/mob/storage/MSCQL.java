/*
 * Hands out SQL statement builders for insert, select, update and delete, each with a new Executor
 * that sends the finished SQL text to a remote service. The executor picks a read or write
 * endpoint from the statement's first keyword. It posts the SQL as Base64 of its UTF-8 bytes under
 * the key "data" through MobCommunicator and returns the reply map. The shared testEnv flag is
 * read only inside execute, so calling usingTestEnv also redirects builders created before the
 * call.
 */
package com.mob.storage;

import android.util.Base64;

import com.mob.MobCommunicator;
import com.mob.storage.actions.Delete;
import com.mob.storage.actions.Executor;
import com.mob.storage.actions.Insert;
import com.mob.storage.actions.Select;
import com.mob.storage.actions.Update;
import com.mob.tools.proguard.PublicMemberKeeper;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class MSCQL implements PublicMemberKeeper {
	/**
	 * No code here sets it back to false, so once switched it stays switched for the life of the
	 * class.
	 */
	private static boolean testEnv = false;
	
	public static void usingTestEnv() {
		testEnv = true;
	}
	
	public static Insert insert() {
		return new Insert(newExecutor());
	}
	
	public static Select select(Object... fields) {
		return new Select(newExecutor(), fields);
	}
	
	public static Update update(String table) {
		return new Update(newExecutor(), table);
	}
	
	public static Delete delete() {
		return new Delete(newExecutor());
	}
	
	private static Executor newExecutor() {
		return new Executor() {
			@Override
			public HashMap<String, Object> execute(String sql) throws MobCommunicator.NetworkError, IOException,
					InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
					IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException {
				// The suffix added below depends on the SQL text, for example "select * FROM t"
				// upper-cases to start with "SELECT " and gets "/r", while INSERT, UPDATE and
				// DELETE text gets "/w".
				String url = "http://mscq.service.example/v1/msc";
				if (testEnv) {
					url = "http://192.168.104.153:8083/v1/msc";
				}
				// reads and writes go to different endpoints
				url += sql.toUpperCase().startsWith("SELECT ") ? "/r" : "/w";
				MobCommunicator communicator = new MobCommunicator(1024,
						"009cbd92ccef123be840deec0c6ed0547194c1e471d11b6f375e56038458fb18833e5bab2e1206b261495d7e2d1d9e5aa859e6d4b671a8ca5d78efede48e291a3f", 
						"1dfd1d615cb891ce9a76f42d036af7fce5f8b8efaa11b2f42590ecc4ea4cff28f5f6b0726aeb76254ab5b02a58c1d5b486c39d9da1a58fa6ba2f22196493b3a4cbc283dcf749bf63679ee24d185de70c8dfe05605886c9b53e9f569082eabdf98c4fb0dcf07eb9bb3e647903489ff0b5d933bd004af5be4a1022fdda41f347f1");
				
				HashMap<String, Object> req = new HashMap<String, Object>();
				// NO_WRAP keeps the encoded SQL free of line breaks.
				req.put("data", Base64.encodeToString(sql.getBytes("utf-8"), Base64.NO_WRAP));
				// The reply is cast without a check, and a null reply becomes an empty map so that
				// callers can call get on it directly.
				HashMap<String, Object> res = (HashMap<String, Object>) communicator.requestSynchronized(req, url, false);
				if (res == null) {
					res = new HashMap<String, Object>();
				}
				return res;
			}
		};
	}
	
}
