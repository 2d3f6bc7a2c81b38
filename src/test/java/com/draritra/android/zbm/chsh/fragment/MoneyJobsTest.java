/*
 * Robolectric tests check the revenue screen's two tabs, the balance, the withdrawal form and the
 * withdrawal history against the seed in the class comment. Expected amounts are sums of seeded
 * orders within a period, and the balance is all revenue less withdrawals not rejected. Tests add
 * orders or requests to `server.state()` before opening a screen, then read totals and rows.
 * `rows` and `texts` flatten each bound row into a "a|b|c|" string, so a row can be matched with
 * one pattern.
 */
package com.draritra.android.zbm.chsh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.AppTestCase;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.AccountBalanceActivity;
import com.draritra.android.zbm.chsh.activity.OrderRevenueActivity;
import com.draritra.android.zbm.chsh.activity.WithdrawCashActivity;
import com.draritra.android.zbm.chsh.activity.WithdrawCashDetailListActivity;
import com.draritra.android.zbm.chsh.adapter.RevenueAdapter;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.wheel.adapter.NumericWheelAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import stubserver.State;

/**
 * Revenue and withdrawals against the seed: paid orders 117.00 (3 days ago), 96.00 (20 hours), 196.00 (6 days),
 * 182.40 (12 days), 653.00 (45 days), 199.00 (20 days); withdrawals 500.00 paid and 200.00 rejected.
 */
public class MoneyJobsTest extends AppTestCase {

	@Test
	public void revenueOfTheLastDaysAndOfAMonthPickedOnTheWheel() throws Exception {
		int pictureThreads = threads(RevenueAdapter.class);
		loginAs(PHONE);
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		// This order is the 653.00 one, moved into last year so that it alone answers the month
		// picked on the wheel.
		State.find(server.state().orders, "QTSORDERID", "DD20160000100009").put("QTDORDERPAYTIME", lastYear.getTimeInMillis());
		OrderRevenueActivity activity = start(OrderRevenueActivity.class);
		View soon = page(activity, RevenueSoonFragment.class);
		// Only the last 7 days count by default: 117.00 + 96.00 + 196.00 = 409.00, over three
		// rows.
		assertEquals("409.00", text(soon, R.id.tv_revenue_money));
		assertEquals(3, rows(soon).length);
		assertFalse(((SwipeRefreshLayout) soon.findViewById(R.id.refresh_revenue)).isRefreshing());

		click(activity, R.id.ll_soon);
		popup().getContentView().findViewById(R.id.tv_fifteen).performClick();
		settle();
		// Fifteen days add the 182.40 order: 409.00 + 182.40 = 591.40, over four rows.
		assertEquals("591.40", text(soon, R.id.tv_revenue_money));
		String[] rows = rows(soon);
		assertEquals(4, rows.length);
		assertTrue(rows[1], rows[1].startsWith("青山猪场|") && rows[1].endsWith("|117.00|"));
		// the farms' heads come by download, one after another
		File head = new File(DAO.getProjectCacheImageDir(), "m_head_fm002");
		// Polls up to 100 settles for the downloaded head, and stops once the file exists.
		for (int i = 0; i < 100 && !head.exists(); i++) {
			settle();
		}
		assertTrue(head.exists());

		click(activity, R.id.ll_all);
		View all = page(activity, RevenueAllFragment.class);
		// The all-time total still counts the moved order: 409.00 + 182.40 + 653.00 + 199.00 =
		// 1443.40.
		assertEquals("1443.40", text(all, R.id.tv_revenue_money));
		all.findViewById(R.id.ll_choose_date).performClick();
		settle();
		View year = popup().getContentView().findViewById(R.id.year);
		// The height of one wheel item is measured, so a drag by exactly that height moves the
		// year wheel one step back.
		View item = new NumericWheelAdapter(activity, 2016, 2116).getItem(0, null, null);
		item.measure(0, 0);
		drag(year, item.getMeasuredHeight());
		popup().getContentView().findViewById(R.id.btn_time_ok).performClick();
		settle();
		assertEquals(lastYear.get(Calendar.YEAR) + "", text(all, R.id.tv_choose_time_year));
		rows = rows(all);
		assertEquals(1, rows.length);
		assertTrue(rows[0], rows[0].startsWith("河湾牧业|") && rows[0].endsWith("|653.00|"));
		// the pictures' threads end with the screen
		click(activity, R.id.backBtn);
		assertTrue(activity.isFinishing());
		assertEquals(pictureThreads, threads(RevenueAdapter.class));
	}

