/*
 * Collects a feedback text, a phone number and up to five optional pictures, then submits them
 * through FeedBackJob once the user confirms in a popup. Each picture slot's click listener offers
 * a choice of album or camera and starts an activity with a request code. The tens digit of that
 * code names the slot and the ones digit names the source. onActivityResult splits the code, shows
 * the picture, Base64-encodes it into the slot's res field (shrinking large files first), stores a
 * fresh GUID in its imgid field, and reveals the next slot. feedBackHandler turns the job's result
 * message into a toast, an error dialog, or closing the activity on success.
 */
package com.draritra.android.zbm.chsh.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHPopWindow;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.job.FeedBackJob;
import com.draritra.android.zbm.chsh.util.FileUtil;
import com.draritra.android.zbm.chsh.util.ImageTool;
import com.draritra.android.zbm.chsh.util.StringUtil;
import com.draritra.android.zbm.chsh.util.ValidateUtil;

import java.io.File;
import java.util.Map;

/**
 * Screen state lives in fields shared by the view setup, the picture callbacks and the submit
 * step.
 */
public class FeedBackFragment extends QHFragment {
	private EditText et_feedback, et_phone;
	private RelativeLayout img_back_btn;
	/**
	 * Five picture slots that fill in order; setting a picture in one slot makes the next slot
	 * visible with the add-image drawable.
	 */
	private ImageView img_1, img_2, img_3, img_4, img_5;
	private Button btn_confirm;
	private FeedBackJob feedbackJob;
	private Handler feedBackHandler;// 反馈
	private TextView tv_homeTitle;
	// 上传图片
	private String opinion, phone;
	/**
	 * For slot n, imgidn is a GUID from StringUtil.getGUID32 that names the compressed copy in the
	 * cache dir, and resn is the Base64 image; both stay null for slots never filled, and those
	 * nulls are what FeedBackJob receives.
	 */
	private String imgid1, res1;
	private String imgid2, res2;
	private String imgid3, res3;
	private String imgid4, res4;
	private String imgid5, res5;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes have the form tens digit = slot (1 to 5) and ones digit = source (1 for album,
	 * 2 for camera); onActivityResult decodes them with /10 and %10, so any new code must keep
	 * this form.
	 */
	private final int TAG_1_PHOTO = 11, TAG_2_PHOTO = 21,
			TAG_3_PHOTO = 31, TAG_4_PHOTO = 41, TAG_5_PHOTO = 51;
	private final int TAG_1_CAMERA = 12, TAG_2_CAMERA = 22,
			TAG_3_CAMERA = 32, TAG_4_CAMERA = 42, TAG_5_CAMERA = 52;
	/**
	 * Single camera output file assigned in onCreateView; every camera slot writes here, so each
	 * capture is encoded in onActivityResult before a later capture can overwrite it.
	 */
	private File file;

