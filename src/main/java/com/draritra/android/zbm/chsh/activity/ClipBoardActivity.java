/*
 * Lets the user crop a picture to the signboard frame and writes the result back to a file. The
 * picture is decoded at screen size, handed to ClipBoardImageLayout, and the crop is saved to the
 * imagePath extra when 确定 is tapped. The caller learns the outcome only from the result code.
 */
package com.draritra.android.zbm.chsh.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHActivity;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.chsh.refresh.ClipBoardImageLayout;
import com.draritra.android.zbm.chsh.util.ImageTool;

import java.io.File;

/**
 * 裁剪招牌: as ClipHeadFragment, with the wide signboard frame. 确定 writes the crop into imagePath
 * and returns 8888; 取消 and Back return RESULT_CANCELED.
 */
public class ClipBoardActivity extends QHActivity {
	private ClipBoardImageLayout clipBoardImageLayout;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_board);
		// This path is always the output file that the crop overwrites.
		final String imagePath = getIntent().getStringExtra("imagePath");
		// When this extra is present, the picture is read from realPath, so the source and the
		// output file can differ.
		String realPath = getIntent().getStringExtra("realPath");
		clipBoardImageLayout = (ClipBoardImageLayout) findViewById(R.id.clip_board_layout);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The picture is decoded sampled down to the screen size, so a large photo does not need
		// to be loaded at full resolution.
		Bitmap bitmap = ClipHeadFragment.decodeSampledBitmapFromFile(realPath != null ? realPath : imagePath,
				dm.widthPixels, dm.heightPixels);
		// Returns before the buttons are wired. No result was set, so the caller gets Android's
		// default RESULT_CANCELED.
		if (bitmap == null) {
			QHToast.show(this, "图片读取失败！", 1, 2000);
			finish();
			return;
		}
		clipBoardImageLayout.setImageView(bitmap);

		findViewById(R.id.btn_clip_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.btn_clip_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The crop is written synchronously before the result is set, so a caller that
				// reacts to 8888 finds the new image already in the file.
				ImageTool.saveImageToGallery(new File(imagePath), clipBoardImageLayout.clip(), 100);
				setResult(8888);
				finish();
			}
		});
	}
}