	@Test
	public void revenueOfTheLastDaysPagesByTenAndAsksAgainAfterARefusal() {
		loginAs(PHONE);
		payTwelveMore();
		OrderRevenueActivity activity = start(OrderRevenueActivity.class);
		RecyclerView list = (RecyclerView) page(activity, RevenueSoonFragment.class).findViewById(R.id.recycler_revenue);
		// The fifteen orders of the last 7 days come in pages of ten, plus the load-more footer,
		// giving eleven items.
		assertEquals(11, list.getAdapter().getItemCount());
		askedAgainAfterARefusal(list);
		// With page 2 added, the fifteen orders and the footer give sixteen items.
		assertEquals(16, list.getAdapter().getItemCount());
		// another period starts again at its page 1
		pickDays(activity, R.id.tv_fifteen);
		// The fifteen-day period holds sixteen orders but shows only its first ten plus the
		// footer.
		assertEquals(11, list.getAdapter().getItemCount());
		// a period refused through a spoilt session leaves an empty list, which scrolls as one
		expire();
		pickDays(activity, R.id.tv_thirty);
		drag(list, -list.getHeight());
		assertEquals(0, list.getAdapter().getItemCount());
	}

	@Test
	public void revenueOfAMonthPagesByTenAndAsksAgainAfterARefusal() {
		loginAs(PHONE);
		payTwelveMore();
		OrderRevenueActivity activity = start(OrderRevenueActivity.class);
		click(activity, R.id.ll_all);
		View all = page(activity, RevenueAllFragment.class);
		RecyclerView list = (RecyclerView) all.findViewById(R.id.recycler_revenue);
		assertEquals(11, list.getAdapter().getItemCount());
		askedAgainAfterARefusal(list);
		// Only growth past page 1 is checked, because how many orders fall in the current month
		// depends on the day the test runs.
		assertNotEquals(11, list.getAdapter().getItemCount());
		// the month picked again, refused through a spoilt session, leaves an empty list, which scrolls as one
		expire();
		all.findViewById(R.id.ll_choose_date).performClick();
		settle();
		popup().getContentView().findViewById(R.id.btn_time_ok).performClick();
		settle();
		drag(list, list.getHeight());
		assertEquals(0, list.getAdapter().getItemCount());
	}

	@Test
	public void turningTheRevenueScreenKeepsItsPeriodPicker() throws Exception {
		loginAs(PHONE);
		ActivityController<OrderRevenueActivity> controller = Robolectric.buildActivity(OrderRevenueActivity.class).setup();
		settle();
		// The count is taken with the first screen alive; after recreating, the same count means
		// its threads ended as the new screen's threads began.
		int pictureThreads = threads(RevenueAdapter.class);
		controller.recreate();
		settle();
		// the old screen's picture threads end with it
		assertEquals(pictureThreads, threads(RevenueAdapter.class));
		OrderRevenueActivity activity = controller.get();
		pickDays(activity, R.id.tv_fifteen);
		View soon = page(activity, RevenueSoonFragment.class);
		assertEquals("591.40", text(soon, R.id.tv_revenue_money));
		assertEquals(4, rows(soon).length);
	}

	@Test
	public void balanceLeadsToWithdrawalAndHistory() {
		loginAs(PHONE);
		AccountBalanceActivity activity = start(AccountBalanceActivity.class);
		// the rejected 200.00 is not taken off
		assertEquals("943.40", text(activity, R.id.tv_all_account));
		click(activity, R.id.btn_withdrawcash);
		follow(activity, WithdrawCashActivity.class);
		click(activity, R.id.tv_cash_detailed);
		follow(activity, WithdrawCashDetailListActivity.class);
	}

