/*
 * Sends an add-discount request to the app server on a background thread and reports the result to
 * a Handler. startJob checks the activity and jobState, sets the state to 1 and starts a thread
 * that runs run. run adds ROLE=FACTORY to the caller's map, builds a discountService_addDiscount
 * request and posts it to the server address from resources. It then turns the response, or the
 * exception, into a Message code. closeJob sets the state to 2 and closes the HTTP client, after
 * which startJob refuses to run.
 */
package com.draritra.android.zbm.chsh.job;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHJob;
import com.draritra.android.zbm.chsh.net.HttpClientPart;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class AddDiscountJob extends QHJob {

    HttpClientPart httpClientPart = null;
    /**
     * The constructor overwrites this empty map with its argument.
     */
    Map DATA = new HashMap();
    Activity activity;
    Handler mHandler;

    public AddDiscountJob(Activity activity,Map dataMap,Handler mHandler){
        this.activity = activity;
        this.mHandler = mHandler;
        // The caller's map itself is kept, so the ROLE entry added in run shows up in that same
        // map. A null map makes the put in run throw, and the result is
        // NET_REQUEST_CODE_UNKOWN_SERVICE.
        this.DATA = dataMap;
    }

    @Override
    public void run() {
        Message message = new Message();
        Bundle dataBundle = new Bundle();
        String questData = null;
        httpClientPart = new HttpClientPart();
        try {

            DATA.put("ROLE", "FACTORY");

            questData = StringUtil.buildRequest("discountService_addDiscount", DATA, activity);

            String url = activity.getString(R.string.APP_SERVER_LOC);
            Map response = httpClientPart.post(url,questData);
            String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
            // Only a RESULT of 1 counts as success, and then DATA goes on as JSON under the key
            // DATA. Any other value, including the -1 default, sends ERRORMSG instead.
            int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);

            Map data = (Map) response.get("DATA");
            if(RESULT == 1){
                message.what = Constants.NET_REQUEST_CODE_OK;
                dataBundle.putString("DATA", StringUtil.mapToJson(data));
            }else {
                message.what = Constants.NET_REQUEST_CODE_ERROR;
                dataBundle.putString("ERRORMSG", ERRORMSG);
            }

        }catch(SocketTimeoutException e) {
            e.printStackTrace();
            message.what = Constants.NET_REQUEST_CODE_TIMEOUT;
        } catch (ConnectException e) {
            e.printStackTrace();
            message.what = Constants.NET_REQUEST_CODE_COON_EXP;
        } catch (Exception e) {
            e.printStackTrace();
            message.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
        }
        // After an exception only the code is set and the bundle stays empty; in every case the
        // message still goes to mHandler.
        message.setData(dataBundle);
        mHandler.sendMessage(message);
    }

    public void closeJob(){
        jobState = 2;
        if(null!=httpClientPart){
            httpClientPart.close();}
    }

    public void startJob() {
        if (activity == null) {
            return;
        }

        // run never resets jobState from 1, so each instance starts at most one thread; only
        // closeJob sets state 2.
        if(jobState == 2){
            Log.e("LoginBI","LoginBI have overed!");
            return;
        }

        if(jobState == 1){
            Log.e("LoginBI","LoginBI is running!");
            return;
        }

        jobState = 1;

        Thread thread = new Thread(this);
        thread.start();
    }


    public int getJobState() {
        return jobState;
    }

}
