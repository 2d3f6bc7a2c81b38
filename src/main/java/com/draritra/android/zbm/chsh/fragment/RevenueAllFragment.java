/*
 * Shows a month's revenue records in a pull-to-refresh list, with an overall revenue total above
 * it and a bottom popup of year and month wheels for picking the month. onCreateView starts two
 * background jobs: one fetches the total and one fetches page 1 of the current month. Each job
 * reports back through its own Handler, which closes the job, parses the JSON DATA string and
 * updates the views or shows a toast. The shared PAGE counter decides whether a reply replaces the
 * list (page 1, after a refresh or a new month) or is appended to it (after scrolling to the
 * bottom). The year and month labels hold the selected month that every later page load and
 * refresh reads.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.adapter.RevenueAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.job.GetOrderRevenueJob;
import com.draritra.android.zbm.chsh.job.GetRevenueMoneyJob;
import com.draritra.android.zbm.chsh.job.HeadImageDownLoadJob;
import com.draritra.android.zbm.chsh.refresh.DatePickerFragment;
import com.draritra.android.zbm.chsh.refresh.RevenueMessage;
import com.draritra.android.zbm.chsh.util.ImageTool;
import com.draritra.android.zbm.chsh.util.PixelUtils;
import com.draritra.android.zbm.chsh.util.StringUtil;
import com.draritra.android.zbm.chsh.wheel.OnWheelScrollListener;
import com.draritra.android.zbm.chsh.wheel.WheelView;
import com.draritra.android.zbm.chsh.wheel.adapter.NumericWheelAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class RevenueAllFragment extends Fragment implements OnRefreshListener {
	private View soonview;
	private SwipeRefreshLayout revenueRefresh;
	private RecyclerView recyclerView;
	private GetOrderRevenueJob revenueJob;
	private RevenueAdapter revenueAdapter;
	private LinearLayout ll_choosedate;
	private TextView tv_choose_year,tv_choose_month;
	private List<RevenueMessage> revenueMessages;
	private WheelView year,month;
	private LayoutInflater inflater = null;  
    private int mYear = 1996;  
    private int mMonth = 0;  
	private TextView tv_title,tv_money,tv_tip;
	View view = null;
	/**
	 * Current year and zero-based Calendar month, read once in onCreateView; they set the first
	 * labels and where the wheels start each time the popup opens.
	 */
	Calendar c;
	int norYear;
	int norMonth;
	/**
	 * Year and one-based month last shown by the wheels; the OK button copies them into the labels
	 * and the request.
	 */
	private int pickerYear;
	private int pickerMonth;
	private DatePickerFragment datePickerFragment;
	private int PAGE = 1;// 初始化获取的数据页数
	private int SIZE = 10;// 初始化获取的数据页条数
	private int itempositon = 0;// 最后显示的item的position
	/**
	 * True when the latest scroll step moved down (dy > 0); an idle state at the last item loads
	 * more only while this is true, and it is cleared after each load request.
	 */
	boolean isSlidingToLast = false;
	/**
	 * Also set by a downward scroll but cleared only by a successful revenue reply, so an empty
	 * page can mark the list as ended only when that page was reached by scrolling.
	 */
	boolean isScroll = false;
	private PopupWindow popwindow;
	private String chooseMonthString;
	private GetRevenueMoneyJob moneyJob;
	LinearLayout ll;
	boolean isMonthSetted = false;
	boolean isDaySetted = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout_* attributes from the XML are not
		// applied against the container.
		View rootView = inflater.inflate(R.layout.fragment_order_revenue_soon,
				null);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_revenue);
		soonview =  rootView.findViewById(R.id.view_revenue_soon);
		ll_choosedate = (LinearLayout) rootView.findViewById(R.id.ll_choose_date);
		tv_choose_year = (TextView) rootView.findViewById(R.id.tv_choose_time_year);
		tv_choose_month = (TextView) rootView.findViewById(R.id.tv_choose_time_month);
		revenueRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_revenue);
		revenueRefresh.setColorScheme(R.color.purple);
		revenueRefresh.setOnRefreshListener(this);
		tv_title = (TextView) rootView.findViewById(R.id.tv_revenue_title);
		tv_money = (TextView) rootView.findViewById(R.id.tv_revenue_money);
		tv_tip = (TextView) rootView.findViewById(R.id.tv_tip_revenue);
		// The labels start at the current month; Calendar.MONTH is zero-based, so for March it
		// returns 2 and monthToTwo receives 3.
		c=Calendar.getInstance(); 
		norYear=c.get(Calendar.YEAR);
		norMonth=c.get(Calendar.MONTH);
		tv_choose_year.setText(norYear+"");
		tv_choose_month.setText(StringUtil.monthToTwo(norMonth+1));
		ll_choosedate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initPopuptWindow();
			}
		});
		revenueMessages = new ArrayList<RevenueMessage>();
		soonview.setVisibility(View.GONE);
		ll_choosedate.setVisibility(View.VISIBLE);
		tv_title.setText("猪猪罐总营收");
		// The adapter gets the token stored under the key TOKEN, read through DAO.readSP.
		String TOKEN = DAO.readSP(getContext(), "TOKEN");
		revenueAdapter = new RevenueAdapter(getActivity(), getContext(),TOKEN,revenueMessages);
		initrecycler();
		// Both requests start together; the total uses "0" and the list asks for the year text
		// joined with the monthToTwo month.
		startGetMoneyJob();
		startGetRevenueJob("0", norYear+StringUtil.monthToTwo(norMonth+1));
		return rootView;
	}
	/**
	 * Keeps the job in moneyJob so moneyHandler can close it when the result arrives.
	 */
	private void startGetMoneyJob() {
		moneyJob = new GetRevenueMoneyJob(getActivity(), "0", moneyHandler);
		moneyJob.startJob();
	}
	/**
	 * Sends the current PAGE and SIZE as strings, so callers must set PAGE first: 1 to replace the
	 * list, or a higher number to append to it.
	 */
	private void startGetRevenueJob(String TIME,String MONTH) {
		revenueJob = new GetOrderRevenueJob(getActivity(), TIME, MONTH,
				"" + SIZE, PAGE + "", revenueHandler);
		revenueJob.startJob();
	}
	private void initrecycler() {
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(revenueAdapter);
		// RevenueAdapter is also a Runnable and is started on its own thread here.
		new Thread(revenueAdapter).start();
		recyclerView
				.setOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView,
							int newState) {
						LinearLayoutManager manager = (LinearLayoutManager) recyclerView
								.getLayoutManager();
						// Whether to load more is decided only when scrolling stops: the last
						// fully visible item must be the last item, and the latest movement must
						// have been downward. E.g. with 10 items, position 9 fully visible after a
						// downward fling asks for page 2 of the month in the labels.
						if (newState == RecyclerView.SCROLL_STATE_IDLE) {
							// 获取最后一个完全显示的ItemPosition
							int lastVisibleItem = manager
									.findLastCompletelyVisibleItemPosition();
							int totalItemCount = manager.getItemCount();
							// 判断是否滚动到底部
							if (lastVisibleItem == (totalItemCount - 1)) {
								// 加载更多功能的代码
								if (isSlidingToLast) {
									PAGE = PAGE + 1;
									itempositon = lastVisibleItem;
									// 请求更多数据
									startGetRevenueJob("0", tv_choose_year.getText().toString()+tv_choose_month.getText().toString());
									// Cleared so that another idle state without new scrolling
									// does not ask for the same next page again.
									isSlidingToLast = false;
								}
							}
						}
					}
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
							int dy) {
						super.onScrolled(recyclerView, dx, dy);
						LinearLayoutManager manager = (LinearLayoutManager) recyclerView
								.getLayoutManager();
						// 获取最后一个可见view的位置
						int lastVisibleItemPosition = manager
								.findLastCompletelyVisibleItemPosition();
						// A positive dy means the list is moving toward its end; any other step
						// clears both flags.
						if (dy > 0) {// 向下滑动
							isSlidingToLast = true;
							isScroll = true;
						} else {// 否则即向上滑动
							isSlidingToLast = false;
							isScroll = false;
						}
					}
				});
	}
	@Override
	public void onRefresh() {// 刷新界面
		// Setting PAGE to 1 makes revenueHandler clear the list before adding the reply, and
		// reading the labels keeps the chosen month for the refresh.
		revenueRefresh.setRefreshing(true);
		PAGE = 1;
		recyclerView.smoothScrollToPosition(0);
		startGetRevenueJob("0", tv_choose_year.getText().toString()+tv_choose_month.getText().toString());
	}
	/**
	 * Runs once per revenue request and closes the job first, so revenueJob is free for the next
	 * request.
	 */
	private Handler revenueHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 重置job
			if (revenueJob != null) {
				revenueJob.closeJob();
				revenueJob = null;
			}
			// The no-more flag is cleared on every reply and set again below only when this reply
			// shows the list has ended.
			revenueAdapter.setNoMore(false);
			revenueRefresh.setRefreshing(false);
			// On page 1 the list is emptied whatever the result code, so a failed refresh or month
			// change leaves an empty list together with the error message.
			if (PAGE == 1) {
				// 如果只刷新第一页的数据（下拉刷新时）
				// 清空orders列表中的数据
				revenueMessages.clear();
				revenueAdapter.notifyDataSetChanged();
			} else if (msg.what != Constants.NET_REQUEST_CODE_OK) {
				// A failed later page is asked for again by the next scroll.
				PAGE--;
			}
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				// 获取最新数据成功
				String data = dataBundle.getString("DATA");
				// DATA is a JSON string whose DATALIST entry holds one map per revenue record;
				// each value is turned into text with + "", so a missing key becomes the string
				// "null".
				Map jdata = StringUtil.jsonToMapService(data);
				List onshelfLIST = (List) jdata.get("DATALIST");
				for (int i = 0; i < onshelfLIST.size(); i++) {
					Map drMap = (Map) onshelfLIST.get(i);
					String head = drMap.get("QTSHEAD") + "";
					String name = drMap.get("QTSFARMNAME") + "";
					String money = drMap.get("QTNREVENUETOTAL") + "";
					String time = drMap.get("QTDREVENUETIME") + "";
					String revenuemoney = drMap.get("QTNREVENUETOTAL") + "";
					// Each record keeps its time, head id, farm name and QTNREVENUETOTAL as its
					// amount.
					revenueMessages.add(new RevenueMessage(time, head, name, revenuemoney));
				}
				// The tip appears only when the whole list, not just this page, is empty.
				if(revenueMessages.size()>0){
					tv_tip.setVisibility(View.GONE);
				}else{
					tv_tip.setVisibility(View.VISIBLE);
				}
				// An empty page ends the list only if it was asked for after a downward scroll.
				if (onshelfLIST.size() == 0 && isScroll) {
					revenueAdapter.setNoMore(true);
				}
				// A first page shorter than SIZE also ends the list: 7 records with SIZE 10 sets
				// no-more, while exactly 10 leaves more pages possible.
				if (PAGE == 1 && revenueMessages.size() < SIZE) {
					revenueAdapter.setNoMore(true);
				}
				revenueAdapter.notifyDataSetChanged();
				isScroll = false;
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				String ERRORMSG = dataBundle.getString("ERRORMSG");
				QHFragment.errorPick(getActivity(), ERRORMSG);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				// 没有网络连接
				QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				// 网络连接超时
				QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG,
						2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
			}
		}
	};
	/**
	 * Handles the total request: closes moneyJob, then shows QTNREVENUETOTAL from DATA formatted
	 * by StringUtil.get2Money, or reports a failure the same way revenueHandler does.
	 */
	private Handler moneyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			resetGetinforJob();
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				String data = dataBundle.getString("DATA");
				Map infordata = StringUtil.jsonToMapService(data);
				 String money = infordata.get("QTNREVENUETOTAL") + "";
				tv_money.setText(StringUtil.get2Money(money));
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				String ERRORMSG = dataBundle.getString("ERRORMSG");
				QHFragment.errorPick(getActivity(), ERRORMSG);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				// 没有网络连接
				QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				// 网络连接超时
				QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG,
						2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
			}
		}

		// Declared inside the anonymous Handler but clears the fragment's moneyJob field.
		private void resetGetinforJob() {
			if (moneyJob != null) {
				moneyJob.closeJob();
				moneyJob = null;
			}
		}
	};
	
	/**
	 * Builds a new wheel picker each time the popup opens and stores it in view, year and month,
	 * which scrollListener reads. The wheels always start at today's month, not the last one
	 * chosen, and pickerYear and pickerMonth are reset to match, so OK without scrolling picks
	 * today.
	 */
	private View getDataPick() {
        int mYear = this.mYear;  
        int mMonth = this.mMonth + 1;  
        view = LayoutInflater.from(getContext()).inflate(R.layout.wheel_date_picker, null);  
        year = (WheelView) view.findViewById(R.id.year);  
        // The year wheel runs from 2016 to 2116, so its item index is year minus 2016; 2024 is
        // item 8.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(getActivity(), 2016, 2116);  
        numericWheelAdapter1.setLabel("年");  
        year.setViewAdapter(numericWheelAdapter1);  
        year.setCyclic(false);
        year.addScrollingListener(scrollListener);  
        month = (WheelView) view.findViewById(R.id.month);  
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(getActivity(), 1, 12, "%02d");  
        numericWheelAdapter2.setLabel("月");  
        month.setViewAdapter(numericWheelAdapter2);  
        month.setCyclic(false);
        month.addScrollingListener(scrollListener);  
        year.setVisibleItems(7);
        month.setVisibleItems(7);
        // The month wheel runs from 1 to 12, so index is month minus 1, which makes the zero-based
        // norMonth already the right index.
        year.setCurrentItem(norYear-2016);  
        month.setCurrentItem(norMonth);    
        // 未滚动时默认选中当前显示的年月
        pickerYear = norYear;
        pickerMonth = norMonth + 1;
        return view;  
    }
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {  
        @Override  
        public void onScrollingStarted(WheelView wheel) {  
        }  
  
        @Override  
        public void onScrollingFinished(WheelView wheel) {  
        	// Reads both wheels whenever either one stops and turns the indexes back into values:
        	// items 8 and 2 give 2024 and 3.
        	int n_year = year.getCurrentItem() + 2016;  
        	int n_month = month.getCurrentItem() + 1;  
        	pickerYear = n_year;
        	pickerMonth = n_month;
        }  
	};
	/**
	 * Days in a one-based month, taking February as 29 days in any year divisible by 4:
	 * getDay(2024, 2) is 29, getDay(2023, 2) is 28, and month 4 or any value outside 1 to 12 falls
	 * to 30.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}
	/**
	 * Shows the picker as a full-width popup at the bottom and dims the activity window to alpha
	 * 0.7 while it is open; the dismiss listener restores alpha 1 on every dismissal, whether by
	 * cancel, OK or a touch outside.
	 */
	private void initPopuptWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().
				getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
		View popupWindow_view = layoutInflater.inflate(R.layout.popwindow_time, null,
				false);
		LinearLayout ll_time = (LinearLayout) popupWindow_view.findViewById(R.id.ll_timepicker);
		ll_time.addView(getDataPick());
		Button btn_cancel= (Button) popupWindow_view.findViewById(R.id.btn_time_cancel);
		Button btn_ok= (Button) popupWindow_view.findViewById(R.id.btn_time_ok);
		
		popwindow = new PopupWindow(popupWindow_view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popwindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 点击其他地方消失
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = 0.7f;
		getActivity().getWindow().setAttributes(lp);
		popwindow.setOnDismissListener(new OnDismissListener() {

			// 添加pop窗口关闭事件
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
		int off_y = PixelUtils.dip2px(getActivity(), 36);
		popwindow.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popwindow.dismiss();
			}
		});
		// The labels are updated before the request because later page loads and refreshes read
		// the month from them; PAGE goes back to 1 so the reply replaces the list.
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popwindow.dismiss();
				tv_choose_year.setText(pickerYear + "");  
	            tv_choose_month.setText(StringUtil.monthToTwo(pickerMonth));  
				// 切换月份后从第一页重新获取
				PAGE = 1;
				startGetRevenueJob("0", pickerYear+StringUtil.monthToTwo(pickerMonth));
			}
		});
		
	}
	/**
	 * -1 means no avatar pass is running; setHead increments it before each step, so the first
	 * call starts at record 0.
	 */
	private int position = -1;
	/**
	 * Receives a finished avatar download for the record at position; on success it decodes the
	 * file from the cache directory, rounds it and moves on through setHead. Other codes only show
	 * a toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				String headid = revenueMessages.get(position).getHead();
				String content = DAO.getProjectCacheImageDir() + File.separator + headid;
				Bitmap bitimgBitmap = ImageTool.compressImage(content, 1);
				revenueMessages.get(position).setHeadimg(ImageTool.toRoundBitmap(bitimgBitmap));
				setHead();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"),
						Toast.LENGTH_LONG, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG,
						2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
			}

		}
	};
	/**
	 * Walks revenueMessages one record at a time. getHeadList and mHandler call back here when a
	 * record is done, so downloads run one after another. Past the last record it resets position
	 * to -1 and refreshes the adapter once: with 3 records, calls go to 0, 1 and 2, and the fourth
	 * call resets.
	 */
	private void setHead() {
		position++;
		if (position < revenueMessages.size()) {
			getHeadList(position);
		} else {
			position = -1;
			revenueAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A record's avatar comes from one of three places: the bundled default drawable for an empty
	 * head id, a non-empty cached file named by the id, or a HeadImageDownLoadJob that uses the
	 * stored TOKEN and reports to mHandler. The first two continue at once by recursion, so
	 * records needing no download nest one call each.
	 */
	private void getHeadList(int position) {
		String head = revenueMessages.get(position).getHead();
		String headid = StringUtil.notNullNoTrim(head);
		// The text "null" is checked because revenueHandler built the head with + "", turning a
		// missing QTSHEAD into that string.
		if (headid.equals("null") || "".equals(headid)) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.head);
			revenueMessages.get(position).setHeadimg(ImageTool.toRoundBitmap(bitmap));
			setHead();
		} else {
			String headcontent = DAO.getProjectCacheImageDir()
					+ File.separator + headid;
			File headimagePath = new File(headcontent);
			// A zero-length file counts as absent, so the image is downloaded again.
			if (headimagePath.exists() && headimagePath.length() != 0) {
				Bitmap bitimgBitmap = ImageTool.compressImage(headcontent, 1);
				revenueMessages.get(position).setHeadimg(ImageTool.toRoundBitmap(bitimgBitmap));
				setHead();
			} else {
				HeadImageDownLoadJob headLoadJob = new HeadImageDownLoadJob(
						getActivity(), headid, "FACTORY", DAO.readSP(
								getContext(), "TOKEN"), mHandler);
				headLoadJob.startJob();
			}
		}
	}
}
