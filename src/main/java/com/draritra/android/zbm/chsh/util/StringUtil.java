/*
 * Static helpers that turn loosely typed values into trimmed strings, numbers and arrays; most
 * parse methods fall back to a caller-given default instead of throwing. They also format the
 * current or a given time with zero-padded fields, using en2 or SimpleDateFormat in the default
 * time zone, and convert maps to and from JSON with Jackson. buildRequest combines several of
 * these: it fills a CMD/DATA/DEVICE/TOKEN map and serializes it through mapToJson. No mutable
 * state is shared, so the methods may be called in any order.
 */
package com.draritra.android.zbm.chsh.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import com.draritra.android.zbm.chsh.db.DAO;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class StringUtil {
	public static final String EPERGNE = "|";
	
	public static final char NOTHING_KEY_ENVENT = '_';
	
	public static String notNullNoTrim(Object obj){
		String temp = "";
		if( obj!=null ){
			temp = obj.toString();
		}
		return temp;
	}

	/**
	 * Shared null guard for many converters here: null becomes "" and any other value is converted
	 * with toString and trimmed, e.g. "  ab " becomes "ab". notNullNoTrim above keeps the
	 * whitespace.
	 */
	public static String notNull(Object obj) {
		String temp = "";
		if (obj != null) {
			temp = obj.toString().trim();
		}
		return temp;
	}

	/**
	 * Maps the literal text "null" and the empty string to null and returns anything else
	 * unchanged, whitespace included. data must be non-null, since equals is called on it.
	 */
	public static String IsNull(String data) {
		if (data.equals("null")) {
			data = null;
		} else if (data.equals("")) {
			data = null;
		}
		return data;
	}

	public static String notNullDot(Object obj) {
		// Doubles each single quote, e.g. O'K becomes O''K, the form a quote takes inside an SQL
		// string literal.
		return notNull(obj).replaceAll("'", "''");
	}

	/**
	 * Unlike notNull, the fallback is returned as given: untrimmed and possibly null.
	 */
	public static String notNullAndFill(Object obj, String fillString) {
		String temp = null;
		if (obj != null) {
			temp = obj.toString().trim();
		} else {
			temp = fillString;
		}
		return temp;
	}

	public static String isNullToZero(String str) {
		// Only the exact lowercase text "null" is replaced; "" and "NULL" come back unchanged, and
		// str must be non-null.
		if (str.equals("null")) {
			str = "0";
		}
		return str;
	}

	public static String monthToTwo(int month) {
		// Pads one-digit values, e.g. 7 becomes "07" and 11 stays "11".
		if (month < 10) {
			return "0" + month;
		}
		return month + "";
	}

	/**
	 * 日期转换成字符串
	 * 
	 * @param time
	 * @return str
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(String time) {
		// time holds epoch milliseconds as a decimal string; Long.valueOf throws
		// NumberFormatException for anything else. The result uses the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String str = sdf.format(new Date(Long.valueOf(time)));
		return str;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getDate(String date) {
		// Same input rules as getTime; only the pattern differs, as also in getMonthDay and
		// getHourMin below.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String str = sdf.format(new Date(Long.valueOf(date)));
		return str;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getMonthDay(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		String str = sdf.format(new Date(Long.valueOf(date)));
		return str;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getHourMin(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String str = sdf.format(new Date(Long.valueOf(date)));
		return str;
	}

	/**
	 * Any failure, including null (parsed as ""), yields back. Float.parseFloat accepts
	 * surrounding whitespace and forms such as "1e3" or "NaN".
	 */
	public static float parseFloat(Object obj, float back) {
		float temp = back;
		String tempString = "";
		if (obj != null) {
			tempString = obj.toString();
		}
		try {
			temp = Float.parseFloat(tempString);
		} catch (Exception ee) {

		}
		return temp;
	}

	/**
	 * Splits on any of the characters in epergne, not on the string as a whole. StringTokenizer
	 * skips empty tokens, and each unparsable token becomes back, e.g. "1.5|x||2" with "|" and
	 * back 0 gives [1.5, 0, 2].
	 */
	public static float[] parseFloatArray(Object obj, String epergne, float back) {
		List<Float> trmpa = new ArrayList<Float>();
		StringTokenizer st = new StringTokenizer(notNull(obj), epergne);
		while (st.hasMoreElements()) {
			float af = back;
			try {
				af = Float.parseFloat("" + st.nextElement());
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			trmpa.add(af);
		}
		// Unboxed into a primitive array sized to the token count; no tokens gives an empty array.
		float[] temp = new float[trmpa.size()];
		for (int tri = 0; tri < trmpa.size(); tri++) {
			temp[tri] = trmpa.get(tri);
		}
		return temp;
	}

	public static byte parseByte(Object obj, byte back) {
		byte temp = back;
		try {
			// Values outside -128..127 fail to parse and give back, e.g. "200".
			temp = Byte.parseByte(notNull(obj));
		} catch (Exception ee) {

		}
		return temp;
	}

	public static boolean parseBoolean01(Object obj, boolean back) {
		boolean temp = back;
		// True only when obj parses to exactly 1. Any other input returns back unchanged, so
		// back=true yields true even for "0".
		if (parseInt(obj == null ? "" : obj, 0) == 1) {
			temp = true;
		}
		return temp;
	}

	public static int parseInt(Object obj, int back) {
		if (obj == null) {
			obj = "";
		}
		int temp = back;
		try {
			// No trimming is done here, so " 5" or "5.0" fail and give back; values beyond the int
			// range fail too.
			temp = Integer.parseInt(obj.toString());
		} catch (Exception ee) {

		}
		return temp;
	}

	/**
	 * Expects three numbers separated by single spaces, e.g. "1 2.5 3" gives [1, 2.5, 3]. With
	 * fewer than two spaces, indexOf returns -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static float[] parseBlankFloat3(String string, float back) {
		float[] temp = { back, back, back };
		int blank1Index = string.indexOf(" ");
		temp[0] = StringUtil.parseFloat(string.substring(0, blank1Index), back);

		int blank2Index = string.indexOf(" ", blank1Index + 1);
		// This slice starts at the first space, e.g. " 2.5"; parseFloat ignores the leading blank.
		temp[1] = StringUtil.parseFloat(string.substring(blank1Index, blank2Index), back);

		temp[2] = StringUtil.parseFloat(string.substring(blank2Index + 1), back);

		return temp;
	}
	
	/**
	 * Only Integer, Double and Float are unwrapped; any other type, including Long, String and
	 * null, gives back.
	 */
	public static final float parseSpinnerValueToFloat(Object spinnerObject,
			float back) {
		float value = back;
		if (spinnerObject instanceof Integer) {
			value = (Integer) spinnerObject;
		} else if (spinnerObject instanceof Double) {
			value = ((Double) spinnerObject).floatValue();
		} else if (spinnerObject instanceof Float) {
			value = ((Float) spinnerObject);
		}
		return value;
	}
	
	public static final int parseSpinnerValueToInt(Object spinnerObject,
			int back) {
		// The cast truncates toward zero, e.g. a Double 2.9 gives 2 and -2.9 gives -2.
		int value =(int) StringUtil.parseSpinnerValueToFloat(spinnerObject, back);
		return value;
	}

	/**
	 * 判断字符串非空
	 * 
	 * @param obj
	 * @return
	 * @throws Exception
	 */
	public static final String stopEmptyAndNull(Object obj) throws Exception {
		// Throws a bare Exception when obj is null or its toString is empty. A whitespace-only
		// string passes, since nothing is trimmed.
		String ss = "";
		if (obj != null) {
			ss = obj.toString();
		}
		if (ss.length() == 0) {
			throw new Exception();
		}
		return ss;
	}

	public static void main(String[] args) {

	}

	/**
	 * 获得32位gunid
	 * 
	 * @return
	 */
	public static final String getGUID32() {
		// The 36-character UUID form loses its four hyphens, leaving 32 hexadecimal characters.
		String uuid = UUID.randomUUID().toString(); // 获取UUID并转化为String对象
		uuid = uuid.replaceAll("-", ""); // 去掉UUID中的“-”
		return uuid;
	}

	/**
	 * 目前总是返回 false
	 * 
	 * @param c
	 * @return
	 */
	public static final boolean isTargetChar(String c, List<String> extStringList) {
		boolean result = false;

		String biah = c.trim();
		if (biah.length() == 0) {
			return result;
		}

		List<String> outStringList = new ArrayList<String>();
		outStringList.addAll(extStringList);

		for (int osli = 0; osli < outStringList.size(); osli++) {
		}
		return result;
	}

	public static final boolean isZiMu(String c, List<String> extStringList) {
		List<String> extStringList2 = new ArrayList<String>();
		extStringList2.addAll(extStringList);
		return isTargetChar(c, extStringList2);
	}

	/**
	 * 字符串转换为数组
	 * 
	 * @param src
	 * @return
	 */
	public static final String[] stringToArray(String src, String jiange) {
		// Splits on any character in jiange, trims each token and drops those that trim to empty,
		// e.g. "a, ,b" with "," gives [a, b].
		List<String> resultList = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(src, jiange);
		while (st.hasMoreElements()) {
			String ae = notNull(st.nextElement());
			if (ae.length() > 0) {
				resultList.add(ae);
			}
		}
		String[] resultArray = new String[resultList.size()];
		resultArray = resultList.toArray(resultArray);
		return resultArray;
	}

	/**
	 * 字符串转换为map
	 * 
	 * @param src
	 * @return
	 */
	public static final Map<String, String> stringToMap(String src, String gapLink, String gapValue) {
		// Splits src on any character of gapLink, then cuts each trimmed entry at the first
		// occurrence of gapValue, e.g. "a=1&b=2=3" with "&" and "=" gives {a=1, b=2=3}. Entries
		// lacking gapValue are dropped, and a repeated key keeps its last value.
		Map<String, String> keyMap = new HashMap<String, String>();
		StringTokenizer srcSt = new StringTokenizer(src, gapLink);
		while (srcSt.hasMoreElements()) {
			String asrc = StringUtil.notNull(srcSt.nextElement());
			int gaoIndex = asrc.indexOf(gapValue);

			if (gaoIndex >= 0) {
				String asrcKey = asrc.substring(0, gaoIndex);
				// The value starts one character after the match, which lines up only when
				// gapValue is a single character.
				String asrcValue = asrc.substring(gaoIndex + 1);
				keyMap.put(asrcKey, asrcValue);
			}
		}

		return keyMap;
	}

	/**
	 * 去掉所有换行符后在末尾加一个换行符
	 * 
	 * @param xmlString
	 * @return
	 */
	public static final String parseToNetway(String xmlString) {
		// Only \n is removed; \r characters stay in place.
		return xmlString.replaceAll("\n", "") + "\n";
	}

	/**
	 * Builds yyyyMMddHHmmss from the current time in the default time zone, 14 characters for a
	 * four-digit year. GregorianCalendar months are zero-based, hence the +1.
	 */
	public static final String showDatetime() {
		StringBuffer sb = new StringBuffer("");

		GregorianCalendar gc = new GregorianCalendar();
		sb.append(gc.get(GregorianCalendar.YEAR));
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.MONTH) + 1));
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.DAY_OF_MONTH)));
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.HOUR_OF_DAY)));
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.MINUTE)));
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.SECOND)));

		return sb.toString();
	}

	/**
	 * Same fields as showDatetime, laid out as yyyy-MM-dd HH:mm:ss.
	 */
	public static final String showDatetimeDB() {
		StringBuffer sb = new StringBuffer("");

		GregorianCalendar gc = new GregorianCalendar();
		sb.append(gc.get(GregorianCalendar.YEAR) + "-");
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.MONTH) + 1) + "-");
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.DAY_OF_MONTH)) + " ");
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.HOUR_OF_DAY)) + ":");
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.MINUTE)) + ":");
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.SECOND)));

		return sb.toString();
	}

	/**
	 * yyyyMMdd for the given date in the default time zone; date must be non-null for setTime.
	 */
	public static final String showDate(Date date) {
		StringBuffer sb = new StringBuffer("");

		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(date);
		sb.append(gc.get(GregorianCalendar.YEAR));
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.MONTH) + 1));
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.DAY_OF_MONTH)));

		return sb.toString();
	}

	/**
	 * yyyyMMdd for the current day.
	 */
	public static final String showDate() {
		StringBuffer sb = new StringBuffer("");

		GregorianCalendar gc = new GregorianCalendar();
		sb.append(gc.get(GregorianCalendar.YEAR));
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.MONTH) + 1));
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.DAY_OF_MONTH)));

		return sb.toString();
	}

	public static final String showDateCT() {
		StringBuffer sb = new StringBuffer("");

		GregorianCalendar gc = new GregorianCalendar();
		sb.append(gc.get(GregorianCalendar.YEAR));
		sb.append("-");
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.MONTH) + 1));
		sb.append("-");
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.DAY_OF_MONTH)));

		return sb.toString();
	}

	/**
	 * HHmmss on the 24-hour clock.
	 */
	public static final String showTime() {
		StringBuffer sb = new StringBuffer("");

		GregorianCalendar gc = new GregorianCalendar();
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.HOUR_OF_DAY)));
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.MINUTE)));
		sb.append(StringUtil.en2(gc.get(GregorianCalendar.SECOND)));

		return sb.toString();
	}

	/**
	 * 日期/时间不足2位，前面加0
	 * 
	 * @param en2
	 * @return
	 */
	public static final String en2(int en2) {
		// Values of 10 or more pass through, e.g. 9 becomes "09" and 59 stays "59".
		String en2s = en2 + "";
		if (en2 < 10) {
			en2s = "0" + en2;
		}
		return en2s;
	}

	public static final String[] objectArrayToStringArray(Object[] objArray) {
		// Each element goes through notNull, so null elements become "" and others are trimmed;
		// objArray itself must be non-null.
		String[] result = new String[objArray.length];
		for (int oai = 0; oai < result.length; oai++) {
			result[oai] = notNull(objArray[oai]);
		}
		return result;
	}

	/**
	 * json字符串转换成Java map对象
	 * 
	 * @param jsonString
	 * @return
	 */
	public static final Map jsonToMapService(String jsonString) {
		// Uses Jackson 1.x with a new ObjectMapper on each call. Returns null when the text cannot
		// be read as a JSON object, printing the error instead of throwing.
		Map resultMap = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			resultMap = mapper.readValue(jsonString, new TypeReference<Map>() {
			});
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultMap;
	}
	
	/**
	 * HashMap 转换成 json String
	 * 
	 * @param jsonMap
	 * @return
	 */
	public static final String mapToJson(Map jsonMap) {
        ObjectMapper mapper = new ObjectMapper();
        // Starts as "", so a serialization failure returns an empty string rather than null.
        String jsonString = "";
		try {
			jsonString = mapper.writeValueAsString(jsonMap);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return jsonString;
    }
	
	/**
	 * 字符串Base64编码（result参数未使用）
	 */
	public static final String secreat( String srcs , String result){
		// getBytes uses the platform default charset, and DEFAULT adds line breaks; unsecreat
		// reverses this when both sides share that charset.
		return Base64.encodeToString(srcs.getBytes(), Base64.DEFAULT);

	}
	
	/**
	 * Base64解码成字符串（result参数未使用）
	 */
	public static final String unsecreat( String srcs , String result){
		return new String(Base64.decode(srcs.getBytes(), Base64.DEFAULT));
	}
		
	/**
	 * 获取数组资源 
	 */ 
	 
	public static List<String> getStringArray(Activity activity ,int saId ){
		// Copies the resource array into a new, growable ArrayList.
		String[] sa = activity.getResources().getStringArray(saId);
		
		if( sa==null ){
			sa = new String[0];
		}
		
		List<String> stingList = new ArrayList<String>();
		
		for( int sai=0; sai<sa.length; sai++ ){
			String str = sa[sai];
			stingList.add(str);
		}
		
		return stingList;
	}  
	
	/**
	 * True when the trimmed text is non-empty and consists only of ASCII letters, digits,
	 * underscore, ideographs in U+4E00..U+9FA5, @, space, newline, carriage return, hyphen, dot
	 * and the listed Chinese and ASCII punctuation. Null or blank input gives false, because {1,}
	 * needs at least one character.
	 */
	public static final boolean isNoramlChar(String str)
    {
        str = StringUtil.notNull(str);
        Pattern pattern = Pattern.compile("^[a-zA-Z_0-9\u4e00-\u9fa5@ \\n\\r\\-\\.，。,.;、？?!！]{1,}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }
	
	/**
	1. CMD  接口编号
	2. DATA  该接口所需的所有参数
	3. DEVICE  设备信息：QTSLASTOS 应用版本号, QTSLASTVERSION 系统, QTSLASTPHONE 手机型号
	4. TOKEN  登录后保存的Token
	*/              
	public static final String buildRequest(String cmd ,Map DATA ,Activity context ) throws PackageManager.NameNotFoundException {

		// Request envelope: CMD holds cmd, DATA the caller's map as given, DEVICE the device map
		// below, and TOKEN a value read through DAO.readSP.
		Map dataMap = new HashMap();
		dataMap.put("CMD", cmd);

		Map DEVICE = new HashMap();
		
		dataMap.put("DATA", DATA);
		// DEVICE is stored before it is filled. This works because the map holds a reference to
		// it, and serialization happens only at mapToJson.
		dataMap.put("DEVICE", DEVICE);
		
		// QTSLASTOS carries the versionCode of the fixed package name, and QTSLASTVERSION carries
		// the literal "Android". getPackageInfo throws NameNotFoundException, declared by this
		// method, when no such package is installed.
		DEVICE.put("QTSLASTOS", context.getPackageManager().getPackageInfo("com.draritra.android.zbm.chsh", 0).versionCode + "");
		DEVICE.put("QTSLASTVERSION", "Android");
		// Device description joined from manufacturer, product and build display id, followed by
		// the Android release and SDK level.
		DEVICE.put("QTSLASTPHONE", Build.MANUFACTURER+" "+Build.PRODUCT+" "+Build.DISPLAY+" VERSION:"+Build.VERSION.RELEASE+",SDK:"+Build.VERSION.SDK_INT);
		dataMap.put("TOKEN", DAO.readSP(context,"TOKEN"));

		String content = StringUtil.mapToJson(dataMap);

		return content;
	}  

	/**
	 * lSysTime1 is epoch milliseconds; the result is also printed to standard output.
	 */
	public static String dateFromLongToDateString(long lSysTime1) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dt = new Date(lSysTime1);
		String sDateTime =sdf.format(dt);
		System.out.println(sDateTime);
		return sDateTime;
	}


	/**
	 * Same as above, but with seconds precision; also printed.
	 */
	public static String dateFromLongToDateTimeString(long lSysTime1) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = new Date(lSysTime1);
		String sDateTime =sdf.format(dt);
		System.out.println(sDateTime);
		return sDateTime;

	}

	/**
	 * Formats with at least one integer digit, exactly two decimals and no grouping, using
	 * DecimalFormat's default HALF_EVEN rounding, e.g. 5 gives "5.00" and 0.125 gives "0.12". The
	 * decimal separator follows the default locale. null gives "", and non-numeric text throws
	 * NumberFormatException.
	 */
	public static String get2Money(Object obj) {
		String money = "";
		if (obj != null) {
			Double d = Double.parseDouble(obj.toString());
			DecimalFormat df = new DecimalFormat("#0.00");
			money = df.format(d);
		}

		return money;
	}
	
}
