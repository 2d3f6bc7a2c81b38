/*
 * Runs the account screens end to end with Robolectric against the server from AppTestCase. It
 * checks the screens' toasts, dialogs and started activities and then what the server stored.
 * Several flows run twice: once to completion and once through leaveBeforeTheReply, which destroys
 * the screen while its request is pending, so the late reply must land without a screen. pick
 * writes a PNG to the cache directory and hands its Uri to the fragment in R.id.container as a
 * gallery answer. assertStored compares that file's bytes with the media the server kept, and
 * token reads the stored TOKEN through DAO.readSP.
 */
package com.draritra.android.zbm.chsh.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.draritra.android.zbm.chsh.AppTestCase;
import com.draritra.android.zbm.chsh.MainActivity;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.AuthenticationActivity;
import com.draritra.android.zbm.chsh.activity.ChangeGetCodeActivity;
import com.draritra.android.zbm.chsh.activity.ChangePasswordActivity;
import com.draritra.android.zbm.chsh.activity.ChangePhoneActivity;
import com.draritra.android.zbm.chsh.activity.FactoryWebActivity;
import com.draritra.android.zbm.chsh.activity.FeedBackActivity;
import com.draritra.android.zbm.chsh.activity.GetBackPasswordActivity;
import com.draritra.android.zbm.chsh.activity.LoginActivity;
import com.draritra.android.zbm.chsh.activity.NewPhoneCodeActivity;
import com.draritra.android.zbm.chsh.activity.RegistActivity;
import com.draritra.android.zbm.chsh.activity.ResetPasswordActivity;
import com.draritra.android.zbm.chsh.activity.UserInfoActivity;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.Random;

/**
 * Log in, register, recover a password, log out, the web pages, certification,
 * My, the phone, the password, feedback and WeChat, through the base classes' dialogs.
 */
public class AccountJobsTest extends AppTestCase {
	/**
	 * No seeded user holds this number; the failed registration below checks that no user exists
	 * for it. It is used both to register and as the new number in the phone change.
	 */
	private static final String NEW_PHONE = "13900000009";

