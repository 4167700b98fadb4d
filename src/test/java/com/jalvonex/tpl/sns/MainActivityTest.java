package com.jalvonex.tpl.sns;

import static com.mob.demo.mobim.IMTesting.account;
import static com.mob.demo.mobim.IMTesting.signIn;
import static com.mob.demo.mobim.IMTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.tpl.sns.biz.SnsBiz;
import com.jalvonex.tpl.sns.biz.SnsCache;
import com.jalvonex.tpl.sns.blacklist.BlacklistManager;
import com.jalvonex.tpl.sns.user.act.UserInfoActivity;
import com.mob.demo.mobim.IMTesting;
import com.mob.demo.mobim.ui.ChatActivity;
import com.mob.demo.mobim.ui.ConversationListActivity;
import com.mob.commons.filesys.FileUploader;
import com.mob.imsdk.MobIM;
import com.mob.imsdk.MobIMCallback;
import com.mob.imsdk.model.IMMessage;
import com.mob.tools.MobUIShell;
import com.mob.ums.UMSSDK;
import com.mob.ums.UMSSDKTest;
import com.mob.ums.UMSSDKTest.Result;
import com.mob.ums.User;
import com.mob.ums.datatype.Area;
import com.mob.ums.datatype.Gender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void start() throws Exception {
		IMTesting.server = StandInServer.start();
	}

	@After
	public void stop() throws Exception {
		IMTesting.server.stop();
	}

	/** A new account with a complete profile, signed in on this device; its user id. */
	static String user(String nickname, Gender gender) throws Throwable {
		String id = account(nickname);
		User keys = new User();
		HashMap<String, Object> profile = new HashMap<String, Object>();
		profile.put(keys.gender.getName(), gender);
		profile.put(keys.age.getName(), 25);
		profile.put(keys.country.getName(), Area.China.INSTANCE);
		profile.put(keys.province.getName(), Area.China.Guangdong.INSTANCE);
		profile.put(keys.signature.getName(), "music");
		// The avatar is uploaded first, and only the resulting id goes into the profile.
		profile.put(keys.avatarId.getName(), FileUploader.uploadImage(new com.mob.commons.UMSSDK(), UMSSDKTest.image(), true, 100).id);
		new Result<Void>() {{ UMSSDK.updateUserInfo(profile, this); }}.ok();
		// Reading the login user back after the update caches the profile as stored, including the
		// fields just set.
		SnsCache.saveUser(new Result<User>() {{ UMSSDK.getLoginUser(this); }}.ok());
		return id;
	}

	static List<String> names(RecyclerView deck) {
		List<String> names = new ArrayList<String>();
		// Children are walked from last to first. The last child is the top card, so the top
		// card's name comes first, as in [Ann, Bea] where Ann is child 1.
		for (int i = deck.getChildCount() - 1; i >= 0; i--) {
			names.add(((TextView) deck.getChildAt(i).findViewById(R.id.txtFriendName)).getText().toString());
		}
		return names;
	}

	private static void touch(View view, int action, float x) {
		// Every event uses down time 0 and the fixed y of 300, so a series of calls forms one
		// horizontal gesture; only x changes.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 300, 0);
		view.dispatchTouchEvent(e);
		// Recycling hands the event back to MotionEvent's pool once it has been dispatched.
		e.recycle();
	}

	@Test
	public void theDeckSwipedRightMatchesAndLeftPasses() throws Throwable {
		String ann = user("Ann", Gender.Female.INSTANCE);
		String bea = user("Bea", Gender.Female.INSTANCE);
		String cid = user("Cid", Gender.Male.INSTANCE);
		String me = user("Me", Gender.Male.INSTANCE);
		// Eve gets an account but none of the profile that user fills in, and the assertion below
		// shows she stays off the deck.
		account("Eve");
		signIn(ann);
		// Ann likes Me in advance, so Me swiping right on Ann completes a match instead of leaving
		// a pending like.
		new Result<ArrayList<String>>() {{ SnsBiz.likeUser(me, this); }}.ok();
		signIn(me);
		// Passing on Cid beforehand removes him from the deck. That leaves Ann and Bea as the two
		// expected cards, since Me is the viewer.
		new Result<Void>() {{ SnsBiz.clearMatchIntents(cid, this); }}.ok();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecyclerView deck = (RecyclerView) main.findViewById(R.id.rvCards);
		waitFor(() -> deck.getChildCount() == 2);
		assertEquals("[Ann, Bea]", names(deck).toString());

		// Child 1 is the top card, Ann, taken before the swipe so its overlays can be checked
		// afterwards.
		View top = deck.getChildAt(1);
		touch(deck, MotionEvent.ACTION_DOWN, 200);
		// The drag moves right from 200 to 600 in 20-pixel steps, which is 20 move events in all.
		for (int x = 220; x <= 600; x += 20) {
			touch(deck, MotionEvent.ACTION_MOVE, x);
		}
		// Drawing into a throwaway bitmap forces a draw pass before the overlay alpha values are
		// read.
		deck.draw(new Canvas(Bitmap.createBitmap(deck.getWidth(), deck.getHeight(), Bitmap.Config.ARGB_8888)));
		assertTrue(top.findViewById(R.id.iv_like).getAlpha() > 0);
		assertEquals(0f, top.findViewById(R.id.iv_dislike).getAlpha(), 0);
		// Releasing at 600, 400 pixels right of the press, completes the right swipe on Ann.
		touch(deck, MotionEvent.ACTION_UP, 600);

		// The match dialog shows only after the like round trip, so it is polled for rather than
		// read at once.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog match = ShadowDialog.getLatestDialog();
		assertEquals("你和Ann互相喜欢了对方", ((TextView) match.findViewById(R.id.tvTip)).getText().toString());
		// The send button opens the chat with Ann. The history fetch below must then show that
		// >>sayhi went out.
		match.findViewById(R.id.tvSend).performClick();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ann, chat.getStringExtra(ChatActivity.EXTRA_USER_ID));
		List<String> sent = new ArrayList<String>();
		// Unlike ImJoinedTest.sentTo, this keeps every message and has no done flag; the wait
		// checks the list's contents directly.
		MobIM.getChatManager().getMessages(ann, 2, new MobIMCallback<List<IMMessage>>() {
			public void onSuccess(List<IMMessage> list) {
				for (IMMessage m : list) {
					sent.add(m.getBody());
				}
			}

			public void onError(int code, String message) {
			}
		});
		waitFor(() -> sent.contains(">>sayhi"));

		// After this broadcast with doit 0, Bea, the last card, must leave the deck. The empty
		// view shows, and hasLocalMatch turns true for her, as it does after a pass.
		main.sendBroadcast(new Intent("com.jalvonex.tpl.sns.dothepeople").putExtra("doit", 0));
		waitFor(() -> main.findViewById(R.id.tvEmpty).isShown());
		waitFor(() -> new Result<Boolean>() {{ SnsBiz.hasLocalMatch(bea, this); }}.ok());
	}

	@Test
	public void knownUsersAreSkippedIntoTheNextPageAndTheFilterKeepsOneGender() throws Throwable {
		user("Me", Gender.Male.INSTANCE);
		// Rows go straight into ums_user. Even i get gender 1 and odd i gender 2, and last_login
		// is i+1 minutes ago, so p0 is the most recent and p21 the oldest.
		PreparedStatement st = IMTesting.server.db.prepareStatement("INSERT INTO ums_user (id, nickname, avatar, gender, age,"
				+ " signature, last_login) VALUES (?, ?, '[\"http://127.0.0.1/a.png\"]', ?, 20, 'x', DATEADD(MINUTE, -?, NOW()))");
		for (int i = 0; i < 22; i++) {
			st.setString(1, "p" + i);
			st.setString(2, "P" + i);
			st.setInt(3, i % 2 == 0 ? 1 : 2);
			st.setInt(4, i + 1);
			st.executeUpdate();
			// p0 to p19 are blacklisted at level one. Only P20 and P21 may show, and the deck has
			// to skip past the known users into the next page to find them.
			if (i < 20) {
				BlacklistManager.setLevelOne("p" + i);
			}
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecyclerView deck = (RecyclerView) main.findViewById(R.id.rvCards);
		waitFor(() -> deck.getChildCount() == 2);
		assertEquals("[P20, P21]", names(deck).toString());

		main.findViewById(R.id.tvFilter).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		// Choosing boy leaves one card, P20 (even, gender 1), and removes P21 (gender 2).
		filter.findViewById(R.id.txtBoy).performClick();
		filter.findViewById(R.id.txtConfirm).performClick();
		// The radar view shows while the filtered reload runs, and is hidden again once the deck
		// has refilled.
		assertTrue(main.findViewById(R.id.raderView).isShown());
		waitFor(() -> deck.getChildCount() == 1);
		assertEquals("[P20]", names(deck).toString());
		assertFalse(main.findViewById(R.id.raderView).isShown());
	}

	@Test
	public void theUpdateIsCheckedAndTheEntriesAndTheTopCardOpenTheirScreens() throws Throwable {
		// This version row gives the update check something to offer, and its dialog message is
		// the remind_decs text 'new'; is_constraint is false.
		IMTesting.server.db.createStatement().executeUpdate("INSERT INTO version_remind (version_code, version_name,"
				+ " remind_decs, download_url, md5, is_constraint, platform) VALUES (20000, '2.0', 'new', 'x', 'x', FALSE, 1)");
		String ann = user("Ann", Gender.Female.INSTANCE);
		String me = user("Me", Gender.Male.INSTANCE);
		Application app = RuntimeEnvironment.getApplication();
		// startWithUpdateCheck only starts an intent on the application, so the activity is built
		// from that intent to carry its update flag.
		MainActivity.startWithUpdateCheck(app, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		RecyclerView deck = (RecyclerView) main.findViewById(R.id.rvCards);
		// This waits for both the single card, Ann, and the update dialog.
		waitFor(() -> deck.getChildCount() == 1 && ShadowDialog.getLatestDialog() != null);
		assertEquals("new", ((TextView) ShadowDialog.getLatestDialog().findViewById(com.jalvonex.tpl.core.R.id.common_dialog_message_tv)).getText().toString());

		// A press and release at the same x with no move counts as a tap, which opens the top
		// card's profile.
		touch(deck, MotionEvent.ACTION_DOWN, 200);
		touch(deck, MotionEvent.ACTION_UP, 200);
		assertEquals(ann, profile(main, false));
		deck.getChildAt(0).findViewById(R.id.txtJubao).performClick();
		// The report screen is started for a result. Feeding RESULT_OK back must show the success
		// tip dialog.
		Intent report = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ann, report.getStringExtra("target_user_id"));
		shadowOf(main).receiveResult(report, Activity.RESULT_OK, null);
		assertEquals(main.getString(R.string.inform_success_tip), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTip)).getText().toString());
		main.findViewById(R.id.tvMine).performClick();
		assertEquals(me, profile(main, true));
		main.findViewById(R.id.tvChat).performClick();
		assertEquals(ConversationListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.tvFeedback).performClick();
		// Feedback and About open in MobUIShell; building the shell from each intent and finding a
		// view specific to each page shows which page loaded.
		assertNotNull(Robolectric.buildActivity(MobUIShell.class, shadowOf(main).getNextStartedActivity()).setup().get().findViewById(R.id.etQuestion));
		main.findViewById(R.id.tvAbout).performClick();
		assertNotNull(Robolectric.buildActivity(MobUIShell.class, shadowOf(main).getNextStartedActivity()).setup().get().findViewById(R.id.ivLogo));

		// Each back press shows a confirm dialog. Cancel keeps the screen, and confirm finishes
		// it.
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.txtCancel).performClick();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirm).performClick();
		assertTrue(main.isFinishing());
	}

	/** The id of the user whose profile the screen opened, checking whether it opened as one's own. */
	private static String profile(MainActivity main, boolean isMe) {
		// This consumes the next intent main started, so each call reads a different screen in the
		// order they were opened.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), intent.getComponent().getClassName());
		// The default is the opposite of isMe, so the check passes only if IS_ME was put in with
		// the expected value.
		assertEquals(isMe, intent.getBooleanExtra("IS_ME", !isMe));
		return (String) ((HashMap<?, ?>) intent.getSerializableExtra("user")).get("id");
	}
}
