// Stub server: stands in for the app's backend (the real one is not part of this project).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * One JSON command: its DATA, the user its TOKEN names, and the value helpers the handlers share.
 */
public class Call {

	/** A refused command: RESULT 0 with this text as ERRORMSG. */
	public static class Refused extends RuntimeException {
		public Refused(String msg) {
			super(msg);
		}
	}

	public final State st;
	public final Map<String, Object> data;
	/** The token's user, null when the token is unknown. */
	public final Map<String, Object> user;
	/** RESULT and extra top-level reply keys (index's RESULT 2 shape). */
	int result = 1;
	final Map<String, Object> top = new HashMap<String, Object>();

	Call(State st, Map<String, Object> data, Map<String, Object> user) {
		this.st = st;
		this.data = data;
		this.user = user;
	}

	/** A request value as trimmed text; null, "" and the text "null" all give null. */
	public String s(String key) {
		return text(data.get(key));
	}

	/** A request value as a number, NaN when absent or not numeric. */
	public double d(String key) {
		return num(data.get(key));
	}

	/** The token user's id. */
	public String uid() {
		return (String) user.get("QTSFACTORYUSERID");
	}

	/** The rows of st's list that belong to the token user. */
	public List<Map<String, Object>> mine(List<Map<String, Object>> all) {
		return State.where(all, "QTSFACTORYUSERID", uid());
	}

	/** The PAGE/SIZE slice of rows (null, "" or bad values mean page 1, size 10). */
	public List<Map<String, Object>> page(List<Map<String, Object>> rows) {
		double p = d("PAGE"), z = d("SIZE");
		int page = p >= 1 ? (int) p : 1, size = z >= 1 ? (int) z : 10;
		int from = Math.min(rows.size(), (page - 1) * size), to = Math.min(rows.size(), from + size);
		return new ArrayList<Map<String, Object>>(rows.subList(from, to));
	}

	/**
	 * Stores each picture sent under key (Base64, with its id under key_ID) as media and sets
	 * target's key to the media id. A picture sent as null leaves target's key as it is.
	 */
	public void storeImages(Map<String, Object> target, String... keys) {
		for (String k : keys)
			if (s(k) != null)
				target.put(k, st.storeImage(s(k), s(k + "_ID")));
	}

	/** A copy of the given keys of src (absent ones as null). */
	public static Map<String, Object> pick(Map<String, Object> src, String... keys) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (String k : keys)
			m.put(k, src.get(k));
		return m;
	}

	public static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	public static String text(Object v) {
		if (v == null)
			return null;
		String t;
		if (v instanceof Double && (Double) v == Math.rint((Double) v) && !((Double) v).isInfinite())
			t = String.valueOf(((Double) v).longValue());
		else
			t = v.toString().trim();
		return t.length() == 0 || t.equals("null") ? null : t;
	}

	public static double num(Object v) {
		String t = text(v);
		if (t == null)
			return Double.NaN;
		try {
			return Double.parseDouble(t);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** Money as text with two decimals, e.g. "12.50". */
	public static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	public static double round2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static Refused no(String msg) {
		return new Refused(msg);
	}

	/** Epoch ms of the start of the day offset days from today (local time). */
	public static long dayStart(int offset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c.getTimeInMillis();
	}

	public static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(ms);
	}
}
