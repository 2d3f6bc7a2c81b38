/*
 * Drives the first screens with Robolectric against the server from AppTestCase. It covers the
 * welcome page, which waits before any login and later forwards straight on, and the update dialog
 * MainActivity raises once the server's FACTORY_APP_VERSION is higher. It also covers the home
 * dashboard's figures and links and the certification status screen that home opens for a factory
 * not yet approved. The status helper logs in as a given phone, starts home and follows the one
 * screen it opens. The server's state is changed between starts to reach each case.
 */
package com.draritra.android.zbm.chsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.draritra.android.zbm.chsh.activity.AddItemActicity;
import com.draritra.android.zbm.chsh.activity.AuthenTipActivity;
import com.draritra.android.zbm.chsh.activity.AuthenticationActivity;
import com.draritra.android.zbm.chsh.activity.CommodityManageActivity;
import com.draritra.android.zbm.chsh.activity.DataStatisticsActivity;
import com.draritra.android.zbm.chsh.activity.EmpowerManagementActivity;
import com.draritra.android.zbm.chsh.activity.HelloActivity;
import com.draritra.android.zbm.chsh.activity.InfoCenterActivity;
import com.draritra.android.zbm.chsh.activity.InformationManagementActivity;
import com.draritra.android.zbm.chsh.activity.LoginActivity;
import com.draritra.android.zbm.chsh.activity.MarketingpromotionActivity;
import com.draritra.android.zbm.chsh.activity.OrderManagementActivity;
import com.draritra.android.zbm.chsh.activity.OrderRevenueActivity;
import com.draritra.android.zbm.chsh.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The start, the update check, the home dashboard and the certification status.
 */
public class StartAndHomeTest extends AppTestCase {

	/**
	 * With nothing stored, the welcome page shows its enter button and starts nothing until it is
	 * clicked. After loginAs, a second start finishes at once and opens MainActivity.
	 */
	@Test
	public void welcomePageOnAVersionsFirstStartThenForwardByToken() {
		HelloActivity hello = start(HelloActivity.class);
		assertTrue(shown(hello, R.id.btn_enter));
		assertNull(shadowOf(hello).getNextStartedActivity());
		click(hello, R.id.btn_enter);
		follow(hello, LoginActivity.class);

		loginAs(PHONE);
		HelloActivity again = start(HelloActivity.class);
		assertTrue(again.isFinishing());
		follow(again, MainActivity.class);
	}

