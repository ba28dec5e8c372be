package com.obbetix.eim.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obbetix.eim.R;
import com.obbetix.eim.Screens;
import com.obbetix.eim.activity.BaseActivity;
import com.obbetix.eim.activity.FriendCircleActivity;
import com.obbetix.eim.activity.MainTabActivity;
import com.obbetix.eim.activity.PostPhotoActivity;
import com.obbetix.eim.apis.APIURLConfigs;
import com.obbetix.eim.event.PostEvent;
import com.obbetix.eim.im.ui.view.VideoRecordView;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.service.PostStoryService;
import com.obbetix.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The feed tab and posting photos and a recorded video to it, through the server's storage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest
{
	/** The server's storage, on the app's server host and port. */
	private static final String STORAGE = "http://" + APIURLConfigs.BASE_URL + ":" + APIURLConfigs.DEFAULT_PORT;

	@Before
	public void phone() throws Exception
	{
		// Registered before each test, so the app's gallery queries reach Gallery under the media
		// store's authority.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	@After
	public void stopServer() throws Exception
	{
		Screens.endProcess();
	}

	@Test
	public void feedLoadsMoreAndDeletesOwnPost() throws Exception
	{
		MainTabActivity main = Screens.loggedIn("13800000004");
		// 15 more posts by another user: 25 in the feed, 20 a page
		for (int i = 0; i < 15; i++) {
			JSONObject post = new JSONObject();
			post.put("id", "s" + (2000 + i));
			post.put("type", "resource");
			post.put("name", "旧照片" + i);
			post.put("avType", "pic");
			post.put("picUrls", new JSONArray());
			post.put("owner", "u5");
			// The seconds run from 10 to 24, all two digits, so the times also sort in order as
			// text.
			post.put("createdAt", "2024-01-01T00:00:" + (10 + i) + ".000Z");
			Server.store().stories.put(post.getString("id"), post);
		}
		Activity feed = Screens.tab(main, R.id.main_tab_feed);
		RecyclerView list = (RecyclerView) feed.findViewById(R.id.rv_person_news);
		// 21 rows: the first page of 20 posts and one row beyond them. After the second page, 26
		// is all 25 posts and that row.
		Screens.waitFor(() -> list.getAdapter().getItemCount() == 21);
		// Scrolling far past the end makes the list load its next page.
		list.scrollBy(0, 100000);
		Screens.waitFor(() -> list.getAdapter().getItemCount() == 26);
		list.scrollBy(0, 100000);
		Screens.waitFor(() -> Screens.texts(list).contains("没有更多数据"));

		// my own post shows 删除, others' do not
		list.scrollToPosition(2);
		Screens.waitFor(() -> Screens.texts(list).contains("现场照片"));
		// A post by another user has its delete hidden.
		assertEquals(View.GONE, item(list, "现场照片").findViewById(R.id.tv_delete).getVisibility());
		list.scrollToPosition(3);
		Screens.waitFor(() -> Screens.texts(list).contains("今天的晚霞"));
		item(list, "今天的晚霞").findViewById(R.id.tv_delete).performClick();
		// "今天的晚霞" is post s7. Both sides must agree: the server dropped it, and the list lost
		// exactly one row.
		Screens.waitFor(() -> !Server.store().stories.containsKey("s7") && list.getAdapter().getItemCount() == 25);
		Screens.waitFor(() -> !Screens.texts(list).contains("今天的晚霞") && Screens.texts(list).contains("现场照片"));
	}

	/** Two of my posts deleted one right after the other: just those two leave the feed. */
	@Test
	public void deletesTwoOwnPostsOneRightAfterTheOther() throws Exception
	{
		MainTabActivity main = Screens.loggedIn("13800000004");
		String[] names = {"早上的云", "中午的云"};
		for (int i = 0; i < 2; i++) {
			// A clone of s7 keeps its owner, so both copies are the user's own and show 删除.
			JSONObject post = (JSONObject) Server.store().stories.get("s7").clone();
			post.put("id", "s300" + i);
			post.put("name", names[i]);
			post.put("picUrls", new JSONArray());
			post.put("createdAt", "2024-06-01T00:00:0" + i + ".000Z");
			Server.store().stories.put("s300" + i, post);
		}
		Activity feed = Screens.tab(main, R.id.main_tab_feed);
		RecyclerView list = (RecyclerView) feed.findViewById(R.id.rv_person_news);
		Screens.waitFor(() -> Screens.texts(list).contains("早上的云") && Screens.texts(list).contains("中午的云"));
		// Taken before the deletes, so each delete must remove exactly one row.
		int count = list.getAdapter().getItemCount();
		// both taps before either answer arrives
		item(list, "早上的云").findViewById(R.id.tv_delete).performClick();
		item(list, "中午的云").findViewById(R.id.tv_delete).performClick();
		Screens.waitFor(() -> !Server.store().stories.containsKey("s3000") && !Server.store().stories.containsKey("s3001")
				&& list.getAdapter().getItemCount() == count - 2);
		Screens.waitFor(() -> true);
		String shown = Screens.texts(list);
		assertFalse(shown, shown.contains("的云"));
		// Another post still shows, so the list was not simply emptied.
		assertTrue(shown, shown.contains("深夜食堂推荐"));
	}

	@Test
	public void postTwoPhotosFromTheGallery() throws Exception
	{
		MainTabActivity main = Screens.loggedIn("13800000004");
		// DATE_ADDED 2000 is later than 1000, so IMG_2 comes first in the grid.
		photo("Camera/IMG_1.jpg", 1000);
		photo("Camera/IMG_2.jpg", 2000);
		FriendCircleActivity feed = (FriendCircleActivity) Screens.tab(main, R.id.main_tab_feed);
		Activity picker = publish(main, feed, 0);
		RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_photos);
		Screens.waitFor(() -> grid.getChildCount() == 3);    // the camera, then the photos newest first
		// on the start's screen the cells stay square
		Screens.shot(picker, "picker");
		// A cell is as high as it is wide.
		assertEquals(grid.getChildAt(1).getWidth(), grid.getChildAt(1).getHeight());
		check(grid, 1);
		check(grid, 2);
		// Two picked of at most 9.
		assertEquals("完成(2/9)", ((TextView) picker.findViewById(R.id.photo_picker_right_tv)).getText().toString());
		Screens.click(picker, R.id.photo_picker_right_tv);
		Activity compose = result(main, picker);
		assertEquals(2, ((RecyclerView) compose.findViewById(R.id.rv_post_photos)).getAdapter().getItemCount());
		Screens.type(compose, R.id.et_post_content, "海边的早晨");
		clickText(compose.getWindow().getDecorView(), "发布");
		post();

		JSONObject story = posted(feed, "海边的早晨");
		assertEquals("pic", story.getString("avType"));
		// the new card spans the feed, its 删除 at the right edge
		RecyclerView list = (RecyclerView) feed.findViewById(R.id.rv_person_news);
		Screens.shot(feed, "feed");
		// The first card is as wide as the list.
		assertEquals(list.getWidth(), list.getChildAt(0).getWidth());
		JSONArray keys = story.getJSONArray("picUrls");
		assertEquals(2, keys.size());
		for (Object key : keys) {
			// the feed's picture resolves to the server's storage, which serves the uploaded picture
			String url = OssUploader.getAbsoluteUrl((String) key);
			assertTrue(url, url.startsWith(STORAGE + "/pic/user/") && url.endsWith(".jpg"));
			// ImageIO.read gives null for bytes that are not a picture, so this checks the stored
			// file decodes.
			assertNotNull(ImageIO.read(new URL(url)));
		}
	}

	@Test
	public void postRecordedVideo() throws Exception
	{
		MainTabActivity main = Screens.loggedIn("13800000004");
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());    // the phone's back camera
		FriendCircleActivity feed = (FriendCircleActivity) Screens.tab(main, R.id.main_tab_feed);
		Activity recorder = publish(main, feed, 1);
		Screens.click(recorder, R.id.video_tv_control_bar);
		// the camera records: the file it writes and the frame the thumbnail is taken from
		String video = ((VideoRecordView) recorder.findViewById(R.id.video_recorder)).getOutputPath();
		// The 12 bytes written here are the recording; the length check on the stored video
		// compares against them.
		Files.write(new File(video).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
		ShadowMediaMetadataRetriever.addFrame(video, 1000, Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
		// The second tap on the same bar stops the recording and hands the video on.
		Screens.click(recorder, R.id.video_tv_control_bar);
		Activity compose = result(main, recorder);
		assertEquals(View.VISIBLE, compose.findViewById(R.id.fl_post_video).getVisibility());
		Screens.type(compose, R.id.et_post_content, "录一段");
		clickText(compose.getWindow().getDecorView(), "发布");
		post();

		JSONObject story = posted(feed, "录一段");
		assertEquals("video", story.getString("avType"));
		assertTrue(story.getString("image").startsWith("pic/user/"));
		URL url = new URL(OssUploader.getAbsoluteUrl(story.getString("url")));
		assertTrue(url.toString(), url.toString().startsWith(STORAGE + "/video/user/"));
		// The storage serves exactly the 12 bytes written above.
		assertEquals(12, url.openConnection().getContentLength());
	}

	@Test
	public void failedUploadReopensTheComposer() throws Exception
	{
		MainTabActivity main = Screens.loggedIn("13800000004");
		photo("Camera/IMG_3.jpg", 3000);
		FriendCircleActivity feed = (FriendCircleActivity) Screens.tab(main, R.id.main_tab_feed);
		Activity picker = publish(main, feed, 0);
		RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_photos);
		Screens.waitFor(() -> grid.getChildCount() == 2);
		check(grid, 1);
		Screens.click(picker, R.id.photo_picker_right_tv);
		Activity compose = result(main, picker);
		Screens.type(compose, R.id.et_post_content, "没传上去");
		clickText(compose.getWindow().getDecorView(), "发布");
		// Registered after 发布 and before the service runs, so the server stops just as the upload
		// begins.
		EventBus.getDefault().register(new NetworkDrop());
		post();
		Screens.waitFor(() -> "上传失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(feed.getLoadingDialog().isShowing());
		Activity again = Screens.follow(main);
		assertTrue(again instanceof PostPhotoActivity);
		assertEquals("没传上去", ((TextView) again.findViewById(R.id.et_post_content)).getText().toString());
		assertEquals(1, ((RecyclerView) again.findViewById(R.id.rv_post_photos)).getAdapter().getItemCount());
		// Still the 9 seed stories: the failed post stored nothing.
		assertEquals(9, Server.store().stories.size());
		// sent again with the server still away: it fails before the upload, as it says, and comes back again
		ShadowToast.reset();
		clickText(again.getWindow().getDecorView(), "发布");
		post();
		Screens.waitFor(() -> "上传失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Screens.follow(main) instanceof PostPhotoActivity);
	}

	@Test
	public void previewsThePhotoTappedInAnAlbumWithoutTheCamera() throws Exception
	{
		MainTabActivity main = Screens.loggedIn("13800000004");
		photo("Camera/IMG_1.jpg", 1000);
		photo("Screenshots/S_1.jpg", 2000);
		FriendCircleActivity feed = (FriendCircleActivity) Screens.tab(main, R.id.main_tab_feed);
		Activity picker = publish(main, feed, 0);
		final RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_photos);
		Screens.waitFor(() -> grid.getChildCount() == 3);
		// the camera tile is only in the album of all photos; the camera album shows just its photo
		Screens.click(picker, R.id.btn_filter);
		// The album list is the only child of the dialog's content.
		final ListView albums = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// Three rows: all photos, then the folders, with Camera at position 2.
		Screens.waitFor(() -> albums.getChildCount() == 3);
		assertEquals("Camera", ((TextView) albums.getChildAt(2).findViewById(R.id.tv_directory_name)).getText().toString());
		albums.performItemClick(albums.getChildAt(2), 2, 2);
		// A single cell: the camera tile is gone from this album.
		Screens.waitFor(() -> grid.getChildCount() == 1);
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
		Activity preview = Screens.follow(picker);
		assertEquals("1/1", ((TextView) preview.findViewById(R.id.tv_photo_view_index)).getText().toString());
	}

	/** The network goes away once the upload starts (PostStoryService announces it before sending). */
	public static class NetworkDrop
	{
		public void onEvent(PostEvent event)
		{
			// Acts only on the upload start, and once: it unregisters itself.
			if (event.getType() == PostEvent.PostEventType.BT_POST_PHOTO_START) {
				Server.stop();
				EventBus.getDefault().unregister(this);
			}
		}
	}

	/** Taps the feed's publish button and the choice (0 photos, 1 video); returns the screen it opens. */
	private static Activity publish(MainTabActivity main, Activity feed, int choice) throws Exception
	{
		// Granted first, so the screens go on instead of stopping at a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		Screens.waitFor(() -> feed.findViewById(R.id.action_publish_news) != null);
		feed.findViewById(R.id.action_publish_news).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
		Screens.waitFor(() -> items.getChildCount() == 2);
		// Position and id are both the choice.
		items.performItemClick(items.getChildAt(choice), choice, choice);
		return Screens.follow(main);
	}

	/**
	 * Hands a finished screen's result to the feed tab that asked for it, as the tab host does (Robolectric does not
	 * record which embedded activity started it); returns the screen the feed opens next.
	 */
	private static Activity result(MainTabActivity main, Activity done) throws Exception
	{
		assertTrue(done.isFinishing());
		// The started-for-result record lands on the tab host, so the request code is taken from
		// it.
		int requestCode = shadowOf(main).getNextStartedActivityForResult().requestCode;
		((FriendCircleActivity) main.getLocalActivityManager().getCurrentActivity()).onActivityResult(requestCode,
				shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		return Screens.follow(main);
	}

	/** Runs the post the composer handed to PostStoryService, as the system would start the service. */
	private static void post()
	{
		Intent intent;
		// Services started meanwhile are skipped. If PostStoryService was never started, intent
		// ends up null and this throws.
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!intent.getComponent().getClassName().equals(PostStoryService.class.getName()));
		// Flags 0 and start id 1, as for the service's first start.
		Robolectric.buildService(PostStoryService.class, intent).create().startCommand(0, 1);
	}

	/** Waits for the post to be published and to head the reloaded feed; returns it as the server stored it. */
	private static JSONObject posted(BaseActivity feed, String text) throws Exception
	{
		RecyclerView list = (RecyclerView) feed.findViewById(R.id.rv_person_news);
		Screens.waitFor(() -> Server.store().stories.size() == 10 && !feed.getLoadingDialog().isShowing());
		// on top, as the server lists it now (the placeholder shown while uploading has no time)
		Screens.waitFor(() -> Screens.texts(list.getChildAt(0)).startsWith("听众小李\n刚刚\n删除\n" + text + "\n"));
		// The server gives the new post the id s1001, and it belongs to u4, the logged-in user.
		JSONObject story = Server.store().stories.get("s1001");
		assertEquals(text, story.getString("name"));
		assertEquals("u4", story.getString("owner"));
		return story;
	}

	private static View item(RecyclerView list, String text)
	{
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no item " + text);
	}

	/** Ticks the box on the picker's cell. */
	private static void check(RecyclerView grid, int cell)
	{
		((ViewGroup) grid.getChildAt(cell)).getChildAt(1).performClick();
	}

	private static boolean clickText(View view, String text)
	{
		// Hidden views with the same text are passed by; the first shown match, depth first, takes
		// the click.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A small real picture in a folder of the phone's DCIM, and its row in the media store as the phone keeps it. */
	private static File photo(String name, long added) throws Exception
	{
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The bucket id comes from the folder path's hash, so photos in one folder share an album.
		row.put(MediaStore.Images.Media.BUCKET_ID, file.getParent().hashCode());
		row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
		row.put(MediaStore.Images.Media.DATE_ADDED, added);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		return file;
	}

	/** The phone's media store (its images table), which Robolectric does not have. */
	public static class Gallery extends ContentProvider
	{
		private SQLiteDatabase db;

		@Override
		public boolean onCreate()
		{
			// A null path makes an in-memory database, which is gone with the provider.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, bucket_id TEXT,"
					+ " bucket_display_name TEXT, date_added INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			return db.query("images", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			// A failed insert returns -1, which ends up as the new row's id in the URI.
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			// Deletes and updates change nothing and report 0 rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}
}
