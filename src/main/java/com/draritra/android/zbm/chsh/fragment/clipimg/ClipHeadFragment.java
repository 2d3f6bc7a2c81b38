/*
 * A crop screen. It loads a picture downsampled to about the screen size into a zoomable
 * ClipZoomImageView and lays a ClipBoardImageBorderView frame over it, with both views stacked in
 * one FrameLayout. The two views use the same 30dp horizontal padding and a ratio of 1, so the
 * drawn frame matches the region that clipsqure cuts. If the picture cannot be decoded, the
 * activity finishes at once with a toast.
 */
package com.draritra.android.zbm.chsh.fragment.clipimg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHFragment;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.refresh.ClipBoardImageBorderView;
import com.draritra.android.zbm.chsh.refresh.ClipZoomImageView;
import com.draritra.android.zbm.chsh.util.ImageTool;

import java.io.File;

/**
 * 裁剪Logo: shows realPath (a picked picture) or else imagePath under a square frame. 确定 writes
 * the crop into imagePath and returns 8888; 取消 and Back return RESULT_CANCELED.
 */
public class ClipHeadFragment extends QHFragment {
	private ClipZoomImageView zoomImageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_clip_head, container, false);
		final Activity activity = getActivity();
		// imagePath is both a fallback source and the only place where the result is written, so
		// it must be present even when realPath is given.
		final String imagePath = activity.getIntent().getStringExtra("imagePath");
		String realPath = activity.getIntent().getStringExtra("realPath");

		// 30dp converted to pixels: 90px at a density of 3.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		zoomImageView = new ClipZoomImageView(activity);
		zoomImageView.setHorizontalPadding(padding);
		ClipBoardImageBorderView borderView = new ClipBoardImageBorderView(activity);
		// A ratio of 1 makes a square frame, which matches ClipZoomImageView's default ratio,
		// since that view's setVP is never called here.
		borderView.setVP(1);
		borderView.setHorizontalPadding(padding);
		FrameLayout fl_clip_head = (FrameLayout) rootView.findViewById(R.id.fl_clip_head);
		// Order matters: the border view is added last, so its mask is drawn on top of the
		// picture.
		fl_clip_head.addView(zoomImageView);
		fl_clip_head.addView(borderView);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		Bitmap bitmap = decodeSampledBitmapFromFile(realPath != null ? realPath : imagePath, dm.widthPixels, dm.heightPixels);
		if (bitmap == null) {
			// The view is still returned after finish(), so onCreateView completes normally while
			// the activity closes.
			QHToast.show(activity, "图片读取失败！", 1, 2000);
			activity.finish();
		} else {
			zoomImageView.setImageBitmap(bitmap);
		}

		rootView.findViewById(R.id.btn_clip_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
			}
		});
		rootView.findViewById(R.id.btn_clip_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The crop is taken from the on-screen view, so its size is the frame in screen
				// pixels, whatever the source resolution.
				ImageTool.saveImageToGallery(new File(imagePath), zoomImageView.clipsqure(), 100);
				activity.setResult(8888);
				activity.finish();
			}
		});
		return rootView;
	}

	/**
	 * Decodes a picture file sampled down (by powers of 2) to no less than the requested size. A
	 * size of 0 or less (MATCH_PARENT, WRAP_CONTENT) decodes it whole. Null when the file cannot
	 * be read.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		// The first decode with inJustDecodeBounds only fills outWidth and outHeight, so the
		// sample size can be chosen without loading the pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// Each doubling keeps both sides at or above the request. For example, a 3000×4000
			// picture with a request of 1080×1920 gives 1500 ≥ 1080 and 2000 ≥ 1920, so the size
			// becomes 2; the next step, 750, is too small, so the decode is 1500×2000.
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
