/*
 * Robolectric tests carry out story and media jobs the way a user does and check the results
 * against the server's store. login keeps the main screen and binds a PlaybackService, so audio
 * screens play through an instance the test can read. fromFeed opens the feed tab, scrolls until
 * the card with a given text is laid out, taps one of its parts and returns the screen that tap
 * started. tap, row and withText find views by their exact text. waitText turns a timed-out wait
 * into an error that lists everything the screen shows. The process is ended after each test.
 */
package com.obbetix.eim.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.obbetix.eim.R;
import com.obbetix.eim.Screens;
import com.obbetix.eim.activity.InfoPlayerActivity;
import com.obbetix.eim.activity.MainTabActivity;
import com.obbetix.eim.activity.MusicPlayActivity;
import com.obbetix.eim.activity.RoomActivity;
import com.obbetix.eim.activity.StoryActivity;
import com.obbetix.eim.apis.APIURLConfigs;
import com.obbetix.eim.manager.OssUploader;
import com.obbetix.eim.service.PlaybackService;
import com.obbetix.eim.service.RemoteControlClientReceiver;
import com.obbetix.eim.view.dialog.RedPacketDialog;
import com.obbetix.eim.view.player.InfoPlayerView;
import com.obbetix.photopicker.PhotoViewActivity;
import com.obbetix.server.RoomRoutes;
import com.obbetix.server.Server;
import com.obbetix.server.StoryRoutes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import uk.co.senab.photoview.PhotoView;

