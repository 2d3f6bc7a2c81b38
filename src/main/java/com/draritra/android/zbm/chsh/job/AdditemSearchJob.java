/*
 * Fetches one page of factory product search results from the app server on a background thread
 * and reports them to a Handler. startJob checks the activity and jobState, sets the state to 1
 * and starts a thread on run. run sends the name filter, PAGE and SIZE to
 * productService_searchFctPrdList. It then turns the response, or the exception, into a Message
 * code, with the result DATA as JSON when it succeeds. closeJob sets the state to 2 and closes the
 * HTTP client.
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

public class AdditemSearchJob extends QHJob {

    HttpClientPart httpClientPart = null;
    Activity activity;
    Handler mHandler;
    String PAGE;
    String SIZE;
    String QTSPRODUCTCNAMEString;


    /**
     * This constructor leaves the name filter null, so run puts a null QTSPRODUCTCNAME into the
     * request.
     */
    public AdditemSearchJob(Activity activity, String PAGE,String SIZE,Handler mHandler){
        this.activity = activity;
        this.mHandler = mHandler;
        this.PAGE = PAGE;
        this.SIZE = SIZE;
    }

    /**
     * The name comes before PAGE and SIZE here, and both constructors take the Handler last.
     */
    public AdditemSearchJob(Activity activity,String QTSPRODUCTCNAMEString, String PAGE,String SIZE,Handler mHandler){
        this.activity = activity;
        this.QTSPRODUCTCNAMEString = QTSPRODUCTCNAMEString;
        this.mHandler = mHandler;
        this.PAGE = PAGE;
        this.SIZE = SIZE;
    }

    @Override
    public void run() {
        Message message = new Message();
        Bundle dataBundle = new Bundle();
        String questData = null;
        httpClientPart = new HttpClientPart();
        try {

        	// Built again on each run from the constructor's values; PAGE and SIZE are sent as
        	// strings, just as they were given.
        	Map DATA = new HashMap();
            DATA.put("QTSPRODUCTCNAME", QTSPRODUCTCNAMEString);
            DATA.put("PAGE", PAGE);
            DATA.put("SIZE", SIZE);
            questData = StringUtil.buildRequest("productService_searchFctPrdList", DATA, activity);

            String url = activity.getString(R.string.APP_SERVER_LOC);
            Map response = httpClientPart.post(url,questData);
            String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
            int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);

            Map data = (Map) response.get("DATA");

            // Anything but a RESULT of 1, including the -1 default for a missing value, sends
            // ERRORMSG instead of the data.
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
        // The message is always sent, even after closeJob; an exception leaves only the code and
        // an empty bundle.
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

        if(jobState == 2){
            Log.e("LoginBI","LoginBI have overed!");
            return;
        }

        if(jobState == 1){
            Log.e("LoginBI","LoginBI is running!");
            return;
        }

        // Nothing in run sets jobState back, so an instance runs once; each new page needs a new
        // job.
        jobState = 1;

        Thread thread = new Thread(this);
        thread.start();
    }


    public int getJobState() {
        return jobState;
    }

}
