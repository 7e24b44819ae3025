/*
 * Receives a return link whose data URI carries a query, turns it into a PayCallBackEvent and
 * posts it on the shared RxBus, then closes itself. A query containing 取消 ("cancel") yields an
 * event carrying "cancel". Any other query yields an event carrying an empty string.
 */
package com.obmelor.dxzhiyun.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.rxbus.RxBus;
import com.obmelor.dxzhiyun.R;
import com.obmelor.dxzhiyun.event.PayCallBackEvent;

public class AliPayTempActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_pay_temp);
        Intent intent = getIntent();
        Uri data = intent.getData();
        // Opened without a data URI, nothing is posted and finish is not called, so the activity
        // stays on screen with its layout.
        if(data!=null){

            // A return with no query counts as one that is not cancelled.
            String query = data.getQuery() == null ? "" : data.getQuery();
            Log.i("PayDebug",query);
            PayCallBackEvent payCallBackEvent;
            if(query.contains("取消")){
                payCallBackEvent = new PayCallBackEvent("cancel");
            }else{
                payCallBackEvent = new PayCallBackEvent("");
            }
            RxBus.getDefault().post(payCallBackEvent);
            finish();
        }
    }
}
