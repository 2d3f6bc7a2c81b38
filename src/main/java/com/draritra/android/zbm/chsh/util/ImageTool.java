/*
 * Static image helpers that crop a bitmap to a circle, turn a picked image's Uri into a file path,
 * decode a file at reduced size and write a bitmap as JPEG. They share no state, and each works
 * only on its arguments.
 */
package com.draritra.android.zbm.chsh.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTool {

	/**
	 * 裁成圆形：取中间的正方形，圆外透明
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// For example, a 300x200 bitmap gives size 200, left 50 and top 0, so the middle 200x200
		// square is used.
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the source only where the circle is already drawn, so the circle must be
		// painted first for pixels outside it to stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 相册返回的 Uri 转为文件路径：file:// 直接取路径，content:// 查 MediaStore 的 DATA 列，查不到返回 null
	 */
	public static String uriToImagPath(Context context, Uri uri) {
		// Any other scheme, content included, goes through the ContentResolver query.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only the first row is read. getColumnIndexOrThrow throws if the result has no
				// DATA column.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 按 inSampleSize 缩小读取图片，例如 3 为长宽各取三分之一
	 */
	public static Bitmap compressImage(String path, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Values of 1 or less decode at full size. decodeFile returns null if the file cannot be
		// decoded.
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 把图片按 quality 压成 JPEG 写入 file
	 */
	public static void saveImageToGallery(File file, Bitmap bmp, int quality) {
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// quality is the JPEG quality from 0 to 100. An IOException is only printed, so the
			// method returns normally whether or not the write worked.
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
