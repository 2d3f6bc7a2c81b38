/*
 * Collects a user's real-name verification (name, ID number, company name, licence number) and
 * five document photos (ID front, ID back, GSP, GMP, licence), then submits them through
 * AuthenticationSubmitJob. Each upload button or preview opens a gallery-or-camera choice whose
 * request code carries the photo slot in its tens digit and the source in its ones digit.
 * onActivityResult decodes that code, shows the preview and stores a base64 string plus a
 * generated cache file name for the slot; a long press clears both again. When the activity
 * carries Flag "getinfo", GetAuthenticationJob fetches earlier data, and certHandler fills the
 * fields and loads images either from the cache or through a queue drained by a background thread
 * started on the first resume. Both jobs report back through Handlers, which close the job before
 * acting on the result code.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHPopWindow;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.chsh.job.AuthenticationSubmitJob;
import com.draritra.android.zbm.chsh.job.GetAuthenticationJob;
import com.draritra.android.zbm.chsh.job.ImageDownLoadJob;
import com.draritra.android.zbm.chsh.ui.ImageDownloadAuthentication;
import com.draritra.android.zbm.chsh.util.FileUtil;
import com.draritra.android.zbm.chsh.util.ImageTool;
import com.draritra.android.zbm.chsh.util.StringUtil;
import com.draritra.android.zbm.chsh.util.ThreadTool;
import com.draritra.android.zbm.chsh.util.ValidateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * All form state lives in fields shared by the click listeners, the result callback and both
 * handlers, so a slot's preview, base64 string and cache name must be changed together.
 */
