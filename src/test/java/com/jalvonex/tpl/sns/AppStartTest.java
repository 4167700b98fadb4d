package com.jalvonex.tpl.sns;

import static com.mob.demo.mobim.IMTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jalvonex.tpl.core.utils.LaunchPrefs;
import com.jalvonex.tpl.sns.login.act.LoginActivity;
import com.mob.demo.mobim.IMTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StandInServer;

/** The app's start (J4): the application on its IM base, and the splash opening the login or the main screen (the IM handlers it registers: ImJoinedTest). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void start() throws Exception {
		// IMTesting.server is static, and the IMTesting helpers go through it. It must be set
		// before any user or splash is created, and stopped afterwards so the next test starts
		// from an empty server.
		IMTesting.server = StandInServer.start();
		LaunchPrefs.setGuideShown(true);
	}

	@After
	public void stop() throws Exception {
		IMTesting.server.stop();
	}

	/** Runs the splash to its end; the screen it opens. */
	private static Intent afterTheSplash() throws Exception {
		Activity splash = Robolectric.buildActivity(SNSSplashActivity.class).setup().get();
		// The condition handed to waitFor first advances the main looper by a second, so the
		// splash's delayed work gets to run, and then reports whether the splash has finished.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return splash.isFinishing();
		});
		// This takes the recorded intent off the splash's shadow. It is null if the splash
		// finished without starting anything, and then the tests' getComponent call fails.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void signedOutTheSplashOpensTheLoginScreen() throws Exception {
		// Robolectric creates the application class declared in the manifest, so this checks that
		// MainApplication is the one running.
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		Intent next = afterTheSplash();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Both paths pass checkUpdate as true; reading it with a false default proves the extra
		// was set.
		assertTrue(next.getBooleanExtra("checkUpdate", false));
	}

	@Test
	public void signedInTheSplashOpensTheMainScreen() throws Exception {
		IMTesting.account("Ann");
		Intent next = afterTheSplash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("checkUpdate", false));
	}
}
