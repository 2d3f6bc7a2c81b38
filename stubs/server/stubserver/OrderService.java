// Stub server: stands in for the app's backend (the real one is not part of this project).
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Orders and their statistics: orderService_*, expressService_fetchExpressList. */
class OrderService {

	/** The order statuses of each list tab: 0 all, 1 awaiting confirmation or payment, 2 to ship, 3 shipped. */
	static final List<List<Integer>> TABS = Arrays.asList(null, Arrays.asList(0, 1, 2, 10), Arrays.asList(3), Arrays.asList(4));
	/** Paid orders: their revenue counts from their pay time. */
	static final List<Integer> PAID = Arrays.asList(3, 4, 5, 6);
	static final String[] STATS = {"CJJE", "CJRS", "KDJ", "XDJE", "XDBS", "CJBS"};

	static void register(Map<String, StubServer.Command> m) {
		m.put("orderService_countOrder", OrderService::countOrder);
		m.put("orderService_fetchOrderList", OrderService::fetchOrderList);
		m.put("orderService_getOrder", OrderService::getOrder);
		m.put("orderService_dtbConfirmOutStock", OrderService::dtbConfirmOutStock);
		m.put("orderService_deliverGoods", OrderService::deliverGoods);
		m.put("orderService_statOrder", OrderService::statOrder);
		m.put("orderService_statOrderDay", OrderService::statOrderDay);
		m.put("expressService_fetchExpressList", OrderService::fetchExpressList);
	}

	static int status(Map<String, Object> o) {
		return (int) Call.num(o.get("QTNORDERSTATUS"));
	}

	static Map<String, Object> countOrder(Call c) {
		Map<String, Object> d = new HashMap<String, Object>();
		for (int tab = 0; tab < TABS.size(); tab++)
			d.put("QTNORDERSTATUS" + tab, tab(c, tab).size());
		return d;
	}

