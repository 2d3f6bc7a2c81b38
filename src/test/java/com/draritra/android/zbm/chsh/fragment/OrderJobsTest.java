/*
 * Robolectric tests drive the order screens against the stub server and check both what the rows
 * show and the order maps held in server.state().orders. Each test logs in with loginAs(PHONE),
 * starts an activity, and calls settle() before it reads any views. Tab lists are found by the
 * ViewPager's fragment tag and laid out again so that their rows exist as children. Rows are then
 * found by the order id they display. Some tests call expire() so that a request is refused, then
 * log in again to show that the next request succeeds.
 */
package com.draritra.android.zbm.chsh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.AppTestCase;
import com.draritra.android.zbm.chsh.MainActivity;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.DeliverInfoActivity;
import com.draritra.android.zbm.chsh.activity.ExpressSelectActivity;
import com.draritra.android.zbm.chsh.activity.OrderDetailsActivity;
import com.draritra.android.zbm.chsh.activity.OrderManagementActivity;
import com.draritra.android.zbm.chsh.activity.OrderOutofstockActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Browse orders by status, mark out of stock, confirm in stock, deliver, details. */
public class OrderJobsTest extends AppTestCase {

	@Test
	public void homeEntryOpensTheToPayTabWithCountsAndAllTabPages() {
		loginAs(PHONE);
		MainActivity main = start(MainActivity.class);
		// The click only records the intent it starts, so that intent is fed to a controller built
		// here, which the test can later pause and resume.
		click(main, R.id.ll_order_nopay);
		ActivityController<OrderManagementActivity> controller = Robolectric.buildActivity(OrderManagementActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		settle();
		OrderManagementActivity orders = controller.get();
		// The home entry opens on pager item 1, the tab whose four rows match the first count in
		// the labels.
		assertEquals(1, ((ViewPager) orders.findViewById(R.id.vp_order)).getCurrentItem());
		// The three tab labels are joined into one string. The counts 4, 2 and 1 match the row
		// counts of tabs 1, 2 and 3.
		assertEquals("待付款（4）待发货（2）待收货（1）", text(orders, R.id.tvsecond2) + text(orders, R.id.tvthird2) + text(orders, R.id.tvforth2));
		assertEquals("100001 100002 100003 100004", ids(list(orders, 1)));
		assertEquals("100006 100005", ids(list(orders, 2)));

		// two more orders than the first page holds: dragging to the end loads page 2
		for (int i = 11; i <= 12; i++) {
			// Each copy of order 9 gets a new id ("DD201600001000" + 11 gives "DD20160000100011"),
			// so the stub now holds two more orders than page 1 returns.
			Map<String, Object> order = new HashMap<String, Object>(server.state().orders.get(9));
			order.put("QTSORDERID", "DD201600001000" + i);
			order.put("QTDORDERTIME", 0L);
			server.state().orders.add(order);
		}
		// Switches to tab 0, whose list is read from here on.
		click(orders, R.id.ll_order_1);
		RecyclerView all = list(orders, 0);
		// page 2 refused through a spoilt session is asked again by the next scroll
		expire();
		// Drags toward the end up to 20 times, stopping once the refusal dialog shows that the
		// page-2 request was sent.
		for (int i = 0; i < 20 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			drag(all, -all.getHeight());
		}
		loginAs(PHONE);
		// Drags back toward the top first, so that the drags below reach the end again and ask for
		// page 2 once more.
		drag(all, all.getHeight());
		// 11 items is page 1's ten orders plus the one adapter item that ids() skips. The loop
		// stops as soon as page 2 arrives.
		for (int i = 0; i < 20 && all.getAdapter().getItemCount() == 11; i++) {
			drag(all, -all.getHeight());
		}
		// 12 orders plus the extra adapter item.
		assertEquals(13, all.getAdapter().getItemCount());
		// back from another screen the list starts again at page 1
		controller.pause().stop().start().resume();
		settle();
		assertEquals(13, list(orders, 0).getAdapter().getItemCount());
	}

	@Test
	public void turningTheScreenKeepsEachTabsOrders() {
		loginAs(PHONE);
		ActivityController<OrderManagementActivity> controller = Robolectric.buildActivity(OrderManagementActivity.class).setup();
		settle();
		// recreate() rebuilds the activity as a screen turn would. Each tab's list is then looked
		// up again through the new activity's fragments.
		controller.recreate();
		settle();
		OrderManagementActivity orders = controller.get();
		assertEquals("100001 100002 100003 100004", ids(list(orders, 1)));
		assertEquals("100006 100005", ids(list(orders, 2)));
		assertEquals("100007", ids(list(orders, 3)));
		// a restored tab confirms in stock and reloads
		RecyclerView toPay = list(orders, 1);
		toPay.scrollToPosition(0);
		// scrollToPosition(0) ran first because row() only searches the children that are laid
		// out.
		row(toPay, "100001").findViewById(R.id.btn_order_confirm).performClick();
		settle();
		// After confirming, the row shows the unpaid status with the grey deliver button instead
		// of the confirm and mark buttons.
		assertEquals("未付款 灰发货", buttons(row(toPay, "100001")));
	}

	@Test
	public void markingALineOutOfStockLeavesTheOrderToTheBuyer() throws Exception {
		loginAs(PHONE);
		// TOBESURE true is passed as an intent extra by startOrders.
		OrderManagementActivity orders = startOrders(true);
		row(list(orders, 1), "100001").findViewById(R.id.btn_order_outofstock).performClick();
		OrderOutofstockActivity mark = follow(orders, OrderOutofstockActivity.class);
		RecyclerView lines = (RecyclerView) mark.findViewById(R.id.recycler_order_outofstock);
		// One adapter item per detail line of the order; the two QTNOUTSTOCK values are checked at
		// the end of this test.
		assertEquals(2, lines.getAdapter().getItemCount());
		// a line checked before pulling to refresh is shown unchecked, and not sent
		lines.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_order_outofstock).performClick();
		pull(mark.findViewById(R.id.refresh_order_outofstock));
		assertFalse(((CheckBox) lines.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_order_outofstock)).isChecked());
		lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_order_outofstock).performClick();
		click(mark, R.id.btn_submit_outofstock);
		assertEquals("您已提交缺货信息！", ShadowToast.getTextOfLatestToast());
		assertTrue(mark.isFinishing());
		Map<String, Object> order = order("DD20160000100001");
		// The order's status is still 1 after the out-of-stock lines are submitted.
		assertEquals(1, ((Number) order.get("QTNORDERSTATUS")).intValue());
		List<Map<String, Object>> details = (List<Map<String, Object>>) order.get("QHTORDERDETAIL");
		assertEquals("[1, 0]", "[" + details.get(0).get("QTNOUTSTOCK") + ", " + details.get(1).get("QTNOUTSTOCK") + "]");
	}

	@Test
	public void confirmingInStockLeavesTheOrderToPayAndReloadsTheList() {
		loginAs(PHONE);
		OrderManagementActivity orders = startOrders(true);
		RecyclerView toPay = list(orders, 1);
		row(toPay, "100001").findViewById(R.id.btn_order_confirm).performClick();
		settle();
		// Confirming moves the stored status from 1 to 2.
		assertEquals(2, ((Number) order("DD20160000100001").get("QTNORDERSTATUS")).intValue());
		assertEquals("未付款 灰发货", buttons(row(toPay, "100001")));

		// a stale 确认有货 shows the server's refusal
		order("DD20160000100002").put("QTNORDERSTATUS", 2);
		// Scrolls so that row 100002 is a laid-out child that row() can find.
		toPay.scrollToPosition(1);
		row(toPay, "100002").findViewById(R.id.btn_order_confirm).performClick();
		settle();
		// The stub's refusal text is shown in a dialog, not a toast.
		assertEquals("该订单已确认过库存！", dialogMessage());
	}

	@Test
	public void deliveringByExpressShipsTheOrderAndOpensItsDetails() {
		loginAs(PHONE);
		DeliverInfoActivity deliver = startDeliver("DD20160000100005");
		click(deliver, R.id.relay_express);
		// The request is peeked, not taken, so follow() still finds it and receiveResult can
		// answer this exact intent.
		Intent request = shadowOf(deliver).peekNextStartedActivityForResult().intent;
		FragmentActivity express = follow(deliver, ExpressSelectActivity.class);
		pickExpress(express, "中通快递");
		type(express, R.id.et_express_orderid, "ZT123456");
		click(express, R.id.btn_expressorderid_save);
		assertTrue(express.isFinishing());
		// Robolectric does not deliver activity results itself, so the picker's result code and
		// intent are handed back to the deliver screen here.
		shadowOf(deliver).receiveResult(request, shadowOf(express).getResultCode(), shadowOf(express).getResultIntent());
		assertEquals("中通快递    运单号：ZT123456", text(deliver, R.id.tv_expressname));
		confirmDeliver(deliver);
		assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
		assertTrue(deliver.isFinishing());
		Map<String, Object> order = order("DD20160000100005");
		// Four stored fields joined with spaces: status, express id, company name and waybill
		// number.
		assertEquals("4 E02 中通快递 ZT123456", order.get("QTNORDERSTATUS") + " " + order.get("QTSEXPRESSID") + " " + order.get("QTSORDEREXPRESS") + " " + order.get("QTSORDEREXPRESSNO"));
		// After a successful delivery, the details screen is started with the delivered order's
		// ORDERID extra.
		assertEquals("DD20160000100005", follow(deliver, OrderDetailsActivity.class).getIntent().getStringExtra("ORDERID"));
	}

	@Test
	public void deliveringByTheFactoryShowsTheDetailsWithHomeDelivery() {
		loginAs(PHONE);
		DeliverInfoActivity deliver = startDeliver("DD20160000100006");
		// Factory delivery needs no express company, so the confirm goes through without the
		// picker.
		click(deliver, R.id.rb_own);
		confirmDeliver(deliver);
		OrderDetailsActivity details = follow(deliver, OrderDetailsActivity.class);
		assertEquals("订单详情", text(details, R.id.homeTitle));
		assertEquals("收货人：周河", text(details, R.id.tv_orderdetail_farmname));
		assertEquals("收货地址：山东省德州市陵城区河湾村东500米", text(details, R.id.tv_orderdetail_farmreceipt));
		assertEquals("100006", text(details, R.id.tv_ordercode));
		assertEquals("1", text(details, R.id.tv_orderdetail_ctnum));
		assertEquals("厂家送货上门", text(details, R.id.tv_orderdetail_express));
		assertEquals(1, ((RecyclerView) details.findViewById(R.id.recycler_order_details)).getAdapter().getItemCount());
		assertEquals(4, ((Number) order("DD20160000100006").get("QTNORDERSTATUS")).intValue());
	}

	@Test
	public void deliverChecksTheCompanyAndWaybillAndShowsARefusal() {
		loginAs(PHONE);
		DeliverInfoActivity deliver = startDeliver("DD20160000100005");
		// Confirming with no company chosen gives a toast, and the stored status stays 3.
		confirmDeliver(deliver);
		assertEquals("请选择快递公司！", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ((Number) order("DD20160000100005").get("QTNORDERSTATUS")).intValue());

		click(deliver, R.id.relay_express);
		FragmentActivity express = follow(deliver, ExpressSelectActivity.class);
		pickExpress(express, "顺丰速运");
		// Saving with an empty waybill gives a toast and keeps the picker open.
		click(express, R.id.btn_expressorderid_save);
		assertEquals("请输入运单号！", ShadowToast.getTextOfLatestToast());
		assertFalse(express.isFinishing());

		// Order 100007 is the one shown in tab 3, so the server refuses to deliver it.
		DeliverInfoActivity shipped = startDeliver("DD20160000100007");
		click(shipped, R.id.rb_own);
		confirmDeliver(shipped);
		assertEquals("该订单不是待发货订单！", dialogMessage());
	}

	@Test
	public void orderRowsShowTheButtonsOfTheirStatusWhileScrollingBothWays() throws Exception {
		loginAs(PHONE);
		OrderManagementActivity orders = startOrders(false);
		RecyclerView all = list(orders, 0);
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("100001", " 确认有货 标记缺货");
		expected.put("100002", "10 确认有货 标记缺货");
		expected.put("100006", "已付款 发货");
		expected.put("100003", "等待用户确认");
		expected.put("100004", "未付款 灰发货");
		expected.put("100005", "已付款 发货");
		expected.put("100007", "买家未收货");
		expected.put("100008", "交易已完成");
		expected.put("100010", "交易已完成");
		expected.put("100009", "交易已完成");
		// Direction 1 drags upward to scroll down the list, and -1 scrolls back up. Each pass
		// records the buttons of every row it sees, keyed by id, so a recycled row bound with the
		// wrong status would not match the expected map.
		for (int direction : new int[] {1, -1}) {
			Map<String, String> seen = new HashMap<String, String>();
			for (int i = 0; i < 20; i++) {
				for (int k = 0; k < all.getChildCount(); k++) {
					View item = all.getChildAt(k);
					// Skips the child that has no order id view.
					if (item.findViewById(R.id.tv_order_id) != null) {
						seen.put(text(item, R.id.tv_order_id).replace("订单编号：", ""), buttons(item));
					}
				}
				drag(all, -direction * all.getHeight());
			}
			assertEquals("scrolling " + direction, expected, seen);
		}
		// a reload refused through a spoilt session leaves an empty list, which scrolls as one
		expire();
		// The list's parent is passed to pull(), which casts it to SwipeRefreshLayout when it
		// reads the listener.
		pull((View) all.getParent());
		drag(all, -all.getHeight());
		assertEquals(0, all.getAdapter().getItemCount());
	}

	private static OrderManagementActivity startOrders(boolean tobesure) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderManagementActivity.class);
		intent.putExtra("TOBESURE", tobesure);
		return start(OrderManagementActivity.class, intent);
	}

	/**
	 * Pulls the list down and lets go. The layout then calls its refresh listener at the end of the
	 * spinner's animation, which Robolectric never draws, so the listener is called here.
	 */
	private static void pull(View refresh) throws Exception {
		// The listener is read from the private field by name; getDeclaredField throws
		// NoSuchFieldException if that field is absent.
		drag(refresh, refresh.getHeight());
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		settle();
	}

	private static DeliverInfoActivity startDeliver(String orderid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliverInfoActivity.class);
		intent.putExtra("ORDERID", orderid);
		return start(DeliverInfoActivity.class, intent);
	}

	/**
	 * The deliver button opens a confirm dialog, and confirmDialog() accepts it.
	 */
	private static void confirmDeliver(DeliverInfoActivity deliver) {
		click(deliver, R.id.btn_deliver);
		confirmDialog();
	}

	/**
	 * Checks that there are six companies, clicks the laid-out row whose name matches, then runs
	 * pending fragment transactions so that the fragment just shown is last in getFragments() and
	 * carries the name as its title.
	 */
	private static void pickExpress(FragmentActivity express, String name) {
		RecyclerView companies = (RecyclerView) express.findViewById(R.id.recycler_express);
		assertEquals(6, companies.getAdapter().getItemCount());
		for (int k = 0; k < companies.getChildCount(); k++) {
			TextView company = (TextView) companies.getChildAt(k).findViewById(R.id.tv_express);
			if (company.getText().toString().equals(name)) {
				company.performClick();
			}
		}
		express.getSupportFragmentManager().executePendingTransactions();
		List<Fragment> shown = express.getSupportFragmentManager().getFragments();
		assertEquals(name, text(shown.get(shown.size() - 1).getView(), R.id.homeTitle));
	}

	/**
	 * A linear search by QTSORDERID that fails the test when the id is absent.
	 */
	private static Map<String, Object> order(String id) {
		for (Map<String, Object> order : server.state().orders) {
			if (id.equals(order.get("QTSORDERID"))) {
				return order;
			}
		}
		throw new AssertionError("no order " + id);
	}

	/** The list of tab i, laid out at its size. */
	private static RecyclerView list(FragmentActivity activity, int i) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which is
		// how tab i is found.
		View page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_order + ":" + i).getView();
		return layout((RecyclerView) page.findViewById(R.id.recycler_order));
	}

	private static RecyclerView layout(RecyclerView list) {
		// Measures and lays out at the list's current bounds, so that adapter changes show up as
		// child views without resizing the list.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return list;
	}

	private static String ids(RecyclerView list) {
		StringBuilder ids = new StringBuilder();
		// Stops one short of the item count. With four orders plus one extra item, positions 0 to
		// 3 are read. Each position is scrolled into view and laid out, so that its view holder
		// exists.
		for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
			list.scrollToPosition(i);
			layout(list);
			ids.append(i == 0 ? "" : " ").append(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.tv_order_id).replace("订单编号：", ""));
		}
		return ids.toString();
	}

	/**
	 * Only the current children are searched; a row scrolled out of view fails the test.
	 */
	private static View row(RecyclerView list, String id) {
		layout(list);
		for (int k = 0; k < list.getChildCount(); k++) {
			TextView label = (TextView) list.getChildAt(k).findViewById(R.id.tv_order_id);
			if (label != null && label.getText().toString().equals("订单编号：" + id)) {
				return list.getChildAt(k);
			}
		}
		throw new AssertionError("no row " + id);
	}

	/** A row's status text and the buttons it shows. */
	private static String buttons(View row) {
		// The status text followed by one label for each button shown, in a fixed order. For
		// example, "未付款 灰发货" means the status plus only the grey deliver button.
		return text(row, R.id.tv_order_state) + (row.findViewById(R.id.btn_order_confirm).isShown() ? " 确认有货" : "")
				+ (row.findViewById(R.id.btn_order_outofstock).isShown() ? " 标记缺货" : "")
				+ (row.findViewById(R.id.btn_order_deliver).isShown() ? " 发货" : "")
				+ (row.findViewById(R.id.btn_order_deliver_gray).isShown() ? " 灰发货" : "");
	}
}
