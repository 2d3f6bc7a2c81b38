package com.draritra.android.zbm.chsh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draritra.android.zbm.chsh.AppTestCase;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.InfoCenterActivity;
import com.draritra.android.zbm.chsh.activity.InfoContentActivity;
import com.draritra.android.zbm.chsh.job.GetMessageJob;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.State;

/** The message centre lists with their unread badges, and opening a message. */
public class MessageJobsTest extends AppTestCase {

	@Test
	public void readMessageLists() {
		loginAs(PHONE);
		older();
		InfoCenterActivity centre = start(InfoCenterActivity.class);
		assertEquals("1", text(centre, R.id.msg_tip_hbb));
		assertEquals("1", text(centre, R.id.msg_tip_sys));
		RecyclerView list = list(centre);
		assertEquals("夏季猪舍防暑降温要点", text(row(list, 0), R.id.tv_info_title));
		assertTrue(row(list, 0).findViewById(R.id.image_noread).getVisibility() == View.VISIBLE);
		assertEquals("平台新品推广活动开始报名", text(row(list, 1), R.id.tv_info_title));
		assertTrue(row(list, 1).findViewById(R.id.image_noread).getVisibility() == View.GONE);
		// page 2, refused through a spoilt session, comes with the next scroll after a new login
		expire();
		scrollToEnd(list);
		assertEquals("身份验证失败！请重新登陆！", ShadowToast.getTextOfLatestToast());
		loginAs(PHONE);
		scrollToEnd(list);
		assertEquals(12, list.getAdapter().getItemCount());
		assertEquals("旧消息9", text(row(list, 10), R.id.tv_info_title));
		click(centre, R.id.ll_info_sys);
		list = list(centre);
		assertEquals(3, list.getAdapter().getItemCount());
		assertEquals("提现已到账", text(row(list, 0), R.id.tv_info_title));
		assertEquals("您的厂家认证已通过", text(row(list, 1), R.id.tv_info_title));
	}

	@Test
	public void openMessageMarksItRead() {
		loginAs(PHONE);
		InfoCenterActivity centre = start(InfoCenterActivity.class);
		row(list(centre), 0).findViewById(R.id.relay_info).performClick();
		assertEquals("IN001", shadowOf(centre).peekNextStartedActivity().getStringExtra("id"));
		InfoContentActivity message = follow(centre, InfoContentActivity.class);
		assertEquals("夏季猪舍防暑降温要点", text(message, R.id.tv_info_title));
		assertEquals("高温季节请加强通风，饮水中可添加维生素C等抗应激药物。", text(message, R.id.tv_info_content));
		assertEquals("1", State.find(server.state().deliveries, "QTSUSERINFORMATIONID", "UI001").get("QTNSTATUS"));
		InfoCenterActivity again = start(InfoCenterActivity.class);
		assertFalse(shown(again, R.id.msg_tip_hbb));
		assertTrue(row(list(again), 0).findViewById(R.id.image_noread).getVisibility() == View.GONE);
	}

	@Test
	public void rotatedCentreKeepsItsList() {
		loginAs(PHONE);
		ActivityController<InfoCenterActivity> controller = Robolectric.buildActivity(InfoCenterActivity.class).setup();
		settle();
		click(controller.get(), R.id.ll_info_sys);
		controller.recreate();
		settle();
		assertEquals("提现已到账", text(row(list(controller.get()), 0), R.id.tv_info_title));
	}

	/** Back on the centre the list is page 1 again, whatever was under way when the user left. */
	@Test
	public void comingBackShowsPageOne() throws Exception {
		loginAs(PHONE);
		older();
		ActivityController<InfoCenterActivity> controller = Robolectric.buildActivity(InfoCenterActivity.class).setup();
		settle();
		RecyclerView list = list(controller.get());
		// a drag on the list emptied for the reload, before its reply
		controller.pause().stop().restart().resume();
		swipe(list, -list.getHeight());
		settle();
		assertEquals(11, list.getAdapter().getItemCount());
		// page 2's reply, come but not yet handled when the user leaves, is dropped: while the reload
		// waits (the server answers nothing while its state is held) no page 2 shows as the list
		swipe(list, -2000);
		assertEquals(0, threads(GetMessageJob.class));
		synchronized (server.state()) {
			controller.pause().stop().restart().resume();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, list.getAdapter().getItemCount());
			assertTrue(((SwipeRefreshLayout) controller.get().findViewById(R.id.refresh_info)).isRefreshing());
		}
		settle();
		assertEquals(11, list.getAdapter().getItemCount());
		assertEquals("夏季猪舍防暑降温要点", text(row(list, 0), R.id.tv_info_title));
	}

	private static RecyclerView list(InfoCenterActivity centre) {
		return (RecyclerView) centre.findViewById(R.id.recycler_info);
	}

	/** Nine read blackboard messages older than the seeded ones, "旧消息1" to "旧消息9", so the list has a page 2. */
	private static void older() {
		for (int i = 1; i <= 9; i++) {
			Map<String, Object> info = new HashMap<String, Object>(State.find(server.state().informations, "QTSINFORMATIONID", "IN002"));
			info.put("QTSINFORMATIONID", "INX" + i);
			info.put("QTSINFORMATIONTITLE", "旧消息" + i);
			info.put("QTDINFORMATIONTIME", ((Number) info.get("QTDINFORMATIONTIME")).longValue() - i * 3600000L);
			server.state().informations.add(info);
			Map<String, Object> delivery = new HashMap<String, Object>(State.find(server.state().deliveries, "QTSUSERINFORMATIONID", "UI002"));
			delivery.put("QTSUSERINFORMATIONID", "UIX" + i);
			delivery.put("QTSINFORMATIONID", "INX" + i);
			server.state().deliveries.add(delivery);
		}
	}

}
