// Stub server: stands in for the app's backend (the real one is not part of this project).
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Limited-time discounts: discountService_*. */
class DiscountService {

	static void register(Map<String, StubServer.Command> m) {
		m.put("discountService_fetchDiscountList", DiscountService::fetchDiscountList);
		m.put("discountService_addDiscount", DiscountService::addDiscount);
		m.put("discountService_saveDiscount", DiscountService::saveDiscount);
		m.put("discountService_deleteDiscount", DiscountService::deleteDiscount);
		m.put("discountService_fetchDiscountPrdList", DiscountService::fetchDiscountPrdList);
	}

	/** 0 not started, 1 running, 2 ended: from the time window. */
	static int status(Map<String, Object> d) {
		long now = System.currentTimeMillis();
		return now < Call.num(d.get("QTDDISCOUNTBEGIN")) ? 0 : now <= Call.num(d.get("QTDDISCOUNTEND")) ? 1 : 2;
	}

	/** The price in discount d: mode 1 fold, 2 drop fen, 3 drop jiao and fen, 4 points (xfjf yuan per 100 points). */
	static double price(Call c, Map<String, Object> d, double price) {
		switch ((int) Call.num(d.get("QTNDISCOUNTMODE"))) {
		case 1:
			return Call.round2(price * Call.num(d.get("QTNDISCOUNT")) / 10);
		case 2:
			return Math.floor(Call.round2(price) * 10) / 10;
		case 3:
			return Math.floor(Call.round2(price));
		default:
			return Math.max(0, Call.round2(price - Call.num(c.st.params.get("xfjf")) * Call.num(d.get("QTNDISCOUNTPOINT")) * 0.01));
		}
	}

	/** This factory's discounts, newest start first, paged. */
	static Map<String, Object> fetchDiscountList(Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : c.mine(c.st.discounts)) {
			Map<String, Object> r = new HashMap<String, Object>(d);
			r.put("QTNDISCOUNTSTATUS", status(d));
			rows.add(r);
		}
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(Call.num(b.get("QTDDISCOUNTBEGIN")), Call.num(a.get("QTDDISCOUNTBEGIN")));
			}
		});
		return StubServer.list("DATALIST", c.page(rows));
	}

	static Map<String, Object> addDiscount(Call c) {
		Map<String, Object> d = new HashMap<String, Object>();
		d.put("QTSDISCOUNTID", Call.newId());
		d.put("QTSFACTORYUSERID", c.uid());
		fill(c, d);
		c.st.discounts.add(d);
		return StubServer.one("QTSDISCOUNTID", d.get("QTSDISCOUNTID"));
	}

	/** Replaces a not yet started discount of this factory. */
	static Map<String, Object> saveDiscount(Call c) {
		Map<String, Object> d = mine(c, Call.text(discount(c).get("QTSDISCOUNTID")));
		if (status(d) != 0)
			throw Call.no("活动已开始，不能修改！");
		fill(c, d);
		return StubServer.one("QTSDISCOUNTID", d.get("QTSDISCOUNTID"));
	}

	static Map<String, Object> deleteDiscount(Call c) {
		c.st.discounts.remove(mine(c, c.s("QTSDISCOUNTID")));
		return null;
	}

	static Map<String, Object> fetchDiscountPrdList(Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Object id : (List<?>) mine(c, c.s("QTSDISCOUNTID")).get("QHTDISCOUNTPRD")) {
			Map<String, Object> l = ProductService.listing(c, id);
			if (l != null)
				rows.add(ProductService.row(c, l));
		}
		return StubServer.list("DATALIST", rows);
	}

	/** Checks QHTDISCOUNT and QHTDISCOUNTPRD and writes them into d. */
	private static void fill(Call c, Map<String, Object> d) {
		Map<String, Object> in = discount(c);
		String title = Call.text(in.get("QTSDISCOUNTTITLE"));
		if (title == null)
			throw Call.no("请输入折扣名称！");
		long begin = time(in.get("QTDDISCOUNTBEGIN")), end = time(in.get("QTDDISCOUNTEND"));
		if (begin >= end)
			throw Call.no("结束时间必须晚于开始时间！");
		int mode = (int) Call.num(in.get("QTNDISCOUNTMODE"));
		if (mode < 1 || mode > 4)
			throw Call.no("请选择折扣方式！");
		double fold = Call.num(in.get("QTNDISCOUNT"));
		if (mode == 1 && !(fold > 0 && fold <= 10))
			throw Call.no("折扣须大于0且不超过10折！");
		double points = Call.num(in.get("QTNDISCOUNTPOINT"));
		if (mode == 4 && !(points > 0))
			throw Call.no("请设置需要使用的积分！");
		List<String> ids = new ArrayList<String>();
		Object prd = c.data.get("QHTDISCOUNTPRD");
		if (prd instanceof List)
			for (Object id : (List<?>) prd) {
				Map<String, Object> l = ProductService.listing(c, Call.text(id));
				if (l == null || !"1".equals(Call.text(l.get("QTNSTATUS"))))
					throw Call.no("只能选择已上架的商品！");
				if (!ids.contains(Call.text(id)))
					ids.add(Call.text(id));
			}
		d.put("QTNDISCOUNTTYPE", in.get("QTNDISCOUNTTYPE") == null ? 1 : (int) Call.num(in.get("QTNDISCOUNTTYPE")));
		d.put("QTSDISCOUNTTITLE", title);
		d.put("QTDDISCOUNTBEGIN", begin);
		d.put("QTDDISCOUNTEND", end);
		d.put("QTNDISCOUNTMODE", mode);
		d.put("QTNDISCOUNT", mode == 1 ? Call.round2(fold) : 10);
		d.put("QTNDISCOUNTPOINT", mode == 4 ? (int) points : 0);
		d.put("QHTDISCOUNTPRD", ids);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> discount(Call c) {
		Object in = c.data.get("QHTDISCOUNT");
		if (!(in instanceof Map))
			throw Call.no("请填写折扣信息！");
		return (Map<String, Object>) in;
	}

	private static Map<String, Object> mine(Call c, String id) {
		Map<String, Object> d = State.find(c.mine(c.st.discounts), "QTSDISCOUNTID", id);
		if (d == null)
			throw Call.no("折扣活动不存在！");
		return d;
	}

	private static long time(Object v) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(String.valueOf(v)).getTime();
		} catch (ParseException e) {
			throw Call.no("请选择折扣时间！");
		}
	}
}
