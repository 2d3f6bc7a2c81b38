/*
 * Robolectric tests drive the discount list, the add and edit screen and the product selection
 * screen against a stub server. Each test seeds or edits rows in `server.state()`, logs in, and
 * opens screens by starting them or by following the intent a click started. It then checks the
 * texts, toasts and dialog messages shown, and the records the app wrote back. The helpers
 * `earlier`, `choose` and `pick` add extra discount rows, walk the selection screen and return its
 * result, and fill the date and time dialogs that a time field opens. Thread counts of two adapter
 * classes are taken before a flow and compared after it.
 */
package com.draritra.android.zbm.chsh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.draritra.android.zbm.chsh.AppTestCase;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.AddDisCountActivity;
import com.draritra.android.zbm.chsh.activity.DiscountManagementActivity;
import com.draritra.android.zbm.chsh.activity.DiscountSelectManagementActivity;
import com.draritra.android.zbm.chsh.activity.MarketingpromotionActivity;
import com.draritra.android.zbm.chsh.adapter.AddDiscountAdapter;
import com.draritra.android.zbm.chsh.adapter.OnShelfSelectAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import stubserver.State;

/** Limited-time discounts, and the checks and price preview of AddDiscountFragment. */
public class DiscountJobsTest extends AppTestCase {

