/*
 * Checks the pieces that every job shares, against the server that AppTestCase provides. It covers
 * the request that StringUtil.buildRequest wraps around a command and its data, and
 * HttpClientPart's post and download. It also covers the codes a job hands its Handler, and
 * StringUtil's number, money and time formatting. Each test builds a bare Activity only for its
 * resources, its cache directory and what loginAs stored.
 */
package com.draritra.android.zbm.chsh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draritra.android.zbm.chsh.job.GetFactoryInformationJob;
import com.draritra.android.zbm.chsh.net.HttpClientPart;
import com.draritra.android.zbm.chsh.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules every job passes through: the request envelope, the HTTP client, the handler codes,
 * and the text rules the screens apply.
 */
public class SharedRulesTest extends AppTestCase {

	/**
	 * setup() takes the Activity through create, start and resume, so its string resources and
	 * cache directory can be used as a Context.
	 */
	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void theEnvelopeCarriesCmdDataDeviceAndTheStoredTokenAndThePostReadsTheReply() throws Exception {
		Activity activity = activity();
		String token = loginAs(PHONE);
		Map data = new HashMap();
		data.put("QTSNAME", "青禾");
		data.put("PAGE", 2);
		data.put("IDS", Arrays.asList("P001", "P002"));
		// The request is round-tripped through jsonToMapService, so the asserts check what the
		// JSON carries: the Chinese name, the Integer page and the list must come back equal to
		// the map put in.
		Map request = StringUtil.jsonToMapService(StringUtil.buildRequest("factoryUserService_getFactoryUser", data, activity));
		assertEquals("factoryUserService_getFactoryUser", request.get("CMD"));
		assertEquals(data, request.get("DATA"));
		// buildRequest is given no token, so the TOKEN in the envelope must come from what loginAs
		// stored.
		assertEquals(token, request.get("TOKEN"));
		Map device = (Map) request.get("DEVICE");
		assertEquals("1", device.get("QTSLASTOS"));
		assertEquals("Android", device.get("QTSLASTVERSION"));

		// A real post to the server address from the resources; RESULT must come back as the
		// number 1, not the text "1".
		Map reply = new HttpClientPart().post(activity.getString(R.string.APP_SERVER_LOC),
				StringUtil.buildRequest("factoryUserService_getFactoryUser", new HashMap(), activity));
		assertEquals(1, reply.get("RESULT"));
		assertEquals("FU001", ((Map) reply.get("DATA")).get("QTSFACTORYUSERID"));
		// a reply that is not a JSON object gives null
		assertNull(new HttpClientPart().post(activity.getString(R.string.APP_PRODUCTIMAGE_LOC) + "/pig/web/main/sf.htm", "{}"));
		assertNull(StringUtil.jsonToMapService("[1,2]"));
	}

	/**
	 * A refused token gives 0 and leaves neither the temporary nor the cache file. A token from
	 * loginAs gives 1 and the cache file holds exactly the stored media bytes, and the temporary
	 * file is gone.
	 */
	@Test
	public void downloadWritesTheFileOnlyWhenTheServerAnswersResult1() throws Exception {
		Activity activity = activity();
		String url = activity.getString(R.string.APP_SERVER_DOWNLOAD_LOC) + "?ROLE=FACTORY&ID=m_logo_fu001&TOKEN=";
		File temp = new File(activity.getCacheDir(), "temp_logo");
		File cache = new File(activity.getCacheDir(), "logo");
		assertEquals(0, new HttpClientPart().download(url + "expired", temp.getPath(), cache.getPath(), true));
		assertFalse(cache.exists() || temp.exists());

		// loginAs both stores and returns the token, so the same call completes the URL.
		assertEquals(1, new HttpClientPart().download(url + loginAs(PHONE), temp.getPath(), cache.getPath(), true));
		assertArrayEquals(server.state().media.get("m_logo_fu001"), Files.readAllBytes(cache.toPath()));
		assertFalse(temp.exists());
	}

	/**
	 * The handler records each message's what and its ERRORMSG extra. The first job runs with no
	 * token, the second after the server stops, so the list must hold code 0 with the server's
	 * text and then 504 with no message.
	 */
	@Test
	public void aJobGivesCode0WithTheServersMessageWhenRefusedAnd504WhenTheServerIsDown() {
		Activity activity = activity();
		final List<String> got = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what + " " + msg.getData().getString("ERRORMSG"));
			}
		};
		// no token stored: the server refuses
		new GetFactoryInformationJob(activity, handler).startJob();
		settle();
		// Setting the field to null after stop leaves the server down for the second job.
		server.stop();
		server = null;
		new GetFactoryInformationJob(activity, handler).startJob();
		settle();
		assertEquals(Arrays.asList("0 身份验证失败！请重新登陆！", "504 null"), got);
	}

	@Test
	public void textRulesTheJobsAndScreensApply() {
		// RESULT and counts: Jackson's Integer, text, or a fallback for anything else
		assertEquals(1, StringUtil.parseInt(1, -1));
		assertEquals(12, StringUtil.parseInt("12", -1));
		assertEquals(-1, StringUtil.parseInt(null, -1));
		// Text that is not a whole number falls back too, so "1.5" gives -1 rather than 1.
		assertEquals(-1, StringUtil.parseInt("1.5", -1));
		assertEquals("", StringUtil.notNull(null));
		assertEquals("a b", StringUtil.notNull(" a b "));
		assertEquals("5.00", StringUtil.get2Money(5));
		// get2Money rounds to two places, so "3.456" becomes "3.46", while a null gives the empty
		// text rather than "0.00".
		assertEquals("3.46", StringUtil.get2Money("3.456"));
		// isNullToZero turns the text "null" into zero, which get2Money formats with two decimals.
		assertEquals("0.00", StringUtil.get2Money(StringUtil.isNullToZero("null")));
		assertEquals("", StringUtil.get2Money(null));
		// GregorianCalendar counts months from 0, so month 5 is the 06 in the expected text;
		// getTime takes the milliseconds as a string.
		long time = new GregorianCalendar(2016, 5, 1, 9, 5).getTimeInMillis();
		assertEquals("2016-06-01 09:05", StringUtil.getTime("" + time));
	}
}
