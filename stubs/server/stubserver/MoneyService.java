// Stub server: stands in for the app's backend (the real one is not part of this project).
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Revenue and withdrawals: revenueService_*, cashReqService_*. Revenue is the total of the paid
 * orders (status 3-6) at their pay time; the balance is that less the withdrawals not rejected.
 */
class MoneyService {

	static void register(Map<String, StubServer.Command> m) {
		m.put("revenueService_sumRevenueTotal", MoneyService::sumRevenueTotal);
		m.put("revenueService_fetchRevenueList", MoneyService::fetchRevenueList);
		m.put("revenueService_sumRevenueCash", MoneyService::sumRevenueCash);
		m.put("cashReqService_addCashReq", MoneyService::addCashReq);
		m.put("cashReqService_fetchCashReqList", MoneyService::fetchCashReqList);
	}

	static Map<String, Object> sumRevenueTotal(Call c) {
		return revenueTotal(c, days(c));
	}

	/** QTNREVENUETOTAL over the last days (today included), 0 = all time. */
	static Map<String, Object> revenueTotal(Call c, int days) {
		return StubServer.one("QTNREVENUETOTAL", Call.money(sum(OrderService.paid(c, from(days), Long.MAX_VALUE))));
	}

	/** One row per paid order, newest first: in MONTH (yyyyMM) when given, else in the QTDREVENUETIME days. */
	static Map<String, Object> fetchRevenueList(Call c) {
		long from = from(days(c)), to = Long.MAX_VALUE;
		if (c.s("MONTH") != null) {
			Calendar m = Calendar.getInstance();
			try {
				m.setTime(new SimpleDateFormat("yyyyMM").parse(c.s("MONTH")));
			} catch (ParseException e) {
				throw Call.no("月份格式错误！");
			}
			from = m.getTimeInMillis();
			m.add(Calendar.MONTH, 1);
			to = m.getTimeInMillis();
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : OrderService.paid(c, from, to)) {
			Map<String, Object> r = Call.pick(o, "QTSORDERID", "QTSFARMNAME");
			r.put("QTSHEAD", o.get("QTSFARMHEAD") == null ? "" : o.get("QTSFARMHEAD"));
			r.put("QTNREVENUETOTAL", o.get("QTNORDERTOTAL"));
			r.put("QTDREVENUETIME", o.get("QTDORDERPAYTIME"));
			rows.add(r);
		}
		sortNewest(rows, "QTDREVENUETIME");
		return StubServer.list("DATALIST", c.page(rows));
	}

	static Map<String, Object> sumRevenueCash(Call c) {
		return StubServer.one("QTNREVENUECASH", Call.money(balance(c)));
	}

	static Map<String, Object> addCashReq(Call c) {
		if (!c.user.get("QTSPASSWORD").equals(c.data.get("QTSPASSWORD")))
			throw Call.no("登录密码错误！");
		double amount = c.d("QTNCASHREQTOTAL");
		if (!(amount > 0))
			throw Call.no("请输入正确的提现金额！");
		if (Call.round2(amount) > Call.round2(balance(c)))
			throw Call.no("提现金额不能大于可提现余额！");
		Map<String, Object> r = new HashMap<String, Object>();
		r.put("QTSCASHREQID", Call.newId());
		r.put("QTSFACTORYUSERID", c.uid());
		r.put("QTNCASHREQTOTAL", Call.money(amount));
		r.put("QTDCASHREQTIME", System.currentTimeMillis());
		r.put("QTNCASHREQSTATUS", 0);
		c.st.cashReqs.add(r);
		return StubServer.one("QTSCASHREQID", r.get("QTSCASHREQID"));
	}

	/** Rows QTSCASHREQID, QTNCASHREQTOTAL, QTDCASHREQTIME, QTNCASHREQSTATUS (0 pending, 1 paid, 2 rejected), newest first. */
	static Map<String, Object> fetchCashReqList(Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : c.mine(c.st.cashReqs))
			rows.add(Call.pick(r, "QTSCASHREQID", "QTNCASHREQTOTAL", "QTDCASHREQTIME", "QTNCASHREQSTATUS"));
		sortNewest(rows, "QTDCASHREQTIME");
		return StubServer.list("DATALIST", c.page(rows));
	}

	/** All paid revenue less the withdrawals not rejected. */
	static double balance(Call c) {
		double cash = 0;
		for (Map<String, Object> r : c.mine(c.st.cashReqs))
			if ((int) Call.num(r.get("QTNCASHREQSTATUS")) != 2)
				cash += Call.num(r.get("QTNCASHREQTOTAL"));
		return Call.round2(sum(OrderService.paid(c, 0, Long.MAX_VALUE)) - cash);
	}

	private static double sum(List<Map<String, Object>> orders) {
		double total = 0;
		for (Map<String, Object> o : orders)
			total += Call.num(o.get("QTNORDERTOTAL"));
		return Call.round2(total);
	}

	private static int days(Call c) {
		double d = c.d("QTDREVENUETIME");
		return d > 0 ? (int) d : 0;
	}

	private static long from(int days) {
		return days == 0 ? 0 : Call.dayStart(1 - days);
	}

	private static void sortNewest(List<Map<String, Object>> rows, final String key) {
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(Call.num(b.get(key)), Call.num(a.get(key)));
			}
		});
	}
}
