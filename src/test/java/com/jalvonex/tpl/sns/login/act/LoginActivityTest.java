package com.jalvonex.tpl.sns.login.act;

import static com.mob.demo.mobim.IMTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvonex.tpl.sns.MainActivity;
import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.user.act.UserInfoActivity;
import com.mob.commons.filesys.FileUploader;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import stubserver.AccountService;
import stubserver.StandInServer;

/** The login screen (J5): the SMS code and its countdown, phone and social sign-in, and where each leads. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private StandInServer server;
	private LoginActivity login;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		// A new login screen is built for each test, after the server is up.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private TextView view(int id) {
		return (TextView) login.findViewById(id);
	}

	/** Types the phone, sends the code and types what the gateway sent (or the code given). */
	private void signIn(String phone, String code) throws Exception {
		view(R.id.etPhone).setText(phone);
		view(R.id.tvSendVCode).performClick();
		// The countdown label appears only once the send request has gone through, so after it
		// shows, the code can be read from the server database.
		waitFor(() -> view(R.id.tvSendVCode).getText().toString().equals("60秒后重发"));
		// A null code reads back the one the server stored for "86" and this phone; any other
		// value is typed as given.
		view(R.id.etVCode).setText(code != null ? code : AccountService.smsCode(server.db, "86", phone));
		view(R.id.tvLogin).performClick();
	}

	private TextView tip() throws Exception {
		// Sign-in results arrive asynchronously, so this waits until the latest dialog is showing
		// and has a tip text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvTip) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		return (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTip);
	}

	@Test
	public void aFirstPhoneSignInCountsDownAndAsksToCompleteTheProfile() throws Exception {
		EditText phone = (EditText) view(R.id.etPhone);
		// Ten digits leave sending disabled, and the eleventh enables it.
		phone.setText("1380000100");
		assertFalse(view(R.id.tvSendVCode).isEnabled());
		phone.setText("13800001001");
		assertTrue(view(R.id.tvSendVCode).isEnabled());
		view(R.id.tvSendVCode).performClick();
		waitFor(() -> view(R.id.tvSendVCode).getText().toString().equals("60秒后重发"));
		// One second on the main looper clock takes the label from 60 to 59.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒后重发", view(R.id.tvSendVCode).getText().toString());
		String code = AccountService.smsCode(server.db, "86", "13800001001");
		// A click during the countdown must not replace the stored code.
		view(R.id.tvSendVCode).performClick();
		assertEquals("no second code while counting down", code, AccountService.smsCode(server.db, "86", "13800001001"));
		// A code one character short keeps login disabled.
		view(R.id.etVCode).setText(code.substring(1));
		assertFalse(view(R.id.tvLogin).isEnabled());
		view(R.id.etVCode).setText(code);
		assertTrue(view(R.id.tvLogin).isEnabled());
		view(R.id.tvLogin).performClick();

		assertEquals(login.getString(R.string.login_success_complete), tip().getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("IS_COMPLETE", false));
		// The editor is given the signed-in user as a serialized map whose "id" entry is the login
		// user id.
		assertEquals(UMSSDK.getLoginUserId(), ((HashMap<?, ?>) next.getSerializableExtra("user")).get("id"));
		assertTrue(login.isFinishing());
		// After the full 60 seconds the button returns to its idle label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", view(R.id.tvSendVCode).getText().toString());
	}

	@Test
	public void aCompleteProfileOpensTheMainScreen() throws Throwable {
		UMSSDKTest.signInByPhone(server, "13800001002");
		User keys = new User();
		HashMap<String, Object> profile = new HashMap<String, Object>();
		// The avatar is uploaded through the SDK and stored with its id and its "100" zoom URL.
		// With gender, age, country, province and signature also set, this sign-in goes straight
		// to the main screen.
		FileUploader.UploadedImage image = FileUploader.uploadImage(new com.mob.commons.UMSSDK(), UMSSDKTest.image(), true, 100);
		profile.put(keys.avatar.getName(), new String[] {(String) image.zoomList.get("100")});
		profile.put(keys.avatarId.getName(), image.id);
		profile.put(keys.gender.getName(), Gender.Male.INSTANCE);
		profile.put(keys.age.getName(), 30);
		profile.put(keys.country.getName(), Area.China.INSTANCE);
		profile.put(keys.province.getName(), Area.China.Guangdong.INSTANCE);
		profile.put(keys.signature.getName(), "music");
		// The anonymous Result passes itself as the callback in its initializer, and ok() then
		// gives the outcome that the call reported.
		new Result<Void>() {{ UMSSDK.updateUserInfo(profile, this); }}.ok();

		signIn("13800001002", null);
		waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The main screen is told not to check for updates after a login.
		assertFalse(next.getBooleanExtra("checkUpdate", true));
	}

	@Test
	public void theSocialRowsSignInThroughTheirPlatform() throws Exception {
		assertEquals(View.VISIBLE, login.findViewById(R.id.llLogin).getVisibility());
		for (int row : new int[] {R.id.llWechat, R.id.llQQ, R.id.llSina}) {
			assertEquals(View.VISIBLE, login.findViewById(row).getVisibility());
		}
		// QQ sign-in creates a user whose nickname starts with "QQ ", and shows the same
		// complete-your-profile tip as a first phone sign-in.
		login.findViewById(R.id.llQQ).performClick();
		assertEquals(login.getString(R.string.login_success_complete), tip().getText().toString());
		User user = new Result<User>() {{ UMSSDK.getLoginUser(this); }}.ok();
		assertTrue(user.nickname.get().startsWith("QQ "));
	}

	@Test
	public void aWrongCodeShowsTheFailureAndNoNetworkTheTip() throws Exception {
		// A fixed wrong code fails: the dialog offers to go back to input, and nobody is logged
		// in.
		signIn("13800001003", "0000");
		assertEquals(login.getString(R.string.login_failed), tip().getText().toString());
		assertEquals(login.getString(R.string.go_input), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvSure)).getText().toString());
		assertFalse(UMSSDK.amILogin());
		assertFalse(login.isFinishing());

		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, sending shows the no-network toast, and no code is stored even
		// after two seconds.
		shadowOf(cm).setActiveNetworkInfo(null);
		view(R.id.etPhone).setText("13800001004");
		view(R.id.tvSendVCode).performClick();
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv);
		assertEquals(login.getString(R.string.no_network_tip), toast.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(AccountService.smsCode(server.db, "86", "13800001004"));
	}
}
