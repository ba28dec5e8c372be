/*
 * Robolectric tests that drive the account screens by typing and clicking through Screens against
 * the replacement Server, reading the SMS codes and user records it keeps in Server.store(). Each
 * test starts a new process itself, and the @After method ends it so the next test gets a fresh
 * server and app. Codes are read from the store after the app requests them, so each test types
 * exactly what a user would have received.
 */
package com.obbetix.eim.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.obbetix.eim.R;
import com.obbetix.eim.Screens;
import com.obbetix.eim.activity.ForgetPassWordActivity;
import com.obbetix.eim.activity.MainTabActivity;
import com.obbetix.eim.activity.login.ResetPasswordActivity;
import com.obbetix.eim.activity.regist.RegisterBaseActivity;
import com.obbetix.eim.common.UserSession;
import com.obbetix.server.Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The account jobs from the app's start: SMS login, register by phone, forgotten password, and the mistakes the
 * screens check.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	/**
	 * Runs after every test, pass or fail, so a failed assertion does not leave the server running
	 * into the next test.
	 */
	@After
	public void stopServer() throws Exception
	{
		Screens.endProcess();
	}

	/**
	 * Scans the stored users and returns the first whose phone matches, or null if none does;
	 * comparing from the argument side tolerates users with no phone.
	 */
	private static JSONObject userWithPhone(String phone)
	{
		for (JSONObject user : Server.store().users.values()) {
			if (phone.equals(user.getString("phone"))) {
				return user;
			}
		}
		return null;
	}

	/**
	 * The phone must be a full number, or the get-code button stays disabled, as the short-number
	 * test shows.
	 */
	private static void requestCode(final Activity login, String phone) throws Exception
	{
		Screens.type(login, R.id.register_edit_phone, phone);
		Screens.click(login, R.id.register_btn_get_code);
		final ViewFlipper steps = (ViewFlipper) login.findViewById(R.id.register_flipper);
		// The request is asynchronous, so the helper returns only once the flipper has moved on to
		// step 1, the code entry.
		Screens.waitFor(() -> steps.getDisplayedChild() == 1);
	}

	@Test
	public void smsLoginLandsOnTheTabsAndTheSessionOutlivesARestart() throws Exception
	{
		Screens.newProcess();
		Activity login = Screens.launch();
		assertTrue(login instanceof RegisterBaseActivity);

		Activity tabs = Screens.smsLogin(login, "13800000001");
		assertTrue(tabs instanceof MainTabActivity);
		assertEquals("u1", UserSession.getInstance(tabs).getUserId());

		// Clearing the cached session singleton makes the next launch depend on what was stored,
		// so landing on the tabs again shows the login persisted.
		Screens.forget(UserSession.class, "instance");
		assertTrue(Screens.launch() instanceof MainTabActivity);
	}

	@Test
	public void aWrongCodeShowsTheServersMessageAndAShortNumberGetsNoCode() throws Exception
	{
		Screens.newProcess();
		final Activity login = Screens.launch();
		// Ten digits, one short, is enough to keep the get-code button off.
		Screens.type(login, R.id.register_edit_phone, "1380000000");
		assertFalse(login.findViewById(R.id.register_btn_get_code).isEnabled());

		requestCode(login, "13800000002");
		// Picks a code that cannot match: if the server sent 000000 the test types 111111,
		// otherwise 000000.
		Screens.type(login, R.id.register_edit_code, "000000".equals(Server.store().smsCodes.get("13800000002")) ? "111111" : "000000");
		Screens.click(login, R.id.register_btn_confirm_code);
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast carries the server's message followed by its error code.
		assertEquals("验证码错误(2013)", ShadowToast.getTextOfLatestToast());
		assertFalse(UserSession.getInstance(login).isLoggedIn());
	}

	@Test
	public void registerByPhoneCreatesTheAccountAndOpensTheTabs() throws Exception
	{
		Screens.newProcess();
		Activity login = Screens.launch();
		Screens.click(login, R.id.register_tv_register);
		final Activity register = Screens.follow(login);
		requestCode(register, "13900000009");
		Screens.type(register, R.id.register_edit_code, Server.store().smsCodes.get("13900000009"));
		Screens.click(register, R.id.register_btn_confirm_code);
		Screens.waitFor(register::isFinishing);

		// The account exists on the server by the time the register screen finishes.
		assertNotNull(userWithPhone("13900000009"));
		// back on the login screen, which hands on to the tabs
		Screens.returnTo(login);
		assertTrue(Screens.follow(login) instanceof MainTabActivity);
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception
	{
		Screens.newProcess();
		Activity login = Screens.launch();
		Screens.click(login, R.id.register_tv_forget);
		final Activity forget = Screens.follow(login);
		assertTrue(forget instanceof ForgetPassWordActivity);

		Screens.type(forget, R.id.forget_password_edit_phone, "13800000004");
		Screens.click(forget, R.id.forget_password_btn_resend_code);
		// The code is sent asynchronously, so the test waits until the server has stored one for
		// this phone.
		Screens.waitFor(() -> Server.store().smsCodes.containsKey("13800000004"));
		Screens.type(forget, R.id.forget_password_edit_sms_code, Server.store().smsCodes.get("13800000004"));
		// typing while the 60-second countdown runs leaves the resend button off; after it, the button is back
		Button resend = (Button) forget.findViewById(R.id.forget_password_btn_resend_code);
		assertFalse(resend.isEnabled());
		// Advancing the main looper's clock by 60 seconds lets the countdown run out without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(resend.isEnabled());
		assertEquals("获取验证码", resend.getText().toString());
		Screens.type(forget, R.id.forget_password_edit_password, "secret99");
		Screens.type(forget, R.id.forget_password_edit_password_repeat, "secret98");
		Screens.click(forget, R.id.forget_password_btn_confirm);
		// Read right after the click with no wait, so the mismatch is caught on the screen before
		// any request.
		assertEquals("两次新密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());

		Screens.type(forget, R.id.forget_password_edit_password_repeat, "secret99");
		Screens.click(forget, R.id.forget_password_btn_confirm);
		Screens.waitFor(forget::isFinishing);
		assertEquals("操作已成功！", ShadowToast.getTextOfLatestToast());
		// The server keeps the new password in the user's _password field.
		assertEquals("secret99", userWithPhone("13800000004").getString("_password"));
	}

	/** Resetting the password by SMS from the login screen: back on its last step asks, and leaves only if confirmed. */
	@Test
	public void backOnTheLastResetStepAsksFirst() throws Exception
	{
		Screens.newProcess();
		Activity login = Screens.launch();
		// Opened directly with the FROM_LOGIN extra, the path the login screen takes for this
		// flow.
		login.startActivity(new Intent(login, ResetPasswordActivity.class)
				.putExtra(ResetPasswordActivity.FROM, ResetPasswordActivity.FROM_LOGIN));
		final Activity reset = Screens.follow(login);
		final ViewFlipper steps = (ViewFlipper) reset.findViewById(R.id.reg_vf_viewflipper);
		((EditText) steps.getChildAt(4).findViewById(R.id.reg_et_phone)).setText("13800000004");
		Screens.click(reset, R.id.reg_btn_next);
		Screens.waitFor(() -> steps.getDisplayedChild() == 5);
		((EditText) steps.getChildAt(5).findViewById(R.id.reg_et_code)).setText(Server.store().smsCodes.get("13800000004"));
		Screens.click(reset, R.id.reg_btn_next);
		Screens.waitFor(() -> steps.getDisplayedChild() == 6);
		reset.onBackPressed();
		// Lets pending work run once, so a back press that changed steps would show before the
		// next check.
		Screens.waitFor(() -> true);
		assertEquals(6, steps.getDisplayedChild());
		// The left button of the confirmation dialog is what lets the screen finish.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_left).performClick();
		assertTrue(reset.isFinishing());
	}
}
