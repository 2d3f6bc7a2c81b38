package com.draritra.android.zbm.chsh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.widget.EditText;

import com.draritra.android.zbm.chsh.activity.ScreensTest;
import com.draritra.android.zbm.chsh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.chsh.job.GetFactoryInformationJob;
import com.draritra.android.zbm.chsh.net.HttpClientPart;
import com.draritra.android.zbm.chsh.refresh.EditInputMoneyFilter;
import com.draritra.android.zbm.chsh.ui.CashierInputFilter;
import com.draritra.android.zbm.chsh.util.ImageTool;
import com.draritra.android.zbm.chsh.util.StringUtil;
import com.draritra.android.zbm.chsh.util.ValidateUtil;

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
 * the text and input rules the screens apply, and the image helpers the uploads use.
 */
public class SharedRulesTest extends AppTestCase {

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
		Map request = StringUtil.jsonToMapService(StringUtil.buildRequest("factoryUserService_getFactoryUser", data, activity));
		assertEquals("factoryUserService_getFactoryUser", request.get("CMD"));
		assertEquals(data, request.get("DATA"));
		assertEquals(token, request.get("TOKEN"));
		Map device = (Map) request.get("DEVICE");
		assertEquals("1", device.get("QTSLASTOS"));
		assertEquals("Android", device.get("QTSLASTVERSION"));

		Map reply = new HttpClientPart().post(activity.getString(R.string.APP_SERVER_LOC),
				StringUtil.buildRequest("factoryUserService_getFactoryUser", new HashMap(), activity));
		assertEquals(1, reply.get("RESULT"));
		assertEquals("FU001", ((Map) reply.get("DATA")).get("QTSFACTORYUSERID"));
		// a reply that is not a JSON object gives null
		assertNull(new HttpClientPart().post(activity.getString(R.string.APP_PRODUCTIMAGE_LOC) + "/pig/web/main/sf.htm", "{}"));
		assertNull(StringUtil.jsonToMapService("[1,2]"));
	}

	@Test
	public void downloadWritesTheFileOnlyWhenTheServerAnswersResult1() throws Exception {
		Activity activity = activity();
		String url = activity.getString(R.string.APP_SERVER_DOWNLOAD_LOC) + "?ROLE=FACTORY&ID=m_logo_fu001&TOKEN=";
		File temp = new File(activity.getCacheDir(), "temp_logo");
		File cache = new File(activity.getCacheDir(), "logo");
		assertEquals(0, new HttpClientPart().download(url + "expired", temp.getPath(), cache.getPath(), true));
		assertFalse(cache.exists() || temp.exists());

		assertEquals(1, new HttpClientPart().download(url + loginAs(PHONE), temp.getPath(), cache.getPath(), true));
		assertArrayEquals(server.state().media.get("m_logo_fu001"), Files.readAllBytes(cache.toPath()));
		assertFalse(temp.exists());
	}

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
		assertEquals(-1, StringUtil.parseInt("1.5", -1));
		assertEquals("", StringUtil.notNull(null));
		assertEquals("a b", StringUtil.notNull(" a b "));
		assertEquals("5.00", StringUtil.get2Money(5));
		assertEquals("3.46", StringUtil.get2Money("3.456"));
		assertEquals("0.00", StringUtil.get2Money(StringUtil.isNullToZero("null")));
		assertEquals("", StringUtil.get2Money(null));
		long time = new GregorianCalendar(2016, 5, 1, 9, 5).getTimeInMillis();
		assertEquals("2016-06-01 09:05", StringUtil.getTime("" + time));

		assertTrue(ValidateUtil.IsPhone("13800000001"));
		assertFalse(ValidateUtil.IsPhone(""));
		assertFalse(ValidateUtil.IsPhone("1380000000"));
		assertFalse(ValidateUtil.IsPhone("12800000001"));
		assertTrue(ValidateUtil.IsID("130102800101123"));
		assertTrue(ValidateUtil.IsID("13010219800101123X"));
		assertFalse(ValidateUtil.IsID("1301021980010112"));
		assertTrue(ValidateUtil.isChineseWord("abc密码"));
		assertFalse(ValidateUtil.isChineseWord(""));
		assertFalse(ValidateUtil.isChineseWord("abc123"));
	}

	@Test
	public void moneyFiltersTakeDigitsOneDotAndTwoDecimals() {
		Activity activity = activity();
		// price fields
		assertEquals("12.34", typed(activity, new EditInputMoneyFilter(), "12.345"));
		assertEquals("1.23", typed(activity, new EditInputMoneyFilter(), "1.2.3"));
		assertEquals("12", typed(activity, new EditInputMoneyFilter(), "1a2-"));
		// withdrawal amount: also no leading dot and no leading zeros
		assertEquals("100.5", typed(activity, new CashierInputFilter(), ".100.5"));
		assertEquals("0.05", typed(activity, new CashierInputFilter(), "00.059"));
	}

	/** Types the text one key at a time into a field with the filter, as a user would. */
	private static String typed(Activity activity, InputFilter filter, String keys) {
		EditText field = new EditText(activity);
		field.setFilters(new InputFilter[] { filter });
		for (char key : keys.toCharArray()) {
			field.getText().insert(field.getText().length(), String.valueOf(key));
		}
		return field.getText().toString();
	}

	@Test
	public void imageHelpersShrinkWhatTheUploadsSendAndSampleForTheViewSize() throws Exception {
		File picture = ScreensTest.picture("big.png", 800, 600);
		// the upload path: decoded at 1/3 (IMAGE_QA_STAND) and re-encoded as JPEG at quality 60
		String[] stand = activity().getResources().getStringArray(R.array.IMAGE_QA_STAND);
		File mini = new File(picture.getParent(), "mini");
		ImageTool.saveImageToGallery(mini, ImageTool.compressImage(picture.getPath(), StringUtil.parseInt(stand[0], 3)),
				StringUtil.parseInt(stand[1], 60));
		byte[] bytes = Files.readAllBytes(mini.toPath());
		assertTrue(picture.length() > 50 * 1024 && bytes.length < 50 * 1024);
		assertEquals(0xffd8, (bytes[0] & 0xff) << 8 | bytes[1] & 0xff);
		assertTrue(BitmapFactory.decodeFile(mini.getPath()).getWidth() <= 400);

		// sampled by powers of 2 to no less than the view's size; MATCH_PARENT/WRAP_CONTENT: whole
		Bitmap sampled = ClipHeadFragment.decodeSampledBitmapFromFile(picture.getPath(), 100, 100);
		assertEquals(200, sampled.getWidth());
		assertEquals(150, sampled.getHeight());
		assertEquals(800, ClipHeadFragment.decodeSampledBitmapFromFile(picture.getPath(), -1, -2).getWidth());
	}
}
