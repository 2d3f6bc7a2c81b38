package com.draritra.android.zbm.chsh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.draritra.android.zbm.chsh.AppTestCase;
import com.draritra.android.zbm.chsh.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreensTest extends AppTestCase {

	/** The extras each launcher passes (gaps.md §4.1), as key, value pairs. */
	private static Map<String, Object[]> extras(String image) {
		Map<String, Object[]> m = new HashMap<String, Object[]>();
		m.put("AuthenTipActivity", new Object[] { "STATUS", 1, "Flag", "" });
		m.put("AuthenticationActivity", new Object[] { "Flag", "getinfo" });
		m.put("ChangeGetCodeActivity", new Object[] { "PHONE", PHONE });
		m.put("ChangePhoneActivity", new Object[] { "PHONE", PHONE });
		m.put("ResetPasswordActivity", new Object[] { "PHONE", PHONE });
		m.put("ChartActivity", new Object[] { "WITCH", 1, "SPINDEX", 0 });
		m.put("ClipHeadActivity", new Object[] { "imagePath", image, "realPath", image });
		m.put("ClipBoardActivity", new Object[] { "imagePath", image });
		m.put("CommodityDetailsActivity", new Object[] { "id", "P015", "name", "芬苯达唑粉", "cname", "芬苯达唑",
				"spec", "5%", "state", false, "unit", "3", "picurl", "/upload/image/2016/prd_detail_a.png",
				"element", "芬苯达唑", "factory", "北方兽药有限公司", "use", "驱虫", "no", "兽药字001", "ppackage", "200g/袋" });
		m.put("DeliverInfoActivity", new Object[] { "ORDERID", "DD20160000100003" });
		m.put("OrderDetailsActivity", new Object[] { "ORDERID", "DD20160000100003" });
		m.put("OrderOutofstockActivity", new Object[] { "ORDERID", "DD20160000100003" });
		m.put("OrderManagementActivity", new Object[] { "TOBESURE", true });
		m.put("FactoryWebActivity", new Object[] { "factoryurl", "/pig/web/main/sf.htm", "factoryname", "服务条款" });
		m.put("FirmsHomePagerActivity", new Object[] { "FACNAME", "青禾动物药业有限公司", "LOGOID", "m_logo_fu001",
				"BOARDID", "m_sign_fu001", "PHONE", "0311-86668888" });
		m.put("InfoContentActivity", new Object[] { "id", "IN001", "status", "0", "title", "夏季猪舍防暑降温要点",
				"content", "高温季节请加强通风", "time", "12:00", "userinformationid", "UI001" });
		m.put("ShelvesActivity", new Object[] { "id", "P001", "price", "28.00", "package", "100g/袋，50袋/箱", "stock", "300" });
		return m;
	}

	private static Intent intent(String className, Object[] pairs) {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), className);
		for (int i = 0; pairs != null && i < pairs.length; i += 2) {
			String key = (String) pairs[i];
			Object value = pairs[i + 1];
			if (value instanceof Integer) {
				intent.putExtra(key, (Integer) value);
			} else if (value instanceof Boolean) {
				intent.putExtra(key, (Boolean) value);
			} else {
				intent.putExtra(key, (String) value);
			}
		}
		return intent;
	}

	@Test
	public void everyDeclaredScreenOpensWithItsView() throws Exception {
		loginAs(PHONE);
		Map<String, Object[]> extras = extras(picture("pick.png", 400, 300).getPath());
		List<String> failed = new ArrayList<String>();
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : activities) {
			String name = info.name.substring(info.name.lastIndexOf('.') + 1);
			if (name.equals("WXEntryActivity")) {
				continue;
			}
			try {
				Activity activity = start(Class.forName(info.name).asSubclass(Activity.class), intent(info.name, extras.get(name)));
				boolean ok;
				if (name.equals("ClipBoardActivity")) {
					ok = shown(activity, R.id.clip_board_layout);
				} else if (name.equals("InfoContentActivity")) {
					ok = text(activity, R.id.tv_info_title).equals("夏季猪舍防暑降温要点");
				} else {
					Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
					ok = fragment != null && fragment.getView() != null && fragment.getView().isShown();
				}
				if (!ok || activity.isFinishing()) {
					failed.add(name + (ok ? " finished" : " shows no view"));
				}
			} catch (Throwable e) {
				failed.add(name + ": " + e);
			}
		}
		assertTrue(failed.toString(), failed.isEmpty());
	}

	@Test
	public void cropScreensWriteTheCropIntoImagePathAndReturn8888() throws Exception {
		File image = picture("crop.png", 400, 300);
		// 确定: the crop (square for the logo, a 3:1 band for the signboard) replaces imagePath
		for (Class<? extends Activity> type : new Class[] { ClipHeadActivity.class, ClipBoardActivity.class }) {
			File target = picture("target.png", 400, 300);
			Activity crop = start(type, intent(type.getName(), new Object[] { "imagePath", target.getPath(), "realPath", image.getPath() }));
			click(crop, R.id.btn_clip_ok);
			assertTrue(crop.isFinishing());
			assertEquals(8888, shadowOf(crop).getResultCode());
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(target.getPath(), bounds);
			int ratio = type == ClipHeadActivity.class ? 1 : 3;
			assertTrue(bounds.outWidth + "x" + bounds.outHeight, bounds.outWidth > 0 && bounds.outWidth < 400
					&& Math.abs(bounds.outWidth - ratio * bounds.outHeight) <= ratio);
		}
		// 取消: another code, imagePath left as it was (the caller deletes it)
		for (Class<? extends Activity> type : new Class[] { ClipHeadActivity.class, ClipBoardActivity.class }) {
			File target = picture("target.png", 400, 300);
			long length = target.length();
			Activity crop = start(type, intent(type.getName(), new Object[] { "imagePath", target.getPath() }));
			click(crop, R.id.btn_clip_cancel);
			assertTrue(crop.isFinishing());
			assertNotEquals(8888, shadowOf(crop).getResultCode());
			assertNotEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
			assertEquals(length, target.length());
		}
	}

	/** A real PNG file of the given size, in stripes so a crop can be told from the whole. */
	public static File picture(String name, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				bitmap.setPixel(x, y, (x / 20 + y / 20) % 2 == 0 ? 0xff2e7d32 : 0xfffbc02d);
			}
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
