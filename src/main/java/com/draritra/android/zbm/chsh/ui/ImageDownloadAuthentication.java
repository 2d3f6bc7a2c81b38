/*
 * Downloads one image by media id from the server download address and shows it in the given
 * ImageView. The role, id and token go into the query string. downloadImage calls the download
 * helper directly, then posts a result code to its Handler. Only the success code decodes the
 * cached file and makes the view visible; every failure code is ignored.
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

    /**
     * @Description: 用于下载图片缓存
     */
public class ImageDownloadAuthentication {

    Activity context = null;
    String mediaId = "";
    int position = -1;
    /**
     * Sent as the TOKEN query parameter alongside the id.
     */
    String TOKEN ;
    ImageView imageView = null;

    public ImageDownloadAuthentication(Activity context, String mediaId,String TOKEN,ImageView imageView) {

        this.context = context;
        this.mediaId = mediaId;
        this.TOKEN=TOKEN;
        this.imageView = imageView;
    }
    public void setPosition(int position) {
        this.position = position;

    }

    public void downloadImage() {

        String url = context.getString(R.string.APP_SERVER_DOWNLOAD_LOC);

        Message message = new Message();
        Bundle dataBundle = new Bundle();
        HttpClientPart httpClientPart = new HttpClientPart();

        // 确保目录已经被创建
        DAO.makeProjectDir();

        try {
            String questData="?ROLE=FACTORY&ID="+mediaId+"&TOKEN="+TOKEN;
            // The temp and cache files are both named by mediaId. A return of exactly 1 counts as
            // success, and any other value as an error.
            if (httpClientPart.download(url+questData, DAO.getProjectTempDir()
                    + File.separator + mediaId, DAO.getProjectCacheImageDir()
                    + File.separator +  mediaId,true) == 1) {

                message.what = Constants.NET_REQUEST_CODE_OK;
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
        // The message goes through the Handler, so the view is only touched in handleMessage on
        // the Handler's thread.
        productHandler.sendMessage(message);
    }

    /**
     * Created without a Looper argument, so it binds to the thread that builds this object; that
     * thread must have a looper.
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
                        // Reads back the cache path that downloadImage wrote, sized by the view's
                        // layout params. Any exception, such as a missing file or null params, is
                        // only printed, and the view keeps its old image and visibility.
                        Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(content, imageView.getLayoutParams().width, imageView.getLayoutParams().height);
                        imageView.setImageBitmap(bitimg);
                        imageView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case Constants.NET_REQUEST_CODE_ERROR:
                    break;

                case Constants.NET_REQUEST_CODE_TIMEOUT:
                    //超时
                    break;

                case Constants.NET_REQUEST_CODE_COON_EXP:
                    break;

                default:
                    break;
            }
        }
    };

}