	/**
	 * Next calendar year, fixed when the class loads, so every date `pick` sets falls after today.
	 * `addChecksTitleAndTimes` builds its expected start text from it, as YEAR + "-09-10 08:00".
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

	@Test
	public void browseDiscounts() {
		loginAs(PHONE);
		// Adds nine older rows to the seeded discounts, so the list needs a second page.
		earlier();
		MarketingpromotionActivity marketing = start(MarketingpromotionActivity.class);
		click(marketing, R.id.btn_discount);
		// The activity is built from the intent the marketing screen started, through a controller
		// rather than `follow`, so the test can later pause, stop and resume this same instance.
		ActivityController<DiscountManagementActivity> controller = Robolectric.buildActivity(DiscountManagementActivity.class,
				shadowOf(marketing).getNextStartedActivity()).setup();
		settle();
		RecyclerView rows = (RecyclerView) controller.get().findViewById(R.id.recycler_discount);
		// Rows follow the begin time, latest first: the discount that has not started comes before
		// the running one.
		assertEquals("积分抵现周", text(row(rows, 0), R.id.tv_productname));
		assertEquals("未开始", text(row(rows, 0), R.id.tv_discount_status));
		// The row that has not started offers its edit label and the running row offers only its
		// view label; the two `open` tests rely on this split.
		assertEquals("修改", text(row(rows, 0), R.id.tv_edit));
		assertEquals("夏季特惠", text(row(rows, 1), R.id.tv_productname));
		assertEquals("进行中", text(row(rows, 1), R.id.tv_discount_status));
		assertEquals("查看", text(row(rows, 1), R.id.tv_edit));
		// page 2, refused through a spoilt session, comes with the next scroll after a new login
		expire();
		scrollToEnd(rows);
		assertEquals("身份验证失败！请重新登陆！", dialogMessage());
		loginAs(PHONE);
		scrollToEnd(rows);
		// Twelve items once page 2 has been appended; page 1 alone gives eleven.
		assertEquals(12, rows.getAdapter().getItemCount());
		// back from another screen the list starts again at page 1
		controller.pause().stop().restart().resume();
		settle();
		assertEquals(11, rows.getAdapter().getItemCount());
		// a reload refused on coming back empties the list, where a drag finds no stale row
		expire();
		controller.pause().stop().restart().resume();
		settle();
		// A drag over the full height of an emptied list must bind no row, so zero children shows
		// nothing stale was kept.
		drag(rows, rows.getHeight());
		assertEquals(0, rows.getChildCount());
	}

	@Test
	public void createDiscount() throws Exception {
		loginAs(PHONE);
		// Both counts are taken before any screen exists; the same counts at the end mean every
		// thread those adapters started has ended.
		int pictures = threads(AddDiscountAdapter.class), choices = threads(OnShelfSelectAdapter.class);
		DiscountManagementActivity list = start(DiscountManagementActivity.class);
		click(list, R.id.submitBtn);
		AddDisCountActivity add = follow(list, AddDisCountActivity.class);
		type(add, R.id.tv_title, "国庆特惠");
		pick(add, R.id.tv_discount_starttime, 9, 1, 8, 0);
		pick(add, R.id.tv_discount_stoptime, 9, 7, 20, 30);
		// The order of the chosen ids is the order saved in `QHTDISCOUNTPRD`.
		choose(add, "P011", "P003");
		type(add, R.id.et_discount, "8");
		// A fold of 8 keeps 8/10 of the price, so 96.00 on the first row means that product costs
		// 120.00.
		assertEquals("96.00", text(row((RecyclerView) add.findViewById(R.id.recycler), 0), R.id.tv_discountprice));
		click(add, R.id.tv_confirm);
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		DiscountManagementActivity after = follow(add, DiscountManagementActivity.class);
		assertEquals("国庆特惠", text(row((RecyclerView) after.findViewById(R.id.recycler_discount), 0), R.id.tv_productname));
		Map<String, Object> saved = State.find(server.state().discounts, "QTSDISCOUNTTITLE", "国庆特惠");
		// The stored value may be any `Number`, so it is compared as a double with zero tolerance.
		assertEquals(8.0, ((Number) saved.get("QTNDISCOUNT")).doubleValue(), 0);
		assertEquals(Arrays.asList("P011", "P003"), saved.get("QHTDISCOUNTPRD"));
		// the picture threads of the add screen and of the product choice end with their screens
		assertEquals(pictures, threads(AddDiscountAdapter.class));
		assertEquals(choices, threads(OnShelfSelectAdapter.class));
	}

	@Test
	public void editDiscountNotStarted() {
		loginAs(PHONE);
		DiscountManagementActivity list = start(DiscountManagementActivity.class);
		// Row 0 is the discount that has not started, stored as DC002.
		AddDisCountActivity edit = open(list, 0, R.id.layout_discount_edit);
		assertEquals("积分抵现周", text(edit, R.id.tv_title));
		assertEquals("500", text(edit, R.id.et_points));
		type(edit, R.id.et_points, "800");
		// 800 points give 8.00, so 100 points count as one unit of money.
		assertEquals("8.00", text(edit, R.id.et_pointstomoney));
		// The first product's price less 8.00 is 28.00, so that product costs 36.00.
		assertEquals("28.00", text(row((RecyclerView) edit.findViewById(R.id.recycler), 0), R.id.tv_discountprice));
		type(edit, R.id.tv_title, "积分抵现月");
		click(edit, R.id.tv_confirm);
		// The edit flow shows the same toast as an add.
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		follow(edit, DiscountManagementActivity.class);
		Map<String, Object> saved = State.find(server.state().discounts, "QTSDISCOUNTID", "DC002");
		assertEquals("积分抵现月", saved.get("QTSDISCOUNTTITLE"));
		// `assertEquals` on objects compares the boxed `Integer` 800, so the stored points must be
		// an `Integer` and not a `Long` or a string.
		assertEquals(800, saved.get("QTNDISCOUNTPOINT"));
	}

	@Test
	public void viewRunningDiscountReadOnly() {
		loginAs(PHONE);
		DiscountManagementActivity list = start(DiscountManagementActivity.class);
		AddDisCountActivity look = open(list, 1, R.id.layout_discount_edit);
		assertEquals("夏季特惠", text(look, R.id.tv_title));
		assertEquals("8.5", text(look, R.id.et_discount));
		// A fold of 8.5 takes 28.00 to 0.85 × 28.00 = 23.80.
		assertEquals("23.80", text(row((RecyclerView) look.findViewById(R.id.recycler), 0), R.id.tv_discountprice));
		assertTrue(pictureArrives((ImageView) row((RecyclerView) look.findViewById(R.id.recycler), 0).findViewById(R.id.img_commodity)));
		// A running discount opens read-only: its fields are disabled, and both confirming and
		// adding goods are hidden.
		assertFalse(look.findViewById(R.id.tv_title).isEnabled());
		assertFalse(look.findViewById(R.id.rb_points).isEnabled());
		assertFalse(shown(look, R.id.tv_confirm));
		assertFalse(shown(look, R.id.layout_addgoods));
	}

	@Test
	public void deleteDiscount() {
		loginAs(PHONE);
		earlier();
		DiscountManagementActivity list = start(DiscountManagementActivity.class);
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_discount);
		// with page 2 shown the list after the delete is page 1 again
		scrollToEnd(rows);
		// Row 1 is DC001, the running discount.
		row(rows, 1).findViewById(R.id.layout_discount_delet).performClick();
		assertEquals("是否确定删除该活动", dialogMessage());
		confirmDialog();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertNull(State.find(server.state().discounts, "QTSDISCOUNTID", "DC001"));
		assertEquals(11, rows.getAdapter().getItemCount());
		assertEquals("积分抵现周", text(row(rows, 0), R.id.tv_productname));
		// Deleting DC001 moves 旧折扣1 into its place, because that copy begins one hour before it,
		// the closest of the nine.
		assertEquals("旧折扣1", text(row(rows, 1), R.id.tv_productname));
	}

	/** The confirm checks that need no product, in their order, and the order of start and end. */
	@Test
	public void addChecksTitleAndTimes() {
		loginAs(PHONE);
		AddDisCountActivity add = start(AddDisCountActivity.class);
		// The checks run in a fixed order: the name comes first, so a blank form reports only the
		// missing name.
		click(add, R.id.tv_confirm);
		assertEquals("请输入折扣名称", ShadowToast.getTextOfLatestToast());
		type(add, R.id.tv_title, "国庆特惠");
		click(add, R.id.tv_confirm);
		assertEquals("请选择折扣开始时间", ShadowToast.getTextOfLatestToast());
		pick(add, R.id.tv_discount_starttime, 9, 10, 8, 0);
		pick(add, R.id.tv_discount_stoptime, 9, 1, 8, 0);
		assertEquals("结束时间不能早于开始时间！", ShadowToast.getTextOfLatestToast());
		// A stop time earlier than the start is refused and cleared, so the next confirm reports
		// the missing end time.
		assertEquals("", text(add, R.id.tv_discount_stoptime));
		click(add, R.id.tv_confirm);
		assertEquals("请选择折扣结束时间", ShadowToast.getTextOfLatestToast());
		pick(add, R.id.tv_discount_stoptime, 9, 20, 8, 0);
		pick(add, R.id.tv_discount_starttime, 9, 21, 8, 0);
		assertEquals("结束时间不能早于开始时间！", ShadowToast.getTextOfLatestToast());
		// A start set after the existing stop is refused in the same way, but the earlier start
		// value is kept.
		assertEquals(YEAR + "-09-10 08:00", text(add, R.id.tv_discount_starttime));
	}

