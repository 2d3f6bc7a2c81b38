// Stub server: stands in for the app's backend (the real one is not part of this project).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * All server state, loaded from /stubserver/seed.json. Records are maps keyed by the protocol's field
 * names; every record of a factory user carries its owner's QTSFACTORYUSERID. Tests read and change
 * these fields directly.
 */
public class State {

	/** Factory users: account, certification and factory information in one record. */
	public List<Map<String, Object>> users;
	/** The platform catalogue. */
	public List<Map<String, Object>> products;
	/** Factory listings of catalogue products: QTSPRODUCTID, QTNPRICE, QTNUSD, QTNCOUNT, QTSPACKAGE, QTNSTATUS, QTDONTIME, QTNCOUNTSOLD. */
	public List<Map<String, Object>> listings;
	public List<Map<String, Object>> classes;
	public List<Map<String, Object>> express;
	public List<Map<String, Object>> orders;
	public List<Map<String, Object>> cashReqs;
	/** Discounts with their product ids under QHTDISCOUNTPRD and times as epoch ms. */
	public List<Map<String, Object>> discounts;
	public List<Map<String, Object>> informations;
	/** Per-user deliveries of informations: QTSUSERINFORMATIONID, QTSINFORMATIONID, QTNSTATUS ("0" unread). */
	public List<Map<String, Object>> deliveries;
	public List<Map<String, Object>> agentReqs;
	public List<Map<String, Object>> feedbacks;
	public List<Map<String, Object>> outStocks;
	public List<Map<String, Object>> questions;
	public Map<String, Object> params;
	/** Media by id: uploaded pictures and the seed's heads, logos and certificates. */
	public Map<String, byte[]> media;

	/** Verification codes by phone: {code, issue time}. */
	final Map<String, Object[]> codes = new HashMap<String, Object[]>();
	/** Phones that passed the forgot-password code check, with the time. */
	final Map<String, Long> resetChecked = new HashMap<String, Long>();
	/** Users (id) that passed step 1 of changing the phone, with the time. */
	final Map<String, Long> phoneChecked = new HashMap<String, Long>();

	static final long CODE_LIFE = 10 * 60 * 1000L;
	private static final Pattern REL = Pattern.compile("([+-]\\d+)([dhm])");
	private final Random random = new Random();

	State() {
		load();
	}

