package com.jalvonex.tpl.sns.user.act;

import static com.mob.demo.mobim.IMTesting.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvonex.news.NewsPagesTest;
import com.jalvonex.news.user.photo.PhotoItem;
import com.jalvonex.tpl.sns.R;
import com.jalvonex.tpl.sns.common.bean.MatchIntent;
import com.jalvonex.tpl.sns.common.bean.UserPhoto;
import com.jalvonex.tpl.sns.common.data.SnsDataApi;
import com.jalvonex.tpl.sns.common.component.FlywheelView;
import com.jalvonex.tpl.sns.common.ui.thumb.act.ThumbActivity;
import com.jalvonex.tpl.sns.component.SingleChoiceView;
import com.jalvonex.tpl.sns.component.SingleChoiceView.Choice;
import com.jalvonex.tpl.sns.component.TagView;
import com.jalvonex.tpl.sns.inform.act.InformActivity;
import com.jalvonex.tpl.sns.user.dia.PhotoOptionDialog;
import com.jalvonex.tpl.sns.user.photo.PhotoAdapter;
import com.mob.MobSDK;
import com.mob.tools.MobUIShell;
import com.mob.ums.UMSSDK;
import com.mob.ums.UMSSDKTest;
import com.mob.ums.UMSSDKTest.Result;
import com.mob.ums.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import stubserver.StandInServer;

