package com.draritra.android.zbm.chsh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.draritra.android.zbm.chsh.AppTestCase;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.ChartActivity;
import com.draritra.android.zbm.chsh.activity.DataStatisticsActivity;
import com.draritra.android.zbm.chsh.chart.LineView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import stubserver.Call;
import stubserver.State;

/** The sales statistics summary and one metric's daily chart, computed by the stub server from the seed's orders. */
public class StatisticsJobsTest extends AppTestCase {

	@Test
	public void summaryOfTheLastSevenDaysOpensAMetricsChart() {
		loginAs(PHONE);
		DataStatisticsActivity activity = start(DataStatisticsActivity.class);
		((Spinner) activity.findViewById(R.id.sp_choose_time)).setSelection(2);
		settle();
		// paid 117.00, 96.00 and 196.00 by three farms; seven orders placed; the week before, 182.40 paid
		String[] totals = {"409.00", "3.00", "136.33", "1342.70", "7.00", "3.00"};
		int[] ids = {R.id.tv_total1, R.id.tv_total2, R.id.tv_total3, R.id.tv_total4, R.id.tv_total5, R.id.tv_total6};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(totals[i], text(activity, ids[i]));
		}
		assertEquals("124.23%", text(activity, R.id.tv_proportion1));

		click(activity, R.id.ll_statistics_4);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("WITCH", 0));
		assertEquals(2, next.getIntExtra("SPINDEX", 0));
	}

	@Test
	public void chartAndListOfTheTurnoverDayByDay() throws Exception {
		loginAs(PHONE);
		// the three paid orders of the week, at fixed days: 6 and 3 days ago, and today
		String[][] paid = {{"DD20160000100007", "-6"}, {"DD20160000100005", "-3"}, {"DD20160000100006", "0"}};
		for (String[] p : paid) {
			State.find(server.state().orders, "QTSORDERID", p[0]).put("QTDORDERPAYTIME", Call.dayStart(Integer.parseInt(p[1])));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class);
		intent.putExtra("WITCH", 1);
		intent.putExtra("SPINDEX", 2);
		ChartActivity activity = start(ChartActivity.class, intent);
		assertEquals("成交金额", text(activity, R.id.homeTitle));
		assertEquals(Arrays.asList(196, 0, 0, 117, 0, 0, 96), chart(activity));
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_datadetails);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 3000);
		assertEquals(7, list.getAdapter().getItemCount());
		View first = list.findViewHolderForAdapterPosition(0).itemView;
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Call.dayStart(-6)), text(first, R.id.tv_data_left));
		assertEquals("196.00", text(first, R.id.tv_data_center));
		assertEquals("196.00", text(first, R.id.tv_data_rigtht));

		// today only: the chart still spans two days, yesterday and today
		Spinner range = (Spinner) activity.findViewById(R.id.spinner_check);
		range.setSelection(0);
		settle();
		assertEquals(Arrays.asList(0, 96), chart(activity));
		assertEquals(1, list.getAdapter().getItemCount());

		// with the server held busy, the month is picked through a spoilt session and, before its
		// reply, the week: the month's late refusal is dropped and the week is shown
		synchronized (server.state()) {
			expire();
			range.setSelection(3);
			shadowOf(Looper.getMainLooper()).idle();
			// the month's request reaches the server before the session is good again
			Thread.sleep(1000);
			loginAs(PHONE);
			range.setSelection(2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog() == null ? null : dialogMessage());
		assertEquals(Arrays.asList(196, 0, 0, 117, 0, 0, 96), chart(activity));
		assertEquals(7, list.getAdapter().getItemCount());
	}

	private static Object chart(ChartActivity activity) throws Exception {
		Field data = LineView.class.getDeclaredField("dataList");
		data.setAccessible(true);
		return data.get(activity.findViewById(R.id.lineview_data_chart));
	}
}