	/** The preview of each mode on a 20.55 product, the fold and points checks, and a refused add. */
	@Test
	public void pricePreviewAndModeChecks() {
		loginAs(PHONE);
		// The price is stored as a string on the listing the screen reads.
		State.find(server.state().listings, "QTSPRODUCTID", "P009").put("QTNPRICE", "20.55");
		AddDisCountActivity add = start(AddDisCountActivity.class);
		choose(add, "P009");
		type(add, R.id.et_discount, "2");
		// A fold of 2 gives 20.55 × 0.2 = 4.11.
		assertEquals("4.11", price(add));
		type(add, R.id.et_discount, "11");
		assertEquals("打折不能超过10折", ShadowToast.getTextOfLatestToast());
		// A fold over 10 is rejected as it is typed, the field is cleared, and the preview falls
		// back to the full 20.55.
		assertEquals("", text(add, R.id.et_discount));
		assertEquals("20.55", price(add));
		click(add, R.id.tv_confirm);
		assertEquals("请设置商品折扣", ShadowToast.getTextOfLatestToast());
		// A fold of 0 is accepted while typing and only refused at confirm.
		type(add, R.id.et_discount, "0");
		click(add, R.id.tv_confirm);
		assertEquals("打折不能为0折", ShadowToast.getTextOfLatestToast());
		click(add, R.id.rb_delfen);
		// The first rounding mode cuts 20.55 to 20.50 and the second cuts it to 20.00.
		assertEquals("20.50", price(add));
		click(add, R.id.rb_deljiaofen);
		assertEquals("20.00", price(add));
		click(add, R.id.rb_points);
		type(add, R.id.et_points, "500");
		assertEquals("5.00", text(add, R.id.et_pointstomoney));
		// 500 points take 5.00 off: 20.55 − 5.00 = 15.55.
		assertEquals("15.55", price(add));
		// 3000000000 exceeds `Integer.MAX_VALUE`, 2147483647, so it is refused and cleared as it
		// is typed.
		type(add, R.id.et_points, "3000000000");
		assertEquals("积分不能超过2147483647", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(add, R.id.et_points));
		type(add, R.id.et_points, "0");
		click(add, R.id.tv_confirm);
		assertEquals("请设置需要使用的积分", ShadowToast.getTextOfLatestToast());

		type(add, R.id.et_points, "500");
		type(add, R.id.tv_title, "积分周");
		pick(add, R.id.tv_discount_starttime, 9, 1, 8, 0);
		pick(add, R.id.tv_discount_stoptime, 9, 7, 8, 0);
		// The status is changed on the server after the product was chosen, so the on-shelf check
		// happens at confirm against the listing as it stands then.
		State.find(server.state().listings, "QTSPRODUCTID", "P009").put("QTNSTATUS", "2");
		click(add, R.id.tv_confirm);
		assertEquals("只能选择已上架的商品！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	/** Nine discounts that began before the seeded ones, "旧折扣1" to "旧折扣9", so the list has a page 2. */
	private static void earlier() {
		for (int i = 1; i <= 9; i++) {
			// The `HashMap` copy constructor gives each copy its own map, so changing a copy's
			// fields leaves DC001 unchanged.
			Map<String, Object> discount = new HashMap<String, Object>(State.find(server.state().discounts, "QTSDISCOUNTID", "DC001"));
			discount.put("QTSDISCOUNTID", "DCX" + i);
			discount.put("QTSDISCOUNTTITLE", "旧折扣" + i);
			// Copy i begins i hours before DC001; for i = 3 that is 10,800,000 ms earlier.
			discount.put("QTDDISCOUNTBEGIN", ((Number) discount.get("QTDDISCOUNTBEGIN")).longValue() - i * 3600000L);
			server.state().discounts.add(discount);
		}
	}

	/** Clicks a view of the list's row and returns the discount screen it opens. */
	private static AddDisCountActivity open(DiscountManagementActivity list, int position, int id) {
		row((RecyclerView) list.findViewById(R.id.recycler_discount), position).findViewById(id).performClick();
		return follow(list, AddDisCountActivity.class);
	}

	private static String price(AddDisCountActivity add) {
		return text(row((RecyclerView) add.findViewById(R.id.recycler), 0), R.id.tv_discountprice);
	}

	/** Ticks the products on the selection screen, confirms, and hands its result back. */
	private static void choose(AddDisCountActivity add, String... ids) {
		click(add, R.id.layout_addgoods);
		// The request intent is only peeked here, because `follow` consumes it, and it is needed
		// again to return the result.
		Intent request = shadowOf(add).peekNextStartedActivityForResult().intent;
		DiscountSelectManagementActivity select = follow(add, DiscountSelectManagementActivity.class);
		RecyclerView rows = (RecyclerView) select.findViewById(R.id.recycler);
		for (int i = 0; i < rows.getAdapter().getItemCount() - 1; i++) {
			View row = row(rows, i);
			for (String id : ids) {
				// A row is ticked when its shown product id is one of the requested ids.
				if (id.equals(text(row, R.id.tv_onshelf_id))) {
					row.findViewById(R.id.checkBox1).performClick();
				}
			}
		}
		click(select, R.id.tv_confirm);
		// Robolectric does not deliver activity results by itself, so the selection screen's code
		// and data are handed to the add screen by hand.
		shadowOf(add).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		settle();
	}

	/** Picks a date next year and a time in the two pickers the field opens. */
	private static void pick(Activity activity, int field, int month, int day, int hour, int minute) {
		click(activity, field);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Callers pass months counted from 1 and `DatePickerDialog` counts from 0, so 9 becomes 8,
		// which is September.
		date.updateDate(YEAR, month - 1, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The time dialog opens only after the date is confirmed and the looper settles, so the
		// latest dialog is now the time picker.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}
}
