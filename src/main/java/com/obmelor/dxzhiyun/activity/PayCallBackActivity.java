/*
 * Starts a payment in an external app and reports the outcome to the caller as activity result
 * 1000 with an "errorCode" extra. onCreate reads the "payData" JSON and "payType" extras: "wxpay"
 * goes to the WeChat order-detail launch, and any other type goes to startAlipay, each after
 * checking that the target app is installed. The outcome arrives in one of two ways. Either a
 * PayCallBackEvent comes over RxBus, or the user returns (onPause then onPostResume) with no event
 * and a one-second timer finishes with an empty errorCode. The paused flag is shared by both
 * paths, and onDestroy unregisters the bus subscription and disposes the timer.
 */
package com.obmelor.dxzhiyun.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.rxbus.RxBus;
import com.obmelor.dxzhiyun.DXApplication;
import com.obmelor.dxzhiyun.R;
import com.obmelor.dxzhiyun.entity.PayData;
import com.obmelor.dxzhiyun.event.PayCallBackEvent;
import com.google.gson.Gson;

import io.dcloud.uniplugin.PayEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import app.share.WeChatChecker;
import app.share.WeChatShareUtils;
import app.share.WeChatShare;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class PayCallBackActivity extends AppCompatActivity {

    /**
     * Raw JSON from the "payData" extra, also handed to startAlipay inside a PayEvent.
     */
    String payData = "";
    /**
     * Set in onPause and cleared by the bus event; the return timer finishes the activity only
     * while it is still true.
     */
    boolean paused = false;
    String payType = "";

    Disposable timerDisposable;

    public void startAlipay(PayEvent payEvent) throws UnsupportedEncodingException {

        PayData payData = new Gson().fromJson(payEvent.getPayData(), PayData.class);
        payData.setPaytype("A02");

        Log.i("jsonString", payEvent.getPayData());
        String info = "payinfo=" +
                URLEncoder.encode(new Gson().toJson(payData), "UTF-8");
        info = URLEncoder.encode(info, "UTF-8");
        try {
            StringBuffer scheme = new StringBuffer();
            scheme.append("alipays://platformapi/startapp?");
            scheme.append("appId=");
            scheme.append("YOUR_ALIPAY_MINI_APP_ID");
            scheme.append("&");
            scheme.append("page=");
            scheme.append("pages/orderDetail/orderDetail&thirdPartSchema=");
            // The return scheme is encoded so its "://" and "/" stay inside the thirdPartSchema
            // value instead of splitting the link.
            scheme.append(URLEncoder.encode("dxxallinpaysdk://sdk/", "UTF-8"));
            scheme.append("&");
            scheme.append("query=");
            scheme.append(info);

            Log.i("qrs", scheme.toString());
            // Only the encoding exception is caught here; a scheme that no app handles makes
            // startActivity throw ActivityNotFoundException.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme.toString())));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_call_back);
        // Shrinks the window to 1x1 pixels so the activity is effectively invisible while the
        // payment app is in front.
        getWindow().setLayout(1, 1);
        payData = getIntent().getStringExtra("payData");
        payType = getIntent().getStringExtra("payType");
        PayData parsedPayData = new Gson().fromJson(payData, PayData.class);
        // payType must be present, since a missing extra throws here; every value other than
        // "wxpay" takes the Alipay path.
        if (payType.equals("wxpay")) {
            if (!WeChatShareUtils.isWeChatInstalled(this)) {
                // Tells the Flutter side over the "androidIosBackMeeting" channel that WeChat is
                // missing; this needs DXApplication.app and its flutterEngineInstance to exist.
                new MethodChannel(DXApplication.app.flutterEngineInstance.getDartExecutor().getBinaryMessenger(), "androidIosBackMeeting").invokeMethod("initWeChatUnInstall", "");
                finish();
            } else {

                WeChatShare.launchOrderDetail(parsedPayData);
            }
        } else {
            if (!WeChatChecker.isAlipayInstalled(this)) {
                Toast.makeText(this, "请先安装支付宝客户端", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                try {
                    startAlipay(new PayEvent(payType, payData));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // Clearing paused before finishing keeps a pending return timer from also setting a result
        // when its second runs out.
        RxBus.getDefault().subscribe(this, new RxBus.Callback<PayCallBackEvent>() {
            @Override
            public void onEvent(PayCallBackEvent event) {

                paused = false;

                Intent intent = new Intent();
                intent.putExtra("errorCode", event.getErrorCode());
                setResult(1000, intent);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
        // Disposing stops a pending timer from calling setResult and finish after the activity is
        // destroyed.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks that another app took the foreground, so the next onPostResume starts the timeout.
        paused = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // After a plain onCreate, paused is still false, so the timer starts only on a return from
        // the background. intervalRange(0, 1, 1, 1, SECONDS) emits the single value 0 after one
        // second and then completes.
        if (paused) {
            // 返回页面后若未收到支付回调，一秒后以空错误码结束
            timerDisposable = Observable.intervalRange(0L, 1L, 1, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            Log.i("qrs", aLong + "");
                        }
                    }).doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            // Rechecked because a bus event may have arrived and cleared the flag
                            // during the one-second wait.
                            if (paused) {

                                Intent intent = new Intent();
                                intent.putExtra("errorCode", "");
                                setResult(1000, intent);
                                finish();
                            }
                        }
                    }).subscribe();
        }
    }
}
