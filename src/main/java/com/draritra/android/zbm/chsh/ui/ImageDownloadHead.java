/*
 * Downloads a head image by media id and shows it cropped round in the given ImageView. The
 * request adds the role, id and token as query parameters and writes into a temp file and the
 * image cache, both named by mediaId. downloadImage calls the download helper directly and posts a
 * result code to its Handler. Only the success code decodes the cached file, rounds it with
 * ImageTool and makes the view visible; timeout, connection and other failure codes change
 * nothing.
 */
package com.draritra.android.zbm.chsh.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.chsh.net.HttpClientPart;
import com.draritra.android.zbm.chsh.util.ImageTool;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

    /**
     * @Description: 用于下载头像并显示为圆形图片
     */
public class ImageDownloadHead {

    Activity context = null;
    String mediaId = "";
    int position = -1;
    /**
     * Sent as the TOKEN query parameter alongside the id.
     */
    String TOKEN ;
    ImageView imageView = null;

    public ImageDownloadHead(Activity context, String mediaId,String TOKEN,ImageView imageView) {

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
            // The helper's fourth argument is true here, as in the authentication download and
            // unlike the product image download. A return of exactly 1 is success.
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
        // Posting instead of setting the view here keeps all view changes inside handleMessage, on
        // the Handler's thread.
        productHandler.sendMessage(message);
    }

    /**
     * Has no Looper argument, so it runs on the looper of the thread that constructed this object.
     */
    private Handler productHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            message.getData();

            switch (message.what) {
                case Constants.NET_REQUEST_CODE_OK:
                    try {
                        // Logs once for each successful download, so repeated logs for the same id
                        // show the image was fetched again and not reused.
                        Log.i("tianzhen", "下载了一次"+mediaId);
                        String content = DAO.getProjectCacheImageDir()
                                + File.separator +  mediaId;
                        // Decoded at the view's layout size before rounding; an exception, such as
                        // a missing cache file or null layout params, is printed and leaves the
                        // view as it was.
                        Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(content, imageView.getLayoutParams().width, imageView.getLayoutParams().height);
                        imageView.setImageBitmap(ImageTool.toRoundBitmap(bitimg));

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