	/**
	 * A correct login toasts, stores the server's QTSLASTLOGIN as the token, finishes itself and
	 * opens home showing the factory name.
	 */
	@Test
	public void logInStoresTheTokenThatLaterRequestsSend() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.QTSPHONE, PHONE);
		type(login, R.id.QTSPASSWORD, PASSWORD);
		click(login, R.id.loginBtn);
		assertEquals("登陆成功！", toast());
		assertEquals(server.state().user(PHONE).get("QTSLASTLOGIN"), token());
		assertTrue(login.isFinishing());
		assertEquals("青禾动物药业有限公司", text(follow(login, MainActivity.class), R.id.homeTitle));
	}

	@Test
	public void logInAndLeaveBeforeTheReply() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		type(login.get(), R.id.QTSPHONE, PHONE);
		type(login.get(), R.id.QTSPASSWORD, PASSWORD);
		// The reply comes after the login screen is destroyed, yet the token must still be stored.
		leaveBeforeTheReply(login, login.get().findViewById(R.id.loginBtn));
		assertEquals(server.state().user(PHONE).get("QTSLASTLOGIN"), token());
	}

	/**
	 * Checks run before any request and in order. A missing phone toasts, a number the app rejects
	 * sets an error on the field instead of toasting, and a missing password toasts. Only then
	 * does a wrong password reach the server, whose refusal leaves the token empty and opens
	 * nothing.
	 */
	@Test
	public void logInChecksInOrderThenShowsTheServersRefusal() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.QTSPASSWORD, PASSWORD);
		click(login, R.id.loginBtn);
		assertEquals("请输入手机号码！", toast());
		type(login, R.id.QTSPHONE, "12800000001");
		click(login, R.id.loginBtn);
		assertEquals("请输入正确的手机号！", ((EditText) login.findViewById(R.id.QTSPHONE)).getError().toString());
		type(login, R.id.QTSPHONE, PHONE);
		type(login, R.id.QTSPASSWORD, "");
		click(login, R.id.loginBtn);
		assertEquals("请输入密码！", toast());
		type(login, R.id.QTSPASSWORD, "654321");
		click(login, R.id.loginBtn);
		assertEquals("手机号或密码错误！", toast());
		assertEquals("", token());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerWithACodeThenLogInByItself() {
		RegistActivity regist = start(RegistActivity.class);
		// page() gives the RegistFragment's view, whose top padding must be above 0.
		assertTrue(page(regist, RegistFragment.class).getPaddingTop() > 0);
		type(regist, R.id.et_regist_phone, NEW_PHONE);
		click(regist, R.id.btn_get_code);
		// verifyCode gives the code the server issued for that number after the get-code click.
		type(regist, R.id.et_regist_code, server.state().verifyCode(NEW_PHONE));
		type(regist, R.id.et_regist_pass, "abc123");
		type(regist, R.id.et_regist_passagain, "abc123");
		click(regist, R.id.checkbox_agreement);
		click(regist, R.id.btn_regist);
		assertEquals("注册成功，已登录！", toast());
		Map<String, Object> user = server.state().user(NEW_PHONE);
		// The server keeps the password as typed, so it is compared directly.
		assertEquals("abc123", user.get("QTSPASSWORD"));
		assertEquals(user.get("QTSLASTLOGIN"), token());
		follow(regist, MainActivity.class);
	}

	/**
	 * The agreement box is checked ahead of every field, so the first click only toasts about it.
	 * After that, each row of steps makes exactly one check fail.
	 */
	@Test
	public void registerChecksInOrderThenShowsARefusedCode() {
		RegistActivity regist = start(RegistActivity.class);
		click(regist, R.id.btn_regist);
		assertEquals("您还没有同意服务声明 ！", toast());
		click(regist, R.id.checkbox_agreement);
		// each row mends the fault of the row before: phone, code, password, again, message
		String[][] steps = { { "", "", "", "", "请输入手机号码！" }, { "1390000000", "", "", "", "手机号格式不正确！" },
				{ NEW_PHONE, "", "", "", "请输入验证码！" }, { NEW_PHONE, "123456", "密码", "", "不能输入汉字！" },
				{ NEW_PHONE, "123456", "", "", "请输入密码！" }, { NEW_PHONE, "123456", "abc12", "", "密码太短！" },
				{ NEW_PHONE, "123456", "abc123abc123abc123abc", "", "密码太长！" },
				{ NEW_PHONE, "123456", "abc123", "", "请再次输入密码！" }, { NEW_PHONE, "123456", "abc123", "abc124", "密码输入不一致！" } };
		// All four fields are retyped each round, so the check sees only the row's values. The
		// ten-digit phone fails the format, "abc12" (5 characters) is too short, the 21-character
		// password is too long, and "abc123" (6) passes. Chinese characters are refused before the
		// empty-password check.
		for (String[] step : steps) {
			type(regist, R.id.et_regist_phone, step[0]);
			type(regist, R.id.et_regist_code, step[1]);
			type(regist, R.id.et_regist_pass, step[2]);
			type(regist, R.id.et_regist_passagain, step[3]);
			click(regist, R.id.btn_regist);
			assertEquals(step[4], toast());
		}
		// With every field right the request goes out; the server refuses the unissued 123456 in a
		// dialog rather than a toast, and no user is created.
		type(regist, R.id.et_regist_passagain, "abc123");
		click(regist, R.id.btn_regist);
		assertEquals("验证码错误或已过期！", dialogMessage());
		assertNull(server.state().user(NEW_PHONE));
	}

	/**
	 * A wrong code toasts and the page stays. The issued code finishes it and opens the reset
	 * screen, whose confirm toasts, finishes and changes the stored password.
	 */
	@Test
	public void recoverAPasswordByCode() {
		GetBackPasswordActivity getBack = start(GetBackPasswordActivity.class);
		type(getBack, R.id.et_phone, PHONE);
		click(getBack, R.id.btn_get_code);
		assertEquals("已发送，请注意查收！", toast());
		// Five digits that the server never issued, so the next step is refused.
		type(getBack, R.id.et_regist_code, "12345");
		click(getBack, R.id.btn_next);
		assertEquals("验证码错误或已过期！", toast());
		type(getBack, R.id.et_regist_code, server.state().verifyCode(PHONE));
		click(getBack, R.id.btn_next);
		assertTrue(getBack.isFinishing());
		ResetPasswordActivity reset = follow(getBack, ResetPasswordActivity.class);
		type(reset, R.id.et_new_password, "654321");
		type(reset, R.id.et_confirm_password, "654321");
		click(reset, R.id.btn_confirm);
		assertEquals("修改成功", toast());
		assertTrue(reset.isFinishing());
		assertEquals("654321", server.state().user(PHONE).get("QTSPASSWORD"));
	}

	@Test
	public void resetThePasswordAndLeaveBeforeTheReply() {
		GetBackPasswordActivity getBack = start(GetBackPasswordActivity.class);
		type(getBack, R.id.et_phone, PHONE);
		click(getBack, R.id.btn_get_code);
		type(getBack, R.id.et_regist_code, server.state().verifyCode(PHONE));
		click(getBack, R.id.btn_next);
		// next keeps a controller instead of the started activity, so the reset screen can be
		// destroyed mid-request.
		ActivityController<ResetPasswordActivity> reset = next(getBack, ResetPasswordActivity.class);
		type(reset.get(), R.id.et_new_password, "654321");
		type(reset.get(), R.id.et_confirm_password, "654321");
		leaveBeforeTheReply(reset, reset.get().findViewById(R.id.btn_confirm));
		assertEquals("654321", server.state().user(PHONE).get("QTSPASSWORD"));
	}

	/**
	 * Logging out empties the token, finishes My and starts LoginActivity in a new, cleared task,
	 * so no earlier screen stays behind it.
	 */
	@Test
	public void logOutForgetsTheToken() {
		loginAs(PHONE);
		UserInfoActivity my = start(UserInfoActivity.class);
		click(my, R.id.logoutBtn);
		assertEquals("", token());
		assertTrue(my.isFinishing());
		Intent login = shadowOf(my).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Masking leaves any other flags on the intent out of the comparison.
		assertEquals(flags, login.getFlags() & flags);
	}

	/**
	 * The terms title is set, the web view loads a fixed path under APP_PRODUCTIMAGE_LOC, and the
	 * server must answer that URL with 200.
	 */
	@Test
	public void serviceTermsLoadFromTheServer() throws IOException {
		loginAs(PHONE);
		UserInfoActivity my = start(UserInfoActivity.class);
		click(my, R.id.relay_service);
		FactoryWebActivity web = follow(my, FactoryWebActivity.class);
		assertEquals("服务条款", text(web, R.id.homeTitle));
		String url = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals(web.getString(R.string.APP_PRODUCTIMAGE_LOC) + "/pig/web/main/sf.htm", url);
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	/**
	 * Request codes 11, 21, 31 and 41 fill QTSADMINIDIMG1, QTSADMINIDIMG2, QTSFACTORYGSP and
	 * QTSFACTORYBNOIMG, as the asserts below show. Each pick has its own colour, so the files
	 * differ and a picture sent into the wrong slot would fail assertStored.
	 */
	@Test
	public void submitTheCertificationWithItsPictures() throws IOException {
		loginAs("13800000002");
		AuthenticationActivity auth = start(AuthenticationActivity.class);
		type(auth, R.id.et_authentication_name, "王强");
		type(auth, R.id.et_card_id, "11010119900101123X");
		type(auth, R.id.et_company_name, "新农药业");
		type(auth, R.id.et_licence_id, "911100000000000009");
		File front = pick(auth, 11, Color.RED), back = pick(auth, 21, Color.GREEN), gsp = pick(auth, 31, Color.BLUE);
		File licence = pick(auth, 41, Color.YELLOW);
		// A 16-digit ID number is refused before the confirm dialog; the 18-character one ending
		// in X passes.
		type(auth, R.id.et_card_id, "1301021980010112");
		click(auth, R.id.btn_authentication_submit);
		assertEquals("身份证号格式不正确！", toast());
		type(auth, R.id.et_card_id, "11010119900101123X");
		click(auth, R.id.btn_authentication_submit);
		assertEquals("是否确定提交实名认证？", dialogMessage());
		confirmDialog();
		assertEquals("提交成功", toast());
		assertTrue(auth.isFinishing());
		Map<String, Object> user = server.state().user("13800000002");
		assertEquals(1, user.get("QTNFACTORYSTATUS"));
		assertEquals("王强", user.get("QTSADMINNAME"));
		assertEquals("11010119900101123X", user.get("QTSADMINID"));
		assertEquals("新农药业", user.get("QTSFACTORYNAME"));
		assertEquals("911100000000000009", user.get("QTSFACTORYBNO"));
		assertStored(front, user.get("QTSADMINIDIMG1"));
		assertStored(back, user.get("QTSADMINIDIMG2"));
		assertStored(gsp, user.get("QTSFACTORYGSP"));
		assertStored(licence, user.get("QTSFACTORYBNOIMG"));
	}

	@Test
	public void resubmitKeepsThePicturesNotSentAgain() throws IOException, InterruptedException {
		// The test expects exactly one more AuthenticationFragment thread while this screen lives
		// and the earlier count after it is destroyed.
		int others = threads(AuthenticationFragment.class); // screens left open by earlier tests
		loginAs("13800000003");
		// Flag "getinfo" makes the form load the refused user's earlier data and pictures, which
		// arrive off the main thread, hence the polling below.
		ActivityController<AuthenticationActivity> controller = Robolectric.buildActivity(AuthenticationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class).putExtra("Flag", "getinfo")).setup();
		AuthenticationActivity auth = controller.get();
		int[] slots = { R.id.img_upload_front, R.id.img_upload_back, R.id.img_upload_GSP, R.id.img_upload_licence };
		// settle() is called until all four slots show a bitmap or 10 seconds pass, so a missing
		// picture fails the next assert instead of hanging.
		for (long end = System.currentTimeMillis() + 10000; !filled(auth, slots) && System.currentTimeMillis() < end;) {
			settle();
		}
		assertTrue(filled(auth, slots));
		assertEquals("陈刚", text(auth, R.id.et_authentication_name));
		assertEquals("润农兽药厂", text(auth, R.id.et_company_name));
		// a long press offers only the removal
		View licence = auth.findViewById(R.id.img_upload_licence);
		// A down and an up one second apart on the main looper's clock count as a long press, not
		// a click.
		long t = SystemClock.uptimeMillis();
		licence.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		licence.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
		assertEquals("取消上传图片吗", dialogMessage());
		// Answering with the negative button keeps the licence picture, which is why
		// QTSFACTORYBNOIMG still holds its old media id below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// the edits survive the return from the gallery, which starts no second picture thread, and a picture over
		// 50 KB is sent compressed
		type(auth, R.id.et_company_name, "润农兽药厂（更正）");
		// Pausing before the pick and resuming after it plays the trip to the gallery and back.
		controller.pause();
		File gsp = pick(auth, 31, Color.TRANSPARENT);
		controller.resume();
		settle();
		// Still only one thread more than before: the resume started no second picture thread.
		assertEquals(others + 1, threads(AuthenticationFragment.class));
		assertEquals("润农兽药厂（更正）", text(auth, R.id.et_company_name));
		click(auth, R.id.btn_authentication_submit);
		confirmDialog();
		assertEquals("提交成功", toast());
		Map<String, Object> user = server.state().user("13800000003");
		assertEquals(1, user.get("QTNFACTORYSTATUS"));
		assertEquals("润农兽药厂（更正）", user.get("QTSFACTORYNAME"));
		byte[] sent = server.state().media.get(user.get("QTSFACTORYGSP"));
		// The noise PNG is over 51200 bytes, while what the server received is under that.
		assertTrue(gsp.length() > 50 * 1024 && sent.length < 50 * 1024);
		// The first two bytes FF D8 are the JPEG start marker, so the picture was re-encoded as
		// JPEG to shrink it.
		assertEquals(0xffd8, (sent[0] & 0xff) << 8 | sent[1] & 0xff);
		// Pictures the user did not replace keep the media ids the server already held for this
		// user.
		assertEquals("m_cert_fu003_1", user.get("QTSADMINIDIMG1"));
		assertEquals("m_cert_fu003_5", user.get("QTSFACTORYBNOIMG"));
		controller.pause().stop().destroy();
		// Destroying the screen must end its picture thread, bringing the count back to where it
		// started.
		assertEquals(others, threads(AuthenticationFragment.class));
	}

	@Test
	public void myShowsThePhoneAndNoWeChat() {
		loginAs(PHONE);
		UserInfoActivity my = start(UserInfoActivity.class);
		assertEquals(PHONE, text(my, R.id.tv_jxs_name));
		assertTrue(shown(my, R.id.tip_no_setweixin));
		assertFalse(shown(my, R.id.tip_has_setweixin));
	}

	/**
	 * The change takes the code for the old number, then a code for the new one. Afterwards the
	 * new number belongs to the same factory user FU001, and home opens.
	 */
	@Test
	public void changeTheBoundPhoneByTwoCodes() {
		loginAs(PHONE);
		UserInfoActivity my = start(UserInfoActivity.class);
		click(my, R.id.relay_jxs_name);
		ChangePhoneActivity change = follow(my, ChangePhoneActivity.class);
		assertEquals(PHONE, text(change, R.id.tv_your_phonenum));
		click(change, R.id.btn_change_phone);
		ChangeGetCodeActivity old = follow(change, ChangeGetCodeActivity.class);
		type(old, R.id.et_changephoneold_code, server.state().verifyCode(PHONE));
		click(old, R.id.cb_changephone);
		click(old, R.id.btn_next);
		NewPhoneCodeActivity fresh = follow(old, NewPhoneCodeActivity.class);
		type(fresh, R.id.et_change_newphone, NEW_PHONE);
		click(fresh, R.id.btn_get_code);
		type(fresh, R.id.et_changenewphone_code, server.state().verifyCode(NEW_PHONE));
		click(fresh, R.id.cb_newphone_service);
		click(fresh, R.id.btn_next);
		assertEquals("您已成功更换手机号！", toast());
		assertEquals("FU001", server.state().user(NEW_PHONE).get("QTSFACTORYUSERID"));
		follow(fresh, MainActivity.class);
	}

	@Test
	public void changeThePhoneAndLeaveBeforeTheReply() {
		loginAs(PHONE);
		// Started directly with a PHONE extra instead of through My and the phone screen, so only
		// the new-number screen has to be left mid-request.
		ChangeGetCodeActivity old = start(ChangeGetCodeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChangeGetCodeActivity.class).putExtra("PHONE", PHONE));
		type(old, R.id.et_changephoneold_code, server.state().verifyCode(PHONE));
		click(old, R.id.cb_changephone);
		click(old, R.id.btn_next);
		ActivityController<NewPhoneCodeActivity> fresh = next(old, NewPhoneCodeActivity.class);
		type(fresh.get(), R.id.et_change_newphone, NEW_PHONE);
		click(fresh.get(), R.id.btn_get_code);
		type(fresh.get(), R.id.et_changenewphone_code, server.state().verifyCode(NEW_PHONE));
		click(fresh.get(), R.id.cb_newphone_service);
		leaveBeforeTheReply(fresh, fresh.get().findViewById(R.id.btn_next));
		assertEquals("FU001", server.state().user(NEW_PHONE).get("QTSFACTORYUSERID"));
	}

	@Test
	public void changeThePassword() {
		loginAs(PHONE);
		ChangePasswordActivity change = start(ChangePasswordActivity.class);
		type(change, R.id.et_old_password, PASSWORD);
		type(change, R.id.et_new_password, "654321");
		type(change, R.id.et_confirm_password, "654321");
		click(change, R.id.btn_confirm);
		assertEquals("您已成功修改密码", toast());
		assertTrue(change.isFinishing());
		assertEquals("654321", server.state().user(PHONE).get("QTSPASSWORD"));
	}

	/**
	 * Declining the confirm dialog sends nothing. Confirming sends the text and the picture, which
	 * the server must store byte for byte under QTSFEEDBACKIMG1.
	 */
	@Test
	public void sendFeedbackWithAPictureOnlyWhenConfirmed() throws IOException {
		loginAs(PHONE);
		FeedBackActivity feedback = start(FeedBackActivity.class);
		type(feedback, R.id.et_feedback, "包装破损");
		type(feedback, R.id.et_phone, PHONE);
		File picture = pick(feedback, 11, Color.RED);
		click(feedback, R.id.btn_confirm);
		assertEquals("确认要提交吗？", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The feedback list stays empty after the negative button, so nothing was posted.
		settle();
		assertTrue(server.state().feedbacks.isEmpty());
		click(feedback, R.id.btn_confirm);
		confirmDialog();
		assertEquals("提交成功！感谢您的反馈！", toast());
		assertTrue(feedback.isFinishing());
		Map<String, Object> sent = server.state().feedbacks.get(0);
		assertEquals("包装破损", sent.get("QTSFEEDBACKMEMO"));
		assertStored(picture, sent.get("QTSFEEDBACKIMG1"));
	}

	@Test
	public void sendFeedbackAndLeaveBeforeTheReply() {
		loginAs(PHONE);
		ActivityController<FeedBackActivity> feedback = Robolectric.buildActivity(FeedBackActivity.class).setup();
		type(feedback.get(), R.id.et_feedback, "包装破损");
		type(feedback.get(), R.id.et_phone, PHONE);
		click(feedback.get(), R.id.btn_confirm);
		// No picture is picked here, so only the memo is checked after the screen is gone.
		leaveBeforeTheReply(feedback, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("包装破损", server.state().feedbacks.get(0).get("QTSFEEDBACKMEMO"));
	}

	/**
	 * The WeChat row starts an intent for the WeChat package. The test then plays the answer by
	 * starting WXEntryActivity with error code 0 and an auth code, types the password into the
	 * dialog that follows and confirms. The server stores the auth code as QTSWECHATID, and a
	 * pause and resume of My shows the bound tip.
	 */
	@Test
	public void bindWeChatWithThePassword() {
		loginAs(PHONE);
		ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
		settle();
		UserInfoActivity my = controller.get();
		click(my, R.id.relay_jxs_profiles);
		assertEquals(WXAPIFactory.WECHAT_PACKAGE, shadowOf(my).getNextStartedActivity().getPackage());
		start(WXEntryActivity.class, new Intent(my, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0)
				.putExtra(WXAPIFactory.EXTRA_CODE, "wx-auth-1"));
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(PASSWORD);
		confirmDialog();
		assertEquals("绑定成功！", toast());
		assertEquals("wx-auth-1", server.state().user(PHONE).get("QTSWECHATID"));
		controller.pause().resume();
		settle();
		assertTrue(shown(my, R.id.tip_has_setweixin));
	}

	/**
	 * Clicks the button, lets the main thread run what the click posted (a dialog's button acts so), and
	 * leaves its screen before the reply arrives, which then finds no screen.
	 */
	private static void leaveBeforeTheReply(ActivityController<?> screen, View button) {
		button.performClick();
		// A dialog button's handler runs from the main looper's queue, so without this idle it
		// would still be waiting when the screen is destroyed and no request would go out.
		shadowOf(Looper.getMainLooper()).idle();
		// The whole teardown runs before settle(), so whatever completes during settle() meets a
		// destroyed activity.
		screen.pause().stop().destroy();
		settle();
	}

	/** The screen the given one started last, built with its intent, to be left at will. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// A fresh controller is built from the queued intent, so the caller owns the new screen's
		// lifecycle.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
	}

	private static String token() {
		// Gives the empty text after logout or a refused login, as the asserts above expect.
		return DAO.readSP(RuntimeEnvironment.getApplication(), "TOKEN");
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Picks a picture from the gallery for the request code, as the gallery answers: 8x8 of one
	 * colour, or for TRANSPARENT 160x160 of noise, over 50 KB.
	 */
	private static File pick(Activity activity, int requestCode, int color) throws IOException {
		// Named after the request code, so the pictures of one form never overwrite each other.
		File file = new File(activity.getCacheDir(), requestCode + ".png");
		// An 8x8 single-colour PNG compresses to very little, so only TRANSPARENT gives the
		// 160x160 noise. That is 25600 pixels with 3 random colour bytes each, about 75 KB that
		// PNG cannot shrink, which puts the file over the 51200-byte line.
		int side = color == Color.TRANSPARENT ? 160 : 8;
		Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		// Seeded with the request code, so the noise and the file are the same on every run.
		Random noise = new Random(requestCode);
		for (int i = 0; i < side * side; i++) {
			// OR-ing 0xff000000 makes each noise pixel fully opaque while the colour bytes stay
			// random.
			bitmap.setPixel(i % side, i / side, color == Color.TRANSPARENT ? noise.nextInt() | 0xff000000 : color);
		}
		// The PNG is written and closed before the fragment gets its Uri, so the fragment reads a
		// complete file.
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container)
				.onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return file;
	}

	private static void assertStored(File picture, Object mediaId) throws IOException {
		// The bytes must match exactly, so this applies only to pictures sent uncompressed.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), server.state().media.get(mediaId));
	}

	/**
	 * Each slot is expected to hold a BitmapDrawable already; it counts as empty while its bitmap
	 * is null, and one empty slot makes the result false.
	 */
	private static boolean filled(Activity activity, int[] slots) {
		for (int id : slots) {
			BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
			if (drawable.getBitmap() == null) {
				return false;
			}
		}
		return true;
	}
}
