/*
 * Robolectric tests of order payment. A Flutter call starts PayCallBackActivity with payType and
 * payData. For alipay it opens Alipay's mini program on the order page, for wxpay it launches
 * WeChat's order mini program, and it ends early when the client is missing. Alipay's reply comes
 * back as a browsable dxxallinpaysdk link handled by AliPayTempActivity, which ends the waiting
 * payment screen with result code 1000 and an errorCode extra. A resume with no reply also ends
 * the payment after about a second.
 */
package com.obmelor.dxzhiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.obmelor.dxzhiyun.activity.AliPayTempActivity;
import com.obmelor.dxzhiyun.activity.PayCallBackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** The Alipay and WeChat order payments. */
public class PayJobsTest extends AppTest {
    /**
     * Order JSON; its paytype W01 is passed unchanged to WeChat but replaced by A02 for Alipay, as
     * the expected links show.
     */
    private static final String ORDER = "{\"cusid\":\"c1\",\"paytype\":\"W01\",\"sign\":\"s1\"}";

    /**
     * Starts the payment screen for one pay type with the order; the controller lets a test read
     * the same instance after other activities have run.
     */
    private ActivityController<PayCallBackActivity> pay(String payType) {
        return start(PayCallBackActivity.class, new Intent().putExtra("payType", payType).putExtra("payData", ORDER));
    }

    /**
     * A payment has ended when the screen is finishing, the result code is 1000 and errorCode
     * matches; these tests expect cancel for a cancelled reply and an empty code in every other
     * case.
     */
    private static void assertResult(String errorCode, PayCallBackActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertEquals(errorCode, shadowOf(activity).getResultIntent().getStringExtra("errorCode"));
    }

    @Test
    public void alipayOpensAlipayOnTheOrderPageOrAsksForItsInstall() throws Exception {
        startMain();
        call("openAndroidIosPay", "alipay", ORDER);
        Intent payIntent = nextStarted();
        assertEquals(PayCallBackActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals("alipay", payIntent.getStringExtra("payType"));
        assertEquals(ORDER, payIntent.getStringExtra("payData"));
        // Without the Alipay package installed, the screen shows an install prompt toast and
        // finishes.
        assertTrue(start(PayCallBackActivity.class, payIntent).get().isFinishing());
        assertEquals("请先安装支付宝客户端", ShadowToast.getTextOfLatestToast());

        install("com.eg.android.AlipayGphone");
        start(PayCallBackActivity.class, payIntent);
        // The expected query is encoded twice: the order JSON with paytype A02 is URL-encoded into
        // payinfo=..., and that whole string is encoded again as the query value.
        String payinfo = "payinfo=" + URLEncoder.encode("{\"cusid\":\"c1\",\"paytype\":\"A02\",\"sign\":\"s1\"}", "UTF-8");
        assertEquals("alipays://platformapi/startapp?appId=YOUR_ALIPAY_MINI_APP_ID&page=pages/orderDetail/orderDetail"
                        + "&thirdPartSchema=dxxallinpaysdk%3A%2F%2Fsdk%2F&query=" + URLEncoder.encode(payinfo, "UTF-8"),
                nextStarted().getData().toString());
    }

    @Test
    public void alipaysReturnEndsThePaymentWithItsCode() {
        install("com.eg.android.AlipayGphone");
        ActivityController<PayCallBackActivity> cancelled = pay("alipay");
        // The result text in this reply is the one that maps to errorCode cancel.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("dxxallinpaysdk://sdk/?result=用户取消"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must route this browsable link to AliPayTempActivity.
        assertEquals(AliPayTempActivity.class.getName(), app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        assertTrue(start(AliPayTempActivity.class, back).get().isFinishing());
        assertResult("cancel", cancelled.get());

        ActivityController<PayCallBackActivity> paid = pay("alipay");
        // An intent with no data leaves the reply activity open, and the payment keeps waiting.
        assertFalse(start(AliPayTempActivity.class, new Intent()).get().isFinishing());
        assertFalse(paid.get().isFinishing());
        // A result other than the cancel text ends the payment with an empty code.
        start(AliPayTempActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dxxallinpaysdk://sdk/?result=ok")));
        assertResult("", paid.get());

        ActivityController<PayCallBackActivity> bare = pay("alipay");
        // A link with no result parameter still finishes and ends the payment with an empty code.
        assertTrue(start(AliPayTempActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dxxallinpaysdk://sdk/"))).get().isFinishing());
        assertResult("", bare.get());
    }

    @Test
    public void payCallBackEndsASecondAfterTheUserCameBackWithoutAReturn() throws Exception {
        install("com.eg.android.AlipayGphone");
        ActivityController<PayCallBackActivity> controller = pay("alipay");
        // A pause and resume, as when the user comes back from Alipay, starts the wait: at about
        // 300 ms the screen is still open, and after about 1300 ms in total it has ended with an
        // empty code.
        controller.pause().resume();
        Thread.sleep(300);
        idle();
        assertFalse(controller.get().isFinishing());
        Thread.sleep(1000);
        idle();
        assertResult("", controller.get());
    }

    @Test
    public void wxpayOrderGoesToTheOrderMiniProgramOrTellsFlutterWeChatIsMissing() {
        // Without WeChat installed, the screen finishes and tells Flutter on androidIosBackMeeting
        // with initWeChatUnInstall and an empty argument.
        assertTrue(pay("wxpay").get().isFinishing());
        assertEquals("androidIosBackMeeting initWeChatUnInstall ", toDart.get(0));

        install("com.tencent.mm");
        // Registers the fake WeChat provider from WeChatJobsTest so the launch is recorded in its
        // launches list; the list is cleared first so index 0 is this launch.
        Robolectric.setupContentProvider(WeChatJobsTest.WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        WeChatJobsTest.launches.clear();
        pay("wxpay");
        // Every order field is put into the mini-program path as a query parameter in a fixed
        // order; fields missing from the order read null, while cusid, paytype and sign keep their
        // values.
        assertEquals("launchWXMiniprogram YOUR_WECHAT_APP_ID YOUR_MINI_PROGRAM_ID pages/orderDetail/orderDetail?cusid=c1"
                + "&appid=null&orgid=null&version=null&trxamt=null&reqsn=null&innerappid=null&notify_url=null&body=null"
                + "&signtype=null&validtime=null&randomstr=null&paytype=W01&sign=s1 0 ", WeChatJobsTest.launches.get(0));
    }
}
