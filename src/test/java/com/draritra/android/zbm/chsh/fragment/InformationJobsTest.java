/*
 * Robolectric tests cover the factory information screen, the logo and signboard clip screens, the
 * text editors it puts into its container, the shop preview with its price sorts, and the
 * authorisation screen with its tabs and policy. Each test logs in and opens a screen, then acts
 * through clicks, list dialogs, popup windows and fragments. It checks both the displayed text and
 * the fields written to the stub server's user record. Helpers fetch the latest dialog, popup or
 * fragment after each click, so no test holds a view from before that click.
 */
package com.draritra.android.zbm.chsh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.draritra.android.zbm.chsh.AppTestCase;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.ClipBoardActivity;
import com.draritra.android.zbm.chsh.activity.ClipHeadActivity;
import com.draritra.android.zbm.chsh.activity.EmpowerManagementActivity;
import com.draritra.android.zbm.chsh.activity.FirmsHomePagerActivity;
import com.draritra.android.zbm.chsh.activity.InformationManagementActivity;
import com.draritra.android.zbm.chsh.db.DAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import stubserver.State;

/** The factory information, its pictures and text fields, the shop preview, authorisation. */
public class InformationJobsTest extends AppTestCase {

	@Test
	public void viewFactoryInformation() {
		loginAs(PHONE);
		// With the WeChat field cleared on the server, its "not set" tip must show, while the
		// website tip stays hidden.
		server.state().user(PHONE).put("QTSFACTORYWEIXIN", null);
		InformationManagementActivity info = start(InformationManagementActivity.class);
		assertEquals("青禾动物药业有限公司", text(info, R.id.tv_factory_name));
		assertEquals("河北省石家庄市长安区建设北大街18号", text(info, R.id.tv_addr));
		assertEquals("0311-86668888", text(info, R.id.tv_phone));
		assertEquals("http://www.example.com", text(info, R.id.tv_web));
		assertFalse(shown(info, R.id.tip_no_setweb));
		assertTrue(shown(info, R.id.tip_no_setweixin));
		// The tip must sit indented from the left edge, not flush with it.
		assertTrue(((ViewGroup.MarginLayoutParams) info.findViewById(R.id.tip_no_setweixin).getLayoutParams()).leftMargin > 0);
		assertTrue(shown(info, R.id.img_logo));
		assertNotNull(((ImageView) info.findViewById(R.id.img_logo)).getDrawable());
		assertTrue(shown(info, R.id.img_signboard));
		assertNotNull(((ImageView) info.findViewById(R.id.img_signboard)).getDrawable());
	}

