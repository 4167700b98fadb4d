package com.jalvonex.tpl.sns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StandInServer;

/**
 * The start command (README): starts the stand-in server, launches SNSSplashActivity under
 * Robolectric and prints what each screen it reaches shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The server is stopped in the finally block, so a failure partway through still shuts it
		// down.
		StandInServer server = StandInServer.start();
		try {
			Activity splash = Robolectric.buildActivity(SNSSplashActivity.class).setup().get();
			print(splash);
			ViewPager guide = (ViewPager) splash.findViewById(com.jalvonex.tpl.core.R.id.app_fac_splash_guide_vp);
			if (guide.isShown()) {
				// It jumps straight to the last guide page, printing that page before tapping
				// enter.
				guide.setCurrentItem(guide.getAdapter().getCount() - 1);
				print(splash);
				splash.findViewById(com.jalvonex.tpl.core.R.id.app_fac_splash_enter_tv).performClick();
			}
			// The loop runs at most 50 rounds, each giving 100 ms of looper time plus a 20 ms real
			// sleep for background threads, for about 5 s of simulated time.
			for (int i = 0; i < 50 && !splash.isFinishing(); i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				// The activity class is loaded by its name from the intent, so whichever screen
				// the splash chose is built with that same intent.
				print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get());
			}
		} finally {
			server.stop();
		}
	}

	private static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("[" + activity.getClass().getSimpleName() + "]" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A hidden view is skipped along with all of its children.
		if (!view.isShown()) {
			return;
		}
		// A TextView with text is printed and not searched further. Buttons extend TextView, so
		// their labels print too, and an empty TextView adds nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