	/**
	 * With the server's default version no dialog appears. Once FACTORY_APP_VERSION is 2, a new
	 * MainActivity asks to download, and confirming starts an activity whose data is a URL the
	 * server must answer with 200.
	 */
	@Test
	public void updateCheckOffersOnlyAHigherVersion() throws IOException {
		loginAs(PHONE);
		start(MainActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		server.state().params.put("FACTORY_APP_VERSION", 2);
		MainActivity main = start(MainActivity.class);
		assertEquals("发现新版本，是否下载更新？", dialogMessage());
		confirmDialog();
		// The started intent carries the download link as its data string; opening it checks that
		// the server really serves it.
		URL download = new URL(shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals(200, ((HttpURLConnection) download.openConnection()).getResponseCode());
	}

	@Test
	public void homeShowsTheFactoryNameAndTheDashboard() {
		loginAs(PHONE);
		// Kept as a controller so the same screen can later be paused, resumed and destroyed.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		MainActivity main = home.get();
		assertEquals("青禾动物药业有限公司", text(main, R.id.homeTitle));
		// the seed's paid orders, orders by status and unread messages of FU001
		assertEquals("1443.40", text(main, R.id.tv_revenue_total));
		assertEquals("4", text(main, R.id.tv_order_nopay));
		assertEquals("2", text(main, R.id.tv_order_nosend));
		assertEquals("1", text(main, R.id.tv_order_noreceive));
		assertEquals("2", text(main, R.id.msg_tip_info));

		// each entry of the dashboard, the tabs and the message button opens its screen
		Object[][] entries = { { R.id.btn_commodity_manage, CommodityManageActivity.class },
				{ R.id.btn_order_management, OrderManagementActivity.class }, { R.id.btn_order_revenue, OrderRevenueActivity.class },
				{ R.id.btn_data_statistics, DataStatisticsActivity.class }, { R.id.btn_marketing, MarketingpromotionActivity.class },
				{ R.id.btn_information_management, InformationManagementActivity.class }, { R.id.tabItem2, AddItemActicity.class },
				{ R.id.tabItem3, EmpowerManagementActivity.class }, { R.id.tabItem4, UserInfoActivity.class },
				{ R.id.relay_msgbtn, InfoCenterActivity.class } };
		// getNextStartedActivity also takes the intent off Robolectric's queue, so each click is
		// matched only against the start it caused.
		for (Object[] entry : entries) {
			main.findViewById((Integer) entry[0]).performClick();
			assertEquals(((Class<?>) entry[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// every message read: back on the home screen the badge is gone
		for (Map<String, Object> delivery : server.state().deliveries)
			delivery.put("QTNSTATUS", "1");
		// With every delivery marked read on the server, a pause and resume must make home drop
		// the unread badge.
		home.pause().resume();
		settle();
		assertFalse(shown(main, R.id.msg_tip_info));

		// back and straight off again: the reload's reply comes after the screen has gone
		home.pause().resume().pause().stop().destroy();
		// Nothing is asserted here: the test passes as long as the late reply lands on the
		// destroyed screen without throwing.
		settle();
	}

	/**
	 * Three seeded users give the three states: 13800000002 before any submission and again after
	 * its QTNFACTORYSTATUS is set to 1, and 13800000003 with a refusal. The first leads to
	 * AuthenticationActivity with no Flag extra; the refused one leads there with Flag "getinfo".
	 */
	@Test
	public void homeSendsAnUncertifiedFactoryToItsCertificationStatus() {
		AuthenTipActivity tip = status("13800000002");
		assertEquals("您还没有进行实名认证", text(tip, R.id.tv_authen_tip1));
		ImageView icon = (ImageView) tip.findViewById(R.id.img_authen_tip);
		// getCreatedFromResId tells which drawable resource the icon was loaded from, here the
		// gray circle for the not yet submitted state.
		assertEquals(R.drawable.bg_gray_circle_big, shadowOf(icon.getDrawable()).getCreatedFromResId());
		click(tip, R.id.btn_toauthen);
		assertNull(follow(tip, AuthenticationActivity.class).getIntent().getStringExtra("Flag"));

		// Status 1 is the waiting state: the tip says the submission is done, and the button reads
		// as an exit.
		server.state().user("13800000002").put("QTNFACTORYSTATUS", 1);
		tip = status("13800000002");
		assertEquals("恭喜~您已完成医生实名认证", text(tip, R.id.tv_authen_tip1));
		assertEquals("请耐心等待审核", text(tip, R.id.tv_authen_tip2));
		assertEquals("退出", text(tip, R.id.btn_exit));

		tip = status("13800000003");
		assertEquals("您的审核未通过，营业执照图片不清晰，请重新上传。", text(tip, R.id.tv_authen_tip1));
		// For a refused factory this button leads back to the certification form with Flag
		// "getinfo", the same flag the resubmit test in AccountJobsTest uses to fill the form from
		// earlier data.
		click(tip, R.id.btn_exit);
		assertEquals("getinfo", follow(tip, AuthenticationActivity.class).getIntent().getStringExtra("Flag"));
	}

	/** The status screen, which the home job's first display opens once. */
	private static AuthenTipActivity status(String phone) {
		loginAs(phone);
		MainActivity main = start(MainActivity.class);
		AuthenTipActivity tip = follow(main, AuthenTipActivity.class);
		// No second start may be queued behind the status screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		return tip;
	}
}
