// Stub server: stands in for the app's backend (the real one is not part of this project).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Products: productService_* (the catalogue and this factory's listings), productClassService_*,
 * outStockReqService_addOutStock, and the product description page.
 */
class ProductService {

	static void register(Map<String, StubServer.Command> m) {
		m.put("productService_searchFctPrdList", ProductService::searchFctPrdList);
		m.put("productService_addFctPrd", ProductService::addFctPrd);
		m.put("productService_fetchFctPrdList", ProductService::fetchFctPrdList);
		m.put("productService_onFctPrd", ProductService::onFctPrd);
		m.put("productService_offFctPrd", ProductService::offFctPrd);
		m.put("productService_deleteFctPrd", ProductService::deleteFctPrd);
		m.put("productService_saveFctPrd", ProductService::saveFctPrd);
		m.put("productClassService_listProductClass", ProductService::listProductClass);
		m.put("outStockReqService_addOutStock", ProductService::addOutStock);
	}

	/** The catalogue, with QTNSTATUS "1"/"2" where this factory released the product, else "0". */
	static Map<String, Object> searchFctPrdList(Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : named(c.st.products, c.s("QTSPRODUCTCNAME"))) {
			Map<String, Object> r = new HashMap<String, Object>(p);
			Map<String, Object> l = listing(c, p.get("QTSPRODUCTID"));
			r.put("QTNSTATUS", l == null ? "0" : l.get("QTNSTATUS"));
			rows.add(r);
		}
		return StubServer.list("DATALIST", c.page(rows));
	}

	static Map<String, Object> addFctPrd(Call c) {
		if (State.find(c.st.products, "QTSPRODUCTID", c.s("QTSPRODUCTID")) == null)
			throw Call.no("商品不存在！");
		if (listing(c, c.s("QTSPRODUCTID")) != null)
			throw Call.no("该商品已发布！");
		if (!(c.d("QTNPRICE") > 0))
			throw Call.no("请输入正确的价格！");
		if (!(c.d("QTNCOUNT") > 0))
			throw Call.no("请输入正确的库存！");
		Map<String, Object> l = new HashMap<String, Object>();
		l.put("QTSFACTORYUSERID", c.uid());
		l.put("QTSPRODUCTID", c.s("QTSPRODUCTID"));
		l.put("QTNPRICE", Call.money(c.d("QTNPRICE")));
		l.put("QTNUSD", Call.money(c.d("QTNUSD") >= 0 ? c.d("QTNUSD") : 0));
		l.put("QTNCOUNT", c.s("QTNCOUNT"));
		l.put("QTSPACKAGE", c.s("QTSPACKAGE") == null ? "" : c.s("QTSPACKAGE"));
		l.put("QTNSTATUS", "1");
		l.put("QTDONTIME", System.currentTimeMillis());
		l.put("QTNCOUNTSOLD", 0);
		c.st.listings.add(l);
		return null;
	}

	/** This factory's listings, by shelf state and name, sorted by ORDER (11/12 sales, 21/22 price), paged. */
	static Map<String, Object> fetchFctPrdList(Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : c.mine(c.st.listings))
			if (c.s("QTNSTATUS") == null || c.s("QTNSTATUS").equals(Call.text(l.get("QTNSTATUS"))))
				rows.add(row(c, l));
		rows = named(rows, c.s("QTSPRODUCTCNAME"));
		String order = c.s("ORDER") == null ? "1" : c.s("ORDER");
		final String key = order.startsWith("1") && order.length() == 2 ? "QTNCOUNTSOLD" : order.startsWith("2") ? "QTNPRICE" : "QTDONTIME";
		final int sign = order.endsWith("2") ? 1 : -1;
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return sign * Double.compare(Call.num(a.get(key)), Call.num(b.get(key)));
			}
		});
		return StubServer.list("DATALIST", c.page(rows));
	}

	static Map<String, Object> onFctPrd(Call c) {
		Map<String, Object> l = mine(c);
		for (String k : new String[] {"QTNPRICE", "QTNUSD"})
			if (c.d(k) >= 0)
				l.put(k, Call.money(c.d(k)));
		if (c.d("QTNCOUNT") >= 0)
			l.put("QTNCOUNT", c.s("QTNCOUNT"));
		l.put("QTNSTATUS", "1");
		l.put("QTDONTIME", System.currentTimeMillis());
		return null;
	}

	static Map<String, Object> offFctPrd(Call c) {
		mine(c).put("QTNSTATUS", "2");
		return null;
	}

	/** Removes the listing, and the product from this factory's discounts. */
	static Map<String, Object> deleteFctPrd(Call c) {
		c.st.listings.remove(mine(c));
		for (Map<String, Object> d : c.mine(c.st.discounts))
			((List<?>) d.get("QHTDISCOUNTPRD")).remove(c.s("QTSPRODUCTID"));
		return null;
	}

	static Map<String, Object> saveFctPrd(Call c) {
		Map<String, Object> l = mine(c);
		if (!(c.d("QTNPRICE") > 0))
			throw Call.no("请输入正确的价格！");
		if (c.s("QTSPACKAGE") == null)
			throw Call.no("请输入包装！");
		if (!(c.d("QTNCOUNT") > 0))
			throw Call.no("请输入正确的库存！");
		l.put("QTNPRICE", Call.money(c.d("QTNPRICE")));
		l.put("QTSPACKAGE", c.s("QTSPACKAGE"));
		l.put("QTNCOUNT", c.s("QTNCOUNT"));
		return null;
	}

	static Map<String, Object> listProductClass(Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		String pid = c.s("QTSPRODUCTCLASSPID") == null ? "" : c.s("QTSPRODUCTCLASSPID");
		for (Map<String, Object> k : c.st.classes)
			if (pid.equals(k.get("QTSPRODUCTCLASSPID")) && (c.s("QTSPRODUCTCLASSNAME") == null
					|| ((String) k.get("QTSPRODUCTCLASSNAME")).contains(c.s("QTSPRODUCTCLASSNAME"))))
				rows.add(Call.pick(k, "QTSPRODUCTCLASSID", "QTSPRODUCTCLASSNAME", "QTSPRODUCTCLASSPID"));
		return StubServer.list("DATALIST", rows);
	}

	static Map<String, Object> addOutStock(Call c) {
		if (c.s("QTSPRODUCTNAME") == null)
			throw Call.no("请输入商品名称！");
		if (State.find(c.st.classes, "QTSPRODUCTCLASSID", c.s("QTSPRODUCTCLASSID")) == null)
			throw Call.no("请选择商品分类！");
		Map<String, Object> r = Call.pick(c.data, "QTSPRODUCTNAME", "QTSPRODUCTCNAME", "QTSPRODUCTSIZE", "QTSPRODUCTCLASSID", "QTSFACTORYID");
		r.put("QTSOUTSTOCKREQID", Call.newId());
		r.put("QTSFACTORYUSERID", c.uid());
		r.put("QTDOUTSTOCKTIME", System.currentTimeMillis());
		c.st.outStocks.add(r);
		return StubServer.one("QTSOUTSTOCKREQID", r.get("QTSOUTSTOCKREQID"));
	}

	/**
	 * A listing row: the catalogue fields, the listing's fields, QTNISDISCOUNT (1 in a pending or
	 * running discount) and, in a running discount, QTNDISCOUNT and QTNDISCOUNTPRICE.
	 */
	static Map<String, Object> row(Call c, Map<String, Object> l) {
		Map<String, Object> r = new HashMap<String, Object>(State.find(c.st.products, "QTSPRODUCTID", l.get("QTSPRODUCTID")));
		r.putAll(l);
		r.put("QTNISDISCOUNT", 0);
		r.put("QTNDISCOUNT", "");
		r.put("QTNDISCOUNTPRICE", "");
		for (Map<String, Object> d : c.mine(c.st.discounts)) {
			int status = DiscountService.status(d);
			if (status < 2 && ((List<?>) d.get("QHTDISCOUNTPRD")).contains(l.get("QTSPRODUCTID"))) {
				r.put("QTNISDISCOUNT", 1);
				if (status == 1) {
					r.put("QTNDISCOUNT", d.get("QTNDISCOUNT"));
					r.put("QTNDISCOUNTPRICE", Call.money(DiscountService.price(c, d, Call.num(l.get("QTNPRICE")))));
				}
			}
		}
		return r;
	}

	/** The token user's listing of the product, or null. */
	static Map<String, Object> listing(Call c, Object productId) {
		return State.find(c.mine(c.st.listings), "QTSPRODUCTID", productId);
	}

	/** The HTML description of a catalogue product, null when unknown. */
	static byte[] page(State st, String id) {
		Map<String, Object> p;
		Map<String, Object> k;
		synchronized (st) {
			p = id == null ? null : State.find(st.products, "QTSPRODUCTID", id);
			k = p == null ? null : State.find(st.classes, "QTSPRODUCTCLASSID", p.get("QTSPRODUCTCLASSID"));
		}
		if (p == null)
			return null;
		String unit = "1".equals(p.get("QTSPRODUCTUNIT")) ? "瓶" : "2".equals(p.get("QTSPRODUCTUNIT")) ? "盒"
				: "3".equals(p.get("QTSPRODUCTUNIT")) ? "袋" : String.valueOf(p.get("QTSPRODUCTUNIT"));
		StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>")
				.append(p.get("QTSPRODUCTNAME")).append("</title></head><body>\n<h3>").append(p.get("QTSPRODUCTNAME")).append("</h3>\n<table>\n");
		String[][] rows = {{"通用名", "QTSPRODUCTCNAME"}, {"规格", "QTSPRODUCTSPEC"}, {"包装规格", "QTSPRODUCTPACK"}, {"生产厂家", "QTSFACTORYNAME"}};
		for (String[] r : rows)
			b.append("<tr><td>").append(r[0]).append("：</td><td>").append(p.get(r[1])).append("</td></tr>\n");
		b.append("<tr><td>单位：</td><td>").append(unit).append("</td></tr>\n");
		if (k != null)
			b.append("<tr><td>分类：</td><td>").append(k.get("QTSPRODUCTCLASSNAME")).append("</td></tr>\n");
		b.append("</table>\n<p>").append(p.get("QTSPRODUCTMEMO") == null ? "" : p.get("QTSPRODUCTMEMO")).append("</p>\n</body></html>\n");
		try {
			return b.toString().getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The token user's listing named by QTSPRODUCTID, or refused. */
	private static Map<String, Object> mine(Call c) {
		Map<String, Object> l = listing(c, c.s("QTSPRODUCTID"));
		if (l == null)
			throw Call.no("商品不存在！");
		return l;
	}

	/** Rows whose name or common name contains the text (all rows for null). */
	private static List<Map<String, Object>> named(List<Map<String, Object>> rows, String text) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows)
			if (text == null || String.valueOf(r.get("QTSPRODUCTNAME")).contains(text) || String.valueOf(r.get("QTSPRODUCTCNAME")).contains(text))
				out.add(r);
		return out;
	}
}