	@Test
	public void withdrawalLowersTheBalanceAndOpensTheHistory() {
		loginAs(PHONE);
		WithdrawCashActivity activity = start(WithdrawCashActivity.class);
		type(activity, R.id.wcET, "100.5");
		type(activity, R.id.pwET, PASSWORD);
		// a second tap before the reply submits nothing more
		activity.findViewById(R.id.btn_confirm).performClick();
		// The first tap uses a bare `performClick` without settling, so the second tap lands
		// before the reply; two seeded requests plus one gives three.
		click(activity, R.id.btn_confirm);
		assertEquals(3, server.state().cashReqs.size());
		assertEquals("提现申请已提交！", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		WithdrawCashDetailListActivity history = follow(activity, WithdrawCashDetailListActivity.class);
		assertTrue(page(history, WithdrawCashDetailListFragment.class).getPaddingTop() > 0);
		assertTrue(rows(history.findViewById(R.id.replylist))[0].matches("100\\.50\\|.*\\|审核中\\|"));
		// The pending 100.50 is taken off at once: 943.40 − 100.50 = 842.90.
		assertEquals("842.90", text(start(AccountBalanceActivity.class), R.id.tv_all_account));
	}

	@Test
	public void withdrawalChecksAndRefusals() {
		loginAs(PHONE);
		WithdrawCashActivity activity = start(WithdrawCashActivity.class);
		assertTrue(page(activity, WithdrawCashFragment.class).getPaddingTop() > 0);
		EditText amount = (EditText) activity.findViewById(R.id.wcET);
		// the keyboard is asked for numbers with a decimal point
		EditorInfo keyboard = new EditorInfo();
		amount.onCreateInputConnection(keyboard);
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, keyboard.inputType);
		// the amount takes only a money shape: no leading zeros, a leading dot as "0.", one dot, two decimals
		for (char c : "00.555".toCharArray()) {
			// Typed one character at a time, "00.555" keeps one leading zero and two decimals,
			// giving "0.55".
			amount.getText().append(c);
		}
		assertEquals("0.55", amount.getText().toString());
		amount.setText("");
		// ".12.3.45" starts as "0.", then refuses every further dot and every third decimal,
		// giving "0.12".
		for (char c : ".12.3.45".toCharArray()) {
			amount.getText().append(c);
		}
		assertEquals("0.12", amount.getText().toString());

		amount.setText("");
		click(activity, R.id.btn_confirm);
		assertEquals("请输入提现金额!", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.wcET, "100");
		click(activity, R.id.btn_confirm);
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.pwET, "654321");
		click(activity, R.id.btn_confirm);
		assertEquals("登录密码错误！", dialogMessage());
		// 943.41 is 0.01 more than the 943.40 available, so it is refused and no request is added.
		type(activity, R.id.wcET, "943.41");
		type(activity, R.id.pwET, PASSWORD);
		click(activity, R.id.btn_confirm);
		assertEquals("提现金额不能大于可提现余额！", dialogMessage());
		assertEquals(2, server.state().cashReqs.size());
	}

	@Test
	public void historyPagesByTenNewestFirst() {
		loginAs(PHONE);
		for (int i = 1; i <= 9; i++) {
			Map<String, Object> req = new HashMap<String, Object>();
			req.put("QTSCASHREQID", "CRX" + i);
			req.put("QTSFACTORYUSERID", "FU001");
			// Amounts run from "10.00" for i = 1 to "90.00" for i = 9, each placed i hours back.
			req.put("QTNCASHREQTOTAL", i + "0.00");
			req.put("QTDCASHREQTIME", System.currentTimeMillis() - i * 3600000L);
			req.put("QTNCASHREQSTATUS", 0);
			server.state().cashReqs.add(req);
		}
		WithdrawCashDetailListActivity activity = start(WithdrawCashDetailListActivity.class);
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.replylist);
		// The first page shows ten requests, with no footer counted here.
		assertEquals(10, list.getAdapter().getItemCount());
		drag(list, -2000);
		assertEquals("正在加载...", ShadowToast.getTextOfLatestToast());
		drag(list, -2000);
		assertEquals("提现记录加载完成。", ShadowToast.getTextOfLatestToast());
		String[] rows = rows(list);
		assertEquals(11, rows.length);
		// Newest first: the 10.00 from one hour ago leads, and the two seeded requests come last
		// at positions 9 and 10.
		assertTrue(rows[0].matches("10\\.00\\|.*\\|审核中\\|"));
		assertTrue(rows[9].matches("200\\.00\\|.*\\|已拒绝\\|"));
		assertTrue(rows[10].matches("500\\.00\\|.*\\|已到账\\|"));

		server.state().cashReqs.clear();
		// With no requests at all, the screen reports an empty history in a toast.
		start(WithdrawCashDetailListActivity.class);
		assertEquals("没有提现记录。", ShadowToast.getTextOfLatestToast());
	}

	/** Twelve more orders, paid seconds ago: fifteen paid in the last 7 days, sixteen in 15. */
	private static void payTwelveMore() {
		for (int i = 1; i <= 12; i++) {
			// Copies of DD20160000100006 paid i seconds ago; with the three seeded recent orders,
			// fifteen fall in the last 7 days.
			Map<String, Object> order = new HashMap<String, Object>(State.find(server.state().orders, "QTSORDERID", "DD20160000100006"));
			order.put("QTSORDERID", "DD2016000020000" + i);
			order.put("QTDORDERPAYTIME", System.currentTimeMillis() - i * 1000L);
			server.state().orders.add(order);
		}
	}

	/** Picks a period of the soon tab in its drop-down. */
	private static void pickDays(OrderRevenueActivity activity, int period) {
		click(activity, R.id.ll_soon);
		popup().getContentView().findViewById(period).performClick();
		settle();
	}

	/** Page 2, refused through a spoilt session, is asked for again by the next scroll after a new login. */
	private static void askedAgainAfterARefusal(RecyclerView list) {
		expire();
		scrollToEnd(list);
		loginAs(PHONE);
		scrollToEnd(list);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The texts of each row of the revenue list in root, or of the list itself, as "a|b|c|"; the load-more footer left out. */
	private static String[] rows(View root) {
		// Laying the list out at 480 × 5000 binds a view holder for each position, so
		// `findViewHolderForAdapterPosition` does not return null for rows a shorter list would
		// leave unbound.
		RecyclerView list = (RecyclerView) (root instanceof RecyclerView ? root : root.findViewById(R.id.recycler_revenue));
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 5000);
		// The footer is subtracted only for revenue lists found under a root; a list passed in
		// directly is the history, whose items are all rows. `Math.max` keeps an empty count from
		// going negative.
		int count = list.getAdapter().getItemCount() - (root instanceof RecyclerView ? 0 : 1);
		String[] rows = new String[Math.max(count, 0)];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = texts(list.findViewHolderForAdapterPosition(i).itemView);
		}
		return rows;
	}

	private static String texts(View view) {
		// Depth-first: each `TextView` adds its text and "|", so a history row reads like
		// "100.50|time|status|".
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}
}
