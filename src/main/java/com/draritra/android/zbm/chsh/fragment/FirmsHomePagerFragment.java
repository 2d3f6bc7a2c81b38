/*
 * Shows a vendor's page: a header filled from the hosting activity's intent extras (name, phone,
 * round logo, board image) and a two-column staggered grid of on-shelf products fetched by
 * OnshelfListJob. Three tabs (all, sales, price) control the shared ORDER code. The sales and
 * price tabs open a popup with two options that set ORDER and that tab's flag. Every load,
 * including the first one, swipe-to-refresh and each sort change, goes through
 * startGetCommodityJob. Its reply reaches cmtListHandler, which refills the shared list and builds
 * a fresh adapter.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.adapter.FirmsCommodityAdapter;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.chsh.job.GetInformationJob;
import com.draritra.android.zbm.chsh.job.ImageDownLoadJob;
import com.draritra.android.zbm.chsh.job.OnshelfListJob;
import com.draritra.android.zbm.chsh.refresh.OnShelfMessage;
import com.draritra.android.zbm.chsh.util.ImageTool;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirmsHomePagerFragment extends QHFragment {
	/**
	 * 标题栏布局
	 */
	private RelativeLayout btn_back;
	/**
	 * Cleared in initView so the title bar shows no submit text on this page.
	 */
	private TextView tvbtn_submit;
	private TextView tv_homeTitle;
	/**
	 * 中部布局
	 */
	private RecyclerView mRecyclerView;
	private SwipeRefreshLayout mSwipeRefresh;
	private FirmsCommodityAdapter fcdyAdapter;
	
	/**
	 * 厂商信息
	 */
	private TextView tv_name;
	private TextView tv_phone;
	private ImageView img_logo;
	private ImageView img_board;
	private GetInformationJob getInformationJob ;
	/**
	 * 控制显示屏幕的变量
	 */
	private String name;
	/**
	 * Holds only the latest download job; when both the logo and the board miss the cache, the
	 * board's job replaces the logo's reference.
	 */
	private ImageDownLoadJob imgdownloadJob;
	/**
	 * Created once in onCreateView and reused: cmtListHandler clears and refills this same list,
	 * and each new adapter wraps it.
	 */
	private List<OnShelfMessage> onshelfMessages;
	/**
	 * 布局
	 */
	private  LinearLayout layout_sales;
	private  LinearLayout layout_price;
	private  LinearLayout layout_all;
 
	private   TextView tv_all;
	private   TextView tv_sales;
	private   TextView tv_price;
	private   ImageView image_all;
	private   ImageView image_sales;
	private   ImageView image_price;
	/**
	 * The value 0 means the bigsmall option was chosen last and 1 means smallbig; showpopwindow
	 * uses it to preselect a radio, and the all tab resets both flags to 0.
	 */
	private   int salesflag=0;
	private   int priceflag=0;
	
	/**
	 * 排序方式
	 */
	private int ORDER=1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_firms_homepager,
				null);
		tvbtn_submit=(TextView)rootView.findViewById(R.id.submitBtn);
		tv_homeTitle=(TextView)rootView.findViewById(R.id.homeTitle);
		btn_back=(RelativeLayout)rootView.findViewById(R.id.backBtn);
		mRecyclerView = (RecyclerView) rootView
				.findViewById(R.id.recycler_firms_commodity);
		mSwipeRefresh = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_firms_commodity);
		mSwipeRefresh.setColorScheme(R.drawable.COLOR_FRONT);	
		tv_name=(TextView)rootView
				.findViewById(R.id.tv_firms_name);
		img_logo=(ImageView)rootView
				.findViewById(R.id.img_firms_head);
		img_board=(ImageView)rootView.findViewById(R.id.img_board);
		onshelfMessages=new ArrayList<OnShelfMessage>();
		tv_phone=(TextView)rootView.findViewById(R.id.tv_phone);
		
		layout_sales=(LinearLayout)rootView.findViewById(R.id.layout_sales);
		layout_price=(LinearLayout)rootView.findViewById(R.id.layout_price);
		layout_all=(LinearLayout)rootView.findViewById(R.id.layout_all);
		
		tv_all=(TextView)rootView.findViewById(R.id.tv_all);
		tv_sales=(TextView)rootView.findViewById(R.id.tv_sales);
		tv_price=(TextView)rootView.findViewById(R.id.tv_price);
		image_all=(ImageView)rootView.findViewById(R.id.image_all);
		image_sales=(ImageView)rootView.findViewById(R.id.image_sales);
		image_price=(ImageView)rootView.findViewById(R.id.image_price);
		
		// The extras are read from the activity's intent, so this fragment relies on the activity
		// being started with FACNAME, PHONE, LOGOID and BOARDID.
		Intent intent = getActivity().getIntent();  
		name = intent.getStringExtra("FACNAME");
		tv_name.setText(name);
		String phone=intent.getStringExtra("PHONE");
		// The phone row is shown only for a non-empty value that is not the literal text "null".
		// Otherwise it keeps the visibility set in the layout.
		if(phone!=null&&!"".equals(phone)&&!"null".equals(phone)){
			tv_phone.setText("联系电话："+phone);
			tv_phone.setVisibility(View.VISIBLE);
		}
		
		String logoid = intent.getStringExtra("LOGOID");
		String boardid=intent.getStringExtra("BOARDID");
		
		// The logo is drawn round (flag true); the board is drawn as decoded (flag false).
		setLogo(logoid,img_logo,true);
		Log.i("dev_alpha",boardid);
		// The board is loaded only for a real id; unlike the logo, no default image is set when it
		// is missing.
		if(!"".equals(boardid)&& !"null".equals(boardid)){
			setLogo(boardid,img_board,false);
		}
		mSwipeRefresh
		.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				startGetCommodityJob();		
			}
		});
		fitHeader(rootView);
		initView();
		// The first load happens here; initView has already turned the refresh spinner on.
		startGetCommodityJob();
		return rootView;
	}
	/**
	 *设置logo 
	 */
	private void  setLogo(String logoid, ImageView imageview,boolean flag){

		// An id of "" or "null" falls through to the default head drawable. Otherwise the cached
		// file is the project cache image dir plus the id.
		if (!logoid.equals("null") && !logoid.equals("")) {
			String logocontent = DAO.getProjectCacheImageDir() + File.separator
					+ logoid;
			File logoimagePath = new File(logocontent);
			// A cached file counts only if it exists and is non-empty, so a zero-length file leads
			// to a new download.
			if (logoimagePath.exists() && logoimagePath.length() != 0) {

				// The bitmap is sampled against the ImageView's layout width and height, so the
				// full-size image is not loaded.
				Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(
						logocontent, imageview.getLayoutParams().width,
						imageview.getLayoutParams().height);
				imageview.setVisibility(View.VISIBLE);
				if(flag){
					imageview	.setImageBitmap(ImageTool.toRoundBitmap(bitimg));	
				}else {
					imageview.setImageBitmap(bitimg);
				}

			} else {
				// 从服务器中获取图片
				 imgdownloadJob=new ImageDownLoadJob(getActivity(), logoid,
						"FACTORY", DAO.readSP(getActivity(), "TOKEN"),imageview,
						flag);
				imgdownloadJob.startJob();
			}
		}else{
			imageview.setImageResource(R.drawable.head);
		}
			
		}
	/**
	 * 初始化控件的状态
	 */
	private void initView() {
		tvbtn_submit.setText("");
		tv_homeTitle.setText(name);
		mSwipeRefresh.setRefreshing(true);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});	
		//控件的背景色和字体灰颜色
		final Drawable img_white=getActivity().getResources()
				.getDrawable(R.drawable.down_mark_white);
		final Drawable img_gray=getActivity().getResources()
				.getDrawable(R.drawable.down_mark);
		final Drawable backgroundfrot=getActivity().getResources().getDrawable(R.drawable.FROT_COLOR);
		final Drawable backgroundwhite=getActivity().getResources().getDrawable(R.drawable.COLOR_WHITE);
		final int white=getActivity().getResources().getColor(R.drawable.COLOR_WHITE);
		final int gray=getActivity().getResources().getColor(R.color.hint_foreground_material_light);
		layout_all.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View arg0) {
				// The all tab resets both flags, so the next popup preselects bigsmall. It then
				// sets ORDER to 1 and reloads at once.
				salesflag=0;
				priceflag=0;
				layout_all.setBackgroundDrawable(backgroundfrot);
				tv_all.setTextColor(white);
				image_all.setImageDrawable(img_white);
				layout_sales.setBackgroundDrawable(backgroundwhite);
				tv_sales.setTextColor(gray);
				image_sales.setImageDrawable(img_gray);
				layout_price.setBackgroundDrawable(backgroundwhite);
				tv_price.setTextColor(gray);
				image_price.setImageDrawable(img_gray);
				ORDER=1;
				startGetCommodityJob();
			}
		});
		layout_sales.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View arg0) {
				layout_all.setBackgroundDrawable(backgroundwhite);
				tv_all.setTextColor(gray);
				image_all.setImageDrawable(img_gray);
				layout_sales.setBackgroundDrawable(backgroundfrot);
				tv_sales.setTextColor(white);
				image_sales.setImageDrawable(img_white);
				layout_price.setBackgroundDrawable(backgroundwhite);
				tv_price.setTextColor(gray);
				image_price.setImageDrawable(img_gray);		
				// Only the tabs are restyled here; ORDER is unchanged and nothing reloads until an
				// option in the popup is tapped. Closing the popup without a choice leaves the
				// list in its previous order.
				showpopwindow("sales");
				
			}
		});	
		layout_price.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View arg0) {
				layout_all.setBackgroundDrawable(backgroundwhite);
				tv_all.setTextColor(gray);
				image_all.setImageDrawable(img_gray);
				layout_sales.setBackgroundDrawable(backgroundwhite);
				tv_sales.setTextColor(gray);
				image_sales.setImageDrawable(img_gray);
				layout_price.setBackgroundDrawable(backgroundfrot);
				tv_price.setTextColor(white);
				image_price.setImageDrawable(img_white);		
				showpopwindow("price");		
			}
		});	
		
	}
	/*
	 * 设置自定义的PopWindow
	 * */
   private void showpopwindow(final String type){
	   LayoutInflater inflater=(LayoutInflater) (getActivity())
				.getSystemService(getContext().LAYOUT_INFLATER_SERVICE);	
	   // The anchor is looked up in the activity's view tree, and the popup drops down below it.
	   final LinearLayout layout_select=(LinearLayout)getActivity().findViewById(R.id.layout_select);	
		View view=inflater.inflate(R.layout.popwindow_bigsmall, null);	
	    final RelativeLayout relay_bigsmall=(RelativeLayout)view.findViewById(R.id.relay_bigsmall);
	    final RelativeLayout relay_smallbig=(RelativeLayout)view.findViewById(R.id.relay_smallbig);
	    final RadioButton radiobtn_bigsmall=(RadioButton)view.findViewById(R.id.radiobtn_bigsmall);
	    final RadioButton radiobtn_smallbig=(RadioButton)view.findViewById(R.id.radiobtn_smallbig);
	    final TextView tv_bigsmall=(TextView)view.findViewById(R.id.tv_bigsmall);
	    final TextView tv_smallbig=(TextView)view.findViewById(R.id.tv_smallbig);
	    	 //设置之前的情况
	    if((("sales").equals(type)&&salesflag==0)||(("price").equals(type)&&priceflag==0)){
	    	radiobtn_bigsmall.setChecked(true);
	    	radiobtn_smallbig.setChecked(false);
	    }
	    if((("sales").equals(type)&&salesflag==1)||(("price").equals(type)&&priceflag==1)){
	    	radiobtn_bigsmall.setChecked(false);
	    	radiobtn_smallbig.setChecked(true);
	    }
		final PopupWindow window=new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and having a non-null background is what lets a touch outside close the
		// popup.
		window.setFocusable(true);
		 
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		window.setBackgroundDrawable(dw);//点击空白处时，隐藏掉pop窗口
		//获得屏幕的宽度
		int screenwidth = getActivity().getResources().getDisplayMetrics().widthPixels;
		// The WRAP_CONTENT width given to the constructor is replaced with the full screen width.
		window.setWidth(screenwidth);
		window.showAsDropDown(layout_select);
		// These listeners are attached after the preselection above, so preselecting a radio does
		// not start a load. A radio becoming checked is forwarded to its row's click handler, so
		// tapping the radio and tapping the row share one path.
		radiobtn_bigsmall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {            
		     @SuppressLint("NewApi") 
			@Override
		      public void onCheckedChanged(CompoundButton buttonView,
		              boolean isChecked) {
		          if (isChecked) {
		         relay_bigsmall.callOnClick();
		          }
		      }      
		  });
		radiobtn_smallbig.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {            
		     @SuppressLint("NewApi") 
			@Override
		      public void onCheckedChanged(CompoundButton buttonView,
		              boolean isChecked) {
		          if (isChecked) {
		         relay_smallbig.callOnClick();
		          }
		      }      
		  });
		 
		// Sets ORDER to 11 for sales and 21 for any other type, with flag 0. It then closes the
		// popup and reloads.
		relay_bigsmall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radiobtn_bigsmall.setChecked(true);
		    	radiobtn_smallbig.setChecked(false);
		    	if(("sales").equals(type)){
		    		ORDER=11;
		    		salesflag=0;
		    	}else {
		    		ORDER=21;
		    		priceflag=0;
		    	}
		    	window.dismiss();		    	
				startGetCommodityJob();
			}
		});
		// Sets ORDER to 12 for sales and 22 for any other type, with flag 1. It then closes the
		// popup and reloads.
		relay_smallbig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radiobtn_bigsmall.setChecked(false);
		    	radiobtn_smallbig.setChecked(true);
				if(("sales").equals(type)){
					ORDER=12;
					salesflag=1;
		    	}else {
		    		ORDER=22;
		    		priceflag=1;
		    	}
		    	window.dismiss();
		    
				startGetCommodityJob();
			}
		});
		
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {

		}
		});
   }
	
	/**
	 * Each call replaces this reference with a new job. Every reply that comes back is handled the
	 * same way by cmtListHandler.
	 */
	private OnshelfListJob cmtJob;
	private void startGetCommodityJob() {
		mSwipeRefresh.setRefreshing(true);
		// The first argument is always "1"; ORDER is read at call time, so the job uses the sort
		// chosen just before.
		cmtJob = new OnshelfListJob(getActivity(), "1", ORDER,
				this.cmtListHandler);
		cmtJob.startJob();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler cmtListHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The list is emptied and the adapter notified before the result is checked, so any
			// failed request also leaves the grid empty.
			onshelfMessages.clear();
			if (fcdyAdapter != null) {
				fcdyAdapter.notifyDataSetChanged();
			}
			mSwipeRefresh.setRefreshing(false);
			Bundle dataBundle = msg.getData();
			// On success, DATA is a JSON string turned into a map. Each DATALIST entry becomes one
			// OnShelfMessage.
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				Map<String, Object> backMap = StringUtil.jsonToMapService(dataBundle
						.getString("DATA"));
				List<Map<String, Object>> onshelfLIST = (List<Map<String, Object>>) 
						backMap.get("DATALIST");
				for(int i= 0 ; i<onshelfLIST.size(); i++){
					Map<String, Object> onshelfMap = onshelfLIST.get(i);
					
					
					// Concatenating with "" turns a missing key into the text "null" instead of a
					// null reference.
					String id = "" + onshelfMap.get("QTSPRODUCTID");
					String cname = "" + onshelfMap.get("QTSPRODUCTCNAME");
					String price = "" + onshelfMap.get("QTNPRICE");
					String unit = "" + onshelfMap.get("QTSPRODUCTPACK");
					String freight = "" + onshelfMap.get("QTNUSD");
					String stock = "" + onshelfMap.get("QTNCOUNT");
					String time = "" + onshelfMap.get("QTDONTIME");
					String pic = "" + onshelfMap.get("QTSPRODUCTIMAGE");
					

					OnShelfMessage onshelfmessage = new OnShelfMessage();
					onshelfmessage.setCname(cname);
					onshelfmessage.setId(id);
					onshelfmessage.setPic(pic);
					onshelfmessage.setPrice(price);
					onshelfmessage.setUnit(unit);
					onshelfmessage.setFreight(freight);
					onshelfmessage.setStock(stock);
					onshelfmessage.setTime(time);
					// Sales is parsed as an int with a default of 0 and then turned back into
					// text, so a missing count shows as "0".
					onshelfmessage.setSales(""+StringUtil.parseInt(onshelfMap.get("QTNCOUNTSOLD"),0));
					onshelfmessage.setDiscountprice(StringUtil.notNullNoTrim(onshelfMap.get("QTNDISCOUNTPRICE")));
					onshelfmessage.setDiscount(StringUtil.notNullNoTrim(onshelfMap.get("QTNDISCOUNT")));
					onshelfMessages.add(onshelfmessage);
				}
				Log.i("dev_beta", ""+onshelfMessages.size());
				// Every successful load builds a new adapter over the same list and reattaches it
				// to the RecyclerView.
				initAdapter();
				initRecycler();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				// Server errors pass ERRORMSG to errorPick, and the three network failure codes
				// show toasts. Any other code only leaves the emptied list.
				QHFragment.errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！",
						Toast.LENGTH_LONG, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！",
						Toast.LENGTH_LONG, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！",
						Toast.LENGTH_LONG, 2000);
			}
		}
	};
	/**
	 * 显示recycler
	 */
	private void initRecycler() {
		// A new two-column vertical StaggeredGridLayoutManager is set on every successful load.
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setAdapter(fcdyAdapter);
		mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.VERTICAL));
	}
	/**
	 * 设置适配器
	 */
	private void initAdapter() {
		// The adapter wraps onshelfMessages directly, so later clears and refills in
		// cmtListHandler act on its data.
		fcdyAdapter = new FirmsCommodityAdapter(getContext(), onshelfMessages);
		fcdyAdapter.notifyDataSetChanged();
	}
}
