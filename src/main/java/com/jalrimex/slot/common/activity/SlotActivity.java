/*
 * Shows a logo screen, then starts the app's real main activity. It reads the splash list from
 * SlotMgr's Jtc, sorts it by seq, adds up each item's delay and passes the list and this
 * activity's handler to ActivityUtil.setLogo. When the total delay has passed, message 0 opens the
 * activity class named in manifest meta-data, passes on the data URI of the intent that launched
 * this screen, and finishes. Message 1 carries an SDKLogoItem whose image view gets its layout
 * params and bitmap.
 */
package com.jalrimex.slot.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalrimex.slot.common.constant.SlotInnerConst;
import com.jalrimex.slot.common.mgr.SlotMgr;
import com.jalrimex.slot.common.param.SDKLogoItem;
import com.jalrimex.slot.common.param.SdkSplashItem;
import com.jalrimex.slot.common.utils.ActivityUtil;
import com.jalrimex.slot.common.utils.AndroidUtil;
import com.jalrimex.slot.common.utils.ResUtil;
import com.jalrimex.slot.common.utils.SLog;
import com.jalrimex.slot.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 程序启动类
 * 
 */
public class SlotActivity extends Activity {
    private Handler handler;
    /**
     * Sum of all splash delays, in milliseconds. It stays 0 when there is no Jtc, so the main
     * activity starts at once.
     */
    private int delayTime=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(this, "slot_logo"));
        // A Handler built in onCreate is bound to the main thread's looper, so both messages can
        // safely touch views.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    String mainActivity = AndroidUtil.getMetaDataStringFromActivity(SlotInnerConst.MAIN_ACTIVITY_META, null, SlotActivity.this);
                    // If the meta-data is missing, the code only logs it, and the activity stays
                    // on the logo screen without finishing.
                    if (mainActivity == null) {
                        SLog.i(SlotInnerConst.MAIN_ACTIVITY_META + "  不存在,为null");
                    } else {
                        Intent intent = new Intent();
                        String data=getIntent().getDataString();
                        SLog.i("UC 数据："+data);
                        // The incoming data string is copied to the new intent so the main
                        // activity gets the same URI this screen was launched with.
                        if(!StringUtils.isEmpty(data)){
                        	try {
                        		intent.setData(Uri.parse(data));
							} catch (Exception e) {
								e.printStackTrace();
								SLog.i("UC uri转换错误");
							}
                        }
                      
                        intent.setClassName(getPackageName(), mainActivity);
                        startActivity(intent);
                        // Finishing here keeps the Back button from returning to the logo screen.
                        finish();
                    }
                }
                if(msg.what ==1){
                	SDKLogoItem logoItem=(SDKLogoItem)msg.obj;
                	logoItem.getImageView().setLayoutParams(logoItem.getLayoutParams());
                	logoItem.getImageView().setImageBitmap(logoItem.getBitmap());
                }
                
           }
            
        };
        SLog.i("开始获取图片");
        if(SlotMgr.getInstance().getJtc()!=null){
        	
        	List<SdkSplashItem> splastList=SlotMgr.getInstance().getJtc().getSplashList();
        	// A null list is replaced with an empty list that is stored back in Jtc, so the sort
        	// and the loop below always have a list.
        	if(splastList==null){
        		SlotMgr.getInstance().getJtc().setSplashList(new ArrayList<SdkSplashItem>());
        		splastList=SlotMgr.getInstance().getJtc().getSplashList();
        	}
        	SLog.i("需要增加"+splastList.size()+"张logo");
        	// Sorts the Jtc's own list in place by ascending seq; for example, seq values 2 and 1
        	// end up in the order 1, 2.
        	Collections.sort(splastList, new Comparator<SdkSplashItem>() {
				@Override
				public int compare(SdkSplashItem lhs, SdkSplashItem rhs) {
					return Integer.valueOf(lhs.getSeq()).compareTo(Integer.valueOf(rhs.getSeq()));
				}
			});
        	// For example, delays of 1500 and 2000 give 3500 ms before message 0 is handled.
        	for(SdkSplashItem ssi:splastList){
        		delayTime+=ssi.getDelayTIme();
        	}
        	ActivityUtil.setLogo(this, handler, splastList);  
        }
        handler.sendEmptyMessageDelayed(0, delayTime);
    }

}