public class AuthenticationFragment extends QHFragment{
	private EditText et_name,et_cardid,et_companyname,et_licenceid;
	private Button btn_GSP,btn_GMP,btn_cardfront,btn_cardback,btn_licence,btn_submit;
	private ImageView img_front,img_back,img_GSP,img_GMP,img_licence,img_msg;
	private TextView tv_homeTitle;//标题
	private ProgressDialog progress;
	/**
	 * The text fields are copied in here only on submit. Each *res field holds its slot's image as
	 * base64, is set in onActivityResult and is nulled by a confirmed long-press cancel, so null
	 * means that slot has no image.
	 */
	private String username,cardid,companyname,licenceid,frontres,backres,licenceres,GSPres,GMPres;
	private String minifront,miniback,miniGSP,miniGMP,minilicence;//压缩后文件名称
	/**
	 * This is the shared camera output file exp.jpg; every camera capture writes to it, so each
	 * capture replaces the previous one before onActivityResult reads it.
	 */
	private File file;
	/**
	 * Holds the slot picked by the last long press (1 front, 2 back, 3 GSP, 4 licence, 5 GMP, the
	 * same numbering as the request codes' tens digit) and is read later, when the cancel popup is
	 * confirmed.
	 */
	private int witchimg;
	/**
	 * In each request code the tens digit picks the slot and the ones digit the source, 1 for
	 * gallery and 2 for camera; for example, 41 is the licence from the gallery. onActivityResult
	 * splits codes this way, so any new code must keep the pattern.
	 */
	private final int TAG_CARD_FRONT_PHOTO=11;
	private final int TAG_CARD_BACK_PHOTO=21;
	private final int TAG_GSP_PHOTO=31;
	private final int TAG_GMP_PHOTO=51;
	private final int TAG_LICENCE_PHOTO=41;
	private final int TAG_CARD_FRONT_CAMERA=12;
	private final int TAG_CARD_BACK_CAMERA=22;
	private final int TAG_GSP_CAMERA=32;
	private final int TAG_GMP_CAMERA=52;
	private final int TAG_LICENCE_CAMERA=42;
	private ImageDownLoadJob getimagejob;
	private GetAuthenticationJob getauthenticationjob;
	private AuthenticationSubmitJob submitJob;
	/**
	 * Pending image downloads: getimages adds to it on the UI thread and ImageDownloadThread takes
	 * from its head, which is why the list is wrapped as synchronized.
	 */
	private List<ImageDownloadAuthentication> imageDownloadAuthenticationList=Collections.synchronizedList(new ArrayList<ImageDownloadAuthentication>());
	/**
	 * Stays null until the first onResume, so later resumes do not start a second polling thread.
	 */
	private ImageDownloadThread imageDownloadThread;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_authentication,null);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		btn_submit=(Button)rootView.findViewById(R.id.btn_authentication_submit);
		btn_GSP=(Button)rootView.findViewById(R.id.btn_upload_GSP);
		btn_GMP=(Button)rootView.findViewById(R.id.btn_upload_GMP);
		btn_cardfront=(Button)rootView.findViewById(R.id.btn_upload_front);
		btn_cardback=(Button)rootView.findViewById(R.id.btn_upload_back);
		btn_licence=(Button)rootView.findViewById(R.id.btn_upload_licence);
		et_name=(EditText)rootView.findViewById(R.id.et_authentication_name);
		et_cardid=(EditText)rootView.findViewById(R.id.et_card_id);
		et_companyname=(EditText)rootView.findViewById(R.id.et_company_name);
		et_licenceid=(EditText)rootView.findViewById(R.id.et_licence_id);
		img_front=(ImageView)rootView.findViewById(R.id.img_upload_front);
		img_back=(ImageView)rootView.findViewById(R.id.img_upload_back);
		img_GSP=(ImageView)rootView.findViewById(R.id.img_upload_GSP);
		img_GMP=(ImageView)rootView.findViewById(R.id.img_upload_GMP);
		img_licence=(ImageView)rootView.findViewById(R.id.img_upload_licence);
		img_msg=(ImageView)rootView.findViewById(R.id.InfoImg);
		img_msg.setVisibility(View.GONE);
		// Each preview starts with a null bitmap, which the submit checks treat as "no image
		// chosen" for that slot.
		img_front.setImageBitmap(null);
		img_back.setImageBitmap(null);
		img_GSP.setImageBitmap(null);
		img_licence.setImageBitmap(null);
		img_GMP.setImageBitmap(null);
		//拍照图片的缓存文件
		String fileName = "exp.jpg";
		file = new File(DAO.getProjectCacheImageDir(), fileName);

		// 适配标题栏
		fitHeader(rootView);
		//初始化标题和提交按钮
		initView();
		//点击图片上传
		initUpLoadBtn();
		// Prefill only happens when the activity was launched with Flag "getinfo", once per screen.
		String flag=getActivity().getIntent().getStringExtra("Flag");
		if("getinfo".equals(flag)){			
			startgetcertjob();//获取实名认证信息
		}
		return rootView;
	}
	private void startSubmitJob(){
		// Sends the text fields, each slot's base64 string and generated file name, and a fixed
		// code string; the result arrives at submitHandler. The job is kept in a field so the back
		// key or the handler can close it.
		submitJob=new AuthenticationSubmitJob(getActivity(), username, cardid, companyname, licenceid, frontres, minifront, backres, miniback, GMPres, miniGMP, GSPres, miniGSP, licenceres, minilicence, "0313", submitHandler);
		submitJob.startJob();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The first resume starts the one polling thread, which ends once the fragment is detached.
		if (imageDownloadThread == null) {
			imageDownloadThread=new ImageDownloadThread();
			new Thread(imageDownloadThread).start();
		}
	}
	private void initView() {
		tv_homeTitle.setText("实名认证");
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The fields are captured only at submit time, so edits made after a failed check
				// are picked up on the next click.
				username=et_name.getText().toString();
				cardid=et_cardid.getText().toString();	
				companyname=et_companyname.getText().toString();
				licenceid=	et_licenceid.getText().toString();
				img_GSP.setDrawingCacheEnabled(true);
				img_front.setDrawingCacheEnabled(true);
				img_back.setDrawingCacheEnabled(true);
				img_licence.setDrawingCacheEnabled(true);
				// The checks run in this order, and the first one that fails shows its toast and
				// stops: GSP image, name, ID number, ID format, ID front, ID back, company,
				// licence number, licence image. The GMP image is not checked, so it can be sent
				// as null.
				if(((BitmapDrawable)img_GSP.getDrawable()).getBitmap()==null){
					QHToast.show(getActivity(), "请上传GSP附件！", 1, 2000);
				}else if(username.length()<=0){
					QHToast.show(getActivity(), "请输入姓名！", 1, 2000);
				}else if(cardid.length()<=0){
					QHToast.show(getActivity(), "请输入身份证号！", 1, 2000);
				}else if(!ValidateUtil.IsID(cardid)){
					QHToast.show(getActivity(), "身份证号格式不正确！", 1, 2000);
				}else if(((BitmapDrawable)img_front.getDrawable()).getBitmap()==null){
					QHToast.show(getActivity(), "请上传身份证正面！", 1, 2000);
				}else if(((BitmapDrawable)img_back.getDrawable()).getBitmap()==null){
					QHToast.show(getActivity(), "请上传身份证反面！", 1, 2000);
				}else if(companyname.length()<=0){
					QHToast.show(getActivity(), "请输入您的企业名称！", 1, 2000);
				}else if(licenceid.length()<=0){
					QHToast.show(getActivity(), "请输入营业执照号！", 1, 2000);
				}else if(((BitmapDrawable)img_licence.getDrawable()).getBitmap()==null){
					QHToast.show(getActivity(), "请上传营业执照！", 1, 2000);
				}else{
					img_GSP.setDrawingCacheEnabled(false);
					img_front.setDrawingCacheEnabled(false);
					img_back.setDrawingCacheEnabled(false);
					img_licence.setDrawingCacheEnabled(false);
					// Nothing is sent until the user confirms in this popup.
					QHPopWindow.initPopuptWindow("是否确定提交实名认证？", getActivity(),new QHPopWindow.EnterOnClickListener() {
						
						@Override
						public void enter() {
							//显示进度并提交
							progress=ProgressDialog.show(getActivity(), "请稍后,正在提交...","");
							progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode,
										KeyEvent event) {
									// The back key dismisses the progress dialog and closes the
									// running job through registsubmitJob; returning false leaves
									// the key unconsumed so the dialog still handles it.
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										progress.dismiss();
										registsubmitJob();
									}
									return false;
								}
							});
								startSubmitJob();
								
						}
					});
					
	
	
				}
			}
		});
		}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves every slot unchanged.
		if(resultCode==Activity.RESULT_OK){
			int ten,one;
			String path;
			String Srcpath;
			// Example: requestCode 32 gives ten=3 (GSP) and one=2 (camera), so the GSP slot is
			// filled from exp.jpg.
			ten=requestCode/10;
			one=requestCode%10;
			String[] imgeQaStandList=getResources().getStringArray(R.array.IMAGE_QA_STAND);
			// IMAGE_QA_STAND holds the sample size and then the JPEG quality; 3 and 60 are used
			// when a value fails to parse.
			int inSampleSize=StringUtil.parseInt(imgeQaStandList[0], 3);
			int quality=StringUtil.parseInt(imgeQaStandList[1], 60);
					
				// A gallery pick resolves the returned URI to a file path, and a camera shot is
				// read from the shared exp.jpg.
				if(one==1){
				path=ImageTool.uriToImagPath(getActivity(),data.getData());
				Srcpath=ImageTool.uriToImagPath(getActivity(),data.getData());
			}else{
				path= file.getAbsolutePath();
				Srcpath=file.getPath();
			}
			File minifile;
			File SrcFile;
		// Each case shows the preview, hides the upload button, draws a new GUID as the cache file
		// name and fills that slot's base64 string.
		switch(ten){
		case 1:
			img_front.setVisibility(View.VISIBLE);
			btn_cardfront.setVisibility(View.GONE);
			img_front.setImageBitmap(BitmapFactory.decodeFile(path));
			minifront=StringUtil.getGUID32();		
			minifile= new File(DAO.getProjectCacheImageDir(), minifront);
			SrcFile=new File(path);
			// A file over 51200 bytes is downsampled, saved under the GUID name, and that copy is
			// encoded. A smaller file is encoded as it is and no GUID file is written, though the
			// GUID name is still kept and sent.
			if(SrcFile.length()>50*1024){
				Bitmap smallBitmap=ImageTool.compressImage(path,inSampleSize);
				//保存压缩后的图片
				ImageTool.saveImageToGallery(minifile,smallBitmap,quality);
				//图片转成base64
				frontres=FileUtil.fileToBase64(minifile.getPath());
			}else{
				//图片转成base64
				frontres=FileUtil.fileToBase64(Srcpath);
			}
			break;
		case 2:
			img_back.setVisibility(View.VISIBLE);
			btn_cardback.setVisibility(View.GONE);
			img_back.setImageBitmap(BitmapFactory.decodeFile(path));
			miniback= StringUtil.getGUID32();		
			minifile= new File(DAO.getProjectCacheImageDir(), miniback);
			SrcFile=new File(path);
			if(SrcFile.length()>50*1024){
				Bitmap smallBitmap=ImageTool.compressImage(path,inSampleSize);
				//保存压缩后的图片
				ImageTool.saveImageToGallery(minifile, smallBitmap,quality);
				//图片转成base64
				backres=FileUtil.fileToBase64(minifile.getPath());
				
			}else{
				//图片转成base64
				backres=FileUtil.fileToBase64(Srcpath);
	
			}
			break;
		case 3:
			img_GSP.setVisibility(View.VISIBLE);
			btn_GSP.setVisibility(View.GONE);
			img_GSP.setImageBitmap(BitmapFactory.decodeFile(path));		
			miniGSP= StringUtil.getGUID32();		
			minifile= new File(DAO.getProjectCacheImageDir(), miniGSP);
			SrcFile=new File(path);
			if(SrcFile.length()>50*1024){
				Bitmap smallBitmap=ImageTool.compressImage(path,inSampleSize);
				//保存压缩后的图片
				ImageTool.saveImageToGallery(minifile, smallBitmap,quality);
				//图片转成base64
				GSPres=FileUtil.fileToBase64(minifile.getPath());
				// Both branches of case 3 break here, so it never falls through into case 4.
				break;
			}else{
				//图片转成base64
				GSPres=FileUtil.fileToBase64(Srcpath);
				break;
			}

		case 4:
			img_licence.setVisibility(View.VISIBLE);
			btn_licence.setVisibility(View.GONE);
			img_licence.setImageBitmap(BitmapFactory.decodeFile(path));
			minilicence= StringUtil.getGUID32();		
			minifile= new File(DAO.getProjectCacheImageDir(), minilicence);
			SrcFile=new File(path);
			if(SrcFile.length()>50*1024){
				Bitmap smallBitmap=ImageTool.compressImage(path,inSampleSize);
				//保存压缩后的图片
				ImageTool.saveImageToGallery(minifile, smallBitmap,quality);
				//图片转成base64
				licenceres=FileUtil.fileToBase64(minifile.getPath());
				
			}else{
				//图片转成base64
				licenceres=FileUtil.fileToBase64(Srcpath);
	
			}
			break;
		case 5:
			img_GMP.setVisibility(View.VISIBLE);
			btn_GMP.setVisibility(View.GONE);
			img_GMP.setImageBitmap(BitmapFactory.decodeFile(path));
			miniGMP= StringUtil.getGUID32();			
			minifile= new File(DAO.getProjectCacheImageDir(), miniGMP);
			SrcFile=new File(path);
			if(SrcFile.length()>50*1024){
				Bitmap smallBitmap=ImageTool.compressImage(path,inSampleSize);
				//保存压缩后的图片
				ImageTool.saveImageToGallery(minifile, smallBitmap,quality);
				//图片转成base64
				GMPres=FileUtil.fileToBase64(minifile.getPath());
				
			}else{
				//图片转成base64
				GMPres=FileUtil.fileToBase64(Srcpath);
	
			}
			break;
			}		
		}
	}
	/*
	 * 初始化所有的图片点击
	 */
	
	private void initUpLoadBtn() {
		btn_cardfront.setOnClickListener(new UpLoadListener(TAG_CARD_FRONT_PHOTO, TAG_CARD_FRONT_CAMERA));
		btn_cardback.setOnClickListener(new UpLoadListener(TAG_CARD_BACK_PHOTO, TAG_CARD_BACK_CAMERA));
		btn_GSP.setOnClickListener(new UpLoadListener(TAG_GSP_PHOTO, TAG_GSP_CAMERA));
		btn_licence.setOnClickListener(new UpLoadListener(TAG_LICENCE_PHOTO, TAG_LICENCE_CAMERA));
		btn_GMP.setOnClickListener(new UpLoadListener(TAG_GMP_PHOTO, TAG_GMP_CAMERA));
		img_front.setOnClickListener(new UpLoadListener(TAG_CARD_FRONT_PHOTO, TAG_CARD_FRONT_CAMERA));
		img_back.setOnClickListener(new UpLoadListener(TAG_CARD_BACK_PHOTO, TAG_CARD_BACK_CAMERA));
		img_GSP.setOnClickListener(new UpLoadListener(TAG_GSP_PHOTO, TAG_GSP_CAMERA));
		img_GMP.setOnClickListener(new UpLoadListener(TAG_GMP_PHOTO, TAG_GMP_CAMERA));
		img_licence.setOnClickListener(new UpLoadListener(TAG_LICENCE_PHOTO, TAG_LICENCE_CAMERA));
		img_front.setOnLongClickListener(new CancelClick(img_front,btn_cardfront));
		img_back.setOnLongClickListener(new CancelClick(img_back,btn_cardback));
		img_GSP.setOnLongClickListener(new CancelClick(img_GSP,btn_GSP));
		img_GMP.setOnLongClickListener(new CancelClick(img_GMP,btn_GMP));
		img_licence.setOnLongClickListener(new CancelClick(img_licence,btn_licence));
	}
	/**
	 * Handles the submit job's result. It first closes the job and dismisses the progress dialog,
	 * whatever the outcome. Success finishes the activity; any other known code shows a message
	 * and keeps the form for another try.
	 */
	private Handler submitHandler=new Handler() {

		public void handleMessage(Message msg) {
			Bundle dataBundle = msg.getData();
			registsubmitJob();
			if(progress!=null){
				progress.dismiss();
			}
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {			
				Toast.makeText(getContext(), "提交成功", 2000).show();
				getActivity().finish();		
			}else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				// The server's message is read from ERRORMSG in the message bundle.
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};
	/**
	 * Runs only when a job exists and then clears the field, so the back key and submitHandler can
	 * both call it without closing the same job twice.
	 */
	private void registsubmitJob() {
		if(submitJob!=null ){
			submitJob.closeJob();
			submitJob=null;
		}
	}
	public void startgetcertjob(){
		// Fetches the earlier verification data; certHandler receives the reply.
		getauthenticationjob = new GetAuthenticationJob(getActivity(),certHandler);
		getauthenticationjob.startJob();
	}
	private void resetcertJob(){
		if(getauthenticationjob!=null ){
			getauthenticationjob.closeJob();
			getauthenticationjob=null;
		}
	}
	/**
	 * Closes the fetch job first, then on success fills the form from the reply or, on any other
	 * known code, shows the matching message.
	 */
	private Handler certHandler=new Handler(){
		public void handleMessage(Message msg){
			resetcertJob();
			Bundle dataBundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				// DATA is a JSON string parsed into a map. Each value goes through notNullNoTrim
				// before use, and an image is requested only when its id is non-empty.
				Map DATA=StringUtil.jsonToMapService(dataBundle.getString("DATA"));
					String authentication_name=StringUtil.notNullNoTrim(DATA.get("QTSADMINNAME"));
					String card_id=StringUtil.notNullNoTrim(DATA.get("QTSADMINID"));
					String QTSFACTORYGSP=StringUtil.notNullNoTrim(DATA.get("QTSFACTORYGSP"));
					String QTSFACTORYGMP=StringUtil.notNullNoTrim(DATA.get("QTSFACTORYGMP"));
					et_name.setText(authentication_name);
					et_cardid.setText(card_id);
					if(!"".equals(QTSFACTORYGSP)){
						getimages(QTSFACTORYGSP,img_GSP,btn_GSP);
					}
					if(!"".equals(QTSFACTORYGMP)){
						getimages(QTSFACTORYGMP,img_GMP,btn_GMP);
					}
					String QTSADMINIDIMG1=StringUtil.notNullNoTrim(DATA.get("QTSADMINIDIMG1"));
					String QTSADMINIDIMG2=StringUtil.notNullNoTrim(DATA.get("QTSADMINIDIMG2"));
					if(!"".equals(QTSADMINIDIMG1)){
						getimages(QTSADMINIDIMG1,img_front,btn_cardfront);
					}
					if(!"".equals(QTSADMINIDIMG2)){
					
						getimages(QTSADMINIDIMG2,img_back,btn_cardback);
						
					}
					String QTSFACTORYNAME=StringUtil.notNullNoTrim(DATA.get("QTSFACTORYNAME"));
					String QTSFACTORYBNO=StringUtil.notNullNoTrim(DATA.get("QTSFACTORYBNO"));
					et_companyname.setText(QTSFACTORYNAME);
					et_licenceid.setText(QTSFACTORYBNO);
					String QTSFACTORYBNOIMG=StringUtil.notNullNoTrim(DATA.get("QTSFACTORYBNOIMG"));
					if(!"".equals(QTSFACTORYBNOIMG)){
						getimages(QTSFACTORYBNOIMG,img_licence,btn_licence);
					}
			}else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
		
	};
//获取图片并赋值
public void getimages(String imgid, ImageView img_view,Button button) {
	// The literal text "null" (not a null reference) gets the placeholder drawable and leaves the
	// view and button visibility unchanged.
	if (imgid.equals("null")) {
		img_view.setImageResource(R.drawable.head);
	} else {
		String headcontent = DAO.getProjectCacheImageDir() + File.separator
				+ imgid;
		File headimagePath = new File(headcontent);
		// A non-empty cached file named after the id is decoded at once, sampled to the view's
		// layout width and height. Otherwise a download task carrying the stored TOKEN is queued
		// for ImageDownloadThread.
		if(headimagePath.exists()&&headimagePath.length()!=0){
			Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(
					headcontent, img_view.getLayoutParams().width,
					img_view.getLayoutParams().height);
			img_view.setImageBitmap(bitimg);
		}else{
			ImageDownloadAuthentication imageDownloadHead=new ImageDownloadAuthentication
			(getActivity(), imgid, DAO.readSP(getContext(), "TOKEN"),img_view);
			imageDownloadAuthenticationList.add(imageDownloadHead);	
			}
		// The preview is shown and the button hidden at once, even while the download is still
		// waiting in the queue.
		img_view.setVisibility(View.VISIBLE);
		button.setVisibility(View.GONE);
	}
	
}

/**
 * Offers gallery or camera for one slot and starts the matching activity with that slot's photo or
 * camera request code, so onActivityResult knows where to put the image.
 */
private class UpLoadListener implements View.OnClickListener {
	private int photo_code, camera_code;
	private static final String	IMAGE_UNSPECIFIED=	"image/*";
    public UpLoadListener(int photo_code,int camera_code){
		this.camera_code=camera_code;
		this.photo_code=photo_code;
	}
	@Override
	public void onClick(View v) {				
		String[] mItems = { "从相册选择", "拍照" };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle("图片来源");
		builder.setItems(mItems,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						Bundle bundle=new Bundle();
						bundle.putInt("witch",photo_code);
						// Item 0 is the gallery and item 1 the camera.
						if(which==0){
							Intent getImage = new Intent(Intent.ACTION_PICK,null);
							getImage.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									IMAGE_UNSPECIFIED);
							startActivityForResult(getImage, photo_code);
						}else{
							//调用照相程序
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes its full-size shot to the shared cache file, which
							// is why onActivityResult reads file for camera codes.
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(file));
							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);
							startActivityForResult(intent, camera_code);
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
	/**
	 * 图片的长按事件，长按后可取消上传
	 * */
	private class CancelClick implements View.OnLongClickListener {
		ImageView imageView;
		Button button;
		public CancelClick(ImageView imageView,Button button) {
			this.imageView=imageView;
			this.button=button;
			
		}

		@Override
		public boolean onLongClick(View arg0) {
			Log.i("tianzhen", "longlong");
			// Maps the pressed preview to its slot number; the popup callback reads witchimg only
			// later, so this mapping must happen first.
			switch(arg0.getId()){
			case R.id.img_upload_GSP:
				witchimg=3;
				break;
			case R.id.img_upload_GMP:
				witchimg=5;
				break;
			case R.id.img_upload_back:
				witchimg=2;
				break;
			case R.id.img_upload_front:
				witchimg=1;
				break;
			case R.id.img_upload_licence:
				witchimg=4;
				break;
			}		
			QHPopWindow.initPopuptWindow("取消上传图片吗",getActivity() , new QHPopWindow.EnterOnClickListener() {
				
				@Override
				public void enter() {
					// Resetting the bitmap to null makes the submit checks treat the slot as empty
					// again, and nulling the strings below stops the old image from being sent.
					imageView.setImageBitmap(null);
					imageView.setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
					switch(witchimg){
					case 1:
						frontres=null;
						minifront=null;
						break;
					case 2:
						backres=null;
						miniback=null;
						break;
					case 3:
						GSPres=null;
						miniGSP=null;
						break;
					case 4:
						licenceres=null;
						minilicence=null;
						break;
					case 5:
						GMPres=null;
						miniGMP=null;
						break;
					}	
				}
			});
			// Returning true consumes the long press, so the same preview's click listener does
			// not fire as well.
			return true;
		}
	
		
	}
	/**
	 * 下载图片的线程
	 * 
	 */
	class ImageDownloadThread implements Runnable{
		@Override
		public void run() {
			// Loops until the fragment is detached; getActivity() returning null is the only way
			// out.
			while(getActivity() != null){
				if(imageDownloadAuthenticationList.size()>0){
					// Waits before each download, then handles the head of the queue and removes
					// it only after downloadImage returns, so tasks run one at a time in the order
					// they were queued.
					ThreadTool.sleepy(Constants.DOWNLOAD_IMAGE_TIMING);
					imageDownloadAuthenticationList.get(0).downloadImage();
					//下载完成后,删除任务
					imageDownloadAuthenticationList.remove(0);
				}else{
					ThreadTool.sleepy(Constants.DOWNLOAD_IMAGE_SLEEP_TIMING);
				}
			}
		}
	}

	/**
	 * Selects the first adapter item whose toString equals value; with no match the selection
	 * stays as it was. value must be non-null, since equals is called on it.
	 */
	public static void setSpinnerItemSelectedByValue(Spinner spinner,String value){
		SpinnerAdapter apsAdapter= spinner.getAdapter(); //得到SpinnerAdapter对象
		int k= apsAdapter.getCount();
		for(int i=0;i<k;i++){
			if(value.equals(apsAdapter.getItem(i).toString())){
				spinner.setSelection(i,true);// 默认选中项
			    break;
			}
		}
	}
	/**
	 * Returns the live synchronized queue, not a copy, so changes made through it affect what the
	 * download thread processes.
	 */
	public List<ImageDownloadAuthentication> getImageDownloadBodysList() {
		return imageDownloadAuthenticationList;
	}
	
}
