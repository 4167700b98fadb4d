/*
 * Drives the IM demo's chat and conversation-list screens under Robolectric against a
 * StandInServer started for each test, with accounts Ann and Bea created first. Accounts take
 * turns being signed in on this one device through IMTesting, and each exchange is awaited with
 * waitFor, which idles the main looper until the screen or a listener shows the result. A
 * UserManager listener writes each callback as a string into heard, so tests can wait for
 * removals, the sayhi handshake and sign-ins elsewhere.
 */
package com.mob.demo.mobim;

import static com.mob.demo.mobim.IMTesting.account;
import static com.mob.demo.mobim.IMTesting.signIn;
import static com.mob.demo.mobim.IMTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.common.util.ShareCallbacks;
import com.mob.demo.mobim.biz.IMSPDB;
import com.mob.demo.mobim.biz.UserManager;
import com.mob.demo.mobim.ui.ChatActivity;
import com.mob.demo.mobim.ui.ConversationListActivity;
import com.mob.imsdk.biz.BaseIMApi;
import com.mob.ums.biz.SessionStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MobIMTest {
	/**
	 * Strings logged by the UserManager listener set in startServer; tests poll it with contains.
	 */
	private final List<String> heard = new ArrayList<String>();
	private String ann, bea;

	@Before
	public void startServer() throws Exception {
		// IMTesting.server is static and is read by account and signIn, so it is set before any
		// account is created.
		IMTesting.server = StandInServer.start();
		ann = account("Ann");
		bea = account("Bea");
		// Each callback becomes one string, so a test can wait for it by value: onCompareOk for
		// Ann with the text ">>sayhi Ann" gives Ann's id, a space, then that text.
		UserManager.setUserListener(new UserManager.IMUserListener() {
			public void onRemove(String userId) {
				heard.add("remove " + userId);
			}

			public void onCompareOk(String userId, String message) {
				heard.add(userId + " " + message);
			}

			public void onRemoveByOther(String userId) {
				heard.add("removed by " + userId);
			}

			public void onAcountLoginAnotherDevice() {
				heard.add("another device");
			}
		});
	}

	@After
	public void stopServer() throws Exception {
		IMTesting.server.stop();
	}

	/**
	 * setup runs the chat screen through its create, start and resume steps, with the partner's id
	 * and nickname passed as intent extras.
	 */
	private static ChatActivity openChat(String userId, String nickname) {
		Intent intent = new Intent().putExtra(ChatActivity.EXTRA_USER_ID, userId).putExtra(ChatActivity.EXTRA_NICKNAME, nickname);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	private static void type(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.mobim_input)).setText(text);
		chat.findViewById(R.id.mobim_send).performClick();
	}

	/**
	 * Rows are read through the adapter's getItem and String.valueOf, so the checks rely on each
	 * item's text form, such as "Me: hi Bea".
	 */
	private static List<String> lines(Activity activity, int list) {
		ListView view = (ListView) activity.findViewById(list);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			lines.add(String.valueOf(view.getAdapter().getItem(i)));
		}
		return lines;
	}

	@Test
	public void twoAccountsExchangeATextAndEachSeesItInTheChat() throws Exception {
		// Only one account is signed in at a time, so the conversation alternates signIn between
		// Ann and Bea while annChat stays open.
		signIn(ann);
		ChatActivity annChat = openChat(bea, "Bea");
		type(annChat, "hi Bea");
		waitFor(() -> lines(annChat, R.id.mobim_messages).contains("Me: hi Bea"));

		signIn(bea);
		ChatActivity beaChat = openChat(ann, "Ann");
		waitFor(() -> lines(beaChat, R.id.mobim_messages).contains("Ann: hi Bea"));
		type(beaChat, "hello Ann");
		waitFor(() -> lines(beaChat, R.id.mobim_messages).size() == 2);

		// Switching back to Ann lets her open chat screen receive Bea's reply as its second row.
		signIn(ann);
		waitFor(() -> lines(annChat, R.id.mobim_messages).size() == 2);
		assertEquals("Bea: hello Ann", lines(annChat, R.id.mobim_messages).get(1));
	}

	@Test
	public void aSayHiReachesTheOtherSidesOnCompareOk() throws Exception {
		signIn(ann);
		// The test expects the handshake text to reach Bea as an onCompareOk callback rather than
		// as a chat row, so her chat ends with one line.
		IMTesting.send(bea, ">>sayhi Ann");
		IMTesting.send(bea, "hi");
		signIn(bea);
		waitFor(() -> heard.contains(ann + " >>sayhi Ann"));
		ChatActivity chat = openChat(ann, "Ann");
		waitFor(() -> lines(chat, R.id.mobim_messages).contains("Ann: hi"));
		assertEquals("the handshake is no chat line", 1, lines(chat, R.id.mobim_messages).size());
	}

	@Test
	public void signingInElsewhereReachesOnAcountLoginAnotherDevice() throws Exception {
		signIn(ann);
		// Waits until the IM layer holds the same token as the account session, so Ann's IM
		// connection is up before the other device connects.
		waitFor(() -> SessionStore.getToken().equals(BaseIMApi.token));
		IMTesting.signInElsewhere(ann);
		waitFor(() -> heard.contains("another device"));
	}

	@Test
	public void theConversationListOpensTheChat() throws Exception {
		signIn(ann);
		IMTesting.send(bea, "hi");
		ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
		waitFor(() -> lines(list, R.id.mobim_list).contains("Bea"));
		((ListView) list.findViewById(R.id.mobim_list)).performItemClick(null, 0, 0);
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(bea, chat.getStringExtra(ChatActivity.EXTRA_USER_ID));
		assertEquals("Bea", chat.getStringExtra(ChatActivity.EXTRA_NICKNAME));
	}

	@Test
	public void theDeletePromptRemembersDontAskAgain() throws Exception {
		// A third account gives two conversations, so one can be removed through the prompt and
		// the other without it.
		String cid = account("Cid");
		signIn(ann);
		IMTesting.send(bea, "hi");
		IMTesting.send(cid, "hi");
		ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.mobim_list);
		waitFor(() -> view.getCount() == 2);

		// The long-press opens the delete prompt, whose view is the don't-ask-again check box;
		// confirming removes one row, and the awaited callback names Cid.
		view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) shadowOf(prompt).getView()).setChecked(true);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> view.getCount() == 1 && heard.contains("remove " + cid));
		assertTrue(IMSPDB.getImDeleteNoTip());

		// reset clears the recorded dialog, so a null latest dialog proves the second long-press
		// skipped the prompt because IMSPDB kept the choice.
		ShadowAlertDialog.reset();
		view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		waitFor(() -> view.getCount() == 0);
		// Signing in as Cid lets the listener report that Ann removed the conversation.
		signIn(cid);
		waitFor(() -> heard.contains("removed by " + ann));
	}

	@Test
	public void theChatMenuReachesShareCallbacksWithThePartner() throws Exception {
		final List<String> calls = new ArrayList<String>();
		ShareCallbacks.setCallbacks(new ShareCallbacks.ShareListener() {
			public void onShare(Activity activity, String userId, String nickname) {
				calls.add("report " + userId + " " + nickname);
			}

			public void onResult(String userId, boolean existContacts) {
				calls.add("profile " + userId + " " + existContacts);
			}
		});
		signIn(ann);
		ChatActivity chat = openChat(bea, "Bea");
		// Item 2 is expected to reach onShare and item 1 onResult, in that order, both with Bea as
		// partner.
		shadowOf(chat).clickMenuItem(2);
		shadowOf(chat).clickMenuItem(1);
		waitFor(() -> calls.size() == 2);
		assertEquals("report " + bea + " Bea", calls.get(0));
		assertEquals("profile " + bea + " true", calls.get(1));
	}
}
