package com.draritra.android.zbm.chsh.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.chsh.net.HttpClientPart;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class ImageDownloadBody {
	
	Activity context = null;
	String url = "";
	String mediaId = "";
	int position = -1;
	ImageView imageView = null;
	
	public ImageDownloadBody(Activity context, String url, String mediaId, ImageView imageView){
		
		this.context = context;
		this.url = url;
		this.mediaId = mediaId;
		this.imageView = imageView;
	}
	
	public void setPosition(int position){
		
		this.position = position;
	}
	public void downloadImage(){

		String url = context.getString(R.string.APP_PRODUCTIMAGE_LOC);
		// Rewrites the field to the base address plus the given path, and a later call prefixes
		// the base again.
		this.url = url + this.url;
		
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		HttpClientPart httpClientPart = new HttpClientPart();
		
		// 确保目录已经被创建
		DAO.makeProjectDir();
		
    	try {
        	
    		// Passes false where the other downloaders pass true. Both temp and cache paths are
    		// named by mediaId.
    		if (httpClientPart.download(this.url, DAO.getProjectTempDir() 
    				+ File.separator + mediaId, DAO.getProjectCacheImageDir() 
    				+ File.separator +  mediaId,false) == 1) {
    			
    			message.what = 1;
    			// The handler rebuilds the path from the mediaId field rather than reading this
    			// entry.
    			dataBundle.putString("mediaId", mediaId);
    			
    		} else {
    			
    			message.what = 0;
    			dataBundle.putString("ERRORMSG", "");
    		}
    		
        } catch (SocketTimeoutException e) {
        	e.printStackTrace();
        	message.what = 500;
        } catch (ConnectException e) {
        	e.printStackTrace();
        	message.what = 504;
        } catch (Exception e) {
        	e.printStackTrace();
        	message.what = 502;
        }
    	
    	message.setData(dataBundle);
		productHandler.sendMessage(message);
	}

	private Handler productHandler = new Handler() {
		  
		@Override
		public void handleMessage(Message message) {
			
			message.getData();
			
			// Only code 1 changes the view, and every failure code leaves it as it was.
			switch (message.what) {
			
			case 1:
                try {
                    String content = DAO.getProjectCacheImageDir()
                            + File.separator +  mediaId;
                    // Decoding is sized by the ImageView's layout params. Exceptions are printed
                    // and swallowed.
                    Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(content, imageView.getLayoutParams().width, imageView.getLayoutParams().height);
                    imageView.setImageBitmap(bitimg);
                    imageView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
				break;
				
			case 0:
				break;
							
			case 99:
				break;
								
			case 500:
				break;
				
			case 502:
				break;
								
			case 504: 
				break;
			
			default:
				break;
			}
		}
	};
}
