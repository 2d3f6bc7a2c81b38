/*
 * Downloads a product image and shows it in an ImageView. downloadImage joins the product image
 * base address to the relative url from the constructor and fetches it into a temp file and the
 * image cache, both named by mediaId. It then posts a result code to its Handler, which on success
 * decodes the cached file at the view's layout size. Unlike the token-based downloaders, it adds
 * no query parameters and passes false as the helper's last flag.
 */
package com.draritra.android.zbm.chsh.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.draritra.android.zbm.chsh.Constants;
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
		// Overwrites the stored url with the joined one, so a second call on the same instance
		// would prefix the base address again; call it once per instance.
		this.url = url + this.url;
		
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		HttpClientPart httpClientPart = new HttpClientPart();
		
		// 确保目录已经被创建
		DAO.makeProjectDir();
		
    	try {
        	
    		// A return of exactly 1 counts as success; any other value posts the error code.
    		if (httpClientPart.download(this.url, DAO.getProjectTempDir() 
    				+ File.separator + mediaId, DAO.getProjectCacheImageDir() 
    				+ File.separator +  mediaId,false) == 1) {
    			
    			message.what = Constants.NET_REQUEST_CODE_OK;
    			dataBundle.putString("mediaId", mediaId);
    			
    		} else {
    			
    			message.what = Constants.NET_REQUEST_CODE_ERROR;
    			dataBundle.putString("ERRORMSG", "");
    		}
    		
        } catch (SocketTimeoutException e) {
        	e.printStackTrace();
        	message.what = Constants.NET_REQUEST_CODE_TIMEOUT;
        } catch (ConnectException e) {
        	e.printStackTrace();
        	message.what = Constants.NET_REQUEST_CODE_COON_EXP;
        } catch (Exception e) {
        	e.printStackTrace();
        	message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
        }
    	
    	message.setData(dataBundle);
		productHandler.sendMessage(message);
	}

	/**
	 * Bound to the looper of the thread that constructs this object, since no Looper is passed.
	 */
	private Handler productHandler = new Handler() {
		  
		@Override
		public void handleMessage(Message message) {
			
			message.getData();
			
			switch (message.what) {
			
			case Constants.NET_REQUEST_CODE_OK:
                try {
                    String content = DAO.getProjectCacheImageDir()
                            + File.separator +  mediaId;
                    // Decodes the cache path written by downloadImage, at the view's layout width
                    // and height. A failure is only printed and leaves the view unchanged.
                    Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(content, imageView.getLayoutParams().width, imageView.getLayoutParams().height);
                    imageView.setImageBitmap(bitimg);
                    imageView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
				break;
				
			case Constants.NET_REQUEST_CODE_ERROR:
				break;
							
			case 99:
				break;
								
			case Constants.NET_REQUEST_CODE_TIMEOUT:
				break;
				
			case Constants.NET_REQUEST_CODE_UNKOWN_SERVICE:
				break;
								
			case Constants.NET_REQUEST_CODE_COON_EXP: 
				break;
			
			default:
				break;
			}
		}
	};
}