	@Test
	public void changeLogoFromGallery() throws Exception {
		// The token `loginAs` returns also names the cached logo file copied below.
		String token = loginAs(PHONE);
		InformationManagementActivity info = start(InformationManagementActivity.class);
		// a logo of over 50 KB cropped earlier is still cached under the token's name
		Files.copy(InformationJobsTest.class.getResourceAsStream("/stubserver/media/cert.png"),
				new File(DAO.getProjectCacheImageDir(), token).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Item 0 of the source dialog is the gallery, which is a pick action.
		Intent gallery = source(info, R.id.relay_logo, 0);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picked.png"))));
		settle();
		ClipHeadActivity clip = follow(info, ClipHeadActivity.class);
		click(clip, R.id.btn_clip_ok);
		// 8888 is the result code the clip screen returns and the information screen accepts.
		assertEquals(8888, shadowOf(clip).getResultCode());
		// The clip screen's own intent stands in as the request and the data is null, so only the
		// code drives the upload.
		shadowOf(info).receiveResult(clip.getIntent(), 8888, null);
		settle();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		String logo = (String) server.state().user(PHONE).get("QTSFACTORYLOGO");
		assertNotEquals("m_logo_fu001", logo);
		// The new name must differ from the seeded one and hold bytes on the server.
		assertTrue(server.state().media.get(logo).length > 0);
		// the reload shows the new logo, not that cached one
		String shown = shadowOf(((BitmapDrawable) ((ImageView) info.findViewById(R.id.img_logo)).getDrawable()).getBitmap()).getDescription();
		assertTrue(shown, shown.contains(logo));
	}

	@Test
	public void changeSignboard() throws Exception {
		loginAs(PHONE);
		InformationManagementActivity info = start(InformationManagementActivity.class);
		// Item 0 of the signboard's dialog again opens the gallery.
		shadowOf(info).receiveResult(source(info, R.id.relay_signboard, 0), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picked.png"))));
		settle();
		ClipBoardActivity clip = follow(info, ClipBoardActivity.class);
		click(clip, R.id.btn_clip_ok);
		assertEquals(8888, shadowOf(clip).getResultCode());
		shadowOf(info).receiveResult(clip.getIntent(), 8888, null);
		settle();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		String sign = (String) server.state().user(PHONE).get("QTSFACTORYSIGN");
		assertNotEquals("m_sign_fu001", sign);
		assertTrue(server.state().media.get(sign).length > 0);
	}

	@Test
	public void editAddress() {
		loginAs(PHONE);
		InformationManagementActivity info = start(InformationManagementActivity.class);
		// Each row opens an editor fragment in the activity's container, titled after the field
		// and prefilled with the server value.
		Fragment editor = editor(info, R.id.relay_addr);
		assertEquals("厂家地址", text(editor, R.id.homeTitle));
		assertEquals("河北省石家庄市长安区建设北大街18号", text(editor, R.id.et_set_text));
		((EditText) editor.getView().findViewById(R.id.et_set_text)).setText("河北省石家庄市新华区中华北大街1号");
		// Submitting asks for confirmation, and the row and the server change only after that
		// dialog is accepted.
		submit(editor);
		assertEquals("河北省石家庄市新华区中华北大街1号", text(info, R.id.tv_addr));
		assertTrue(shown(info, R.id.tv_addr));
		assertEquals("河北省石家庄市新华区中华北大街1号", server.state().user(PHONE).get("QTSFACTORYADDRESS"));
	}

	/** Each field's length limit, the phone's typeable characters, the website prefix and the empty check. */
	@Test
	public void textFieldLimits() {
		loginAs(PHONE);
		InformationManagementActivity info = start(InformationManagementActivity.class);
		// Pairs of a row id and the longest text its editor keeps.
		int[][] limits = {{R.id.relay_profiles, 250}, {R.id.relay_addr, 100}, {R.id.relay_phone, 50}, {R.id.relay_web, 50}, {R.id.relay_weixin, 50}};
		for (int[] limit : limits) {
			EditText field = (EditText) editor(info, limit[0]).getView().findViewById(R.id.et_set_text);
			// A `char[300]` holds only '\0', so the replace gives 300 '1' characters, and the
			// field's filter trims them to the limit.
			field.setText(new String(new char[300]).replace('\0', '1'));
			assertEquals(limit[1], field.length());
			// Popping the back stack returns to the information screen, so the next row can open
			// its own editor.
			info.getSupportFragmentManager().popBackStack();
			settle();
		}
		Fragment web = editor(info, R.id.relay_web);
		assertEquals("www.example.com", text(web, R.id.et_set_text));
		assertTrue(web.getView().findViewById(R.id.tv_http).isShown());
		info.getSupportFragmentManager().popBackStack();
		settle();

		Fragment phone = editor(info, R.id.relay_phone);
		EditText field = (EditText) phone.getView().findViewById(R.id.et_set_text);
		field.setText("");
		field.requestFocus();
		// Of the keys 0, A, 3, minus, semicolon and space, only the digits, minus and semicolon
		// are kept, giving "03-;".
		for (int key : new int[] {KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_SEMICOLON, KeyEvent.KEYCODE_SPACE}) {
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("03-;", field.getText().toString());
		// An empty field is refused at submit, not while typing.
		field.setText("");
		phone.getView().findViewById(R.id.submitBtn).performClick();
		assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void previewShopWithSortOrders() {
		loginAs(PHONE);
		InformationManagementActivity info = start(InformationManagementActivity.class);
		click(info, R.id.submitBtn);
		FirmsHomePagerActivity shop = follow(info, FirmsHomePagerActivity.class);
		assertEquals("青禾动物药业有限公司", text(shop, R.id.tv_firms_name));
		assertEquals("联系电话：0311-86668888", text(shop, R.id.tv_phone));
		RecyclerView grid = (RecyclerView) shop.findViewById(R.id.recycler_firms_commodity);
		// The preview grid shows ten products.
		assertEquals(10, grid.getAdapter().getItemCount());
		sort(shop, R.id.layout_price, R.id.relay_smallbig);
		// Ascending order puts 12.00 first, descending puts 120.00 first, and the unsorted tab
		// puts 98.00 first.
		assertEquals("12.00", price(grid, 0));
		sort(shop, R.id.layout_price, R.id.relay_bigsmall);
		assertEquals("120.00", price(grid, 0));
		click(shop, R.id.layout_all);
		assertEquals("98.00", price(grid, 0));
	}

	@Test
	public void reviewAuthorisationApplications() {
		loginAs(PHONE);
		EmpowerManagementActivity empower = start(EmpowerManagementActivity.class);
		RecyclerView pending = tab(empower, 0);
		assertEquals(2, pending.getAdapter().getItemCount());
		assertEquals("张记兽药店", name(pending, 0));
		assertEquals("惠农兽药经营部", name(pending, 1));
		click(empower, R.id.ll_allpass);
		RecyclerView approved = tab(empower, 1);
		assertEquals(1, approved.getAdapter().getItemCount());
		assertEquals("康牧兽药连锁", name(approved, 0));
	}

	/** The authorisation lists after a rotation, and after a reload the server refuses. */
	@Test
	public void authorisationListsAfterRotationAndARefusedReload() {
		loginAs(PHONE);
		for (int i = 1; i <= 8; i++) {
			// Eight copies of AR002 with new ids join the two seeded pending requests, so the
			// pending tab shows ten rows.
			Map<String, Object> application = new HashMap<String, Object>(State.find(server.state().agentReqs, "QTSAGENTREQID", "AR002"));
			application.put("QTSAGENTREQID", "ARX" + i);
			server.state().agentReqs.add(application);
		}
		ActivityController<EmpowerManagementActivity> controller = Robolectric.buildActivity(EmpowerManagementActivity.class).setup();
		settle();
		// `recreate` rebuilds the activity as a rotation would, and both tabs must come back
		// filled.
		controller.recreate();
		settle();
		RecyclerView pending = tab(controller.get(), 0);
		assertEquals(10, pending.getAdapter().getItemCount());
		assertEquals("康牧兽药连锁", name(tab(controller.get(), 1), 0));
		// a reload refused on coming back empties the list, where a drag finds no stale row
		expire();
		controller.pause().stop().restart().resume();
		settle();
		// Dragging upward over the full height of the emptied list must bind no rows.
		drag(pending, -pending.getHeight());
		assertEquals(0, pending.getChildCount());
	}

	@Test
	public void editAuthorisationPolicy() {
		loginAs(PHONE);
		EmpowerManagementActivity empower = start(EmpowerManagementActivity.class);
		click(empower, R.id.ll_policy_management);
		assertEquals("代理商须持有兽药经营许可证，年采购额不低于10万元，授权期限一年。", text(empower, R.id.et_empower));
		// An empty policy is refused with a toast, and the server keeps the old policy until a
		// valid save.
		type(empower, R.id.et_empower, "");
		click(empower, R.id.btn_empower_save);
		assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
		type(empower, R.id.et_empower, "代理商须持有兽药经营许可证。");
		click(empower, R.id.btn_empower_save);
		assertEquals("授权政策保存成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("代理商须持有兽药经营许可证。", server.state().user(PHONE).get("QTSPOLICY"));
	}

	/** Opens the picture-source dialog of the row, chooses an item, and returns the intent it started. */
	private static Intent source(InformationManagementActivity info, int row, int item) {
		click(info, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the list item by position; `getNextStartedActivity` then removes the started
		// intent from the shadow's queue.
		shadowOf(dialog).clickOnItem(item);
		settle();
		return shadowOf(info).getNextStartedActivity();
	}

	/** A picture file the gallery offers. */
	private static File picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// Every picked file holds the same bundled image.
		Files.copy(InformationJobsTest.class.getResourceAsStream("/stubserver/media/sign.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	/** Clicks an information row and returns the editor it puts on top. */
	private static Fragment editor(InformationManagementActivity info, int row) {
		click(info, row);
		// The editor replaces whatever was shown in the container, so this returns the fragment
		// just added.
		return info.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static void submit(Fragment editor) {
		editor.getView().findViewById(R.id.submitBtn).performClick();
		confirmDialog();
	}

	private static void sort(FirmsHomePagerActivity shop, int tab, int order) {
		click(shop, tab);
		// The sort order is a view inside the popup window the tab opens, found through the
		// application shadow.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(order).performClick();
		settle();
	}

	/** The list of the authorisation tab at position. */
	private static RecyclerView tab(EmpowerManagementActivity empower, int position) {
		// The pager's fragments live in the child manager of the container fragment, under the tag
		// `FragmentPagerAdapter` gives them, "android:switcher:" + pager id + ":" + position.
		Fragment tab = empower.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_empower + ":" + position);
		return (RecyclerView) tab.getView().findViewById(R.id.recycler_list);
	}

	private static String name(RecyclerView list, int position) {
		return text(row(list, position), R.id.tv_empower_list);
	}

	private static String price(RecyclerView grid, int position) {
		return text(row(grid, position), R.id.tv_discount_price);
	}

	private static String text(Fragment fragment, int id) {
		return text(fragment.getView(), id);
	}
}
