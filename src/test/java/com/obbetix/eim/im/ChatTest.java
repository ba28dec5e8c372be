/*
 * Robolectric tests that drive the app's chat screens against the server kept in the test process.
 * The logged-in user acts through the UI, while user u2 acts by posting straight to the IM relay
 * with Screens.call. The static helpers build message elements as JSON: plain text, typed media,
 * and the sender-profile element whose text is itself a JSON object of id and nickname. send posts
 * those elements, and history reads a conversation back so a test can check what the app really
 * put on the wire. Each test starts from Screens.loggedIn and uses Screens.waitFor until the
 * screen shows the expected state.
 */
package com.obbetix.eim.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obbetix.eim.R;
import com.obbetix.eim.Screens;
import com.obbetix.eim.activity.ChatActivity;
import com.obbetix.eim.activity.MainTabActivity;
import com.obbetix.eim.activity.OtherUserInfoActivity;
import com.obbetix.eim.fragment.ChatFragment;
import com.obbetix.eim.im.media.VoiceRecorder;
import com.obbetix.eim.im.ui.view.ImageMessageBubble;
import com.obbetix.eim.im.ui.view.MZVoiceRecorderView;
import com.obbetix.eim.im.ui.view.VideoMessageRow;
import com.obbetix.eim.im.ui.view.VoiceMessageRow;
import com.obbetix.server.RoomRoutes;
import com.obbetix.server.Server;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/** Private chat and room chat; the second user talks to the IM relay as another client would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest
{
	/**
	 * JUnit runs this after every test, whether it passed or failed, so the next test's
	 * Screens.loggedIn does not inherit this one's screens.
	 */
	@After
	public void tearDown() throws Exception
	{
		Screens.endProcess();
	}

	@Test
	public void privateChatFromAUsersPageReachesTheOtherUserAndBack() throws Exception
	{
		MainTabActivity main = Screens.loggedIn("13800000004");
		OtherUserInfoActivity.start(main, "u2");
		// Under Robolectric a started activity is only recorded, not launched, so the user page is
		// taken from that record here.
		Activity page = Screens.follow(main);
		// The nickname appears only once the profile has loaded, so the chat button is not tapped
		// on an empty page.
		Screens.waitFor(() -> texts(page).contains("电台主播阿杰"));
		Screens.click(page, R.id.other_user_chat);
		Activity chat = Screens.follow(page);
		Screens.waitFor(() -> texts(chat).startsWith("电台主播阿杰"));
		Screens.type(chat, R.id.et_sendmessage, "你好");
		Screens.click(chat, R.id.btn_send);
		// Screens.texts joins the texts of the views with newlines, so a nickname line followed by
		// the message line is a sent row that shows the local user's nickname.
		Screens.waitFor(() -> texts(chat).contains("听众小李\n你好"));
		// on the start's screen the sent row spans the list
		RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_rv_content);
		Screens.shot(chat, "chat");
		// Integer arithmetic: with a list 360 wide the bound is 360 * 9 / 10 = 324, so the first
		// row must be at least 325 wide.
		assertTrue(list.getChildAt(0).getWidth() > list.getWidth() * 9 / 10);

		// history returns newest first, so index 0 is the message just sent, read from u2's side
		// of the conversation with mzuser4.
		JSONObject sent = history("u2", "C2C", "mzuser4").getJSONObject(0);
		JSONArray elems = sent.getJSONArray("elems");
		assertEquals("mzuser4", sent.getString("sender"));
		assertEquals("你好", elems.getJSONObject(0).getString("text"));
		// 第二个元素是发送者资料，接收方没有它就不显示这条消息
		assertEquals("听众小李", JSON.parseObject(elems.getJSONObject(1).getString("text")).getString("nickname"));

		// The reply carries u2's own profile element, built the way the app builds its own, so the
		// chat files it under u2's nickname.
		send("u2", "C2C", "mzuser4", text("你也好"), attr("u2"));
		Screens.waitFor(() -> texts(chat).contains("电台主播阿杰\n你也好"));
	}

	@Test
	@Config(qualifiers = "w360dp-h760dp")
	public void roomChatFromTheHomeTabShowsOthersMessagesGiftsAndRedPackets() throws Exception
	{
		MainTabActivity main = Screens.loggedIn("13800000004");
		Activity home = Screens.tab(main, R.id.main_tab_discovery);
		// The room name is plain text. The loop below climbs from it to the first ancestor that
		// has a click listener, which is the room's row. Such an ancestor must exist, because
		// above the decor view getParent no longer returns a View and the cast would fail.
		Screens.waitFor(() -> find(home.getWindow().getDecorView(), "木知直播间") != null);
		View item = find(home.getWindow().getDecorView(), "木知直播间");
		while (!item.hasOnClickListeners()) {
			item = (View) item.getParent();
		}
		item.performClick();
		Activity room = Screens.follow(home);
		// the room's details (its dirty-word pattern among them) have come when its main topic shows
		Screens.waitFor(() -> texts(room).contains("今晚聊聊你最喜欢的歌"));
		find(room.getWindow().getDecorView(), "聊天").performClick();
		View chat = null;
		// Keeps the view of the last ChatFragment in the manager's list. chat stays null if there
		// is none.
		for (Fragment f : ((FragmentActivity) room).getSupportFragmentManager().getFragments()) {
			chat = f instanceof ChatFragment ? f.getView() : chat;
		}
		// An effectively final copy, so the wait lambda below can read it.
		final View chatView = chat;
		((TextView) chat.findViewById(R.id.et_sendmessage)).setText("大家好笨蛋");
		chat.findViewById(R.id.btn_send).performClick();
		// The room's pattern matches the last two characters, and they come back as two asterisks.
		Screens.waitFor(() -> Screens.texts(chatView).contains("听众小李\n大家好**"));
		// The masking happens before sending: the relay stores the masked text, not only the row
		// on screen.
		assertEquals("大家好**", history("u2", "Group", "@TGS#r1").getJSONObject(0).getJSONArray("elems").getJSONObject(0).getString("text"));

		// u2 joins the room's group on the relay before posting into it, and then sends a chat
		// line, a gift and a red packet, in that order.
		Screens.call("u2", "POST", "/im/group/join", "{\"group\":\"@TGS#r1\"}".getBytes(StandardCharsets.UTF_8));
		send("u2", "Group", "@TGS#r1", text("欢迎"), attr("u2"));
		Screens.call("u2", "POST", "/api/sendGiftToRoom", "{\"receiver\":\"r1\",\"gift\":\"g1\",\"count\":\"1\"}".getBytes(StandardCharsets.UTF_8));
		RoomRoutes.createRedPacket("r1", "u1", 30, 3);
		// The whole string must appear in one piece, so the chat line, the gift notice and the red
		// packet have to show in this order, each under its sender's nickname.
		Screens.waitFor(() -> Screens.texts(chatView).contains("电台主播阿杰\n欢迎\n电台主播阿杰\n送出 鲜花\n木知小编\n恭喜发财，大吉大利\n红包"));
	}

	@Test
	public void photoSentAndVoiceVideoPhotoReceivedShowInTheirRows() throws Exception
	{
		Screens.loggedIn("13800000004");
		Activity chat = openChat("mzhost2");
		RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_rv_content);
		// A 60 by 80 PNG in the cache dir. It is the file uploaded for the three received messages
		// and also the photo picked later.
		File photo = new File(chat.getCacheDir(), "photo.png");
		try (OutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		byte[] data = Files.readAllBytes(photo.toPath());
		// The relay answers the upload with a uuid, and the media elements refer to the file by
		// that uuid.
		String uuid = JSON.parseObject(Screens.call("u2", "POST", "/im/file", data)).getString("uuid");
		// One media object serves the sound, the video and its snapshot, and the image. Its
		// duration of 7 is what the voice row shows.
		JSONObject media = new JSONObject();
		media.put("uuid", uuid);
		media.put("size", data.length);
		media.put("duration", 7);
		media.put("width", 60);
		media.put("height", 80);
		send("u2", "C2C", "mzuser4", elem("Sound", media), attr("u2"));
		// A video element nests the media twice, once under video and once under snapshot.
		JSONObject video = elem("Video", new JSONObject());
		video.put("video", media);
		video.put("snapshot", media);
		send("u2", "C2C", "mzuser4", video, attr("u2"));
		send("u2", "C2C", "mzuser4", elem("Image", media), attr("u2"));
		// Three received messages, one row each.
		Screens.waitFor(() -> list.getAdapter().getItemCount() == 3);

		// 从选图页选中一张照片
		Intent picked = new Intent().putStringArrayListExtra("extra_selected_photo_paths", new ArrayList<>(Collections.singletonList(photo.getPath())));
		// The more button opens a dialog listing two choices. The first one starts an activity for
		// a result.
		Screens.click(chat, R.id.btn_more);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
		Screens.waitFor(() -> choices.getChildCount() == 2);
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		// The picker never runs. Its result is handed straight back with RESULT_OK and the chosen
		// path.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		// The row count reaching 4 alone is not enough. The newest relay message must be from
		// mzuser4, meaning the picked photo was actually sent.
		Screens.waitFor(() -> list.getAdapter().getItemCount() == 4 && history("u2", "C2C", "mzuser4").getJSONObject(0).getString("sender").equals("mzuser4"));
		assertEquals("Image", history("u2", "C2C", "mzuser4").getJSONObject(0).getJSONArray("elems").getJSONObject(0).getString("type"));

		// Expected row views by adapter position: the three received messages in the order they
		// were sent, oldest at the top, then the photo just sent.
		Class<?>[] rows = {VoiceMessageRow.class, VideoMessageRow.class, ImageMessageBubble.class, ImageMessageBubble.class};
		for (int i = 0; i < rows.length; i++) {
			final int position = i;
			// RecyclerView binds only rows near the visible range, so each position is scrolled to
			// and then waited for until its holder exists.
			list.scrollToPosition(position);
			Screens.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
			assertEquals(rows[i], list.findViewHolderForAdapterPosition(i).itemView.getClass());
		}
		list.scrollToPosition(0);
		// The voice row shows the sender's nickname and then the duration of 7 from the media
		// object.
		Screens.waitFor(() -> Screens.texts(list).contains("电台主播阿杰\n7\n"));
	}

	@Test
	public void historyShowsTheNewestPageThenOlderOnPullAndHidesMessagesWithoutSender() throws Exception
	{
		Screens.loggedIn("13800000004");
		// This first message and the last one have no profile element, so the chat must not show
		// them.
		send("u2", "C2C", "mzuser4", text("没有发送者资料"));
		for (int i = 1; i <= 25; i++) {
			send("u2", "C2C", "mzuser4", text("第" + i + "条"), attr("u2"));
		}
		send("u2", "C2C", "mzuser4", text("也没有"));
		// 27 = 1 + 25 + 1: the unread count includes the two messages that have no profile.
		received("mzhost2", 27);
		Activity chat = openChat("mzhost2");
		RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_rv_content);
		// The 19 rows are 第7条 through 第25条 (25 - 7 + 1 = 19). Counting the hidden newest message,
		// the first load fetched twenty.
		Screens.waitFor(() -> list.getAdapter().getItemCount() == 19);
		assertEquals("第7条", row(list, 0));
		assertEquals("第25条", row(list, 18));
		// 下拉加载更早的消息（下拉的动画在这里走不完，直接交给页面的下拉处理）
		PtrFrameLayout pull = (PtrFrameLayout) chat.findViewById(R.id.chat_rl_root);
		// The handler is a private field of PtrFrameLayout. Reflection reads it so the test can
		// call onRefreshBegin directly.
		Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
		handler.setAccessible(true);
		((PtrHandler) handler.get(pull)).onRefreshBegin(pull);
		// The older load adds 第1条 to 第6条, which is six rows, for 19 + 6 = 25. The oldest message,
		// which has no profile, stays hidden.
		Screens.waitFor(() -> list.getAdapter().getItemCount() == 25);
		assertEquals("第1条", row(list, 0));
		// The older messages are put in front, so 第7条 moves from position 0 to position 6.
		assertEquals("第7条", row(list, 6));
	}

	@Test
	public void aFailedSendIsResentFromItsRow() throws Exception
	{
		Screens.loggedIn("13800000004");
		Activity chat = openChat("mzhost2");
		// u4 is the logged-in user's record in the server store. With its _sig replaced, the send
		// fails: the failed-status icon shows and the relay stays empty.
		JSONObject me = Server.store().users.get("u4");
		String sig = me.getString("_sig");
		me.put("_sig", "expired");
		Screens.type(chat, R.id.et_sendmessage, "第一条");
		Screens.click(chat, R.id.btn_send);
		Screens.waitFor(() -> chat.findViewById(R.id.iv_msg_sent_status).isShown());
		assertEquals(0, history("u2", "C2C", "mzuser4").size());

		// With the saved signature back, a tap on the row's status icon sends the message again.
		me.put("_sig", sig);
		chat.findViewById(R.id.iv_msg_sent_status).performClick();
		Screens.waitFor(() -> !chat.findViewById(R.id.iv_msg_sent_status).isShown() && history("u2", "C2C", "mzuser4").size() > 0);
		RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_rv_content);
		// The resend reuses the failed row instead of adding a second one.
		assertEquals(1, list.getAdapter().getItemCount());
		JSONArray sent = history("u2", "C2C", "mzuser4");
		assertEquals(1, sent.size());
		// The resent message still carries both the text and the sender-profile element.
		assertEquals(2, sent.getJSONObject(0).getJSONArray("elems").size());
	}

	@Test
	public void aTapOnTheAvatarOfAMessageWithoutSenderProfileOffersAPrivateChat() throws Exception
	{
		Screens.loggedIn("13800000004");
		// 第二个元素不是发送者资料
		send("u2", "C2C", "mzuser4", text("在吗"), text("没有资料"));
		received("mzhost2", 1);
		Activity chat = openChat("mzhost2");
		RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_rv_content);
		Screens.waitFor(() -> list.getChildCount() == 1);
		// The message has no usable profile, so a tap on its avatar opens a dialog of two choices.
		// The first choice opens a private chat with the message's IM sender.
		list.getChildAt(0).findViewById(R.id.iv_user_avatar).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_simplelist_list);
		Screens.waitFor(() -> choices.getChildCount() == 2);
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		assertEquals("mzhost2", Screens.follow(chat).getIntent().getStringExtra("im_conversation_Id"));
	}

	@Test
	public void aVoiceRecordingWhoseTouchIsTakenAwayIsDropped() throws Exception
	{
		Screens.loggedIn("13800000004");
		Activity chat = openChat("mzhost2");
		// The storage state is set to mounted so the recorder can start. Holding the voice button
		// then starts a recording.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Screens.click(chat, R.id.btn_set_mode_voice);
		View speak = chat.findViewById(R.id.btn_press_to_speak);
		View recorder = chat.findViewById(R.id.chat_vrv_recorder);
		// Robolectric's SystemClock.sleep only moves its clock, so the volume meter's loop would spin and throw the
		// clock far ahead for the tests after this one: this recorder runs without the meter.
		Field meter = MZVoiceRecorderView.class.getDeclaredField("handler");
		meter.setAccessible(true);
		// A null handler turns off the volume meter described above.
		meter.set(recorder, null);
		Screens.waitFor(() -> speak.isShown());
		// The DOWN and CANCEL events take their times from the same uptime clock the framework
		// uses, with CANCEL 500 ms after DOWN.
		long t = SystemClock.uptimeMillis();
		speak.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Screens.waitFor(() -> recorder.isShown() && VoiceRecorder.getInstance().isRecording());
		// 按住说话时手势被上层拿走
		speak.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		// All three must be false: the recorder view is hidden, recording has stopped, and the
		// latest wake lock is released.
		assertFalse(recorder.isShown() || VoiceRecorder.getInstance().isRecording() || ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/**
	 * Builds ChatActivity directly from the extras it reads, using the peer both as room id and as
	 * conversation id. It returns once the title shows the peer's nickname.
	 */
	private static Activity openChat(String peer) throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("extra_room_id", peer)
				.putExtra("im_conversation_Id", peer).putExtra("im_chatType", 1);
		Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		Screens.waitFor(() -> texts(chat).startsWith("电台主播阿杰"));
		return chat;
	}

	/** Waits until the app's IM client has taken the peer's n messages: one that it polled after the chat opened would show twice. */
	private static void received(String peer, int n) throws Exception
	{
		Screens.waitFor(() -> TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).getUnreadMessageNum() == n);
	}

	private static String row(RecyclerView list, int position)
	{
		// The cast to TIMTextElem assumes the row's first element is text, which holds for every
		// message the callers of this method send.
		TIMMessage message = (TIMMessage) ((com.obbetix.mzlibs.adapter.BaseRecyclerAdapter<?>) list.getAdapter()).getItem(position);
		return ((TIMTextElem) message.getElement(0)).getText();
	}

	private static String texts(Activity activity)
	{
		return Screens.texts(activity.getWindow().getDecorView());
	}

	/**
	 * A depth-first search that returns the first TextView in child order whose text equals the
	 * given one, or null. contentEquals compares content, so styled text matches as well.
	 */
	private static View find(View view, String text)
	{
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The fields are copied first and type is set last, so a type key inside fields is
	 * overwritten.
	 */
	static JSONObject elem(String type, JSONObject fields)
	{
		JSONObject elem = new JSONObject();
		elem.putAll(fields);
		elem.put("type", type);
		return elem;
	}

	static JSONObject text(String text)
	{
		JSONObject elem = new JSONObject();
		elem.put("text", text);
		return elem("Text", elem);
	}

	/** The sender's MZMessageAttr element, as the app adds it. */
	static JSONObject attr(String userId)
	{
		// The nickname is read from the server's store. The element's text is a JSON object
		// holding only id and nickname.
		JSONObject u = Server.store().users.get(userId);
		JSONObject attr = new JSONObject();
		attr.put("id", userId);
		attr.put("nickname", u.getString("nickname"));
		return text(attr.toJSONString());
	}

	/** A message from the user, sent through the IM relay. */
	static void send(String userId, String type, String peer, JSONObject... elems) throws Exception
	{
		JSONObject body = new JSONObject();
		body.put("type", type);
		body.put("peer", peer);
		// fastjson writes the varargs array as a JSON array of the elements, in the order they
		// were given.
		body.put("elems", elems);
		Screens.call(userId, "POST", "/im/send", body.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/** The user's conversation as the IM relay keeps it, newest first. */
	static JSONArray history(String userId, String type, String peer) throws Exception
	{
		JSONObject body = new JSONObject();
		body.put("type", type);
		body.put("peer", peer);
		// The relay returns at most 20 messages per call, which is enough for every assertion here
		// about the newest ones.
		body.put("count", 20);
		return JSON.parseObject(Screens.call(userId, "POST", "/im/history", body.toJSONString().getBytes(StandardCharsets.UTF_8))).getJSONArray("messages");
	}
}
