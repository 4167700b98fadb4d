/*
 * Robolectric tests for the about page, the feedback form and its submitter, and the photo picker,
 * each run against a StandInServer whose JDBC database the tests seed or break directly through
 * sql(). A test shows a page, then next() builds the MobUIShell activity that the page queued, and
 * waitFor polls until asynchronous work lands on screen. image() writes small PNG files under the
 * app's files directory and addImages() registers them in the Media provider so the picker finds
 * folders. start() and stop() give each test a fresh server and close the provider's in-memory
 * database when one was made.
 */
package com.jalvonex.news;

import static com.mob.demo.mobim.IMTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.jalvonex.news.common.model.Constants;
import com.jalvonex.news.common.request.FeedbackSubmitter;
import com.jalvonex.news.common.request.ImageUploader;
import com.jalvonex.news.user.about.AboutPage;
import com.jalvonex.news.user.feedback.FeedbackPage;
import com.jalvonex.news.user.photo.PhotoFolder;
import com.jalvonex.news.user.photo.PhotoItem;
import com.jalvonex.news.user.photo.PhotoPickerDialog;
import com.jalvonex.tpl.sns.common.R;
import com.mob.MobCommunicator;
import com.mob.MobSDK;
import com.mob.tools.MobUIShell;
import com.mob.ums.OperationCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsPagesTest {
	private StandInServer server;
	private Application app;
	/**
	 * Set only by addImages(); stop() closes its database when a test created one.
	 */
	private Media media;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		MobSDK.init(app);
		// Granted so a permission check for writing external storage passes in every test.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void stop() throws Exception {
		server.stop();
		if (media != null) {
			media.db.close();
		}
	}

	@Test
	public void aboutShowsTheNewestRowAndKeepsItForWhenThereIsNone() throws Throwable {
		// The logo file is uploaded first so the rows can point at a real server URL; uploadAll
		// returns one URL per file and the only one is used.
		String icon = ImageUploader.uploadAll(Arrays.asList(new File(image("icons", "logo.png", 0)))).get(0);
		// Two rows that differ in create_at; the assertions expect the later one, so the page must
		// pick the newest row.
		sql("INSERT INTO about_info (create_at, app_name, about_desc, company_name, copyright, app_icon) VALUES (?, ?, ?, ?, ?, ?)",
				"2024-01-01T00:00:00.000+0000", "Old", "old text", "Old Co", "(c) 2024", icon);
		sql("INSERT INTO about_info (create_at, app_name, about_desc, company_name, copyright, app_icon) VALUES (?, ?, ?, ?, ?, ?)",
				"2025-01-01T00:00:00.000+0000", "SNS", "meet people", "Jalvonex", "(c) 2025", icon);
		// The same assertions run twice; the second round starts after the DELETE at the end of
		// the first.
		for (int round = 0; round < 2; round++) {
			new AboutPage(new NewsDialogConfig()).show(app, null);
			final Activity about = next();
			// Waits because the texts arrive asynchronously; the other fields are read right after
			// the app name shows.
			waitFor(() -> "SNS".equals(text(about, R.id.tvAppName)));
			assertEquals("meet people", text(about, R.id.tvAboutContent));
			assertEquals("Jalvonex", text(about, R.id.tvCompanyName));
			assertEquals("(c) 2025", text(about, R.id.tvRights));
			assertEquals(app.getString(R.string.news_hs_about_us), text(about, R.id.tvToolbarTitle));
			// The logo is loaded by Glide, so the check waits until the ImageView holds a
			// GlideDrawable instead of comparing pixels.
			waitFor(() -> ((ImageView) about.findViewById(R.id.ivLogo)).getDrawable() instanceof GlideDrawable);
			// the second time the store has no row: the page shows the copy it kept
			sql("DELETE FROM about_info");
		}
	}

	@Test
	public void feedbackUploadsThePhotosAndSendsTheRow() throws Exception {
		// Fills the media provider so the picker opened from the grid has folders to offer.
		addImages();
		new FeedbackPage(new NewsDialogConfig()).show(app, null);
		Activity feedback = next();
		AdapterView<?> grid = feedback.findViewById(R.id.gvPhoto);
		// getView builds cell 0 outside any layout, which is enough to fire the click listener on
		// its ivPhoto child.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivPhoto).performClick();
		// Folder 0, cells 0 and 1, so two photos come back to the form.
		pick(next(), 0, 0, 1);
		// Two picked photos give a count of 3, so the grid holds one cell more than there are
		// photos.
		assertEquals(3, grid.getAdapter().getCount());
		((EditText) feedback.findViewById(R.id.etQuestion)).setText("It stops on start");
		((EditText) feedback.findViewById(R.id.etWXNumber)).setText("wx-42");
		View submit = feedback.findViewById(R.id.tvToolbarRight);
		assertEquals(View.VISIBLE, submit.getVisibility());
		submit.performClick();
		// The page finishing is the sign that the submit completed.
		waitFor(feedback::isFinishing);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.news_hs_feedback_success)));
		// Reads the server's table directly to check exactly what the page sent.
		ResultSet row = server.db.createStatement().executeQuery("SELECT * FROM feedback");
		assertTrue(row.next());
		assertEquals("It stops on start", row.getString("content"));
		assertEquals("wx-42", row.getString("user_contact"));
		assertEquals(app.getString(R.string.news_hs_feedback_wx_type), row.getString("user_contact_type"));
		assertEquals(1, row.getInt("device_type"));
		// pics is stored as array text with escaped slashes; unescaping \/ and stripping braces
		// and quotes leaves URLs split by commas, e.g. {"u1","u2"} becomes u1,u2 and then two
		// entries.
		String[] pics = row.getString("pics").replace("\\/", "/").replaceAll("[{}\"]", "").split(",");
		assertEquals(2, pics.length);
		for (String pic : pics) {
			// Each URL must lie under the server's /files/, which shows the photos were uploaded
			// before the row was sent.
			assertTrue(pic, pic.startsWith(server.url() + "/files/"));
		}
		// Exactly one feedback row was written.
		assertFalse(row.next());
	}

	@Test
	public void feedbackRefusesAnEmptyQuestionAndReportsAFailedSend() throws Exception {
		new FeedbackPage(new NewsDialogConfig()).show(app, null);
		Activity feedback = next();
		View submit = feedback.findViewById(R.id.tvToolbarRight);
		// An empty question is rejected with the empty-question toast before anything is sent.
		submit.performClick();
		assertEquals(app.getString(R.string.news_hs_feedback_empty), ShadowToast.getTextOfLatestToast());

		// Without the table the server's insert fails, so the second submit takes the error path.
		sql("DROP TABLE feedback");
		((EditText) feedback.findViewById(R.id.etQuestion)).setText("It stops on start");
		submit.performClick();
		waitFor(() -> ShadowToast.showedToast(app.getString(R.string.news_hs_feedback_fail)));
		// The pause and idle let any late callback run before checking that no success toast
		// followed and the page stayed open.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowToast.showedToast(app.getString(R.string.news_hs_feedback_success)));
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void aFailedInsertEndsInTheErrorAlone() throws Exception {
		sql("DROP TABLE feedback");
		// A Vector because callbacks may arrive on another thread; onError records the Throwable
		// only when it runs on the main looper, else a marker string that fails the final
		// instanceof check.
		final List<Object> heard = new Vector<Object>();
		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("content", "It stops on start");
		// An empty pics array, so the submit carries no photos.
		form.put("pics", new String[0]);
		FeedbackSubmitter submitter = new FeedbackSubmitter();
		submitter.setFormData(form);
		submitter.setCallback(new FeedbackSubmitter.Callback() {
			public void onStart() {
			}

			public void onError(Throwable t) {
				heard.add(Looper.myLooper() == Looper.getMainLooper() ? t : "heard off the main thread");
			}

			public void onSuccess(ArrayList<String> result) {
				heard.add("success");
			}
		});
		submitter.submit(Constants.ActionType.FEED_BACK_ACTION);
		waitFor(() -> !heard.isEmpty());
		// After the first callback, the pause and main-looper idle give a second callback time to
		// land; exactly one entry must then exist.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, heard.size());
		assertTrue(heard.get(0) instanceof MobCommunicator.NetworkError);
	}

	@Test
	public void pickerListsTheFoldersAndReturnsUpToTheMaximum() throws Exception {
		List<String> paths = addImages();
		final List<List<PhotoItem>> result = new ArrayList<List<PhotoItem>>();
		// A maximum of 2 photos may be selected.
		PhotoPickerDialog picker = new PhotoPickerDialog(new NewsDialogConfig(), 2);
		picker.setResultCallback(new OperationCallback<List<PhotoItem>>() {
			public void onSuccess(List<PhotoItem> data) {
				result.add(data);
			}
		});
		// Starts with nothing selected.
		picker.setSelectedPhotos(new ArrayList<PhotoItem>());
		picker.show(app, null);
		Activity pickerShell = next();

		AdapterView<?> folders = pickerShell.findViewById(R.id.lvPhotoFolder);
		// Folders load asynchronously from the media provider.
		waitFor(() -> folders.getAdapter().getCount() > 0);
		HashSet<String> names = new HashSet<String>();
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			PhotoFolder folder = (PhotoFolder) folders.getAdapter().getItem(i);
			// Each folder is recorded as name:count so the set comparison ignores folder order;
			// only the first folder's position is checked, on the next line.
			names.add(folder.getName() + ":" + folder.getPhotos().size());
		}
		assertEquals(app.getString(R.string.news_hs_photo), ((PhotoFolder) folders.getAdapter().getItem(0)).getName());
		// The GIF is left out, so the all-photos folder holds a, b and c (3), Camera holds a and c
		// (2) and Screens holds b (1).
		assertEquals(new HashSet<String>(Arrays.asList(app.getString(R.string.news_hs_photo) + ":3", "Camera:2", "Screens:1")), names);

		// Folder 0 is the all-photos folder; cells 0 and 1 are the two newest by date_modified:
		// c.png (1002) then b.jpg (1001).
		AdapterView<?> grid = pick(pickerShell, 0, 0, 1);
		// at the maximum the other photos are masked
		assertEquals(View.VISIBLE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.unSelectMaskView).getVisibility());
		// The callback fires once, with both photos in cell order: paths 2 then 1.
		assertEquals(1, result.size());
		assertEquals(2, result.get(0).size());
		assertEquals(paths.get(2), result.get(0).get(0).getPath());
		assertEquals(paths.get(1), result.get(0).get(1).getPath());
		// Completing finishes the gallery and the picker shell together.
		assertTrue(((Activity) grid.getContext()).isFinishing());
		assertTrue(pickerShell.isFinishing());
	}

	/** In the picker: opens the folder at the position, ticks the cells and completes; returns the folder's grid. */
	private AdapterView<?> pick(Activity picker, int folder, int... cells) throws Exception {
		AdapterView<?> folders = picker.findViewById(R.id.lvPhotoFolder);
		// Waits until the folder at that position exists, then clicks its row view.
		waitFor(() -> folders.getAdapter().getCount() > folder);
		folders.getAdapter().getView(folder, null, folders).performClick();
		// Clicking a folder queues the gallery activity, which next() builds.
		Activity gallery = next();
		AdapterView<?> grid = gallery.findViewById(R.id.gvPhoto);
		for (int cell : cells) {
			grid.getAdapter().getView(cell, null, grid).findViewById(R.id.ivSelect).performClick();
		}
		TextView complete = gallery.findViewById(R.id.tvToolbarRight);
		// The complete button shows the tick count, e.g. two cells fill the format with 2, so this
		// proves every tick registered.
		assertEquals(app.getString(R.string.news_hs_complete, cells.length), complete.getText().toString());
		complete.performClick();
		return grid;
	}

	/** Three images in two folders, the newest last, and a GIF the picker leaves out; returns their paths. */
	private List<String> addImages() throws Exception {
		// Registers Media under the MediaStore authority so queries through the content resolver
		// reach the SQLite table below.
		media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		List<String> paths = new ArrayList<String>();
		String[][] images = {{"Camera", "a.png", "image/png"}, {"Screens", "b.jpg", "image/jpeg"},
				{"Camera", "c.png", "image/png"}, {"Camera", "d.gif", "image/gif"}};
		for (int i = 0; i < images.length; i++) {
			ContentValues values = new ContentValues();
			// image() writes a real file at the DATA path, under a directory named by the first
			// column.
			values.put(MediaStore.Images.Media.DATA, image(images[i][0], images[i][1], i));
			values.put(MediaStore.Images.Media.MIME_TYPE, images[i][2]);
			// date_modified rises with i, so later entries are newer: a.png 1000, b.jpg 1001,
			// c.png 1002, d.gif 1003.
			values.put(MediaStore.Images.Media.DATE_MODIFIED, 1000 + i);
			app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// Paths are returned in insert order, the GIF included at index 3.
			paths.add(values.getAsString(MediaStore.Images.Media.DATA));
		}
		return paths;
	}

	private String image(String dir, String name, int shade) throws Exception {
		File file = new File(new File(app.getFilesDir(), dir), name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// 0xff000000 makes the colour opaque and each shade step adds 0x40 to every RGB channel,
		// e.g. shade 2 gives 0xff808080 and shade 3 gives 0xffc0c0c0, so each file differs in
		// content.
		bitmap.eraseColor(0xff000000 | shade * 0x404040);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}

	/** The images table of the media store, on SQLite. */
	public static class Media extends ContentProvider {
		private SQLiteDatabase db;

		public boolean onCreate() {
			// create(null) opens an in-memory database, so each provider starts empty.
			db = SQLiteDatabase.create(null);
			// Column names match the MediaStore constants addImages() fills in.
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, date_modified INTEGER)");
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The uri is ignored; every query reads the images table with the caller's projection,
			// filter and order.
			return db.query("images", projection, selection, args, null, null, order);
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Returns the uri with the new row id appended.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The activity a page just asked for, created and shown. */
	private Activity next() {
		// Takes the next intent the application queued and builds a MobUIShell from it through
		// create, start and resume.
		return Robolectric.buildActivity(MobUIShell.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Binds every argument as a string, in order; used both to seed rows and to drop tables so
	 * requests fail.
	 */
	private void sql(String sql, String... args) throws Exception {
		PreparedStatement st = server.db.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			st.setString(i + 1, args[i]);
		}
		st.execute();
		st.close();
	}

}
