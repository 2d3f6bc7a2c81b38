package com.draritra.android.zbm.chsh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.draritra.android.zbm.chsh.AppTestCase;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.InfoCenterActivity;
import com.draritra.android.zbm.chsh.activity.InfoContentActivity;

import org.junit.Test;

import stubserver.State;

/** Jobs 48-49: the message centre lists with their unread badges, and opening a message. */
public class MessageJobsTest extends AppTestCase {

	@Test
	public void readMessageLists() {
		loginAs(PHONE);
		InfoCenterActivity centre = start(InfoCenterActivity.class);
		assertEquals("1", text(centre, R.id.msg_tip_hbb));
		assertEquals("1", text(centre, R.id.msg_tip_sys));
		RecyclerView list = list(centre);
		assertEquals("夏季猪舍防暑降温要点", text(row(list, 0), R.id.tv_info_title));
		assertTrue(row(list, 0).findViewById(R.id.image_noread).getVisibility() == View.VISIBLE);
		assertEquals("平台新品推广活动开始报名", text(row(list, 1), R.id.tv_info_title));
		assertTrue(row(list, 1).findViewById(R.id.image_noread).getVisibility() == View.GONE);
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
		InfoContentActivity message = follow(centre, InfoContentActivity.class);
		assertEquals("夏季猪舍防暑降温要点", text(message, R.id.tv_info_title));
		assertEquals("高温季节请加强通风，饮水中可添加维生素C等抗应激药物。", text(message, R.id.tv_info_content));
		assertEquals("1", State.find(server.state().deliveries, "QTSUSERINFORMATIONID", "UI001").get("QTNSTATUS"));
		InfoCenterActivity again = start(InfoCenterActivity.class);
		assertFalse(shown(again, R.id.msg_tip_hbb));
		assertTrue(row(list(again), 0).findViewById(R.id.image_noread).getVisibility() == View.GONE);
	}

	private static RecyclerView list(InfoCenterActivity centre) {
		return (RecyclerView) centre.findViewById(R.id.recycler_info);
	}
}