/**
 * The story and media jobs (report, open, vote, up/down, comments, replies, favourites, video, audio, photos) as a user does them: from the feed tab's cards, a room and the me
 * tab's favourites to the story, reply, report, player and photo screens, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryJobsTest
{
	/** The system keeps a started service; the binder only holds it weakly. */
	private static PlaybackService playback;
	/**
	 * Set by login; the tab helpers start from it.
	 */
	private MainTabActivity main;

	@After
	public void stop() throws Exception
	{
		// Runs after every test, passed or failed, so state set up through Screens does not carry
		// into the next test.
		Screens.endProcess();
	}

	@Test
	public void opensEachStoryTypeFromItsFeedCard() throws Exception
	{
		login("13800000004");
		// Tapping the card's body opens the topic; waitTopic waits for both its comments and its
		// story.
		Activity topic = fromFeed("深夜食堂推荐", R.id.news_story_rl);
		waitTopic(topic);
		Screens.waitFor(() -> text(topic).contains("电台主播阿杰") && text(topic).contains("关注\n你心中的深夜食堂在哪里？"));
		Screens.click(topic, R.id.story_owner_follow);
		Screens.waitFor(() -> "添加关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// opened again, the story knows the author is followed: the next tap unfollows
		topic.finish();
		// Opened afresh, the follow state comes from the server, so the same button now unfollows.
		Activity again = fromFeed("深夜食堂推荐", R.id.news_story_rl);
		waitTopic(again);
		Screens.click(again, R.id.story_owner_follow);
		Screens.waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));

		Activity vote = fromFeed("下期节目你想听什么", R.id.news_story_rl);
		waitText(vote, "摇滚");
		// The vote shows its state, then its options in order.
		Screens.waitFor(() -> text(vote).contains("进行中\n民谣\n摇滚\n爵士"));

		// 活动的截止时间、地址和人数在详情页加载完后显示
		Activity activity = fromFeed("发起了一个活动", R.id.iv_content);
		waitText(activity, "周六一定到");
		Screens.waitFor(() -> activity.findViewById(R.id.webView) != null);
		WebView page = (WebView) activity.findViewById(R.id.webView);
		// The detail page is the story's html on the local server's default port.
		assertEquals("http://localhost:" + APIURLConfigs.DEFAULT_PORT + "/pic/detail/s4.html", shadowOf(page).getLastLoadedUrl());
		// The shadow WebView does not finish loading by itself, so the client's onPageFinished is
		// called by hand. The address and numbers appear only after that call.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		waitText(activity, "北京市朝阳区建国路88号\n已有 12 人报名 限额 30 人");

		// The photo part is a list, so its first child is tapped; the story screen then shows two
		// resources.
		Activity photos = fromFeed("今天的晚霞", R.id.rv_photos);
		Screens.waitFor(() -> photos.findViewById(R.id.ll_resource) != null
				&& ((ViewGroup) photos.findViewById(R.id.ll_resource)).getChildCount() == 2);

		// 节目: 卡片上的直播间 -> 直播间顶部当前节目的 "更多"
		Activity room = fromFeed("深夜食堂推荐", R.id.tv_room_name);
		waitText(room, "城市夜话 第一期");
		// The more button in the room's header opens the current program's screen.
		room.findViewById(R.id.room_header).findViewById(R.id.iv_more).performClick();
		Activity program = Screens.follow(room);
		waitText(program, "听哭了");
		Screens.waitFor(() -> text(program).startsWith("城市夜话 第一期\n电台主播阿杰"));
		program.finish();

		// ... 和主播新发的节目在聊天里的卡片; 音频节目在详情里播放
		JSONObject audio = new JSONObject();
		audio.put("type", "program");
		audio.put("avType", "audio");
		audio.put("name", "午夜电台 第二期");
		audio.put("url", "audio/seed/s6.mp3");
		audio.put("room", "r2");
		audio.put("owner", "u2");
		// A program story for room r2, owned by u2, appears in the open room's chat as a host
		// post.
		StoryRoutes.addStory(audio);
		waitText(room, "【主播po】午夜电台 第二期");
		tap(room, "【主播po】午夜电台 第二期");
		Activity second = Screens.follow(room);
		waitText(second, "午夜电台 第二期\n电台主播阿杰");
		final View player = second.findViewById(R.id.music_play_view);
		// Playback has started once the current position text is filled.
		Screens.waitFor(() -> ((TextView) player.findViewById(R.id.tv_current_pos)).length() > 0);
		assertEquals(View.VISIBLE, player.getVisibility());
	}

	@Test
	public void votesOnceAndIsToldWhenAlreadyVotedOrEnded() throws Exception
	{
		login("13800000004");
		Activity vote = fromFeed("下期节目你想听什么", R.id.news_story_rl);
		waitText(vote, "摇滚");
		// The first vote is taken: 摇滚 shows 2 votes and its share.
		tap(vote, "摇滚");
		waitText(vote, "摇滚\n2票\n 33%");
		// Option index 1 of s2 now counts 2 voters on the server.
		assertEquals(2, option("s2", 1).getIntValue("memberCount"));
		// A second vote in the same story is refused with a toast.
		tap(vote, "民谣");
		assertEquals("不可重复参与投票", ShadowToast.getTextOfLatestToast());
		vote.finish();

		// 再打开时服务器记得已经投过
		vote = fromFeed("下期节目你想听什么", R.id.news_story_rl);
		waitText(vote, "摇滚\n2票");
		// 上周最佳嘉宾 has ended: tapping an option only shows a toast, and option 0 of s3 stays at 5.
		Activity ended = fromFeed("上周最佳嘉宾", R.id.news_story_rl);
		waitText(ended, "已过期");
		tap(ended, "阿杰");
		assertEquals("投票已结束", ShadowToast.getTextOfLatestToast());
		assertEquals(5, option("s3", 0).getIntValue("memberCount"));
	}

	@Test
	public void upsAndDownsATopic() throws Exception
	{
		login("13800000004");
		Activity topic = fromFeed("深夜食堂推荐", R.id.news_story_rl);
		waitTopic(topic);
		TextView up = (TextView) topic.findViewById(R.id.story_content_item_tv_right);
		// After an up, the button shows selected with a count of 1.
		up.performClick();
		Screens.waitFor(() -> up.isSelected());
		assertEquals("1", up.getText().toString());
		topic.finish();

		// Reopened, the up state is read from the server.
		topic = fromFeed("深夜食堂推荐", R.id.news_story_rl);
		waitTopic(topic);
		TextView again = (TextView) topic.findViewById(R.id.story_content_item_tv_right);
		assertTrue(again.isSelected());
		assertEquals("1", again.getText().toString());
		TextView downAgain = (TextView) topic.findViewById(R.id.story_content_item_tv_left);
		// The down is selected with a count of 1.
		downAgain.performClick();
		Screens.waitFor(() -> downAgain.isSelected());
		assertEquals("1", downAgain.getText().toString());
		// a down takes the up back
		assertFalse(again.isSelected());
		assertEquals("0", again.getText().toString());
	}

	@Test
	public void commentsOnAStoryAndDeletesTheComment() throws Exception
	{
		login("13800000005");
		Activity topic = fromFeed("深夜食堂推荐", R.id.news_story_rl);
		waitTopic(topic);
		// Counted before the comment, so the additions and the deletion can be checked.
		int before = Server.store().comments.size();
		// 点输入框才出现发送; 空评论不发送
		topic.findViewById(R.id.et_comment).requestFocus();
		// Whitespace only counts as empty.
		Screens.type(topic, R.id.et_comment, "  ");
		Screens.click(topic, R.id.btn_send);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		Screens.type(topic, R.id.et_comment, "阿强烧烤");
		Screens.click(topic, R.id.btn_send);
		waitText(topic, "评论 2");
		// Your own comment shows with its delete control just above its text.
		assertTrue(text(topic).contains("删除\n阿强烧烤"));
		assertEquals(before + 1, Server.store().comments.size());
		// A like on a seeded comment selects it and raises its count to 1.
		TextView like = (TextView) row(topic, "楼下那家馄饨店").findViewById(R.id.tv_comment_like);
		like.performClick();
		Screens.waitFor(() -> like.isSelected() && like.getText().toString().equals("1"));

		tap(topic, "删除");
		// Deleting asks for confirmation in a dialog first.
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		waitText(topic, "评论 1");
		assertFalse(text(topic).contains("阿强烧烤"));
		assertEquals(before, Server.store().comments.size());
	}

	@Test
	public void repliesToACommentLikesAndDeletesReplies() throws Exception
	{
		login("13800000004");
		Activity topic = fromFeed("今晚聊聊你最喜欢的歌", R.id.news_story_rl);
		waitText(topic, "我最喜欢《夜空中最亮的星》");
		tap(topic, "我最喜欢《夜空中最亮的星》");
		Activity replies = Screens.follow(topic);
		waitText(replies, "好歌！今晚就放这首");
		// 顶上是评论本身, 没有点赞和删除
		assertTrue(text(replies).contains("听众小李\n2024-05-01 13:00\n我最喜欢《夜空中最亮的星》"));
		int before = Server.store().replies.size();
		// An empty reply is refused with a toast.
		Screens.click(replies, R.id.tv_send_comment_reply);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		Screens.type(replies, R.id.edt_story_comment_reply, "谢谢大家");
		Screens.click(replies, R.id.tv_send_comment_reply);
		waitText(replies, "删除\n谢谢大家");
		assertEquals(before + 1, Server.store().replies.size());

		TextView like = (TextView) row(replies, "好歌！今晚就放这首").findViewById(R.id.tv_comment_like);
		like.performClick();
		Screens.waitFor(() -> like.isSelected() && like.getText().toString().equals("1"));
		// A second tap takes the like back to 0.
		like.performClick();
		Screens.waitFor(() -> !like.isSelected() && like.getText().toString().equals("0"));

		// 删除自己的回复要先确认
		row(replies, "谢谢大家").findViewById(R.id.story_comment_delete_reply).performClick();
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
		assertTrue(text(replies).contains("谢谢大家"));
		row(replies, "谢谢大家").findViewById(R.id.story_comment_delete_reply).performClick();
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		Screens.waitFor(() -> !text(replies).contains("谢谢大家"));
		assertEquals(before, Server.store().replies.size());
	}

	@Test
	public void favouritesAStoryAndFindsItInTheMeTab() throws Exception
	{
		login("13800000005");
		Activity topic = fromFeed("深夜食堂推荐", R.id.news_story_rl);
		waitTopic(topic);
		final View star = topic.findViewById(R.id.iv_collect);
		star.performClick();
		// The star is selected and the count shows 1.
		Screens.waitFor(() -> star.isSelected());
		assertEquals("1", ((TextView) topic.findViewById(R.id.tv_collect_count)).getText().toString());
		topic.finish();

		// The me tab's favourite topics list now holds the story.
		Activity mine = Screens.tab(main, R.id.main_tab_mine);
		Screens.click(mine, R.id.mine_favorite_topic);
		Activity favourites = Screens.follow(mine);
		waitText(favourites, "收藏的话题");
		waitText(favourites, "深夜食堂推荐");
		tap(favourites, "深夜食堂推荐");
		Activity again = Screens.follow(favourites);
		assertTrue(again instanceof StoryActivity);
		waitTopic(again);
		final View starAgain = again.findViewById(R.id.iv_collect);
		// Opened from favourites, the star is still selected, and a tap clears it.
		assertTrue(starAgain.isSelected());
		starAgain.performClick();
		Screens.waitFor(() -> !starAgain.isSelected());
		assertEquals("0", ((TextView) again.findViewById(R.id.tv_collect_count)).getText().toString());
	}

	@Test
	public void emptyFavouritesShowTheListWhenARefreshBringsOne() throws Exception
	{
		login("13800000005");
		Activity mine = Screens.tab(main, R.id.main_tab_mine);
		Screens.click(mine, R.id.mine_favorite_topic);
		Activity favourites = Screens.follow(mine);
		waitText(favourites, "还没有收藏");
		// u5 favourites s9 directly on the server while the screen shows its empty state.
		Screens.call("u5", "PUT", "/api/topics/s9/favorite", null);
		// pulled down
		SwipeRefreshLayout pull = (SwipeRefreshLayout) favourites.findViewById(R.id.story_swipe_refresh);
		// The refresh listener is private, so it is read by reflection and called as a pull would
		// call it.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
		waitText(favourites, "深夜食堂推荐");
		// The empty notice is gone once the list has an item.
		assertFalse(text(favourites).contains("还没有收藏"));
	}

	@Test
	public void reportsAStory() throws Exception
	{
		login("13800000004");
		Activity topic = fromFeed("深夜食堂推荐", R.id.news_story_rl);
		waitText(topic, "举报");
		tap(topic, "举报");
		Activity report = Screens.follow(topic);
		waitText(report, "提交");
		// 没写内容不提交
		Screens.click(report, R.id.reporting_submit);
		assertEquals("请填写举报内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Server.store().feedbacks.size());

		Screens.type(report, R.id.reporting_et_title, "广告");
		Screens.type(report, R.id.reporting_et_body, "评论里有广告");
		Screens.click(report, R.id.reporting_submit);
		Screens.waitFor(() -> report.isFinishing());
		assertEquals("举报成功, 我们会尽快处理", ShadowToast.getTextOfLatestToast());
		JSONObject stored = Server.store().feedbacks.get(0);
		// The stored feedback has kind report and the typed title and body.
		assertEquals("report 广告 评论里有广告", stored.getString("kind") + " " + stored.getString("title") + " " + stored.getString("body"));
	}

	@Test
	public void playsAVideoFromFavouritesAndFromAPostedVideo() throws Exception
	{
		login("13800000004");
		Activity mine = Screens.tab(main, R.id.main_tab_mine);
		Screens.click(mine, R.id.mine_favorite_resources);
		Activity favourites = Screens.follow(mine);
		waitText(favourites, "城市夜话 第一期");
		tap(favourites, "城市夜话 第一期");
		// Tapping the favourite resource opens the video player.
		final InfoPlayerActivity player = (InfoPlayerActivity) Screens.follow(favourites);
		final InfoPlayerView video = (InfoPlayerView) player.findViewById(R.id.infoplayerview);
		// 播放时显示剩余时间
		waitText(player, "00:5");
		assertTrue(video.isPlaying());
		Screens.click(player, R.id.iv_play);
		// The play button pauses the video.
		assertFalse(video.isPlaying());
		Thread.sleep(600); // ClickUtils 丢掉 500 ms 内的连点
		Screens.click(player, R.id.iv_play);
		assertTrue(video.isPlaying());
		// 播完就关闭
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(player.isFinishing());

		// 视频节目的动态卡片: 动态页 -> 详情 (有详情页的也显示它) -> 播放
		Server.store().stories.get("s5").put("webview", "pic/detail/s5.html");
		Activity story = fromFeed("城市夜话 第一期", R.id.iv_video);
		Screens.waitFor(() -> story.findViewById(R.id.fl_video_story_content) != null
				&& story.findViewById(R.id.fl_video_story_content).getVisibility() == View.VISIBLE);
		assertEquals(OssUploader.getAbsoluteUrl("pic/detail/s5.html"), shadowOf((WebView) story.findViewById(R.id.webView)).getLastLoadedUrl());
		// Tapping the video area opens the player.
		story.findViewById(R.id.fl_video_story_content).performClick();
		Activity second = Screens.follow(story);
		// The player receives the video's absolute url as an extra.
		assertEquals(OssUploader.getAbsoluteUrl("video/seed/s5.mp4"), second.getIntent().getStringExtra("extra_video_path"));
		Screens.waitFor(() -> ((InfoPlayerView) second.findViewById(R.id.infoplayerview)).isPlaying());
	}

	@Test
	public void playsPausesAndSeeksAudio() throws Exception
	{
		// 手机: 播放服务会听来电
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		login("13800000004");
		Activity music = fromFeed("原创音乐分享：海边", R.id.tv_news_audio);
		assertTrue(music instanceof MusicPlayActivity);
		// Opening the audio card starts playback in the bound service.
		Screens.waitFor(() -> playback.isPlaying());
		Screens.click(music, R.id.iv_play_button);
		assertFalse(playback.isPlaying());
		Screens.click(music, R.id.iv_play_button);
		assertTrue(playback.isPlaying());

		SeekBar seek = (SeekBar) music.findViewById(R.id.seek_bar);
		// Positions are in milliseconds, so 30000 is 30 s. The seek runs when tracking stops,
		// hence the direct call.
		seek.setProgress(30000);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		Screens.waitFor(() -> playback.getCurrentPosition() >= 30000);

		// 来电时暂停, 挂断后接着播
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) playback.getSystemService(Context.TELEPHONY_SERVICE));
		// A ringing call pauses the service, and going idle resumes it.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(playback.isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(playback.isPlaying());

		// 耳机按键: 系统把按键交给 PlaybackService 登记的接收者, 它再让服务暂停
		shadowOf(music.getApplication()).clearStartedServices();
		new RemoteControlClientReceiver().onReceive(music, new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
		// That intent is handed to the service by hand, as the system would deliver it.
		playback.onStartCommand(shadowOf(music.getApplication()).getNextStartedService(), 0, 1);
		assertFalse(playback.isPlaying());
		// 用户暂停后来电又挂断: 仍然暂停
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(playback.isPlaying());

		// 系统在播放中结束服务: 播放器停下, 它登记的接收者也随之注销
		playback.startPlayback();
		assertTrue(playback.isPlaying());
		// Destroying the service must unregister exactly one receiver.
		int receivers = shadowOf(music.getApplication()).getRegisteredReceivers().size();
		playback.onDestroy();
		assertFalse(playback.isPlaying());
		assertEquals(receivers - 1, shadowOf(music.getApplication()).getRegisteredReceivers().size());

		// 卡片上的直播间名只打开直播间
		Activity feed = Screens.tab(main, R.id.main_tab_feed);
		Thread.sleep(250); // ClickUtils 丢掉 200 ms 内的第二次点击
		// Only the room name on the card is tapped.
		find((RecyclerView) feed.findViewById(R.id.rv_person_news), "原创音乐分享：海边").findViewById(R.id.tv_room_name).performClick();
		assertEquals(RoomActivity.class.getName(), shadowOf(feed.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// Only one activity started: the room, not the story as well.
		assertEquals(null, shadowOf(feed.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aRefreshedFeedKeepsNoCardsEarlierPacketAvatarOrCover() throws Exception
	{
		login("13800000004");
		Activity feed = Screens.tab(main, R.id.main_tab_feed);
		final RecyclerView list = (RecyclerView) feed.findViewById(R.id.rv_person_news);
		Screens.waitFor(() -> find(list, "发起了一个活动") != null);
		// The first row is the red packet card.
		final View packet = list.getChildAt(0);
		// Avatar and cover are waited for, so their absence later is not mistaken for slow
		// loading.
		Screens.waitFor(() -> avatar(packet) != null && cover(list) != null);
		packet.findViewById(R.id.news_story_rl).performClick();
		assertTrue(Screens.texts(redPacket()).contains("木知小编 发了一个红包"));
		ShadowDialog.getLatestDialog().dismiss();

		// 阿杰发了红包、去掉了头像, 活动去掉了封面; 刷新后最上面的卡片是阿杰的红包
		RoomRoutes.createRedPacket("r2", "u2", 20, 2);
		Server.store().users.get("u2").remove("avatar");
		Server.store().stories.get("s4").remove("image");
		Screens.pullToRefresh(feed, R.id.recent_news_swipe_refresh);
		Screens.waitFor(() -> Screens.texts(list.getChildAt(0)).contains("来自 城市夜话"));
		// The removed avatar and image leave no drawable, rather than one left over from before
		// the refresh.
		assertEquals(null, avatar(list.getChildAt(0)));
		assertEquals(null, cover(list));
		list.getChildAt(0).findViewById(R.id.news_story_rl).performClick();
		assertTrue(Screens.texts(redPacket()).contains("电台主播阿杰 发了一个红包"));
	}

	@Test
	public void viewsAStorysPhotosFullScreenAndSwipes() throws Exception
	{
		login("13800000004");
		Activity story = fromFeed("现场照片", R.id.rv_photos);
		final ViewGroup thumbs = (ViewGroup) story.findViewById(R.id.ll_resource);
		// The story shows three thumbnails.
		Screens.waitFor(() -> thumbs.getChildCount() == 3);
		// each thumbnail keeps its size once its photo has come
		Screens.waitFor(() -> ((ImageView) thumbs.getChildAt(2)).getDrawable() instanceof GlideDrawable);
		for (int i = 0; i < 3; i++) {
			int width = thumbs.getChildAt(i).getWidth();
			// Each width must be positive and at most 96 dp; for example, at density 2 that is 192
			// px.
			assertTrue(width > 0 && width <= 96 * story.getResources().getDisplayMetrics().density);
		}
		// Tapping the second thumbnail opens the viewer at 2 of 3.
		thumbs.getChildAt(1).performClick();
		Activity photos = Screens.follow(story);
		final TextView index = (TextView) photos.findViewById(R.id.tv_photo_view_index);
		Screens.waitFor(() -> index.getVisibility() == View.VISIBLE);
		assertEquals("2/3", index.getText().toString());
		((ViewPager) photos.findViewById(R.id.vp_photo_view)).setCurrentItem(2);
		assertEquals("3/3", index.getText().toString());
		// 点一下图片就退出
		PhotoView photo = (PhotoView) ((ViewGroup) photos.findViewById(R.id.vp_photo_view)).getChildAt(0);
		photo.getOnViewTapListener().onViewTap(photo, 10, 10);
		Screens.waitFor(() -> photos.isFinishing());
	}

	@Test
	public void previewsPickedPhotosAndReturnsTheSelection() throws Exception
	{
		// 选图页的预览 (PhotoPickerActivity 这样打开它)
		ArrayList<String> picked = new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"));
		Activity preview = Robolectric.buildActivity(PhotoViewActivity.class, PhotoViewActivity.createIntent(
				RuntimeEnvironment.getApplication(), picked, 0, picked, 2)).setup().get();
		CheckBox select = (CheckBox) preview.findViewById(R.id.cb_photo_view_select);
		// Both photos start selected, and the box counts 2.
		assertTrue(select.isChecked());
		assertEquals("选择(2)", select.getText().toString());
		// Unchecking the shown photo drops it from the selection, so back returns only b.jpg with
		// RESULT_OK.
		select.performClick();
		assertEquals("选择(1)", select.getText().toString());
		preview.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		assertEquals(Arrays.asList("/sdcard/DCIM/b.jpg"),
				shadowOf(preview).getResultIntent().getStringArrayListExtra("extra_selected_photo_paths"));
	}

	// ---- helpers: the user's way to a screen ----

	private void login(String phone) throws Exception
	{
		main = Screens.loggedIn(phone);
		Intent bind = new Intent(main, PlaybackService.class);
		// The service is kept in the static field and bound for the app, so the screens reach this
		// instance.
		playback = Robolectric.setupService(PlaybackService.class);
		shadowOf(main.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				playback.onBind(bind));
	}

	/** The feed tab, the card showing this text, a tap on its part with this id: the screen it opens. */
	private Activity fromFeed(String card, int part) throws Exception
	{
		// The feed tab is opened from the main screen that login kept.
		Activity feed = Screens.tab(main, R.id.main_tab_feed);
		final RecyclerView list = (RecyclerView) feed.findViewById(R.id.rv_person_news);
		// More than one item means the feed has loaded.
		Screens.waitFor(() -> list.getAdapter().getItemCount() > 1);
		// Scrolls one position at a time until the card is laid out. The assertion fails once
		// every item has been tried.
		for (int p = 0; find(list, card) == null; p++) {
			assertTrue("no card " + card, p < list.getAdapter().getItemCount());
			list.scrollToPosition(p);
			Screens.waitFor(() -> true);
		}
		View tap = find(list, card).findViewById(part);
		(tap instanceof RecyclerView ? ((RecyclerView) tap).getChildAt(0) : tap).performClick();
		// Returns the screen that the tap started.
		return Screens.follow(feed);
	}

	/** The owner's picture on a feed card. */
	private static Drawable avatar(View card)
	{
		// Null when the card's avatar has no picture.
		return ((ImageView) card.findViewById(R.id.civ_avatar)).getDrawable();
	}

	/** The picture of the feed's activity card. */
	private static Drawable cover(RecyclerView list)
	{
		// Null when the activity card's picture is empty.
		return ((ImageView) find(list, "发起了一个活动").findViewById(R.id.iv_content)).getDrawable();
	}

	/** The red packet dialog once it shows. */
	private static View redPacket() throws Exception
	{
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedPacketDialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The list row that shows this text. */
	private static View find(RecyclerView list, String text)
	{
		// Only rows that are laid out are searched; the result is null if no shown row has the
		// text.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the view showing exactly this text. */
	private static void tap(Activity screen, String text)
	{
		tap(screen.getWindow().getDecorView(), text);
	}

	private static void tap(View root, String text)
	{
		// Matches the exact text; the first match found depth first is used.
		View view = withText(root, text);
		assertTrue("no " + text, view != null);
		// 点到的是能点的那一层 (例如列表的一行)
		while (!view.isClickable()) {
			// A row inside an AdapterView is not clickable itself, so the list's item click runs
			// with the row's position instead.
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				list.performItemClick(view, list.getPositionForView(view), 0);
				return;
			}
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View withText(View view, String text)
	{
		// Depth first; returns the first TextView whose whole text equals the given one.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list row that shows this text. */
	private static View row(Activity screen, String text)
	{
		View view = withText(screen.getWindow().getDecorView(), text);
		// Climbs to the view directly under a RecyclerView; a text not found fails with a null
		// view.
		while (!(view.getParent() instanceof RecyclerView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static JSONObject option(String vote, int index)
	{
		// Reads the option at this index from the vote's options array in the store.
		return Server.store().stories.get(vote).getJSONArray("options").getJSONObject(index);
	}

	private static String text(Activity screen)
	{
		return Screens.texts(screen.getWindow().getDecorView());
	}

	/** The topic page once its comments and its story (owner, text, ups, bottom bar), which load apart, are shown. */
	private static void waitTopic(Activity topic) throws Exception
	{
		// The comments and the story load apart, so one text from each is waited for.
		waitText(topic, "楼下那家馄饨店");
		waitText(topic, "你心中的深夜食堂在哪里？");
	}

	private static void waitText(Activity screen, String text) throws Exception
	{
		try {
			Screens.waitFor(() -> text(screen).contains(text));
		} catch (AssertionError e) {
			// The timeout is rethrown with the text sought and everything the screen shows.
			throw new AssertionError("no \"" + text + "\" on\n" + text(screen));
		}
	}
}
