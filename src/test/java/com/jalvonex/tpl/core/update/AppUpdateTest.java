/*
 * Runs the update flow against a StandInServer: offer() stores a version_remind row whose APK is
 * published through FileService and calls check(), which asks CoreFacade.checkUpdate with a
 * listener that accepts every update and records errors. prompt() waits for the dialog, download()
 * runs DownloadService by hand and returns the install intent, and apk() names the file the
 * download writes, which write() can pre-fill to test resuming and the MD5 check. await() runs the
 * main looper one task at a time while polling, so background work and posted callbacks advance
 * together.
 */
package com.jalvonex.tpl.core.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.jalvonex.tpl.core.CoreFacade;
import com.jalvonex.tpl.core.ListenerAdapter;
import com.jalvonex.tpl.core.R;
import com.jalvonex.tpl.core.manager.exception.UpdateException;
import com.jalvonex.tpl.core.model.AppUpdate;
import com.mob.MobSDK;
import com.mob.tools.utils.Data;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

import stubserver.FileService;
import stubserver.StandInServer;

/** The update chain (J15) and CloudConfigManager.checkUpdate (J4): prompt, download, notification, MD5 check, install. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	/** 5000 bytes: not a multiple of 1024 */
	private static final byte[] APK = new byte[5000];
	private StandInServer server;
	private Activity activity;
	private UpdateException error;
	/**
	 * Set from the listener in check(); checked is reset before each check.
	 */
	private boolean checked;

	static {
		// Fixed seed 7, so the APK bytes are the same on every run.
		new Random(7).nextBytes(APK);
	}

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		MobSDK.init(RuntimeEnvironment.getApplication());
		CoreFacade.init("test", 1, true);
		// The activity the flow uses for the dialog, the install start and, for a forced update,
		// finishing.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the file provider keeps its roots from an earlier test's folders
		((java.util.HashMap<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void aNewerVersionIsOfferedDownloadedCheckedAndInstalledOnce() throws Exception {
		// Version 2 is offered; theInstalledVersionIsNotOffered shows version 1 is not.
		offer(2, false, md5(APK));
		Dialog prompt = prompt();
		assertEquals("修复了一些问题", ((TextView) prompt.findViewById(R.id.common_dialog_message_tv)).getText().toString());
		prompt.findViewById(R.id.common_dialog_confirm_tv).performClick();
		assertFalse(prompt.isShowing());
		Intent install = download();
		File apk = apk();
		// The downloaded file must match the published bytes exactly.
		assertTrue(Arrays.equals(APK, readAll(apk)));
		// Install goes through a FileProvider content URI under update_download rather than a file
		// path.
		assertEquals("content://com.jalvonex.tpl.sns.fileprovider/update_download/" + apk.getName(), install.getData().toString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// No second install intent was sent.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theInstalledVersionIsNotOffered() throws Exception {
		offer(1, false, md5(APK));
		// Waiting for the listener call proves the check ran, so the missing dialog is not merely
		// late.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return checked;
			}
		});
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void cancelClosesAnOptionalPromptAndTheScreenOfAForcedOne() throws Exception {
		offer(2, false, md5(APK));
		Dialog prompt = prompt();
		prompt.findViewById(R.id.common_dialog_cancel_tv).performClick();
		assertFalse(prompt.isShowing());
		assertFalse(activity.isFinishing());

		// Marking the row forced makes cancel finish the activity instead of only closing the
		// dialog.
		server.db.createStatement().executeUpdate("UPDATE version_remind SET is_constraint = TRUE");
		check();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog().isShowing();
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_cancel_tv).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFailedCheckReachesOnUpdateError() throws Exception {
		// Without the table the check request fails.
		server.db.createStatement().execute("DROP TABLE version_remind");
		check();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return error != null;
			}
		});
		assertEquals("检查更新失败", error.getMessage());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aHalfDownloadedFileResumesWhereItStopped() throws Exception {
		byte[] expected = APK.clone();
		// The first 2500 bytes on disk are zeros; resuming at byte 2500 yields zeros then
		// APK[2500..4999], whose MD5 is offered, while restarting from zero would give APK and
		// fail the check.
		Arrays.fill(expected, 0, 2500, (byte) 0);
		write(new byte[2500]);
		offer(2, false, md5(expected));
		prompt().findViewById(R.id.common_dialog_confirm_tv).performClick();
		assertTrue(download() != null);
		assertTrue(Arrays.equals(expected, readAll(apk())));
	}

	@Test
	public void aServerThatIgnoresTheRangeGivesTheWholeFileWrittenFromTheStart() throws Exception {
		write(new byte[2500]);
		// The server sends all 5000 bytes despite the range, and the file must then hold APK
		// rather than zeros followed by the whole file.
		FileService.rangeIgnored = true;
		offer(2, false, md5(APK));
		prompt().findViewById(R.id.common_dialog_confirm_tv).performClick();
		assertTrue(download() != null);
		assertTrue(Arrays.equals(APK, readAll(apk())));
	}

	@Test
	public void aWrongMd5ShowsTheFileErrorAndTheStaleFileIsRemoved() throws Exception {
		// A full-size zero file is already on disk and the offered MD5 is that of one zero byte,
		// which matches neither it nor APK.
		write(new byte[APK.length]);
		offer(2, false, md5(new byte[1]));
		prompt().findViewById(R.id.common_dialog_confirm_tv).performClick();
		assertNull(download());
		assertEquals("下载文件出错，请重新下载", ShadowToast.getTextOfLatestToast());
		// The pre-filled zeros were replaced by the downloaded APK, which still fails the MD5, so
		// no install intent was sent.
		assertTrue(Arrays.equals(APK, readAll(apk())));
	}

	private File apk() {
		// The name is the MD5 of the package name, then _ and the version name 2.0 that offer(2,
		// ...) stores.
		return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "download/"
				+ Data.MD5("com.jalvonex.tpl.sns") + "_2.0.apk");
	}

	private void write(byte[] data) throws Exception {
		apk().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(apk());
		out.write(data);
		out.close();
	}

	private void offer(int versionCode, boolean forced, String md5) throws Exception {
		PreparedStatement st = server.db.prepareStatement("INSERT INTO version_remind (version_code, version_name, remind_decs,"
				+ " download_url, md5, is_constraint, platform) VALUES (?, ?, ?, ?, ?, ?, 1)");
		st.setInt(1, versionCode);
		st.setString(2, versionCode + ".0");
		st.setString(3, "修复了一些问题");
		// publish stores the bytes through the server's database and returns a path, appended to
		// the server URL.
		st.setString(4, server.url() + FileService.publish(server.db, "sns.apk", APK));
		st.setString(5, md5);
		st.setBoolean(6, forced);
		st.executeUpdate();
		st.close();
		check();
	}

	private void check() {
		// Reset so await() in a test waits for this check rather than an earlier one.
		checked = false;
		CoreFacade.checkUpdate(activity, new ListenerAdapter() {
			public boolean isUpdateAllowed(AppUpdate update) {
				checked = true;
				// Accepts every update so the prompt always follows a newer offer.
				return true;
			}

			public void onUpdateError(UpdateException e) {
				error = e;
			}
		});
	}

	private Dialog prompt() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Runs the download service the prompt started until it sends the install intent, which it returns. */
	private Intent download() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		// Waits until confirming the prompt has queued a service start.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf((android.app.Application) app).peekNextStartedService() != null;
			}
		});
		// started by hand so that the test runs its messages one by one
		Robolectric.buildService(DownloadService.class).create().get()
				.onStartCommand(shadowOf((android.app.Application) app).getNextStartedService(), 0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		final boolean[] notified = new boolean[1];
		final Intent[] install = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				// OR-ed on each poll because the progress notification is gone by the end; seeing
				// it once is enough.
				notified[0] |= shadowOf(nm).size() > 0;
				install[0] = shadowOf(activity).getNextStartedActivity();
				// Stops at an install intent or at any toast, so a failed MD5 also ends the wait.
				return install[0] != null || ShadowToast.getLatestToast() != null;
			}
		});
		// After a pause and idle, no notification may remain.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the progress notification showed", notified[0]);
		assertEquals(0, shadowOf(nm).size());
		return install[0];
	}

	public static void await(Callable<Boolean> done) throws Exception {
		// Polls up to 1000 times about 10 ms apart, roughly 10 seconds, running one main-looper
		// task per round so posted work advances; fails on timeout.
		for (int i = 0; !done.call(); i++) {
			if (i == 1000) {
				fail("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	static String md5(byte[] data) throws Exception {
		// %032x pads with leading zeros, since BigInteger drops leading zero bytes, so the hex is
		// always 32 characters.
		return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(data)));
	}

	static byte[] readAll(File f) throws Exception {
		RandomAccessFile in = new RandomAccessFile(f, "r");
		// The length is cast to int, which holds for these small files.
		byte[] b = new byte[(int) in.length()];
		in.readFully(b);
		in.close();
		return b;
	}
}
