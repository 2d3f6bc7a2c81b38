/*
 * Shows and edits a factory's profile. Creating the view starts GetInformationJob, and its reply
 * on getInforHandler fills the text rows, shows or hides each "not set" tip, and loads the logo
 * and signboard images from cache or through ImageDownLoadJob. Text rows are edited in a
 * SetInforFragment stacked over this one, and its listener writes the new value back into the row.
 * Images go through two activity results in turn: the gallery or camera result opens a crop
 * activity, and the crop result (code 8888) compresses and uploads the image. saveImageHandler
 * then shows the new bitmap and fetches the profile again; the isLogo flag set before the upload
 * tells it which image was sent.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.activity.ClipBoardActivity;
import com.draritra.android.zbm.chsh.activity.ClipHeadActivity;
import com.draritra.android.zbm.chsh.activity.EmpowerManagementActivity;
import com.draritra.android.zbm.chsh.activity.FirmsHomePagerActivity;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.chsh.job.GetInformationJob;
import com.draritra.android.zbm.chsh.job.ImageDownLoadJob;
import com.draritra.android.zbm.chsh.job.SaveInformationBoardJob;
import com.draritra.android.zbm.chsh.job.SaveInformationLogoJob;
import com.draritra.android.zbm.chsh.util.ImageTool;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InformationManagementFragment extends QHFragment implements
		OnClickListener {
	/**
	 * 选择Logo来源
	 */
	private static final int LOGO_PHOTO_CODE_LIB = 101;
	/**
	 * Gallery and camera requests use 101/102 for the logo and 201/202 for the board, while crop
	 * requests use 100/200, so onActivityResult can tell both the stage and the target image from
	 * requestCode alone.
	 */
	private static final int LOGO_PHOTO_CODE_CAMERA = 102;
	/**
	 * 选择Board来源
	 */
	private static final int BOARD_PHOTO_CODE_LIB = 201;
	private static final int BOARD_PHOTO_CODE_CAMERA = 202;

	private String pic = "head.jpg"; // 图片名称
	private String picSaved = "headSaved.jpg"; // 保存的图片名称
	private static final String IMAGE_UNSPECIFIED = "image/*";// 类型
	private static final int LOGO_IMAGE_CLIP = 100; // 裁剪Logo
	private static final int BOARD_IMAGE_CLIP = 200; // 裁剪Board
	/**
	 * Set in the crop-result branch just before an upload starts, and read by saveImageHandler to
	 * choose between showing logoimg (rounded) or boardimg.
	 */
	private boolean isLogo;
	private String name;
	/**
	 * Server image ids built as map value + "", so an absent id is the four-letter text "null",
	 * which is what getInforHandler compares against before loading an image.
	 */
	private String logoid;
	private String boardid;
	/**
	 * Decoded from the cropped temp file before the upload, but only put on screen once
	 * saveImageHandler gets a success code.
	 */
	private Bitmap logoimg;
	private Bitmap boardimg;
	/**
	 * Phone after StringUtil.IsNull, kept only to pass to the preview activity.
	 */
	private String factoryphone;
	private GetInformationJob getinfoJob;
	private SaveInformationLogoJob logojob;
	private SaveInformationBoardJob boardjob;
	private RelativeLayout btn_back;
	private TextView tv_homeTitle;
	private TextView tvbtn_submit;
	private ImageView img_logo;
	private ImageView img_signboard;
	private TextView tv_web;
	private TextView tv_weixin;
	private TextView tv_name;
	private TextView tv_profiles;
	private TextView tv_addr;
	private TextView tv_phone;
	private TextView tip_profiles;
	private TextView tip_addr;
	private TextView tip_phone;
	private TextView tip_web;
	private TextView tip_weixin;
	private RelativeLayout relay_logo;
	private RelativeLayout relay_signboard;
	private RelativeLayout relay_profiles;
	private RelativeLayout relay_addr;
	private RelativeLayout relay_phone;
	private RelativeLayout relay_web;
	private RelativeLayout relay_weixin;
	private RelativeLayout relay_empower;
	/**
	 * Shared by the logo and board downloads; the board download replaces the reference to the
	 * logo job when both are needed.
	 */
	private ImageDownLoadJob getimagejob;
	private File fp;
	private File fb;
	private String getName;
	/**
	 * Fixed temp files in the image cache dir: the camera writes into them through EXTRA_OUTPUT,
	 * the crop activities get their path as imagePath, and the crop-result branch reads the image
	 * back from the same path.
	 */
	private File logofile;
	private File boardfile;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewgroup,
			Bundle bundle) {
		View view = layoutInflater.inflate(
				R.layout.fragment_information_management, null);
		tvbtn_submit = (TextView) view.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) view.findViewById(R.id.homeTitle);
		btn_back = (RelativeLayout) view.findViewById(R.id.backBtn);
		tv_web = (TextView) view.findViewById(R.id.tv_web);
		tv_weixin = (TextView) view.findViewById(R.id.tv_weixin);
		tv_name = (TextView) view.findViewById(R.id.tv_factory_name);
		tv_profiles = (TextView) view.findViewById(R.id.tv_profiles);
		tv_addr = (TextView) view.findViewById(R.id.tv_addr);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		tip_profiles = (TextView) view.findViewById(R.id.tip_no_setprofiles);
		tip_addr = (TextView) view.findViewById(R.id.tip_no_setaddr);
		tip_phone = (TextView) view.findViewById(R.id.tip_no_setphone);
		tip_web = (TextView) view.findViewById(R.id.tip_no_setweb);
		tip_weixin = (TextView) view.findViewById(R.id.tip_no_setweixin);
		relay_logo = (RelativeLayout) view.findViewById(R.id.relay_logo);
		relay_signboard = (RelativeLayout) view
				.findViewById(R.id.relay_signboard);
		relay_profiles = (RelativeLayout) view
				.findViewById(R.id.relay_profiles);
		relay_addr = (RelativeLayout) view.findViewById(R.id.relay_addr);
		relay_phone = (RelativeLayout) view.findViewById(R.id.relay_phone);
		relay_web = (RelativeLayout) view.findViewById(R.id.relay_web);
		relay_weixin = (RelativeLayout) view.findViewById(R.id.relay_weixin);
		relay_empower = (RelativeLayout) view.findViewById(R.id.relay_empower);
		img_logo = (ImageView) view.findViewById(R.id.img_logo);
		img_signboard = (ImageView) view.findViewById(R.id.img_signboard);
		relay_logo.setOnClickListener(this);
		relay_signboard.setOnClickListener(this);
		relay_profiles.setOnClickListener(this);
		relay_addr.setOnClickListener(this);
		relay_phone.setOnClickListener(this);
		relay_web.setOnClickListener(this);
		relay_weixin.setOnClickListener(this);
		relay_empower.setOnClickListener(this);

		// The temp files must exist as File objects before any row click, because addImage and
		// onActivityResult use them without null checks.
		String boardtempName = "boardtemp.jpg";
		String logotempName = "logotemp.jpg";
		logofile = new File(DAO.getProjectCacheImageDir(), logotempName);
		boardfile = new File(DAO.getProjectCacheImageDir(), boardtempName);

		fitHeader(view);
		initView();

		// The profile is fetched each time the view is built; the reply arrives on
		// getInforHandler.
		getinforJob();
		Log.i("devuser", "onCreate");
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("devuser", "onstart");
		// "activity" is the value of Context.ACTIVITY_SERVICE; up to 100 running tasks are fetched
		// and each task's base and top activity class names are logged.
		ActivityManager manager = (ActivityManager) getActivity()
				.getSystemService("activity");
		List<ActivityManager.RunningTaskInfo> list = manager
				.getRunningTasks(100);
		Iterator<ActivityManager.RunningTaskInfo> iterator = list.iterator();
		// The loop has no exit condition of its own; it leaves only through the return once the
		// iterator is used up.
		do {
			if (!iterator.hasNext())
				return;
			ActivityManager.RunningTaskInfo runningtaskinfo = iterator.next();
			Log.e("showRunningTasks",
					runningtaskinfo.baseActivity.getClassName() + "-----"
							+ runningtaskinfo.topActivity.getClassName());
		} while (true);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("devuser", "onpause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("devuser", "onstop");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("devuser", "onresume");
	}

	/**
	 * 调用SERVICE获取厂家数据
	 */
	private void getinforJob() {
		// Each call replaces getinfoJob, and registGetInfo closes it as soon as the handler
		// receives any reply.
		getinfoJob = new GetInformationJob(getActivity(), getInforHandler);
		getinfoJob.startJob();
	}

	/**
	 * 信息管理中的各种按钮
	 */
	private void initView() {
		tvbtn_submit.setText("预览厂家");
		tv_homeTitle.setText("信息管理");

		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// The preview gets whatever name, ids and phone the last profile reply stored; before the
		// first reply they are still null.
		tvbtn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), FirmsHomePagerActivity.class);
				intent.putExtra("FACNAME", name);
				intent.putExtra("LOGOID", logoid);
				intent.putExtra("BOARDID", boardid);
				intent.putExtra("PHONE", factoryphone);
				startActivity(intent);
			}
		});
	}

	/**
	 * 调用service上传logo图片
	 */
	private void startlogojob(String imgres, String imgId) {
		// imgres is the path of the file to send and imgId the GUID name chosen for it; the reply
		// goes to saveImageHandler.
		logojob = new SaveInformationLogoJob(getActivity(), imgres, imgId,
				saveImageHandler);
		logojob.startJob();
	}

	/**
	 * 调用service上传招牌图片
	 */
	private void startboardjob(String imgres, String imgId) {
		boardjob = new SaveInformationBoardJob(getActivity(), imgres, imgId,
				saveImageHandler);
		boardjob.startJob();
	}

	/**
	 * 获取信息service Handler
	 */
	private Handler getInforHandler = new Handler() {

		// The job is closed first, so it is released on success, error and network failures alike.
		public void handleMessage(Message msg) {
			registGetInfo();
			Bundle bundle = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				// Every field is map.get(key) + "", so a missing or null value turns into the text
				// "null"; for example, with no QTSFACTORYMEMO, profiles is "null" and the profiles
				// tip is shown.
				Map map = StringUtil.jsonToMapService(bundle.getString("DATA"));
				name = map.get("QTSFACTORYNAME") + "";
				String profiles = map.get("QTSFACTORYMEMO") + "";
				String addr = map.get("QTSFACTORYADDRESS") + "";
				String phone = map.get("QTSFACTORYPHONE") + "";
				String factoryId = map.get("QTSFACTORYID") + "";
				String web = map.get("QTSFACTORYWEBSITE") + "";
				String weixin = map.get("QTSFACTORYWEIXIN") + "";
				logoid = map.get("QTSFACTORYLOGO") + "";
				boardid = map.get("QTSFACTORYSIGN") + "";

				// 信息管理界面显示详情
				tv_name.setText(StringUtil.IsNull(name));
				tv_addr.setText(StringUtil.IsNull(addr));
				tv_profiles.setText(StringUtil.IsNull(profiles));
				tv_phone.setText(StringUtil.IsNull(phone));
				factoryphone = StringUtil.IsNull(phone);
				tv_weixin.setText(StringUtil.IsNull(weixin));
				// The profiles, address and WeChat tips check only for "null"; the phone and web
				// tips also treat an empty string as not set.
				if (profiles.equals("null")) {
					tip_profiles.setVisibility(View.VISIBLE);
				} else {
					tip_profiles.setVisibility(View.GONE);
				}
				if (addr.equals("null")) {
					tip_addr.setVisibility(View.VISIBLE);
				} else {
					tip_addr.setVisibility(View.GONE);
				}
				if (phone.equals("null") || phone == null || phone.equals("")) {
					tip_phone.setVisibility(View.VISIBLE);
				} else {
					tip_phone.setVisibility(View.GONE);
				}
				if (web.equals("null") || web == null || web.equals("")) {
					tip_web.setVisibility(View.VISIBLE);
				} else {
					tv_web.setText("http://" + StringUtil.IsNull(web));
					tip_web.setVisibility(View.GONE);
				}
				if (weixin.equals("null")) {
					tip_weixin.setVisibility(View.VISIBLE);
				} else {
					tip_weixin.setVisibility(View.GONE);
				}
				// The logo cache file is named by the TOKEN from shared preferences, so it keeps
				// the same name when the logo changes, while the board cache file is named by
				// boardid and changes with it.
				String tokennn = DAO.readSP(getActivity(), "TOKEN");
				String logocontent = DAO.getProjectCacheImageDir()
						+ File.separator + tokennn;
				String boardcontent = DAO.getProjectCacheImageDir()
						+ File.separator + boardid;
				File logoimagePath = new File(logocontent);
				File boardimagePath = new File(boardcontent);
				// 设置logo图片
				if (!logoid.equals("null")) {
					// A missing or zero-length cache file triggers a download into the given
					// ImageView; the boolean passed is true here and false for the board.
					if (!logoimagePath.exists() || logoimagePath.length() == 0) {
						getimagejob = new ImageDownLoadJob(getActivity(),
								logoid, "FACTORY", DAO.readSP(getActivity(),
										"TOKEN"), img_logo, true);
						getimagejob.startJob();
					} else {
						// A cached logo is decoded sampled to the ImageView's layout size and then
						// rounded, while a cached board is decoded at full size.
						Bitmap bitimg = ClipHeadFragment
								.decodeSampledBitmapFromFile(logocontent,
										img_logo.getLayoutParams().width,
										img_logo.getLayoutParams().height);
						img_logo.setVisibility(View.VISIBLE);
						img_logo.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
					}
				}
				// 设置boardimage图片
				if (!boardid.equals("null")) {
					if (!boardimagePath.exists() || boardimagePath.length() == 0) {
						getimagejob = new ImageDownLoadJob(getActivity(),
								boardid, "FACTORY", DAO.readSP(getActivity(),
										"TOKEN"), img_signboard, false);
						getimagejob.startJob();
					} else {
						img_signboard.setVisibility(View.VISIBLE);
						img_signboard.setImageBitmap(BitmapFactory
								.decodeFile(boardcontent));
					}
				}

			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				// The server's error text is shown through errorPick; other failure codes map to
				// fixed toasts, and any code not listed gives no feedback.
				QHFragment.errorPick(getActivity(), bundle.getString("ERRORMSG"));
			} else {
				if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
					QHToast.show(getActivity(), "没有网络连接！",
							Toast.LENGTH_LONG, 2000);
				} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
					QHToast.show(getActivity(), "网络超时，请稍后重试！",
							Toast.LENGTH_LONG, 2000);
				} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
					QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG,
							2000);
				}
			}
		}
	};

	/**
	 * 上传图片Handler
	 */
	private Handler saveImageHandler = new Handler() {

		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (logojob != null) {
				logojob.closeJob();
				logojob = null;
			}

			// On success the bitmap decoded before the upload is shown, then the profile is
			// fetched again so logoid and boardid match the server.
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				if (isLogo) {
					img_logo.setImageBitmap(ImageTool.toRoundBitmap(logoimg));
					Toast.makeText(getContext(), "提交成功", 2000).show();
				} else {
					img_signboard.setImageBitmap(boardimg);
					Toast.makeText(getContext(), "提交成功", 2000).show();
				}
				getinforJob();
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(getActivity(), bundle.getString("ERRORMSG"),
						Toast.LENGTH_LONG, 2000);
			} else {
				if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
					QHToast.show(getActivity(), "没有网络连接！",
							Toast.LENGTH_LONG, 2000);
				} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
					QHToast.show(getActivity(), "网络超时，请稍后重试！",
							Toast.LENGTH_LONG, 2000);
				} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
					QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG,
							2000);
				}
			}
		}
	};

	/**
	 * 关闭getInforJob
	 */
	private void registGetInfo() {
		// The null check lets this run on every reply without closing a job twice.
		if (getinfoJob != null) {
			getinfoJob.closeJob();
			getinfoJob = null;
		}
	}

	/**
	 * 裁剪
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_OK here means the gallery or camera step finished, so each branch opens the crop
		// screen for the matching target.
		if (resultCode == Activity.RESULT_OK) {
			String imge_qa_stand[] = getResources().getStringArray(
					R.array.IMAGE_QA_STAND);
			int sampleSize = StringUtil.parseInt(imge_qa_stand[0], 3);
			int quality = StringUtil.parseInt(imge_qa_stand[1], 60);
			if (requestCode == LOGO_PHOTO_CODE_LIB) { // logo相册
				Intent intent = new Intent();
				intent.setClass(getContext(), ClipHeadActivity.class);
				intent.putExtra("imagePath", logofile.getAbsolutePath());
				// Gallery picks also pass realPath, the file path resolved from the returned URI;
				// camera picks omit it because the photo is already in the temp file.
				intent.putExtra("realPath",
						ImageTool.uriToImagPath(getContext(), data.getData()));
				startActivityForResult(intent, LOGO_IMAGE_CLIP);
			} else if (requestCode == BOARD_PHOTO_CODE_LIB) { // board相册
				Intent intent = new Intent();
				intent.setClass(getContext(), ClipBoardActivity.class);
				intent.putExtra("imagePath", boardfile.getAbsolutePath());
				intent.putExtra("realPath",
						ImageTool.uriToImagPath(getContext(), data.getData()));
				startActivityForResult(intent, BOARD_IMAGE_CLIP);

			} else if (requestCode == LOGO_PHOTO_CODE_CAMERA) { // Logo拍照
				Intent intent = new Intent();
				intent.setClass(getContext(), ClipHeadActivity.class);
				intent.putExtra("imagePath", logofile.getAbsolutePath());
				startActivityForResult(intent, LOGO_IMAGE_CLIP);

			} else if (requestCode == BOARD_PHOTO_CODE_CAMERA) { // board拍照
				Intent intent = new Intent();
				intent.setClass(getContext(), ClipBoardActivity.class);
				intent.putExtra("imagePath", boardfile.getAbsolutePath());
				startActivityForResult(intent, BOARD_IMAGE_CLIP);
			}
		} else if (resultCode == 8888) { // 裁剪完成
			String imge_qa_stand[] = getResources().getStringArray(
					R.array.IMAGE_QA_STAND);
			int inSampleSize = 3;
			int quality = 60;
			// The values come from the IMAGE_QA_STAND array, falling back to 3 and 60 when an
			// entry does not parse.
			inSampleSize = StringUtil.parseInt(imge_qa_stand[0], 3);
			quality = StringUtil.parseInt(imge_qa_stand[1], 60);

			if (requestCode == LOGO_IMAGE_CLIP) { // Logo剪切成功
				logoimg = ClipHeadFragment.decodeSampledBitmapFromFile(
						logofile.getAbsolutePath(),
						img_logo.getLayoutParams().width,
						img_logo.getLayoutParams().height);
				// The GUID becomes both the compressed file's name and the image id sent with the
				// upload.
				String miniLogo = StringUtil.getGUID32() + "";
				String token = DAO.readSP(getActivity(), "TOKEN");
				File logoFile = new File(DAO.getProjectCacheImageDir(),
						miniLogo);// 定义压缩文件名称
				File miniLogoFile = new File(DAO.getProjectCacheImageDir(),
						token);// 覆盖头像
				File garSrcFile = new File(logofile.getAbsolutePath());
				isLogo = true;
				// The limit is 50 * 1024 = 51200 bytes: an 80 KB crop is compressed with
				// inSampleSize and quality, written to the GUID file and also over the TOKEN-named
				// logo cache, and the TOKEN file is uploaded; a 30 KB crop is uploaded straight
				// from the temp file.
				if (garSrcFile.length() > 50 * 1024) {
					ImageTool.saveImageToGallery(logoFile, ImageTool
							.compressImage(logofile.getAbsolutePath(),
									inSampleSize), quality);
					ImageTool.saveImageToGallery(miniLogoFile, ImageTool
							.compressImage(logofile.getAbsolutePath(),
									inSampleSize), quality);
					startlogojob(miniLogoFile.getPath(), miniLogo);
				} else {
					// The TOKEN-named cache file may hold an older logo, so it goes and the next
					// load downloads the new one.
					miniLogoFile.delete();
					startlogojob(logofile.getPath(), miniLogo);
				}

			} else if (requestCode == BOARD_IMAGE_CLIP) { // Board剪切成功
				// The board is compressed only into the GUID file; its cache is keyed by boardid,
				// so a new id after the refetch leads to a fresh cache file.
				boardimg = ClipHeadFragment.decodeSampledBitmapFromFile(
						boardfile.getAbsolutePath(),
						img_signboard.getLayoutParams().width,
						img_signboard.getLayoutParams().height);
				String miniBoard = StringUtil.getGUID32() + "";
				File miniBoardFile = new File(DAO.getProjectCacheImageDir(),
						miniBoard);// 定义压缩文件名称
				File garSrcFile = new File(boardfile.getAbsolutePath());
				isLogo = false;
				if (garSrcFile.length() > 50 * 1024) {
					ImageTool.saveImageToGallery(
							miniBoardFile,
							ImageTool.compressImage(
									boardfile.getAbsolutePath(), inSampleSize),
							quality);// 压缩保存文件
					startboardjob(miniBoardFile.getPath(), miniBoard);
				} else {
					startboardjob(boardfile.getPath(), miniBoard);
				}

			}
		} else {
			// 裁切取消 删除掉tempfile
			if (logofile.exists()) {
				logofile.delete();
			} else if (boardfile.exists()) {
				boardfile.delete();
			}
		}
	}

	// 按了编辑之后的fragment
	/**
	 * 加载fragment
	 */
	private void addFragment(Fragment selectfragment) {
		// The editor is added and this fragment hidden, not replaced, so its view and field values
		// survive; the back-stack entry makes Back remove the editor and show this fragment again.
		FragmentManager fragmentmanager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmenttransaction = fragmentmanager
				.beginTransaction();
		fragmenttransaction.hide(this);
		fragmenttransaction.add(R.id.container, selectfragment);
		fragmenttransaction.addToBackStack(null);
		fragmenttransaction.commit();
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 编辑Logo
		case R.id.relay_logo:
			// Tag 1 selects the logo in addImage, and any other tag selects the board.
			addImage(1);
			break;
		// 编辑招牌
		case R.id.relay_signboard:
			addImage(2);
			break;
		// 编辑简介
		case R.id.relay_profiles:
			// Arguments are the listener, the screen title, the server key of the field, and the
			// current row text; the listener writes the saved value into the row and hides its
			// tip.
			SetInforFragment setInforProfiles = new SetInforFragment(
					new SetInforFragment.GetInforListener() {

						@Override
						public void getInfor(String strInfor) {
							tv_profiles.setText(strInfor);
							tip_profiles.setVisibility(View.GONE);
						}
					}, "简介", "QTSFACTORYMEMO", tv_profiles.getText().toString());
			addFragment(setInforProfiles);
			break;
		// 编辑地址
		case R.id.relay_addr:
			SetInforFragment setInforAddr = new SetInforFragment(
					new SetInforFragment.GetInforListener() {

						@Override
						public void getInfor(String strInfor) {
							tv_addr.setText(strInfor);
							tip_addr.setVisibility(View.GONE);
						}
					}, "地址", "QTSFACTORYADDRESS", tv_addr.getText().toString());
			addFragment(setInforAddr);
			break;
		// 编辑电话
		case R.id.relay_phone:
			SetInforFragment setInforphone = new SetInforFragment(
					new SetInforFragment.GetInforListener() {

						@Override
						public void getInfor(String strInfor) {
							tv_phone.setText(strInfor);
							tip_phone.setVisibility(View.GONE);
						}
					}, "电话", "QTSFACTORYPHONE", tv_phone.getText().toString());
			addFragment(setInforphone);
			break;
		// 编辑网站
		case R.id.relay_web:
			SetInforFragment setInforweb = new SetInforFragment(
					new SetInforFragment.GetInforListener() {

						@Override
						public void getInfor(String strInfor) {
							tv_web.setText("http://" + strInfor);
							tip_web.setVisibility(View.GONE);
						}
					}, "网址", "QTSFACTORYWEBSITE", tv_web.getText().toString());
			addFragment(setInforweb);
			break;
		// 编辑微信公众号
		case R.id.relay_weixin:
			SetInforFragment setInforweixin = new SetInforFragment(
					new SetInforFragment.GetInforListener() {

						@Override
						public void getInfor(String strInfor) {
							tv_weixin.setText(strInfor);
							tip_weixin.setVisibility(View.GONE);
						}
					}, "微信公众号", "QTSFACTORYWEIXIN", tv_weixin.getText()
							.toString());
			addFragment(setInforweixin);
			break;
		case R.id.relay_empower:
			startActivity(new Intent(getActivity(),
					EmpowerManagementActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Dialog item 0 opens the gallery and any other item the camera; the camera writes straight
	 * into the temp file through EXTRA_OUTPUT, so onActivityResult does not read its result data.
	 */
	private void addImage(final int tag) {
		String mItem[] = { "从相册选择", "拍照" };
		android.app.AlertDialog.Builder mbuilder = new AlertDialog.Builder(
				getActivity());
		mbuilder.setTitle("图片来源");
		mbuilder.setItems(mItem, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							IMAGE_UNSPECIFIED);
					// 从相册选择
					if (tag == 1) {
						startActivityForResult(intent, LOGO_PHOTO_CODE_LIB);
					} else {
						startActivityForResult(intent, BOARD_PHOTO_CODE_LIB);
					}
				} else {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					if (tag == 1) {
						// 照相
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(logofile));
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);
						startActivityForResult(intent, LOGO_PHOTO_CODE_CAMERA);
					} else {
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(boardfile));
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);
						startActivityForResult(intent, BOARD_PHOTO_CODE_CAMERA);
					}
				}
			}
		});
		android.app.AlertDialog alertdialog = mbuilder.create();
		alertdialog.show();
	}

}
