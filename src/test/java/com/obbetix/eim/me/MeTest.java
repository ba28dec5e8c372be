/*
 * Drives the Me tab's flows end to end under Robolectric. Each test logs in by phone and opens the
 * Me tab through me(), moves between screens with clicks and Screens.follow, and then checks both
 * the text on screen and the records in Server.store() that the app changed. Conditions are polled
 * with Screens.waitFor rather than waited out with fixed delays; the only fixed pauses are the 250
 * ms sleeps that space out taps. The main field is set by me() and read later when a test switches
 * tabs. stop() ends the process after each test.
 */
package com.obbetix.eim.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.obbetix.eim.R;
import com.obbetix.eim.Screens;
import com.obbetix.eim.activity.AboutMuZhiActivity;
import com.obbetix.eim.activity.FeedBackActivity;
import com.obbetix.eim.activity.MZWebViewActivity;
import com.obbetix.eim.activity.MainTabActivity;
import com.obbetix.eim.activity.OtherUserInfoActivity;
import com.obbetix.eim.activity.login.ResetPasswordActivity;
import com.obbetix.eim.activity.regist.RegisterBaseActivity;
import com.obbetix.eim.common.UserSession;
import com.obbetix.eim.wxapi.WXPayEntryActivity;
import com.obbetix.server.Server;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The "me" jobs (account, profile, follows, password, phone, bindings, log out, recharge, settings, feedback), each from the Me tab of a user who logged in by SMS, against the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTest
{
	/**
	 * Main tab activity from the latest me() call. It is null until me() runs, and
	 * unfollowAndFollowAnotherUser uses it to switch tabs.
	 */
	private MainTabActivity main;

	/**
	 * Runs after every test, whether it passed or failed, so each test starts from a fresh
	 * process.
	 */
	@After
	public void stop() throws Exception
	{
		Screens.endProcess();
	}

	/** The Me tab shows the account, level, counters and balance. */
	@Test
	public void mePageShowsMyAccount() throws Exception
	{
		Activity mine = me("13800000001");
		// All texts of the window, joined with newlines; the expected fragments below depend on
		// that order.
		String shown = Screens.texts(mine.getWindow().getDecorView());
		// Passing shown as the message makes a failed check print the whole screen.
		assertTrue(shown, shown.contains("木知小编\nID:  u1\n木知直播间的主持人\n0\n关注\n3\n粉丝\n"));
		assertTrue(shown, shown.contains("Lv.8/Lv.9\n成长值\n1200\n金币\n2000\n我的房间\n3\n"));
		// u1 is a VIP: the badge shows
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_vip).getVisibility());
	}

	/** The growth bar is its share of the screen's width, also when the app starts again on a wider screen. */
	@Test
	public void growthBarFitsTheScreen() throws Exception
	{
		// Logging in first leaves a session behind, so after the restart Screens.launch() lands on
		// MainTabActivity and the cast holds; logOut shows that without a session launch gives the
		// login screen.
		me("13800000001");
		// the phone turned, the app started again
		RuntimeEnvironment.setQualifiers("+land");
		Screens.newProcess();
		final View bar = Screens.tab((MainTabActivity) Screens.launch(), R.id.main_tab_mine).findViewById(R.id.mine_lv_top_ll);
		// Polls until the code has replaced MATCH_PARENT with a computed width; only then does the
		// bar's size mean anything.
		Screens.waitFor(() -> bar.getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT);
		// The condition is already true; the call is here for the pass through Screens.waitFor,
		// which runs before the laid-out width is read.
		Screens.waitFor(() -> true);
		// u1 has 1200 of the 1500 growth of the next level
		assertEquals((int) (((View) bar.getParent()).getWidth() * (float) (1200 / 1500.0)), bar.getWidth());
	}

	/** Nickname, gender, birthday, address, signature and avatar, each saved and shown. */
	@Test
	public void editProfile() throws Exception
	{
		Activity profile = profile(me("13800000004"));
		Screens.type(profile, R.id.mine_detail_info_nick_name_et, "小李");
		Screens.click(profile, R.id.mine_detail_info_update_nick_name);
		toast("修改成功");
		Screens.click(profile, R.id.mine_detail_info_item_gender);
		// Item 1 is the second choice of the gender list; it must show as 女 and is stored as
		// female.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shows(profile, R.id.mine_detail_info_gender_tv, "女");
		Screens.click(profile, R.id.mine_detail_info_item_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so (2001, 2, 4) is the date shown and stored as
		// 2001-03-04.
		date.updateDate(2001, 2, 4);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shows(profile, R.id.mine_detail_info_birthday_tv, "2001-03-04");
		Screens.click(profile, R.id.mine_detail_info_item_address);
		// The address dialog's custom view is the EditText that is filled next.
		AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(address).getView()).setText("浙江 杭州");
		address.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shows(profile, R.id.mine_detail_info_address_tv, "浙江 杭州");

		Screens.click(profile, R.id.mine_detail_info_item_desc);
		// Tapping the signature row starts a separate screen, which opens prefilled with the
		// stored signature.
		final Activity sign = Screens.follow(profile);
		assertEquals("爱听歌", ((TextView) sign.findViewById(R.id.ed_myhome_sign)).getText().toString());
		Screens.type(sign, R.id.ed_myhome_sign, "新签名");
		((ViewGroup) sign.findViewById(R.id.sign_header)).getChildAt(2).performClick();
		Screens.waitFor(() -> sign.isFinishing());

		Screens.click(profile, R.id.mine_detail_info_camera);
		// The avatar button starts a picker for a result, and the test answers it with the path of
		// a temporary file.
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		File photo = File.createTempFile("photo", ".png");
		// Three bytes are enough to make the upload non-empty.
		Files.write(photo.toPath(), new byte[]{1, 2, 3});
		ArrayList<String> photos = new ArrayList<>();
		photos.add(photo.getPath());
		// The app reads the picked paths from this extra key, so the key must match exactly.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("extra_selected_photo_paths", photos));
		toast("头像已更新");
		// Every edit made above must have reached u4's record in the server store, not just the
		// screen.
		JSONObject me = Server.store().users.get("u4");
		assertEquals("小李 female 2001-03-04 浙江 杭州 新签名", String.join(" ", me.getString("nickname"), me.getString("gender"),
				me.getString("birthday"), me.getString("province"), me.getString("city"), me.getString("desc")));
		// The upload is stored under a per-user prefix; the rest of the path is not fixed.
		assertTrue(me.getString("avatar").startsWith("pic/avatar/u4/"));
	}

	/** From my follows to a followed user's page; unfollowing takes me out of their fans and my count drops. */
	@Test
	public void unfollowAndFollowAnotherUser() throws Exception
	{
		Activity mine = me("13800000004");
		// Tab 0 of the Me page's vertical tabs opens my follows.
		Activity follows = list(mine, R.id.mine_vertical_tabs, 0);
		((RecyclerView) follows.findViewById(R.id.host_rv_content)).getChildAt(0).performClick();
		final Activity other = Screens.follow(follows);
		assertTrue(other instanceof OtherUserInfoActivity);
		shows(other, R.id.other_user_id, "ID:  u1");
		assertEquals(View.VISIBLE, other.findViewById(R.id.other_user_vip).getVisibility());
		// u1 has 3 fans before the unfollow.
		assertTrue(Screens.texts(other.getWindow().getDecorView()).contains("3\n粉丝\n"));
		Screens.click(other, R.id.other_user_focus);
		toast("已取消");
		// Tab 1 of u1's page opens his fans; after the unfollow they no longer include u4.
		assertEquals("路人甲\nID:  u5\n关注\n电台主播阿杰\nID:  u2\n关注\n", rows(list(other, R.id.other_user_vertical_tabs, 1)));
		// Leaving the Me tab and coming back makes it load its counters again, so the follows
		// count drops from 2 to 1.
		Screens.tab(main, R.id.main_tab_discovery);
		Screens.tab(main, R.id.main_tab_mine);
		Screens.waitFor(() -> Screens.texts(mine.getWindow().getDecorView()).contains("\n1\n关注\n"));
		Screens.click(other, R.id.other_user_focus);
		toast("关注成功");
		// followed anew, u1 comes last in my follows; his row there still wears his vip badge
		Screens.pullToRefresh(follows, R.id.discovery_swipe_refresh);
		Screens.waitFor(() -> rows(follows).startsWith("音乐人小雨"));
		// Row 0 is the other followed user, so row 1 is u1's.
		View vip = ((RecyclerView) follows.findViewById(R.id.host_rv_content)).getChildAt(1).findViewById(R.id.item_user_vip);
		assertEquals(View.VISIBLE, vip.getVisibility());
	}

	/** A user page whose profile can't be had (the user is gone): a tap on follow sends nothing. */
	@Test
	public void followOnAPageThatDidNotLoad() throws Exception
	{
		Activity mine = me("13800000004");
		// Opens a user page for an id the server does not know.
		OtherUserInfoActivity.start(mine, "u99");
		Activity other = Screens.follow(mine);
		Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("用户不存在"));
		Screens.click(other, R.id.other_user_focus);
		// No dialog is up after the tap, so the follow was not sent.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	/** My fans, following one back from the list, and my follows then. */
	@Test
	public void myFansAndFollows() throws Exception
	{
		Activity mine = me("13800000001");
		Activity fans = list(mine, R.id.mine_vertical_tabs, 1);
		// u1's three fans, in the order the server returns them; rows() reads every row except the
		// adapter's last item.
		assertEquals("听众小李\nID:  u4\n关注\n路人甲\nID:  u5\n关注\n电台主播阿杰\nID:  u2\n关注\n", rows(fans));
		// the list's view is made again while its fragment stays, as a pager or the back stack does
		FragmentManager fm = ((FragmentActivity) fans).getSupportFragmentManager();
		Fragment page = fm.getFragments().get(0);
		// Detaching and attaching the fragment again makes it build a new view, which must load
		// the list again.
		fm.beginTransaction().detach(page).commitNow();
		fm.beginTransaction().attach(page).commitNow();
		Screens.waitFor(() -> Screens.texts(page.getView()).contains("电台主播阿杰"));
		((RecyclerView) fans.findViewById(R.id.host_rv_content)).getChildAt(0).findViewById(R.id.item_user_focus_tv).performClick();
		toast("添加关注成功");
		// Same spacing as in me(): the Me page is tapped again below, and a second tap within 200
		// ms would be dropped.
		Thread.sleep(250);
		// u1 started with 0 follows, so u4 is now the only one.
		assertEquals("听众小李\nID:  u4\n关注\n", rows(list(mine, R.id.mine_vertical_tabs, 0)));
	}

	/** A wrong current password and a mismatched confirmation are refused; the right one is saved. */
	@Test
	public void changePassword() throws Exception
	{
		Activity profile = profile(me("13800000004"));
		Screens.click(profile, R.id.mine_detail_info_item_reset_password);
		final Activity change = Screens.follow(profile);
		// The password fields sit on the flipper's current page, not directly in the activity.
		View page = ((ViewFlipper) change.findViewById(R.id.reg_vf_viewflipper)).getCurrentView();
		((EditText) page.findViewById(R.id.change_et_old_password)).setText("1234567");
		((EditText) page.findViewById(R.id.change_et_new_password1)).setText("654321");
		((EditText) page.findViewById(R.id.change_et_new_password2)).setText("654320");
		Screens.click(change, R.id.reg_btn_next);
		// The mismatch is refused first, before the old password is checked on the server.
		toast("两次输入密码不一致");
		((EditText) page.findViewById(R.id.change_et_new_password2)).setText("654321");
		Screens.click(change, R.id.reg_btn_next);
		toast("当前密码错误");
		// A refused old password keeps the screen open for another try.
		assertFalse(change.isFinishing());
		((EditText) page.findViewById(R.id.change_et_old_password)).setText("123456");
		Screens.click(change, R.id.reg_btn_next);
		Screens.waitFor(() -> change.isFinishing());
		// The store keeps the plain password under _password, which is how the save is checked
		// here.
		assertEquals("654321", Server.store().users.get("u4").getString("_password"));
	}

	/** A new phone, the code sent to it, and the phone is the account's. */
	@Test
	public void bindPhone() throws Exception
	{
		Activity profile = profile(me("13800000004"));
		Screens.click(profile, R.id.mine_detail_info_item_phone);
		final Activity bind = Screens.follow(profile);
		Screens.type(bind, R.id.reg_et_phone, "13900000009");
		Screens.click(bind, R.id.reg_btn_next);
		// Child 1 of the flipper is the code page, shown once the code has been sent.
		Screens.waitFor(() -> ((ViewFlipper) bind.findViewById(R.id.reg_vf_viewflipper)).getDisplayedChild() == 1);
		// The code is read from what the server store recorded for this number.
		Screens.type(bind, R.id.reg_et_code, Server.store().smsCodes.get("13900000009"));
		Screens.click(bind, R.id.reg_btn_next);
		Screens.waitFor(() -> bind.isFinishing());
		assertEquals("绑定手机成功", ShadowToast.getTextOfLatestToast());
		// The binding screen reports success to the profile that started it.
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertEquals("13900000009", Server.store().users.get("u4").getString("phone"));
	}

	/** Binding QQ ends in the sign-in stand-in's failure (nothing bound); a bound WeChat unbinds. */
	@Test
	public void thirdPartyBindings() throws Exception
	{
		Activity mine = me("13800000004");
		// Writes the binding into the store before the profile opens, so the profile loads it with
		// the rest of the account.
		Server.store().users.get("u4").put("_third",
				JSON.parseArray("[{\"authData\":{\"type\":\"weixin\",\"uid\":\"wx1\",\"nickname\":\"微信小李\"}}]"));
		final ViewGroup bindings = (ViewGroup) profile(mine).findViewById(R.id.mine_detail_info_third_ll);
		// One row per platform (QQ, WeChat, Weibo), in that fixed order; only the bound one
		// carries a nickname.
		Screens.waitFor(() -> Screens.texts(bindings).equals("QQ    未绑定\n微信    已绑定 微信小李\n微博    未绑定\n"));
		bindings.getChildAt(0).performClick();
		// Lets the failed QQ attempt settle before the row and the store are read.
		Screens.waitFor(() -> true);
		assertEquals("QQ    未绑定", ((TextView) bindings.getChildAt(0)).getText().toString());
		// Still only the WeChat binding.
		assertEquals(1, Server.store().users.get("u4").getJSONArray("_third").size());
		bindings.getChildAt(1).performClick();
		// Unbinding asks for confirmation first; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> Screens.texts(bindings).equals("QQ    未绑定\n微信    未绑定\n微博    未绑定\n"));
		// The binding list is left empty, not removed.
		assertEquals("[]", Server.store().users.get("u4").getString("_third"));
	}

	/** Log out, confirmed, goes to the login screen; after a restart there is no session. */
	@Test
	public void logOut() throws Exception
	{
		Activity profile = profile(me("13800000004"));
		Screens.click(profile, R.id.mine_detail_info_quit);
		// Logging out needs the confirmation dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor(() -> profile.isFinishing());
		assertTrue(Screens.follow(profile) instanceof RegisterBaseActivity);
		// Clears UserSession's cached instance, so the next launch cannot reuse the in-memory
		// session, as after a restart.
		Screens.forget(UserSession.class, "instance");
		assertTrue(Screens.launch() instanceof RegisterBaseActivity);
	}

	/** Pick a product, pay by Alipay and by WeChat Pay: orders are made, the stand-ins answer cancelled. */
	@Test
	public void recharge() throws Exception
	{
		final Activity pay = recharge(me("13800000004"));
		String shown = Screens.texts(pay.getWindow().getDecorView());
		// Balance 300, then each product as coins and price: 60 for ¥6.00 and 300 for ¥30.00.
		assertTrue(shown, shown.contains("账户余额\n300\n积分 0\n60\n¥6.00\n300\n¥30.00\n"));
		// The order summary for the picked product: the user, 300 coins, 30.00 yuan.
		assertTrue(shown, shown.contains("u4\n300金币\n30.00元\n"));
		// Alipay is the pay way already chosen, so this first confirm pays by Alipay.
		Screens.click(pay, R.id.pay_order_confirm);
		toast("已取消");
		way(pay, R.id.pay_ways_wx);
		Screens.click(pay, R.id.pay_order_confirm);
		wechatAnswers(pay);
		toast("已取消");
		// After a cancelled payment the button can be pressed again.
		assertTrue(pay.findViewById(R.id.pay_order_confirm).isEnabled());
		// One order per pay way, both still unpaid, listed in the store map's order.
		assertEquals("[ali unpaid, weixin unpaid]", orders());
	}

	/** Confirm on the order page before a product is picked, and orders the server refuses: the button stays usable. */
	@Test
	public void confirmWithoutAProductAndRefusedOrdersLeaveTheButtonUsable() throws Exception
	{
		Activity mine = me("13800000004");
		Screens.click(mine, R.id.mine_coin);
		final Activity pay = Screens.follow(mine);
		final RecyclerView products = (RecyclerView) pay.findViewById(R.id.mine_coin_select_recharge_rv);
		// More than one row must be present, because pick() later taps row 1.
		Screens.waitFor(() -> products.getChildCount() > 1);
		// swiped to the order page
		((WXPayEntryActivity) pay).getViewPager().setCurrentItem(1);
		Screens.click(pay, R.id.pay_order_confirm);
		// Confirming with no product must do nothing that leaves the button disabled.
		assertTrue(pay.findViewById(R.id.pay_order_confirm).isEnabled());

		// the product is withdrawn after it was picked
		pick(pay);
		// Removing every product after the pick makes the server refuse each order.
		Server.store().products.clear();
		Screens.click(pay, R.id.pay_order_confirm);
		toast("商品不存在");
		way(pay, R.id.pay_ways_wx);
		Screens.click(pay, R.id.pay_order_confirm);
		toast("商品不存在");
		assertTrue(pay.findViewById(R.id.pay_order_confirm).isEnabled());
	}

	/** PayOrderFragment's Alipay result codes and WeChat's answers on the pay screen, set through the stand-ins. */
	@Test
	public void payResults() throws Exception
	{
		final Activity pay = recharge(me("13800000004"));
		// Each Alipay status code is paired with the toast it must produce.
		String[][] cases = {{"4000", "订单支付失败"}, {"6002", "网络连接出错"}, {"9000", "订单支付成功"}};
		try {
			for (String[] c : cases) {
				// Every round sets the Alipay answer before confirming; the order page stays open
				// between failures.
				PayTask.setResultForTest("resultStatus={" + c[0] + "};memo={};result={success=\"true\"}");
				Screens.click(pay, R.id.pay_order_confirm);
				toast(c[1]);
			}
			// A successful payment sends the pager back to page 0, the product list.
			assertEquals(0, ((WXPayEntryActivity) pay).getViewPager().getCurrentItem());
			// So a product has to be picked again before the WeChat rounds.
			pick(pay);
			way(pay, R.id.pay_ways_wx);
			WXAPIFactory.setPayResultForTest(BaseResp.ErrCode.ERR_COMM);
			Screens.click(pay, R.id.pay_order_confirm);
			wechatAnswers(pay);
			toast("订单支付失败");
			WXAPIFactory.setPayResultForTest(BaseResp.ErrCode.ERR_OK);
			Screens.click(pay, R.id.pay_order_confirm);
			wechatAnswers(pay);
			toast("订单支付成功");
			assertEquals(0, ((WXPayEntryActivity) pay).getViewPager().getCurrentItem());
		} finally {
			PayTask.setResultForTest("resultStatus={6001};memo={用户中途取消};result={}");
			WXAPIFactory.setPayResultForTest(BaseResp.ErrCode.ERR_USER_CANCEL);
		}
	}

	/** Settings: update check, about, user agreement, change password, feedback. */
	@Test
	public void settings() throws Exception
	{
		Activity mine = me("13800000004");
		Screens.click(mine, R.id.mine_setting);
		Activity setting = Screens.follow(mine);
		// The settings screen shows exactly these rows, in this order.
		assertEquals("设置\n修改密码\n意见反馈\n检查更新\n用户协议\n关于我们\n", Screens.texts(setting.getWindow().getDecorView()));
		Screens.click(setting, R.id.setting_update);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		Screens.click(setting, R.id.setting_about);
		assertTrue(Screens.follow(setting) instanceof AboutMuZhiActivity);
		Screens.click(setting, R.id.setting_agreement);
		Activity web = Screens.follow(setting);
		assertTrue(web instanceof MZWebViewActivity);
		assertEquals("http://image.example/legal/agreement.html",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.mz_web_view)).getLastLoadedUrl());
		Screens.click(setting, R.id.setting_password);
		Activity change = Screens.follow(setting);
		assertTrue(change instanceof ResetPasswordActivity);
		// The password screen opens on flipper child 7, not on its first page.
		assertEquals(7, ((ViewFlipper) change.findViewById(R.id.reg_vf_viewflipper)).getDisplayedChild());
		// The settings screen is still open after each follow, so its rows can be tapped again.
		Screens.click(setting, R.id.setting_feedback);
		assertTrue(Screens.follow(setting) instanceof FeedBackActivity);
	}

	/** Empty feedback is not sent; a reason and a text are, and the screen closes. */
	@Test
	public void feedback() throws Exception
	{
		Activity mine = me("13800000004");
		Screens.click(mine, R.id.mine_setting);
		Activity setting = Screens.follow(mine);
		Screens.click(setting, R.id.setting_feedback);
		final Activity feedback = Screens.follow(setting);
		// Text that is only blanks counts as empty.
		Screens.type(feedback, R.id.ed_feedback, "  ");
		Screens.click(feedback, R.id.feedback_submit);
		// Gives a send that should not happen the chance to show up before the checks.
		Screens.waitFor(() -> true);
		assertFalse(feedback.isFinishing());
		assertTrue(Server.store().feedbacks.isEmpty());
		// Picks a reason; its label becomes the start of the stored body.
		Screens.click(feedback, R.id.audio_not_fluency);
		Screens.type(feedback, R.id.ed_feedback, "声音断断续续");
		Screens.click(feedback, R.id.feedback_submit);
		Screens.waitFor(() -> feedback.isFinishing());
		assertEquals("感谢您的参与！", ShadowToast.getTextOfLatestToast());
		// The body is the reason's label, a comma, then the typed text.
		assertEquals("音频播放不流畅,声音断断续续", Server.store().feedbacks.get(0).getString("body"));
	}

	/**
	 * Logs in with this phone, keeps the main tab in main, and returns the Me tab once it has
	 * loaded.
	 */
	private Activity me(String phone) throws Exception
	{
		main = Screens.loggedIn(phone);
		final Activity mine = Screens.tab(main, R.id.main_tab_mine);
		// A non-empty user ID shows that the account has loaded.
		Screens.waitFor(() -> ((TextView) mine.findViewById(R.id.mine_id)).getText().length() > 0);
		// MineActivity drops a second tap within 200 ms
		Thread.sleep(250);
		return mine;
	}

	/**
	 * Opens the profile from the avatar and waits until the nickname field is filled, which shows
	 * that the profile has loaded.
	 */
	private Activity profile(Activity mine) throws Exception
	{
		Screens.click(mine, R.id.mine_avatar);
		final Activity profile = Screens.follow(mine);
		Screens.waitFor(() -> ((TextView) profile.findViewById(R.id.mine_detail_info_nick_name_et)).getText().length() > 0);
		return profile;
	}

	/** A tab of a user page (0 follows, 1 fans): the user list it opens, loaded. */
	private Activity list(Activity page, int tabs, int index) throws Exception
	{
		((ViewGroup) page.findViewById(tabs)).getChildAt(index).performClick();
		final Activity list = Screens.follow(page);
		final RecyclerView rows = (RecyclerView) list.findViewById(R.id.host_rv_content);
		// Waits for more than one adapter item and for every item to be bound as a child, so the
		// child indexes used by rows() and the tests match the adapter positions.
		Screens.waitFor(() -> rows.getAdapter().getItemCount() > 1 && rows.getChildCount() == rows.getAdapter().getItemCount());
		return list;
	}

	/**
	 * Joins the texts of each row except the adapter's last item; it relies on every row being
	 * attached, which list() waits for.
	 */
	private String rows(Activity list)
	{
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.host_rv_content);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getItemCount() - 1; i++) {
			out.append(Screens.texts(rows.getChildAt(i)));
		}
		return out.toString();
	}

	/** Me -> coins: the recharge screen, the 300-coin product picked. */
	private Activity recharge(Activity mine) throws Exception
	{
		Screens.click(mine, R.id.mine_coin);
		final Activity pay = Screens.follow(mine);
		final RecyclerView products = (RecyclerView) pay.findViewById(R.id.mine_coin_select_recharge_rv);
		// Waits for the product rows and for the balance, so the screen can be read right after.
		Screens.waitFor(() -> products.getChildCount() > 1
				&& ((TextView) pay.findViewById(R.id.mine_coin_account_balance_tv)).getText().length() > 0);
		pick(pay);
		return pay;
	}

	/**
	 * Taps product row 1 (the 300-coin one), then lets the tap settle.
	 */
	private void pick(Activity pay) throws Exception
	{
		((RecyclerView) pay.findViewById(R.id.mine_coin_select_recharge_rv)).getChildAt(1).performClick();
		Screens.waitFor(() -> true);
	}

	/** A tap on a pay way (the rows take touches, not clicks). */
	private void way(Activity pay, int id)
	{
		View way = pay.findViewById(id);
		// DOWN and UP share one timestamp at (1, 1) inside the row, which the row takes as a tap.
		long t = SystemClock.uptimeMillis();
		way.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		way.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** WeChat hands its answer back to the pay screen (singleTop), as the WeChat stand-in started it. */
	private void wechatAnswers(Activity pay) throws Exception
	{
		// Waits until something has been started from the application.
		Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Takes the started intent off the queue, so the next call sees the next one.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Hands the intent to the existing pay activity, as a relaunch of a singleTop activity
		// would.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(pay, answer);
	}

	/**
	 * One "type status" entry per order, in the order the store's map gives them.
	 */
	private String orders()
	{
		ArrayList<String> list = new ArrayList<>();
		for (JSONObject o : Server.store().orders.values()) {
			list.add(o.getString("type") + " " + o.getString("status"));
		}
		return list.toString();
	}

	/**
	 * Waits until the view with this id shows exactly this text.
	 */
	private void shows(final Activity activity, final int id, final String text) throws Exception
	{
		Screens.waitFor(() -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
	}

	/**
	 * Waits until the latest toast is exactly this text.
	 */
	private void toast(final String text) throws Exception
	{
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
