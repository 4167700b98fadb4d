/*
 * Drives the splash activity and CoreFacade's advertisement fetch against a StandInServer, seeding
 * splash_config rows through ad(). Splash shortens the countdown to two seconds and counts how
 * often the splash reports it is finished. The main looper is advanced by hand with await and
 * idleFor, so the countdown and delayed callbacks run only when the test lets them.
 */
package com.jalvonex.tpl.core.launch;

import static com.jalvonex.tpl.core.update.AppUpdateTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvonex.tpl.core.CoreFacade;
import com.jalvonex.tpl.core.R;
import com.jalvonex.tpl.core.ResultCallback;
import com.jalvonex.tpl.core.model.Advertisement;
import com.jalvonex.tpl.core.utils.LaunchPrefs;
import com.mob.MobSDK;
import com.mob.tools.MobUIShell;
import com.mob.tools.gui.MobViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/** The splash (J4): the guide on the first launch, the online advertisement with its countdown and link. */
@RunWith(RobolectricTestRunner.class)
public class CommonSplashActivityTest {
	private StandInServer server;

	public static class Splash extends CommonSplashActivity {
		/**
		 * Counts onSplashFinished calls so the test can prove the splash ends exactly once.
		 */
		int finished;

		protected void onCreate(Bundle savedInstanceState) {
			// Set before super.onCreate so the countdown starts at 2.
			setSplashTime(2);
			super.onCreate(savedInstanceState);
		}

		protected void onSplashFinished() {
			finished++;
			finish();
		}
	}

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		MobSDK.init(RuntimeEnvironment.getApplication());
		CoreFacade.init("test", 1, true);
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void loadSplashConfigGivesTheNewestOnlineAdvertisementInItsDates() throws Exception {
		// Only the first row qualifies: the second is offline, the third's window ended an hour
		// ago (shift -2 h) and the fourth opens in an hour (+2 h), so the oldest row by create_at
		// wins.
		ad("/old-online", 1, "2024-01-01T00:00:00.000+0000");
		ad("/new-offline", 0, "2024-02-01T00:00:00.000+0000");
		ad("/newer-ended", 1, "2024-03-01T00:00:00.000+0000", -7200000);
		ad("/newest-to-come", 1, "2024-04-01T00:00:00.000+0000", 7200000);
		final Advertisement[] got = new Advertisement[1];
		CoreFacade.fetchAdvertisement(new ResultCallback<Advertisement>() {
			public void onResult(Advertisement result) {
				got[0] = result;
			}

			public void onError(Throwable error) {
			}
		});
		await(new Callable<Boolean>() {
			public Boolean call() {
				return got[0] != null;
			}
		});
		assertEquals(server.url() + "/old-online", got[0].jumpLink);
		// The end time lies after now, matching the window that ad() sets.
		assertTrue(got[0].postEndTime.getTime() > System.currentTimeMillis());
	}

	@Test
	public void theGuideThenTheOnlineAdWithItsCountdownAndLinkEndTheSplashOnce() throws Exception {
		ad("/ad", 1, "2024-01-01T00:00:00.000+0000");
		// setup runs create, start and resume; with no guide recorded yet the guide layer is
		// visible.
		final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		View guide = splash.findViewById(R.id.app_fac_splash_guide_fl);
		View enter = splash.findViewById(R.id.app_fac_splash_enter_tv);
		MobViewPager pager = (MobViewPager) splash.findViewById(R.id.app_fac_splash_guide_vp);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		// The enter button stays hidden until the last of the three guide pages is current.
		assertEquals(View.GONE, enter.getVisibility());
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		// Entering records that the guide has been shown.
		assertTrue(LaunchPrefs.isGuideShown());

		final TextView countdown = (TextView) splash.findViewById(R.id.app_fac_splash_countdown_tv);
		// The countdown appears only once the advertisement has loaded.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return countdown.getVisibility() == View.VISIBLE;
			}
		});
		// Starts at the 2 seconds set in Splash and drops by one after one second of looper time.
		assertEquals("2 秒", countdown.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1 秒", countdown.getText().toString());

		splash.findViewById(R.id.app_fac_splash_ad_iv).performClick();
		// Tapping the advertisement starts a MobUIShell page, built here from the intent it
		// queued.
		MobUIShell shell = Robolectric.buildActivity(MobUIShell.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		ViewGroup page = (ViewGroup) shell.findViewById(android.R.id.content);
		// The WebView is the fourth child of the page's root layout.
		WebView web = (WebView) ((ViewGroup) page.getChildAt(0)).getChildAt(3);
		assertEquals(server.url() + "/ad", shadowOf(web).getLastLoadedUrl());
		// Five more seconds pass the countdown, yet the splash must not finish while the link page
		// is open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, splash.finished);
		shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back closes the link page; only then does the splash finish, once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(shell.isFinishing());
		assertEquals(1, splash.finished);
	}

	private void ad(String link, int online, String createAt) throws Exception {
		ad(link, online, createAt, 0);
	}

	/** An advertisement shown from an hour before now + shift to an hour after it. */
	private void ad(String link, int online, String createAt, long shift) throws Exception {
		// shift moves the window; 0 gives one hour either side of now.
		long now = System.currentTimeMillis() + shift;
		PreparedStatement st = server.db.prepareStatement("INSERT INTO splash_config (image_url, jump_link, online_status,"
				+ " device_type, post_start_time, post_end_time, create_at) VALUES (?, ?, ?, 1, ?, ?, ?)");
		st.setString(1, server.url() + "/files/none.png");
		st.setString(2, server.url() + link);
		st.setInt(3, online);
		st.setTimestamp(4, new Timestamp(now - 3600000));
		st.setTimestamp(5, new Timestamp(now + 3600000));
		// create_at is kept as given text, used to order rows by age.
		st.setString(6, createAt);
		st.executeUpdate();
		st.close();
	}
}