	/** Back to the seed, fresh. */
	@SuppressWarnings("unchecked")
	synchronized void load() {
		Map<String, Object> seed;
		try {
			seed = (Map<String, Object>) times(new ObjectMapper().readValue(resource("/stubserver/seed.json"), Map.class), System.currentTimeMillis());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		users = list(seed, "USERS");
		products = list(seed, "PRODUCTS");
		listings = list(seed, "LISTINGS");
		classes = list(seed, "PRODUCTCLASSES");
		express = list(seed, "EXPRESS");
		orders = list(seed, "ORDERS");
		cashReqs = list(seed, "CASHREQS");
		discounts = list(seed, "DISCOUNTS");
		informations = list(seed, "INFORMATIONS");
		deliveries = list(seed, "DELIVERIES");
		agentReqs = list(seed, "AGENTREQS");
		feedbacks = new ArrayList<Map<String, Object>>();
		outStocks = new ArrayList<Map<String, Object>>();
		questions = new ArrayList<Map<String, Object>>();
		params = (Map<String, Object>) seed.get("PARAMS");
		media = new HashMap<String, byte[]>();
		for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("MEDIA")).entrySet())
			media.put(e.getKey(), resource("/stubserver/media/" + e.getValue()));
		List<Map<String, Object>> farms = list(seed, "FARMS");
		for (Map<String, Object> o : orders) {
			Map<String, Object> farm = find(farms, "QTSFARMID", o.get("QTSFARMID"));
			for (Map.Entry<String, Object> e : farm.entrySet())
				if (!o.containsKey(e.getKey()))
					o.put(e.getKey(), e.getValue());
			double total = 0;
			for (Map<String, Object> line : (List<Map<String, Object>>) o.get("QHTORDERDETAIL")) {
				Map<String, Object> p = find(products, "QTSPRODUCTID", line.get("QTSPRODUCTID"));
				for (String k : new String[] {"QTSPRODUCTNAME", "QTSPRODUCTCNAME", "QTSPRODUCTSPEC", "QTSPRODUCTPACK", "QTSPRODUCTUNIT", "QTSPRODUCTIMAGE"})
					if (!line.containsKey(k))
						line.put(k, p.get(k));
				if (!line.containsKey("QTNOUTSTOCK"))
					line.put("QTNOUTSTOCK", 0);
				total += Call.num(line.get("QTNOPRICE")) * Call.num(line.get("QTNPRODUCTCOUNT"));
			}
			if (!o.containsKey("QTNORDERTOTAL"))
				o.put("QTNORDERTOTAL", Call.money(total));
		}
		codes.clear();
		resetChecked.clear();
		phoneChecked.clear();
	}

	/** The last verification code sent to phone, or null. */
	public synchronized String verifyCode(String phone) {
		Object[] c = codes.get(phone);
		return c == null ? null : (String) c[0];
	}

	/** The user record with this phone, or null. */
	public synchronized Map<String, Object> user(String phone) {
		return find(users, "QTSPHONE", phone);
	}

	/** Logs the user with this phone in: a new token, which replaces the last one. */
	public synchronized String login(String phone) {
		String token = Call.newId();
		user(phone).put("QTSLASTLOGIN", token);
		return token;
	}

	Map<String, Object> userByToken(String token) {
		return token == null || token.length() == 0 ? null : find(users, "QTSLASTLOGIN", token);
	}

	String issueCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new Object[] {code, System.currentTimeMillis()});
		System.out.println("verify code for " + phone + ": " + code);
		return code;
	}

	/** Checks and uses up the code sent to phone. */
	boolean takeCode(String phone, String code) {
		Object[] c = phone == null ? null : codes.get(phone);
		if (c == null || !c[0].equals(code) || System.currentTimeMillis() - (Long) c[1] > CODE_LIFE)
			return false;
		codes.remove(phone);
		return true;
	}

	/** Stores a Base64 picture (Android's DEFAULT flags: lines of 76) under id, or a new id when null; returns the id. */
	String storeImage(String base64, String id) {
		if (id == null)
			id = Call.newId();
		try {
			media.put(id, Base64.getMimeDecoder().decode(base64));
		} catch (IllegalArgumentException e) {
			throw Call.no("图片数据有误，请重新选择图片！");
		}
		return id;
	}

	public static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value) {
		for (Map<String, Object> r : rows)
			if (value != null && value.toString().equals(Call.text(r.get(key))))
				return r;
		return null;
	}

	public static List<Map<String, Object>> where(List<Map<String, Object>> rows, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : rows)
			if (value != null && value.toString().equals(Call.text(r.get(key))))
				out.add(r);
		return out;
	}

	static byte[] resource(String path) {
		InputStream in = State.class.getResourceAsStream(path);
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(Map<String, Object> seed, String key) {
		return (List<Map<String, Object>>) seed.get(key);
	}

	/** Turns every text "@-3d+2h" into epoch ms relative to now. */
	@SuppressWarnings("unchecked")
	private static Object times(Object v, long now) {
		if (v instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet())
				m.put(e.getKey(), times(e.getValue(), now));
			return m;
		}
		if (v instanceof List) {
			List<Object> l = new ArrayList<Object>();
			for (Object o : (List<Object>) v)
				l.add(times(o, now));
			return l;
		}
		if (v instanceof String && ((String) v).startsWith("@")) {
			long t = now;
			Matcher m = REL.matcher((String) v);
			while (m.find())
				t += Long.parseLong(m.group(1)) * (m.group(2).equals("d") ? 86400000L : m.group(2).equals("h") ? 3600000L : 60000L);
			return t;
		}
		return v;
	}
}
