package app.share;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the payment apps are on the phone; for WeChat see WeChatShareUtils.isWeChatInstalled.
 */
public class WeChatChecker {
    public static boolean isAlipayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
