/*
 * Runs MSCQL's insert, select, update and delete builders against a StandInServer started and
 * stopped around each test, checking that written rows come back filtered, ordered and counted,
 * and that a statement the server rejects surfaces as MobCommunicator.NetworkError instead of an
 * empty result.
 */
package com.mob.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mob.MobCommunicator;
import com.mob.storage.actions.Expression;
import com.mob.storage.actions.Order;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MSCQLTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	@Test
	public void selectInsertUpdateDeleteReachTheStore() throws Exception {
		// Each value call fills one column across three rows, giving (a.png, u1), (b's.png, u1)
		// and (c.png, u2); the quote in b's.png must survive the round trip.
		ArrayList<String> ids = MSCQL.insert().into("tt_user_img")
				.value("img_url", "a.png", "b's.png", "c.png")
				.value("user_id", "u1", "u1", "u2")
				.execute();
		assertEquals(3, ids.size());

		ArrayList<HashMap<String, Object>> rows = MSCQL.select("object_id", "img_url", "create_at").from("tt_user_img")
				.where(Expression.field("user_id").eq.value("u1").and.field("img_url").neq.value("x"))
				.orderBy(Order.field("img_url").desc()).limit(0, 5).execute();
		assertEquals(2, rows.size());
		// Two rows match u1, and img_url descending puts b's.png before a.png.
		assertEquals("b's.png", rows.get(0).get("img_url"));
		// create_at is expected as an ISO-8601 timestamp with milliseconds and a numeric zone
		// offset.
		assertTrue(String.valueOf(rows.get(0).get("create_at")).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d{4}"));

		assertEquals(1, (int) MSCQL.update("tt_user_img").set("img_url", "d.png").where(ids.get(2)).execute());
		assertEquals("d.png", MSCQL.select().from("tt_user_img").where(ids.get(2)).execute().get(0).get("img_url"));

		assertEquals(1, (int) MSCQL.delete().from("tt_user_img").where(ids.get(0)).execute());
		// Deleting one of three rows leaves two, which count() also reports as its single value.
		assertEquals(2, MSCQL.select().from("tt_user_img").execute().size());
		assertEquals("2", String.valueOf(MSCQL.select().count().from("tt_user_img").execute().get(0).values().iterator().next()));
		// The test expects tt_label to hold ten rows without inserting any.
		assertEquals(10, MSCQL.select("label_name").from("tt_label").execute().size());
	}

	@Test
	public void aRejectedStatementIsAnError() throws Exception {
		try {
			MSCQL.select().from("no_such_table").execute();
			fail("a rejected statement must not come back as an empty list");
		} catch (MobCommunicator.NetworkError e) {
			assertTrue(e.getMessage().contains("\"status\":400"));
		}
	}
}