	static Map<String, Object> fetchOrderList(Call c) {
		double tab = c.d("QTNORDERSTATUS");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : tab(c, tab >= 0 && tab < TABS.size() ? (int) tab : 0))
			rows.add(view(o));
		return StubServer.list("DATALIST", c.page(rows));
	}

	static Map<String, Object> getOrder(Call c) {
		return view(mine(c));
	}

	/** Listed lines are out of stock: status 1 (buyer to confirm); none listed: status 2 (to pay). */
	@SuppressWarnings("unchecked")
	static Map<String, Object> dtbConfirmOutStock(Call c) {
		Map<String, Object> o = mine(c);
		if (status(o) != 0 && status(o) != 10)
			throw Call.no("该订单已确认过库存！");
		List<Map<String, Object>> lines = (List<Map<String, Object>>) o.get("QHTORDERDETAIL");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		Object listed = c.data.get("QHTORDERDETAIL");
		if (listed instanceof List)
			for (Object x : (List<?>) listed) {
				Map<String, Object> line = State.find(lines, "QTSORDERDETAILID", x instanceof Map ? Call.text(((Map<?, ?>) x).get("QTSORDERDETAILID")) : null);
				if (line == null)
					throw Call.no("订单明细不存在！");
				out.add(line);
			}
		for (Map<String, Object> line : out)
			line.put("QTNOUTSTOCK", 1);
		o.put("QTNORDERSTATUS", out.isEmpty() ? 2 : 1);
		return null;
	}

	static Map<String, Object> deliverGoods(Call c) {
		Map<String, Object> o = mine(c);
		if (status(o) != 3)
			throw Call.no("该订单不是待发货订单！");
		boolean express = "1".equals(c.s("QTNEXPRESSTYPE"));
		Map<String, Object> company = State.find(c.st.express, "QTSEXPRESSID", c.s("QTSEXPRESSID"));
		if (express && company == null)
			throw Call.no("请选择快递公司！");
		if (express && c.s("QTSORDEREXPRESSNO") == null)
			throw Call.no("请输入快递单号！");
		o.put("QTNEXPRESSTYPE", express ? "1" : "2");
		o.put("QTSEXPRESSID", express ? c.s("QTSEXPRESSID") : "");
		o.put("QTSORDEREXPRESS", !express ? "" : c.s("QTSORDEREXPRESS") != null ? c.s("QTSORDEREXPRESS") : company.get("QTSEXPRESSNAME"));
		o.put("QTSORDEREXPRESSNO", express ? c.s("QTSORDEREXPRESSNO") : "");
		o.put("QTDDELIVERTIME", System.currentTimeMillis());
		o.put("QTNORDERSTATUS", 4);
		return null;
	}

	/**
	 * Totals from TIME ("0" today, "-2", "-6", "-29": start day offset) to now, with the change
	 * against the same span as many days before.
	 */
	static Map<String, Object> statOrder(Call c) {
		long from = Call.dayStart(time(c)), to = System.currentTimeMillis(), shift = (1 - time(c)) * 86400000L;
		Map<String, Object> d = stat(c, from, to);
		Map<String, Object> before = stat(c, from - shift, to - shift);
		for (String k : STATS) {
			double now = Call.num(d.get(k)), then = Call.num(before.get(k));
			d.put(k + "_RATIO", then == 0 ? (now == 0 ? "0.00%" : "--") : Call.money((now - then) * 100 / then) + "%");
		}
		return d;
	}

	/** One row per day of the TIME range, ascending, with all six values and QTNFACTORYFYCTOTAL. */
	static Map<String, Object> statOrderDay(Call c) {
		if (!Arrays.asList(STATS).contains(c.s("TYPE")))
			throw Call.no("统计类型错误！");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int day = time(c); day <= 0; day++) {
			Map<String, Object> r = stat(c, Call.dayStart(day), Call.dayStart(day + 1));
			r.put("DAYS", Call.day(Call.dayStart(day)));
			r.put("QTNFACTORYFYCTOTAL", r.get("CJJE"));
			rows.add(r);
		}
		return StubServer.list("DATALIST", rows);
	}

	static Map<String, Object> fetchExpressList(Call c) {
		return StubServer.list("DATALIST", c.st.express);
	}

	/** The token user's orders in a tab, newest first. */
	static List<Map<String, Object>> tab(Call c, int tab) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : c.mine(c.st.orders))
			if (TABS.get(tab) == null || TABS.get(tab).contains(status(o)))
				rows.add(o);
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(Call.num(b.get("QTDORDERTIME")), Call.num(a.get("QTDORDERTIME")));
			}
		});
		return rows;
	}

	/** The token user's paid orders with pay time in [from, to). */
	static List<Map<String, Object>> paid(Call c, long from, long to) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : c.mine(c.st.orders)) {
			double t = Call.num(o.get("QTDORDERPAYTIME"));
			if (PAID.contains(status(o)) && t >= from && t < to)
				rows.add(o);
		}
		return rows;
	}

	/**
	 * CJJE turnover, CJBS count and CJRS buyers of the orders paid in [from, to), KDJ = CJJE/CJRS;
	 * XDJE amount and XDBS count of the orders placed in [from, to). Amounts as money text ("12.50").
	 */
	private static Map<String, Object> stat(Call c, long from, long to) {
		double cjje = 0, xdje = 0;
		int xdbs = 0;
		Set<Object> buyers = new HashSet<Object>();
		List<Map<String, Object>> paid = paid(c, from, to);
		for (Map<String, Object> o : paid) {
			cjje += Call.num(o.get("QTNORDERTOTAL"));
			buyers.add(o.get("QTSFARMID"));
		}
		for (Map<String, Object> o : c.mine(c.st.orders)) {
			double t = Call.num(o.get("QTDORDERTIME"));
			if (t >= from && t < to) {
				xdje += Call.num(o.get("QTNORDERTOTAL"));
				xdbs++;
			}
		}
		Map<String, Object> d = new HashMap<String, Object>();
		d.put("CJJE", Call.money(cjje));
		d.put("CJRS", buyers.size());
		d.put("KDJ", Call.money(buyers.isEmpty() ? 0 : cjje / buyers.size()));
		d.put("XDJE", Call.money(xdje));
		d.put("XDBS", xdbs);
		d.put("CJBS", paid.size());
		return d;
	}

	private static int time(Call c) {
		double t = c.d("TIME");
		return Double.isNaN(t) || t > 0 ? 0 : (int) t;
	}

	/** An order as the app reads it: QTDORDERPAYTIME 0 while unpaid (the app needs a number). */
	private static Map<String, Object> view(Map<String, Object> o) {
		Map<String, Object> r = new HashMap<String, Object>(o);
		if (r.get("QTDORDERPAYTIME") == null)
			r.put("QTDORDERPAYTIME", 0);
		return r;
	}

	private static Map<String, Object> mine(Call c) {
		Map<String, Object> o = State.find(c.mine(c.st.orders), "QTSORDERID", c.s("QTSORDERID"));
		if (o == null)
			throw Call.no("订单不存在！");
		return o;
	}
}