/** The profile screen as the main screen, the login and a chat open it: one's own to edit, another's to view. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
	private StandInServer server;
	private Application app;

	@Before
	public void start() throws Exception {
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		MobSDK.init(app);
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void ownProfileIsEditedAndSaved() throws Exception {
		User me = UMSSDKTest.signInByPhone(server, "13900000001");
		Activity profile = open(me, true);
		View detail = profile.findViewById(R.id.llUserDetail);
		// The open button toggles the detail panel, and idling lets that change finish before the
		// visibility is read.
		profile.findViewById(R.id.ivOpen).performClick();
		idle();
		assertEquals(View.VISIBLE, detail.getVisibility());

		// Each field opens a dialog, found as the latest one shown, and its Sure button applies
		// the value to the screen only; nothing reaches the server until Save.
		profile.findViewById(R.id.rlNickName).performClick();
		((EditText) dialog().findViewById(R.id.etNickName)).setText("Lily");
		dialog().findViewById(R.id.tvSure).performClick();
		profile.findViewById(R.id.rlGender).performClick();
		dialog().findViewById(R.id.tvFemale).performClick();
		dialog().findViewById(R.id.tvSure).performClick();
		// the wheels start on 1986-02-01: on to 1990, December, the 22nd
		profile.findViewById(R.id.rlBrithday).performClick();
		spin(dialog(), 4, 11, 21);
		profile.findViewById(R.id.rlLocation).performClick();
		// Two steps on the first and second location wheels; the label this shows and the province
		// and city codes it saves are checked below.
		spin(dialog(), 2, 2);
		profile.findViewById(R.id.llTags).performClick();
		TagView tags = dialog().findViewById(R.id.tagView);
		// The tag dialog fills its TagView asynchronously, so the wait is for all ten tags.
		waitFor(() -> tags.getChildCount() == 10);
		HashSet<String> chosen = new HashSet<String>();
		for (int i : new int[] {0, 2}) {
			tags.getChildAt(i).performClick();
			// Chosen tags are recorded by their labels, since the saved signature holds the labels
			// joined by commas.
			chosen.add(((TextView) tags.getChildAt(i)).getText().toString());
		}
		dialog().findViewById(R.id.tvSure).performClick();
		assertEquals("Lily", text(profile, R.id.tvName));
		assertEquals("女", text(profile, R.id.tvGender));
		assertEquals("1990-12-22", text(profile, R.id.tvBrithday));
		// The sign label follows the new birthday as soon as it is confirmed.
		assertEquals("射手座", text(profile, R.id.tvConstellation));
		assertEquals("苏州", text(profile, R.id.tvLocation));
		profile.findViewById(R.id.ivOpen).performClick();
		idle();
		assertEquals(View.GONE, detail.getVisibility());

		profile.findViewById(R.id.tvSave).performClick();
		waitFor(profile::isFinishing);
		// The save has finished once the screen has, so the row already holds the new values.
		ResultSet row = server.db.createStatement().executeQuery("SELECT * FROM ums_user WHERE id = '" + me.id.get() + "'");
		assertTrue(row.next());
		assertEquals("Lily", row.getString("nickname"));
		// The female choice is stored as gender 2.
		assertEquals(2, row.getInt("gender"));
		assertTrue(row.getString("birthday"), row.getString("birthday").startsWith("1990-12-22"));
		assertEquals(32, row.getInt("province"));
		assertEquals(3205, row.getInt("city"));
		// The tags are compared as sets, so the order they were joined in does not matter.
		assertEquals(chosen, new HashSet<String>(Arrays.asList(row.getString("signature").split(","))));

		// another place, then the saved one again: the saved one stays
		profile = open(new Result<User>() {{ UMSSDK.getLoginUser(this); }}.ok(), true);
		profile.findViewById(R.id.rlLocation).performClick();
		// A single step on the first wheel picks a different province.
		spin(dialog(), 2);
		profile.findViewById(R.id.rlLocation).performClick();
		// Two steps back on the first wheel and two on the second return to the saved place, so
		// the label and the stored codes stay as they were.
		spin(dialog(), -2, 2);
		assertEquals("苏州", text(profile, R.id.tvLocation));
		profile.findViewById(R.id.tvSave).performClick();
		waitFor(profile::isFinishing);
		row = server.db.createStatement().executeQuery("SELECT * FROM ums_user WHERE id = '" + me.id.get() + "'");
		assertTrue(row.next());
		assertEquals(32, row.getInt("province"));
		assertEquals(3205, row.getInt("city"));
	}

	@Test
	public void avatarAndWallPhotosChangeAndAnIncompleteProfileSavesOnRequest() throws Exception {
		User me = UMSSDKTest.signInByPhone(server, "13900000002");
		// Four old wall photos are stored first, and the wall then shows them plus an add cell,
		// five items in all.
		String[] old = new String[4];
		for (int i = 0; i < old.length; i++) {
			old[i] = server.url() + "/files/none/old" + i + ".png";
		}
		new Result<ArrayList<String>>() {{ SnsDataApi.addUserPhotos(old, this); }}.ok();
		addImage();
		Activity profile = open(me, true);
		RecyclerView wall = profile.findViewById(R.id.recyclerView);
		PhotoAdapter photos = (PhotoAdapter) wall.getAdapter();
		waitFor(() -> photos.getItemCount() == 5);

		// A long click on the avatar offers the album, and once the new avatar is set the
		// add-avatar prompt hides.
		profile.findViewById(R.id.ivLogo).performLongClick();
		dialog().findViewById(R.id.tvUploadAlbum).performClick();
		pickFirstPhoto();
		waitFor(() -> profile.findViewById(R.id.llAddAvatar).getVisibility() == View.GONE);
		// the wall: one from the album and one from the camera make six, and no add cell is left
		cell(wall, 4).performClick();
		dialog().findViewById(R.id.tvUploadAlbum).performClick();
		pickFirstPhoto();
		// getUrlValues holds only the photos added on this screen and not yet saved, so it grows
		// by one with each pick.
		waitFor(() -> photos.getUrlValues().length == 1);
		String album = photos.getUrlValues()[0];
		cell(wall, 5).performClick();
		dialog().findViewById(R.id.tvUploadCamera).performClick();
		// The camera is launched from a MobUIShell page, and its result is fed back with a bitmap
		// in "data", the extra a camera app returns its thumbnail in.
		Activity camera = shell();
		Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", shot));
		waitFor(() -> photos.getUrlValues().length == 2);
		assertEquals(6, photos.getItemCount());
		// the camera photo, not saved yet, and an old one are deleted; the wall is told each count it shows
		int[] told = {6};
		// Counts inserts minus removes from here on, starting from the six items shown, so it must
		// end equal to the adapter's own count.
		photos.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			public void onItemRangeInserted(int start, int count) {
				told[0] += count;
			}

			public void onItemRangeRemoved(int start, int count) {
				told[0] -= count;
			}
		});
		// Deleting the unsaved camera photo only drops it from the new URLs. Deleting the old
		// photo at cell 0 records its id in getDeletedIds for the save.
		cell(wall, 5).performLongClick();
		dialog().findViewById(R.id.tvDelete).performClick();
		assertArrayEquals(new String[] {album}, photos.getUrlValues());
		cell(wall, 0).performLongClick();
		dialog().findViewById(R.id.tvDelete).performClick();
		waitFor(() -> photos.getDeletedIds().length == 1);
		// Four photos remain, so the add cell returns, giving five items, and the observer saw the
		// same net change of minus one.
		assertEquals(5, photos.getItemCount());
		assertEquals(5, told[0]);

		profile.findViewById(R.id.tvSave).performClick();
		assertEquals(app.getString(R.string.user_info_not_complete_tip), ((TextView) dialog().findViewById(R.id.tvTip)).getText().toString());
		// On this prompt Cancel goes on and saves, while Sure stays, as the next test shows.
		dialog().findViewById(R.id.tvCancel).performClick();
		waitFor(profile::isFinishing);
		HashSet<String> wallUrls = new HashSet<String>();
		for (UserPhoto photo : new Result<ArrayList<UserPhoto>>() {{ SnsDataApi.getUserPhotos(me.id.get(), this); }}.ok()) {
			wallUrls.add(photo.img_url.get());
		}
		// old0 was deleted and the camera photo never saved, so the wall holds the other three old
		// photos and the album one.
		assertEquals(new HashSet<String>(Arrays.asList(old[1], old[2], old[3], album)), wallUrls);

		// the saved avatar shows large
		User saved = new Result<User>() {{ UMSSDK.getLoginUser(this); }}.ok();
		assertNotNull(saved.avatar.get());
		open(saved, true).findViewById(R.id.ivLogo).performLongClick();
		dialog().findViewById(R.id.tvScanBigPhoto).performClick();
		Intent large = shadowOf(app).getNextStartedActivity();
		assertEquals(ThumbActivity.class.getName(), large.getComponent().getClassName());
		// The large view gets the one of the saved avatar URLs that ends in 800.png.
		String largest = large.getStringArrayListExtra("image_urls").get(0);
		assertTrue(Arrays.asList(saved.avatar.get()).contains(largest));
		assertTrue(largest, largest.endsWith("/800.png"));
	}

	@Test
	public void anUnsavedChangeIsAskedAboutOnLeaving() throws Exception {
		User me = UMSSDKTest.signInByPhone(server, "13900000003");
		Activity profile = open(me, true);
		profile.findViewById(R.id.rlNickName).performClick();
		((EditText) dialog().findViewById(R.id.etNickName)).setText("Tom");
		dialog().findViewById(R.id.tvSure).performClick();
		// Save on an incomplete profile asks; thinking again stays
		profile.findViewById(R.id.tvSave).performClick();
		dialog().findViewById(R.id.tvSure).performClick();
		assertFalse(profile.isFinishing());
		ArrayList<View> navigation = new ArrayList<View>();
		// The toolbar's navigation button is its first ImageButton.
		find(profile.findViewById(R.id.toolbar), ImageButton.class, navigation);
		navigation.get(0).performClick();
		assertEquals(app.getString(R.string.modify_user_info_save_tip), ((TextView) dialog().findViewById(R.id.tvTip)).getText().toString());
		// Cancel on the save prompt leaves without saving, so the nickname column is still null.
		dialog().findViewById(R.id.tvCancel).performClick();
		assertTrue(profile.isFinishing());
		ResultSet row = server.db.createStatement().executeQuery("SELECT nickname FROM ums_user WHERE id = '" + me.id.get() + "'");
		assertTrue(row.next());
		assertNull(row.getString(1));
	}

	@Test
	public void anotherUsersProfileShowsPhotosTakesALikeReportsAndDeletesTheMatch() throws Exception {
		// The other user signs in first, sets the nickname Ann and adds two wall photos under
		// their own id; the test then signs in as a second user.
		User other = UMSSDKTest.signInByPhone(server, "13900000011");
		HashMap<String, Object> change = new HashMap<String, Object>();
		change.put(other.nickname.getName(), "Ann");
		new Result<Void>() {{ UMSSDK.updateUserInfo(change, this); }}.ok();
		String[] wallUrls = {server.url() + "/files/none/p0.png", server.url() + "/files/none/p1.png"};
		new Result<ArrayList<String>>() {{ SnsDataApi.addUserPhotos(wallUrls, this); }}.ok();
		String me = UMSSDKTest.signInByPhone(server, "13900000012").id.get();
		// Ann is fetched by id, so the profile shows her stored data.
		User ann = new Result<ArrayList<User>>() {{ UMSSDK.getUserListByIDs(new String[] {other.id.get()}, this); }}.ok().get(0);

		Activity profile = open(ann, false);
		assertEquals(View.GONE, profile.findViewById(R.id.tvSave).getVisibility());
		RecyclerView wall = profile.findViewById(R.id.recyclerView);
		// Another user's wall shows just their two photos, with no add cell.
		waitFor(() -> wall.getAdapter().getItemCount() == 2);
		cell(wall, 1).performClick();
		Intent large = shadowOf(app).getNextStartedActivity();
		assertEquals(Arrays.asList(wallUrls), large.getStringArrayListExtra("image_urls"));
		// Tapping a photo opens the large view on the full URL list, with that cell's index.
		assertEquals(1, large.getIntExtra("image_index", -1));
		ArrayList<Integer> heard = new ArrayList<Integer>();
		// Listens for the like broadcast: its "doit" extra is 1 for a like and 0 for a pass,
		// recorded in click order.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getIntExtra("doit", -1));
			}
		}, new IntentFilter("com.jalvonex.tpl.sns.dothepeople"));
		profile.findViewById(R.id.ivLove).performClick();
		// Idling delivers the broadcast before the next screen is opened.
		idle();
		open(ann, false).findViewById(R.id.ivNoLove).performClick();
		idle();
		assertEquals(Arrays.asList(1, 0), heard);
		// Liking closes the profile.
		assertTrue(profile.isFinishing());

		profile = open(ann, false);
		profile.findViewById(R.id.ivOptionMore).performClick();
		// Without a match, the delete-match option is hidden.
		assertEquals(View.GONE, dialog().findViewById(R.id.tvDeleteMatch).getVisibility());
		dialog().findViewById(R.id.tvInform).performClick();
		Intent inform = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(InformActivity.class.getName(), inform.getComponent().getClassName());
		assertEquals(ann.id.get(), inform.getStringExtra("target_user_id"));
		assertEquals("Ann", inform.getStringExtra("target_user_nick"));
		// Handing back RESULT_OK from the report screen shows the report-success tip.
		shadowOf(profile).receiveResult(inform, Activity.RESULT_OK, null);
		assertEquals(app.getString(R.string.inform_success_tip), ((TextView) dialog().findViewById(R.id.tvTip)).getText().toString());

		// opened from a chat with a match: no like, and the match can be deleted
		new Result<ArrayList<String>>() {{ SnsDataApi.addMatchContact(me, ann.id.get(), this); }}.ok();
		// Started with the flags a chat passes, the screen hides the like button and offers
		// deleting the match.
		UserInfoActivity.startWithDeleteMatch(app, ann.tabulate(), false, true);
		profile = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, profile.findViewById(R.id.ivLove).getVisibility());
		profile.findViewById(R.id.ivOptionMore).performClick();
		dialog().findViewById(R.id.tvDeleteMatch).performClick();
		dialog().findViewById(R.id.tvSure).performClick();
		waitFor(() -> ShadowToast.showedCustomToast(app.getString(R.string.delete_match_success), R.id.tv));
		// Waiting and idling again gives any second toast time to appear, so the count checks that
		// the success is told only once.
		Thread.sleep(500);
		idle();
		assertEquals("told once", 1, shadowOf(app).getShownToasts().stream().filter(t -> app.getString(R.string.delete_match_success)
				.equals(((TextView) t.getView().findViewById(R.id.tv)).getText().toString())).count());
		// The match is gone from the server for this pair.
		assertEquals(0, new Result<ArrayList<MatchIntent>>() {{ SnsDataApi.getMatchContacts(me, ann.id.get(), this); }}.ok().size());
	}

	@Test
	public void thePhotoDialogHandsOnThePhotosPickedFromTheAlbum() throws Exception {
		addImage();
		// The dialog is built directly on an own-profile screen, to test its album callback on its
		// own.
		PhotoOptionDialog options = new PhotoOptionDialog(open(UMSSDKTest.signInByPhone(server, "13900000004"), true), 1);
		ArrayList<List<PhotoItem>> got = new ArrayList<List<PhotoItem>>();
		options.setModifyImageCallback(new PhotoOptionDialog.ModifyImageCallback() {
			public void onBitmapGot(Bitmap bitmap) {
			}

			public void onPhotosChanged(List<HashMap<String, Object>> urls, List<PhotoItem> photos) {
				got.add(photos);
			}
		});
		options.setList(new ArrayList<String>(), null, 0);
		options.show();
		options.findViewById(R.id.tvUploadAlbum).performClick();
		pickFirstPhoto();
		// onPhotosChanged reports the picked photos, so one album pick gives a list of one.
		waitFor(() -> !got.isEmpty());
		assertEquals(1, got.get(0).size());
	}

	@Test
	public void pickersMadeInCodeFollowTheirWheelsAndShowTheirTags() {
		// a choice given its first wheel only; its third wheel follows a new first one though the second stood at 0
		ArrayList<Choice> tree = choice("", choice("A", choice("A1", choice("a1"), choice("a2"))), choice("B", choice("B1", choice("b1")))).children;
		SingleChoiceView picker = new SingleChoiceView(Robolectric.setupActivity(Activity.class), "modify_location", tree);
		picker.setSelections(new int[] {0});
		picker.show();
		// Zero steps on the first two wheels and one on the third select a2.
		spin(picker, 0, 0, 1);
		picker.show();
		// Moving the first wheel to B must also move the third wheel to B1's only child.
		spin(picker, 1);
		assertEquals("b1", picker.getDialogSelections()[2].text);

		// tags on two lines, the first the wider, and a selected one
		TagView tags = new TagView(app);
		tags.setDatas(Arrays.asList("a", "b", "c"));
		View first = tags.getChildAt(0);
		first.measure(0, 0);
		// Room for twice the first tag's width plus 25 pixels keeps two tags on the first line and
		// puts the third below.
		tags.measure(View.MeasureSpec.makeMeasureSpec(2 * first.getMeasuredWidth() + 25, View.MeasureSpec.AT_MOST), 0);
		tags.layout(0, 0, tags.getMeasuredWidth(), tags.getMeasuredHeight());
		assertEquals(first.getTop(), tags.getChildAt(1).getTop());
		tags.getChildAt(2).performClick();
		// Selecting a tag gives it a background and white text.
		assertNotNull(tags.getChildAt(2).getBackground());
		assertEquals(app.getResources().getColor(R.color.white), ((TextView) tags.getChildAt(2)).getCurrentTextColor());
	}

	/**
	 * Builds one picker node with its label and children; choice("") serves as a root whose
	 * children are the top level.
	 */
	static Choice choice(String text, Choice... children) {
		Choice c = new Choice();
		c.text = text;
		c.children.addAll(Arrays.asList(children));
		return c;
	}

	private Activity open(User user, boolean isMe) {
		// The starter puts its intent on the application, so the next activity started there is
		// the profile to build.
		UserInfoActivity.start(app, user.tabulate(), isMe);
		return Robolectric.buildActivity(UserInfoActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/** The photo view of the wall's cell at the position, laid out. */
	static View cell(RecyclerView wall, int position) {
		// 100 ms of main looper time lets the RecyclerView lay out; a position that is not laid
		// out has no holder, and the lookup below then fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return wall.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv);
	}

	/** One image in the media store, for the album, and the right to read it. */
	public static void addImage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// NewsPagesTest.Media is registered as the media store's provider, so the album pages
		// query the row inserted here.
		Robolectric.setupContentProvider(NewsPagesTest.Media.class, MediaStore.AUTHORITY);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, UMSSDKTest.image());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// Camera and storage permissions are granted up front, so the pickers open without asking.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** In the album picker just opened: the first folder's first photo. */
	public static void pickFirstPhoto() throws Exception {
		AdapterView<?> folders = shell().findViewById(R.id.lvPhotoFolder);
		// The folder list loads asynchronously. Its first row's view is built from the adapter and
		// clicked, which opens that folder's grid in a new shell page.
		waitFor(() -> folders.getAdapter().getCount() > 0);
		folders.getAdapter().getView(0, null, folders).performClick();
		Activity gallery = shell();
		AdapterView<?> grid = gallery.findViewById(R.id.gvPhoto);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivSelect).performClick();
		// The toolbar's right button confirms the selection and returns the photo to the page that
		// asked for it.
		gallery.findViewById(R.id.tvToolbarRight).performClick();
	}

	/** The page a jimu page or the SDK just opened. */
	static Activity shell() {
		// Builds the activity most recently started on the application as a MobUIShell, the host
		// page that both the album picker and the camera flow use here.
		return Robolectric.buildActivity(MobUIShell.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	static Dialog dialog() {
		// Returns the newest dialog shown, which is the one the last click opened.
		return ShadowDialog.getLatestDialog();
	}

	/** Turns each wheel of the choice dialog on by the given number of items, then confirms. */
	static void spin(Dialog choice, int... steps) {
		// Lets the dialog and its wheels lay out first, since the drag length depends on each
		// wheel's height.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ArrayList<View> wheels = new ArrayList<View>();
		find(choice.getWindow().getDecorView(), FlywheelView.class, wheels);
		for (int i = 0; i < steps.length; i++) {
			View wheel = wheels.get(i);
			// A fifth of the wheel's height counts as one item. With a 500-pixel wheel, 2 steps
			// press at y=200 and drag to 0, an upward pull of two items; -2 presses at -200 and
			// drags down instead.
			float pull = steps[i] * wheel.getHeight() / 5f;
			touch(wheel, MotionEvent.ACTION_DOWN, pull);
			touch(wheel, MotionEvent.ACTION_MOVE, 0);
			touch(wheel, MotionEvent.ACTION_UP, 0);
		}
		ArrayList<View> buttons = new ArrayList<View>();
		find(choice.getWindow().getDecorView(), TextView.class, buttons);
		// The confirm button is taken to be the last TextView in view order.
		buttons.get(buttons.size() - 1).performClick();
	}

	static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 10, y, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled after dispatch, since obtain takes it from a shared pool.
		e.recycle();
	}

	static void find(View v, Class<?> type, ArrayList<View> out) {
		// Searches depth-first in child order; a matching view is added, and its own children are
		// not searched.
		if (type.isInstance(v)) {
			out.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	static void idle() {
		// Runs every task due now on the main looper, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