	public FeedBackFragment() {
		// Built in the constructor so it already exists when a job is started; it branches on
		// msg.what and reads its payload strings from the message's data bundle.
		feedBackHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (getActivity() == null) {
					return; // the screen has gone
				}
				Bundle dataBundle = msg.getData();
				if (msg.what == Constants.NET_REQUEST_CODE_OK) {
					// On success the DATA JSON is parsed to a map, a thank-you toast is shown and
					// the hosting activity is closed.
					Map infordata = StringUtil.jsonToMapService(dataBundle
							.getString("DATA"));
					QHToast.show(getActivity(), "提交成功！感谢您的反馈！", 2,
							2000);
					String r = infordata.get("QTSFEEDBACKID") + "";
					getActivity().finish();
				} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
					// Service-side error: the ERRORMSG text from the bundle is shown through
					// errorPick.
					errorPick(getActivity(), dataBundle.getString("ERRORMSG"));
				} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
					QHToast.show(getActivity(), "没有网络连接！",
							1, 2000);
				} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
					QHToast.show(getActivity(), "网络超时，请稍后重试！",
							1, 2000);
				} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
					QHToast.show(getActivity(), "请稍后重试！",
							1, 2000);
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_feedback, null);
		this.fitHeader(rootView);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		img_back_btn = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		et_feedback = (EditText) rootView.findViewById(R.id.et_feedback);
		et_phone = (EditText) rootView.findViewById(R.id.et_phone);
		btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);

		// 上传图片
		img_1 = (ImageView) rootView.findViewById(R.id.image_add1);
		img_2 = (ImageView) rootView.findViewById(R.id.image_add2);
		img_3 = (ImageView) rootView.findViewById(R.id.image_add3);
		img_4 = (ImageView) rootView.findViewById(R.id.image_add4);
		img_5 = (ImageView) rootView.findViewById(R.id.image_add5);
		img_1.setOnClickListener(new UpLoadListener(TAG_1_PHOTO, TAG_1_CAMERA));
		img_2.setOnClickListener(new UpLoadListener(TAG_2_PHOTO, TAG_2_CAMERA));
		img_3.setOnClickListener(new UpLoadListener(TAG_3_PHOTO, TAG_3_CAMERA));
		img_4.setOnClickListener(new UpLoadListener(TAG_4_PHOTO, TAG_4_CAMERA));
		img_5.setOnClickListener(new UpLoadListener(TAG_5_PHOTO, TAG_5_CAMERA));
		String fileName = "feddback.jpg";
		// All five camera slots target this one path.
		file = new File(DAO.getProjectCacheImageDir(), fileName);
		initView();
		return rootView;
	}

	private void initView() {
		tv_homeTitle.setText("意见反馈");
		img_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				opinion = et_feedback.getText().toString();
				phone = et_phone.getText().toString();
				// Checks run in order: empty opinion first, then the phone number through
				// ValidateUtil.IsPhone; only when both pass does the confirmation popup appear,
				// and the job starts only from its enter callback.
				if (opinion.length() == 0) {
					QHToast.show(getActivity(), "请输入您的意见", 1,
							2000);
				} else if (!ValidateUtil.IsPhone(et_phone.getText().toString())) {
					et_phone.setError("请输入正确的手机号！");
					et_phone.requestFocus();
				}else{
					QHPopWindow.initPopuptWindow("确认要提交吗？",getActivity(),new QHPopWindow.EnterOnClickListener(){
						@Override
						public void enter() {
							startfeedBackJob();
						}});
				}
			}
		});
	}

	private void startfeedBackJob() {
		// Uses the opinion and phone captured when confirm was pressed, not re-read from the
		// fields, together with whatever res/imgid pairs the slots hold.
		feedbackJob = new FeedBackJob(getActivity(), opinion, phone, res1,
				imgid1, res2, imgid2, res3, imgid3, res4, imgid4, res5, imgid5,
				feedBackHandler);
		feedbackJob.startJob();
	}

	/**
	 * 处理从相册选取或拍照得到的图片，十位为图片序号，个位为来源
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Example: requestCode 32 gives ten = 3 and one = 2, so the shared camera file is read
			// and slot 3 is filled.
			int ten = requestCode / 10;
			int one = requestCode % 10;
			String[] imgeQaStandList=getResources().getStringArray(R.array.IMAGE_QA_STAND);
			// The sampling factor and quality come from the IMAGE_QA_STAND array, with 3 and 60
			// passed to StringUtil.parseInt as the fallback values.
			int inSampleSize=StringUtil.parseInt(imgeQaStandList[0], 3);
			int quality=StringUtil.parseInt(imgeQaStandList[1], 60);
			
			String path;
			String imgpathString;
			// Album results carry a content Uri that ImageTool resolves to a file path; camera
			// results are read from the shared file that the capture intent was told to write.
			if (one == 1) {// 从相册选取的图片
				path = ImageTool.uriToImagPath(getContext(), data.getData());
				imgpathString = ImageTool.uriToImagPath(getContext(),
						data.getData());

			} else {// 不是从相册选取的图片
				path = file.getAbsolutePath();
				imgpathString = file.getPath();
			}
			switch (ten) {
			case 1:
				img_1.setImageBitmap(BitmapFactory.decodeFile(path));
				imgid1 = StringUtil.getGUID32() + "";
				File minifrontFile = new File(DAO.getProjectCacheImageDir(),
						imgid1);
				File frontSrcFile = new File(path);
				// Files over 200 * 1024 = 204800 bytes are downsampled by inSampleSize, saved
				// under the new GUID in the cache dir at the configured quality, and that smaller
				// copy is encoded; files at or under the limit are encoded as they are.
				if (frontSrcFile.length() > 200 * 1024) {
					Bitmap bitmap = ImageTool.compressImage(path,inSampleSize);
					ImageTool.saveImageToGallery(minifrontFile, bitmap,quality);
					res1 = FileUtil.fileToBase64(minifrontFile.getPath());
				} else {
					res1 = FileUtil.fileToBase64(imgpathString);
				}
				// Shows the add-image placeholder on the next slot once this one has a drawable,
				// which keeps the slots filling in order.
				if (img_1.getDrawable() != null) {
					img_2.setImageResource(R.drawable.img_addimage);
					img_2.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				// Same steps as slot 1, writing imgid2 and res2 and revealing slot 3.
				img_2.setImageBitmap(BitmapFactory.decodeFile(path));
				imgid2 = StringUtil.getGUID32() + "";
				File minibackFile = new File(DAO.getProjectCacheImageDir(),
						imgid2);
				File backSrcFile = new File(path);

				if (backSrcFile.length() > 200 * 1024) {
					Bitmap bitmap = ImageTool.compressImage(path,inSampleSize);
					ImageTool.saveImageToGallery(minibackFile, bitmap,quality);
					res2 = FileUtil.fileToBase64(minibackFile.getPath());
				} else {
					res2 = FileUtil.fileToBase64(imgpathString);
				}
				if (img_2.getDrawable() != null) {
					img_3.setImageResource(R.drawable.img_addimage);
					img_3.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				// Same steps as slot 1, writing imgid3 and res3 and revealing slot 4.
				img_3.setImageBitmap(BitmapFactory.decodeFile(path));
				imgid3 = StringUtil.getGUID32() + "";
				File minieduFile = new File(DAO.getProjectCacheImageDir(),
						imgid3);
				File eduSrcFile = new File(path);
				if (eduSrcFile.length() > 200 * 1024) {
					Bitmap bitmap = ImageTool.compressImage(path,inSampleSize);
					ImageTool.saveImageToGallery(minieduFile, bitmap,quality);
					res3 = FileUtil.fileToBase64(minieduFile.getPath());
				} else {
					res3 = FileUtil.fileToBase64(imgpathString);
				}
				if (img_3.getDrawable() != null) {
					img_4.setImageResource(R.drawable.img_addimage);
					img_4.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				// Same steps as slot 1, writing imgid4 and res4 and revealing slot 5.
				img_4.setImageBitmap(BitmapFactory.decodeFile(path));
				imgid4 = StringUtil.getGUID32() + "";
				File minivetFile = new File(DAO.getProjectCacheImageDir(),
						imgid4);
				File minivetSrcFile = new File(path);
				if (minivetSrcFile.length() > 200 * 1024) {
					Bitmap bitmap = ImageTool.compressImage(path,inSampleSize);
					ImageTool.saveImageToGallery(minivetFile, bitmap,quality);
					res4 = FileUtil.fileToBase64(minivetFile.getPath());
				} else {
					res4 = FileUtil.fileToBase64(imgpathString);
				}
				if (img_4.getDrawable() != null) {
					img_5.setImageResource(R.drawable.img_addimage);
					img_5.setVisibility(View.VISIBLE);
				}
				break;
			case 5:
				// Last slot: same steps as slot 1, but there is no further slot to reveal.
				img_5.setImageBitmap(BitmapFactory.decodeFile(path));
				imgid5 = StringUtil.getGUID32() + "";
				File minirankFile = new File(DAO.getProjectCacheImageDir(),
						imgid5);
				File rankSrcFile = new File(path);
				if (rankSrcFile.length() > 200 * 1024) {
					Bitmap bitmap = ImageTool.compressImage(path,inSampleSize);
					ImageTool.saveImageToGallery(minirankFile, bitmap,quality);
					res5 = FileUtil.fileToBase64(minirankFile.getPath());
				} else {
					res5 = FileUtil.fileToBase64(imgpathString);
				}
				break;
			}

		}
	}

	/**
	 * Click handler for one slot; it keeps that slot's album and camera request codes so the
	 * result is routed back to the right slot.
	 */
	private class UpLoadListener implements View.OnClickListener {
		private int photo_code, camera_code;
		private static final String IMAGE_UNSPECIFIED = "image/*";

		public UpLoadListener(int photo_code, int camera_code) {
			this.camera_code = camera_code;
			this.photo_code = photo_code;
		}

		@Override
		public void onClick(View v) {
			String[] mItems = new String[] { "从相册选择", "拍照" };

			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle("图片来源");
			builder.setItems(mItems, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Bundle bundle = new Bundle();
					bundle.putInt("witch", photo_code);
					// Item 0 is the album choice and opens a picker over external images; item 1
					// starts the camera with EXTRA_OUTPUT pointing at the shared file.
					if (which == 0) {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								IMAGE_UNSPECIFIED);
						startActivityForResult(intent, photo_code, bundle);
					} else {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(file));
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);
						startActivityForResult(intent, camera_code, bundle);
					}
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Resolves a media Uri to a file path by querying its MediaStore DATA column and reading the
	 * first row.
	 */
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(uri,
				projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
}
