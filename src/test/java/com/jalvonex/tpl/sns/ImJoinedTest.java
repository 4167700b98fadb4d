package com.jalvonex.tpl.sns;

import static com.jalvonex.tpl.sns.MainActivityTest.user;
import static com.mob.demo.mobim.IMTesting.signIn;
import static com.mob.demo.mobim.IMTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jalvonex.tpl.sns.biz.SnsBiz;
import com.jalvonex.tpl.sns.inform.act.InformActivity;
import com.jalvonex.tpl.sns.login.act.LoginActivity;
import com.jalvonex.tpl.sns.user.act.UserInfoActivity;
import com.mob.demo.mobim.IMTesting;
import com.mob.demo.mobim.biz.UserManager;
import com.mob.demo.mobim.ui.ChatActivity;
import com.mob.imsdk.MobIM;
import com.mob.imsdk.MobIMCallback;
import com.mob.imsdk.biz.BaseIMApi;
import com.mob.imsdk.model.IMMessage;
import com.mob.ums.UMSSDKTest.Result;
import com.mob.ums.biz.SessionStore;
import com.mob.ums.datatype.Gender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.StandInServer;

/** The app's answers to IM events (J14): MainApplication's handlers, with two accounts taking turns on this device. */
@RunWith(RobolectricTestRunner.class)
public class ImJoinedTest {
	/**
	 * Activities started from the application context are recorded on this object's shadow, not on
	 * an activity's, so tests read them here; it also resolves string resources.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private String ann, bea;

	@Before
	public void start() throws Throwable {
		IMTesting.server = StandInServer.start();
		// user leaves each new account signed in, so Bea is the current user when a test body
		// starts.
		ann = user("Ann", Gender.Female.INSTANCE);
		bea = user("Bea", Gender.Male.INSTANCE);
	}

	@After
	public void stop() throws Exception {
		IMTesting.server.stop();
	}

	/** The texts the signed-in user has sent to the other user. */
	private static List<String> sentTo(String other) throws Exception {
		final List<String> texts = new ArrayList<String>();
		// The one-element array lets the anonymous callback set a flag the method can read.
		// onError sets it too, so a failed fetch ends the wait with an empty list.
		final boolean[] done = new boolean[1];
		MobIM.getChatManager().getMessages(other, 2, new MobIMCallback<List<IMMessage>>() {
			public void onSuccess(List<IMMessage> list) {
				for (IMMessage m : list) {
					// Messages whose sender is the other user are dropped, so the list holds only
					// the signed-in side's texts, for example [>>sayhiback<<, >>greet<<].
					if (!other.equals(m.getFrom())) {
						texts.add(m.getBody());
					}
				}
				done[0] = true;
			}

			public void onError(int code, String message) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		return texts;
	}

	private int contacts(String src, String desc) throws Exception {
		// The count covers one direction only, from src to desc; tests call it again with the
		// arguments swapped to cover the other direction.
		ResultSet rs = IMTesting.server.db.createStatement().executeQuery("SELECT COUNT(*) FROM tt_match_contacts"
				+ " WHERE src_user_id = '" + src + "' AND desc_user_id = '" + desc + "'");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void aSayHiFromAMatchIsAnsweredWithSayHiBackAndAGreeting() throws Exception {
		signIn(ann);
		// Ann likes Bea first, so Bea's later like answers it. Each Result subclass passes itself
		// as the callback, and ok() yields the value the callback received.
		new Result<ArrayList<String>>() {{ SnsBiz.likeUser(bea, this); }}.ok();
		signIn(bea);
		// A result of [compareok] shows that Bea's like met Ann's earlier one.
		assertEquals("[compareok]", new Result<ArrayList<String>>() {{ SnsBiz.likeUser(ann, this); }}.ok().toString());
		// The message is sent while Bea is signed in; the app's handler answers it only after Ann
		// signs back in.
		IMTesting.send(ann, ">>sayhi");
		signIn(ann);
		waitFor(() -> sentTo(bea).contains(">>greet<<"));
		// The order is fixed: the sayhiback reply comes before the greeting.
		assertEquals("[>>sayhiback<<, >>greet<<]", sentTo(bea).toString());
	}

	@Test
	public void aSayHiWithoutAMatchMakesContactsBothWaysAndEndingTheFriendshipDeletesThem() throws Exception {
		IMTesting.send(ann, ">>sayhi");
		signIn(ann);
		// Without an earlier match the same message still draws a greeting, and it also writes one
		// contact row in each direction; all three are polled together.
		waitFor(() -> sentTo(bea).contains(">>greet<<") && contacts(ann, bea) == 1 && contacts(bea, ann) == 1);
		assertTrue(new Result<Boolean>() {{ SnsBiz.hasLocalMatch(bea, this); }}.ok());

		// Removing the friend must delete both rows, and the test polls because the deletion
		// completes later.
		UserManager.removeFriend(bea);
		waitFor(() -> contacts(ann, bea) == 0 && contacts(bea, ann) == 0);
	}

	@Test
	public void signedInElsewhereTheAppGoesBackToTheLoginScreen() throws Exception {
		signIn(ann);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This waits until the IM layer holds the same token as the session store, so Ann's IM
		// connection is in place before the other device signs in.
		waitFor(() -> SessionStore.getToken().equals(BaseIMApi.token));
		IMTesting.signInElsewhere(ann);
		// The login screen is started from the application context, so it is read from
		// shadowOf(app), while main only has to be finishing.
		waitFor(() -> main.isFinishing() && shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.account_other_device_login)));
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theChatMenuOpensThePartnersProfileReadOnlyAndTheirReport() throws Exception {
		signIn(ann);
		Intent open = new Intent().putExtra(ChatActivity.EXTRA_USER_ID, bea).putExtra(ChatActivity.EXTRA_NICKNAME, "Bea");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		// Clicking menu item id 2 starts the report screen at once from the chat activity itself,
		// so the chat's own shadow holds the intent.
		shadowOf(chat).clickMenuItem(2);
		Intent report = shadowOf(chat).getNextStartedActivity();
		assertEquals(InformActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(bea, report.getStringExtra("target_user_id"));
		assertEquals("Bea", report.getStringExtra("target_user_nick"));

		shadowOf(chat).clickMenuItem(1);
		// The profile screen is started later and from the application context, hence the wait on
		// shadowOf(app).
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		// IS_ME is read with a true default, so false proves the extra was explicitly put in.
		assertFalse(profile.getBooleanExtra("IS_ME", true));
		assertTrue(profile.getBooleanExtra("SUPPORT_DELETE_MATCH", false));
		// The user extra is a serialized HashMap, and its id entry must name the chat partner.
		assertEquals(bea, ((HashMap<?, ?>) profile.getSerializableExtra("user")).get("id"));
	}
}
