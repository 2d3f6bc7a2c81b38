/*
 * Shows one product's details, taken from the host activity's intent extras, and lets the seller
 * publish it with a price, freight, stock and package text. onCreateView binds the views and fills
 * them from the extras. It loads a description page into the WebView and shows the picture from a
 * local cache file, or starts GetProductImageJob to fetch it. The publish button checks the input
 * and starts ReleaseCommodityJob, which reports back as a Message to releaseHandler. On success
 * the handler opens AddItemSuccessActicity and swaps the publish button for the already-published
 * one. The same swap happens at creation when the "state" extra is true.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.AddItemSuccessActicity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.chsh.job.GetProductImageJob;
import com.draritra.android.zbm.chsh.job.ReleaseCommodityJob;
import com.draritra.android.zbm.chsh.refresh.EditInputMoneyFilter;
import com.draritra.android.zbm.chsh.util.ScreenUtils;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.io.File;

public class CommodityDetailsFragment extends QHFragment{
	private AddItemFragment addfragment;
	  private EditText et_price;
	  private EditText et_freight;
	  private EditText et_stock;
	  private TextView tv_package_spec;
	  /**
	   * Null until the first valid publish click; each later valid click replaces it with a new
	   * job.
	   */
	  private ReleaseCommodityJob releasejob=null;
	  private Button btn_save;
	  private Button btn_alsave;
	  private RelativeLayout btn_back;
	  private ImageView img_goods;
	  private TextView tv_homeTitle,tvbtn_submit;
	  private TextView tv_name,tv_cname,tv_spec,tv_unit,tv_stockunit,tv_shelf_element,tv_shelf_use,tv_factory,tv_wenhao,tv_title,tv_QTSPRODUCTPACK;
	  private WebView webView;
	  private EditText et_package;
	  /**
	   * Branches on msg.what against the Constants network result codes; any other code is ignored
	   * without feedback.
	   */
	  private Handler releaseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			    Bundle dataBundle = msg.getData();
			    if (msg.what == Constants.NET_REQUEST_CODE_OK) {// 成功
			        StringUtil.jsonToMapService(dataBundle.getString("DATA"));
			        Intent intent=new Intent();
			        intent.setClass(getContext(), AddItemSuccessActicity.class);
			        startActivity(intent);
			        // Hiding btn_save removes the only view whose listener starts a release, so
			        // the same item cannot be published again from this screen.
			        btn_alsave.setVisibility(View.VISIBLE);
			        btn_save.setVisibility(View.GONE);
			    } else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {// 失败
			         Log.i("tianzhen", dataBundle.toString());
			      // The server's message is read from the "ERRORMSG" key of the message's data
			      // bundle.
			      errorPick(getActivity(),dataBundle.getString("ERRORMSG"));
			    } else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {// 无网络连接
			      QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
			    } else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {// 网络超时
			      QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
			    } else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
			      QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
			    }
			  }
		};
		
		
		@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.fragment_additem_commodity_details, null);
	    tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
	    tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
	    tv_cname=(TextView) rootView.findViewById(R.id.tv_details_commenname);
	    tv_name=(TextView) rootView.findViewById(R.id.tv_details_name);
	    tv_spec=(TextView) rootView.findViewById(R.id.tv_details_spec);
	    tv_unit=(TextView) rootView.findViewById(R.id.tv_commodity_details_unit);
	    tv_stockunit=(TextView) rootView.findViewById(R.id.tv_stock_unit);
	    tv_package_spec=(TextView) rootView.findViewById(R.id.tv_package_spec);
	    btn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
	    img_goods = (ImageView) rootView.findViewById(R.id.img_goods);
	    // Kept invisible until a bitmap is set or the picture is known to be missing.
	    img_goods.setVisibility(View.INVISIBLE);
	    // Full screen width with a 3:2 box, e.g. a width of 1080 px gives a height of 720 px;
	    // these layout params are later used as the target size for decoding the cached image.
	    int  imageHeight = ScreenUtils.getScreenWidth(getContext()) * 2 / 3;
	    ViewGroup.LayoutParams params = img_goods.getLayoutParams();
	    params.height = imageHeight;
	    params.width = ScreenUtils.getScreenWidth(getContext());
	    img_goods.setLayoutParams(params);
	    et_price=(EditText) rootView.findViewById(R.id.et_details_setprice);
	    et_freight=(EditText) rootView.findViewById(R.id.et_details_setfreight);
	    et_stock=(EditText) rootView.findViewById(R.id.et_details_setstock);
	    et_package=(EditText) rootView.findViewById(R.id.et_package);
	    btn_save=(Button) rootView.findViewById(R.id.btn_details_release);
	    btn_alsave=(Button) rootView.findViewById(R.id.btn_details_alrelease);
	    tv_shelf_element=(TextView)rootView.findViewById(R.id.tv_shelf_element);
	    tv_shelf_use=(TextView)rootView.findViewById(R.id.tv_shelf_use);
	    tv_factory=(TextView)rootView.findViewById(R.id.tv_factory);
	    tv_wenhao=(TextView)rootView.findViewById(R.id.tv_wenhao);
	    tv_title=(TextView)rootView.findViewById(R.id.tv_pname);
	    webView=(WebView)rootView.findViewById(R.id.webView);
	    InputFilter[] filter = { new EditInputMoneyFilter() };  
	    et_price.setFilters(filter);  
	    // Phone input type brings up a numeric keypad, while EditInputMoneyFilter governs which
	    // characters are accepted.
	    et_price.setInputType(InputType.TYPE_CLASS_PHONE); 
	    Intent intent=getActivity().getIntent();
		final String id=intent.getStringExtra("id");
	    final String name=intent.getStringExtra("name");
	    String cname=intent.getStringExtra("cname");
	    String spec=intent.getStringExtra("spec");
	    final String unit=intent.getStringExtra("unit");
	    String picurl=intent.getStringExtra("picurl");
	    String element=intent.getStringExtra("element");
	    String factory=intent.getStringExtra("factory");
	    String use=intent.getStringExtra("use");
	    String no=intent.getStringExtra("no");
	    String spackage=intent.getStringExtra("ppackage");
	    tv_shelf_element.setText(element);
	    tv_shelf_use.setText(use);
	    tv_factory.setText(factory);
	    tv_wenhao.setText(no);
	    tv_package_spec.setText(spackage);
	    tv_title.setText(name);
	    
	    // Stays empty if the string resource lookup throws, so the page is then loaded from the
	    // bare query string.
	    String weburl = "";
		 try {
		    weburl=this.getActivity().getString(R.string.PRODUCT_DES_LOC);
		} catch (Exception e) {
			e.printStackTrace();
		}
		webView.getSettings().setTextZoom(125);   
		// For id "42" the page address becomes the configured base followed by
		// "?template=product&id=42".
		webView.loadUrl(weburl+"?template=product&id="+ id);
		
		 picurl=StringUtil.notNullNoTrim(picurl);
		 String imageId = "";
		// the cached image file name is built from the path after "image/" without its extension
		if(!"".equals(StringUtil.notNullNoTrim(picurl)) && picurl.length() > 13){
		      // Example: ".../image/ab_c/d.jpg" yields "ab_c/d" between "image/" and the last dot,
		      // and then "abcd" after underscores and slashes are removed.
		      imageId = picurl.substring(picurl.indexOf("image/")+6, picurl.lastIndexOf(".")).replace("_", "").replace("/", "");
		}
		
		// The literal "null" is treated the same as no id: the view is shown with no picture set.
		if(imageId.equals("null") || "".equals(imageId)){
			img_goods.setVisibility(View.VISIBLE);
		}else{
			String headcontent = DAO.getProjectCacheImageDir() + File.separator +imageId;
			File headimagePath = new File(headcontent);
			// A zero-length cache file counts as missing, so the picture is downloaded again
			// rather than decoded.
			if(headimagePath.exists() && headimagePath.length() != 0){
				Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, img_goods.getLayoutParams().width, img_goods.getLayoutParams().height);
				img_goods.setImageBitmap(bitimg);
				img_goods.setVisibility(View.VISIBLE);
			}else{
				 // The job gets the same imageId used for the cache path, plus the view it is
				 // meant to fill.
				 GetProductImageJob job = new GetProductImageJob(getContext(), picurl, imageId, img_goods);
				 job.startJob();
			}
		}
	    // Defaults to false, so the publish button stays visible unless the caller says the item
	    // is already released.
	    boolean state=intent.getBooleanExtra("state", false);
	    if(state){
	      btn_alsave.setVisibility(View.VISIBLE);
	      btn_save.setVisibility(View.GONE);
	    }
	    tv_name.setText(name);
	    tv_cname.setText(cname);
	    tv_spec.setText(spec);
	    // For unit "盒" the price suffix reads " 元/盒"; the stock suffix reuses the same unit.
	    tv_unit.setText(" "+"元/"+unit);
	    tv_stockunit.setText(" "+unit);
	    btn_save.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View arg0) {
					String price = et_price.getText().toString();
				  String freight = et_freight.getText().toString();
		          String stock=et_stock.getText().toString();
		          String rspackage=et_package.getText().toString();
		          // Checks run in order: price present, then stock present, then stock above zero,
		          // with one toast for the first failure; freight and package are passed through
		          // unchecked and may be empty.
		          if (price.length() != 0) {
		            if (!stock.equals("")) {  
		              // StringUtil.parseInt is given 0 as its fallback argument, and any result of
		              // 0 or below is rejected.
		              if(StringUtil.parseInt(stock, 0) <= 0){
		            	  QHToast.show(getActivity(), "库存必须大于0！", Toast.LENGTH_LONG, 2000);  
		              }else{
		            	  // The result arrives later through releaseHandler, which is what flips
		            	  // the buttons; nothing changes here until then.
		            	  releasejob = new ReleaseCommodityJob(getActivity(), id, price,freight, stock, "1",rspackage, releaseHandler);
				          releasejob.startJob();
		              }
		            } else {
		              QHToast.show(getActivity(), "请输入库存！", Toast.LENGTH_LONG, 2000);
		            }
		          } else {
		            QHToast.show(getActivity(), "请输入价钱！", Toast.LENGTH_LONG, 2000);
		          }
		        }
		});
	    fitHeader(rootView);
	    initView();
	    return rootView;  
	}
	  
     /**
      * Clears the header's right-hand button text, sets the title, and makes back finish the whole
      * host activity.
      */
     private void initView(){
	    tvbtn_submit.setText("");
	    tv_homeTitle.setText("商品详情");
	
	    btn_back.setOnClickListener(new View.OnClickListener() {
	      @Override
	      public void onClick(View arg0) {
	        getActivity().finish();
	      }
	    });
	  }  
}
