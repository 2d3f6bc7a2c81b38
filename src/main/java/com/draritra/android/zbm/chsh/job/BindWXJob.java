/*
 * Binds a WeChat account to the factory user on a background thread and reports the outcome to a
 * Handler. run sends BINDTYPE=WECHAT with the given code and password to factoryUserService_bind
 * and turns the result into a Message code. startJob runs a job only from a state other than 1 or
 * 2 and sets it to 1. closeJob sets the state to 2 and closes the HTTP client. getJobState exposes
 * the state.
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

public class BindWXJob extends QHJob {


    HttpClientPart httpClientPart = null;
    Activity activity;
    String CODEString;
    String QTSPASSWORDString;
    Handler mHandler;

    /**
     * The password comes before the code here, the reverse of the order the fields are declared
     * in.
     */
    public BindWXJob(Activity activity,String QTSPASSWORDString, String CODEString,Handler mHandler){
        this.activity = activity;
        this.CODEString = CODEString;
        this.QTSPASSWORDString = QTSPASSWORDString;
        this.mHandler = mHandler;
    }

    @Override
    public void run() {
        Message message = new Message();
        Bundle dataBundle = new Bundle();
        String questData = null;
        httpClientPart = new HttpClientPart();
        try {

        	Map DATA = new HashMap();// 接口接收参数
            DATA.put("BINDTYPE", "WECHAT");
            // The code given to the constructor is sent as QTSWECHATID.
            DATA.put("QTSWECHATID", CODEString);
            DATA.put("QTSPASSWORD", QTSPASSWORDString);
            questData = StringUtil.buildRequest("factoryUserService_bind",DATA,activity);// 调用接口
        	
			String url = activity.getString(R.string.APP_SERVER_LOC);
            Map response = httpClientPart.post(url,questData);
            String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
            int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);

            Map map = (Map) response.get("DATA");

            // Success sends only the OK code with an empty bundle; a failure adds ERRORMSG, and a
            // missing RESULT becomes -1, which counts as failure.
            if(RESULT == 1){
                message.what = Constants.NET_REQUEST_CODE_OK;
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
        // Exceptions are caught before this point, so the handler always gets exactly one message
        // per run.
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

        // run never sets the state back from 1, so a second bind attempt needs a new instance.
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
