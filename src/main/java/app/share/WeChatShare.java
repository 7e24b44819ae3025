/*
 * Builds WeChat share and launch requests from the app's share parameters and passes each one to
 * DXApplication.api through sendReq. Most share methods first check that WeChat is installed and
 * show a toast if it is not. Web page and mini-program shares then follow one pattern: build the
 * media object and cut the title to 30 characters. They then either attach the bundled default
 * icon as the thumbnail and send at once, or load a remote image with Glide at 160x160 and send
 * from the load callback. The FromJson variants first parse the params string with Gson into
 * AppShareParams.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.config.AppConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obmelor.dxzhiyun.DXApplication;
import com.obmelor.dxzhiyun.entity.AppShareInfo;
import com.obmelor.dxzhiyun.entity.AppShareParams;
import com.obmelor.dxzhiyun.entity.MiniParams;
import com.obmelor.dxzhiyun.entity.PayData;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import io.dcloud.uniplugin.AppShare;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * 作用描述:微信分享工具类
 */

public class WeChatShare {


    /**
     * Encodes a bitmap as PNG bytes in memory; the result is used as a WeChat message thumbnail.
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 70 and the output size
        // depends only on the bitmap's pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 70, bmpStream);
        return bmpStream.toByteArray();
    }


    private static String buildShareUrl(String path) {
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            return path;
        }
        // Anything that is not already an http or https URL, including a relative route or query,
        // is treated as the fragment query of the share base.
        return "https://share.example/#/home#/?" + path;
    }

    /**
     * The top-level image URL wins; the nested shareInfo image is used only when the top-level one
     * is null or empty and shareInfo exists. The result may still be null or empty, and callers
     * use that to pick the default icon.
     */
    private static String getShareImageUrl(AppShareParams appShareParams) {
        String imageUrl = appShareParams.getImageUrl();
        AppShareParams.ShareInfo shareInfo = appShareParams.getShareInfo();
        if (TextUtils.isEmpty(imageUrl) && shareInfo != null) {
            imageUrl = shareInfo.getImageUrl();
        }
        return imageUrl;
    }

    /**
     * Uses the same fallback order as the image lookup: top-level title first, then shareInfo's
     * title.
     */
    private static String getShareTitle(AppShareParams appShareParams) {
        String title = appShareParams.getTitle();
        AppShareParams.ShareInfo shareInfo = appShareParams.getShareInfo();
        if (TextUtils.isEmpty(title) && shareInfo != null) {
            title = shareInfo.getTitle();
        }
        // Never returns null, so callers can call length() on the title without a check.
        return TextUtils.isEmpty(title) ? "" : title;
    }


    /**
     * 图文分享(支持图片  文字同享)
     *
     * @param context
     * @param appShare
     */
    public static void shareImagesToWeChat(Context context, AppShareInfo appShare) {
        // Image sharing is delegated to WeChatShareUtils once installation is confirmed.
        boolean isInstall = WeChatShareUtils.isWeChatInstalled(context);
        if (!isInstall) {
            Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
            return;
        }

        // The flag is false exactly when type is "4", which is the same value that
        // shareBase64Image sends to a chat instead of the timeline.
        WeChatShareUtils.shareImages(context, appShare.getImgs(), !appShare.getType().equals("4"));
    }

    /**
     * Shares a mini-program card to a WeChat chat. The thumbnail is the default icon when no logo
     * URL is given; otherwise it is the logo fetched by Glide.
     */
    public static void shareMiniProgram(final Context context, MiniParams appShare) {
        final WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.qq.com"; // 低版本微信打开该页面
        miniProgramObj.miniprogramType = AppConfig.MINI_PROGRAM_TYPE;
        miniProgramObj.userName = appShare.getMiniProgramId();     // 小程序的原始ID
        miniProgramObj.path = appShare.getPath();            //小程序页面路径

        final WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        // A null or empty title becomes "". Longer than 30 characters is cut to the first 30 plus
        // "...", so a 40-character title becomes 33 characters.
        String title = TextUtils.isEmpty(appShare.getTitle()) ? "" : appShare.getTitle();
        if (title.length() > 30) {
            title = title.substring(0, 30) + "...";
        }
        msg.title = title;
        msg.description = context.getResources().getString(com.tencent.tcic.R.string.app_name);
        // With no logo the request is sent synchronously; otherwise sending waits for the image,
        // so this method returns before the share happens.
        if (TextUtils.isEmpty(appShare.getLogo())) {
            msg.thumbData = toPngBytes(BitmapFactory.decodeResource(context.getResources(),
                    com.obmelor.dxzhiyun.R.mipmap.ic_share_default));
            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = context.getResources().getString(com.tencent.tcic.R.string.app_name);
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            DXApplication.api.sendReq(req);
        } else {
            // msg is final and captured by the callback, which sets thumbData and only then builds
            // and sends the request. If Glide never delivers a bitmap, onResourceReady is not
            // called and nothing is sent.
            final SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super
                        Bitmap> transition) {
                    msg.thumbData = toPngBytes(resource);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = context.getResources().getString(com.tencent.tcic.R.string.app_name);
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    DXApplication.api.sendReq(req);
                }
            };
            // override(160, 160) asks Glide to scale the image to that size, which keeps the PNG
            // thumbnail bytes small.
            Glide.with(context).asBitmap()
                    .load(appShare.getLogo())
                    .override(160, 160)
                    .into(target);
        }
    }

    // 打开订单详情小程序时使用的版本类型
    static int orderDetailMiniProgramType;

    /**
     * Same flow as shareMiniProgram, but its parameters come from the JSON text in
     * appShare.getParams(), and the description is fixed text.
     */
    public static void shareMiniProgramFromJson(final Context context, AppShare appShare) {
        boolean isInstall = WeChatShareUtils.isWeChatInstalled(context);
        if (!isInstall) {
            Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
        } else {
            // Gson maps the JSON keys onto AppShareParams fields; keys that are missing leave
            // those fields null.
            AppShareParams appShareParams = new Gson().fromJson(appShare.getParams(), AppShareParams.class);

            final WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 低版本微信打开该页面
            miniProgramObj.miniprogramType = AppConfig.MINI_PROGRAM_TYPE;
            miniProgramObj.userName = appShareParams.getMiniProgramId();     // 小程序的原始ID
            miniProgramObj.path = appShareParams.getPath();            //小程序页面路径

            final WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            // The title falls back to shareInfo through getShareTitle.
            String title = getShareTitle(appShareParams);
            if (title.length() > 30) {
                title = title.substring(0, 30) + "...";
            }
            msg.title = title;
            msg.description = "示例应用";
            // The thumbnail choice reads only the top-level image URL, without the shareInfo
            // fallback that the web page shares use.
            if (TextUtils.isEmpty(appShareParams.getImageUrl())) {
                msg.thumbData = toPngBytes(BitmapFactory.decodeResource(context.getResources(),
                        com.obmelor.dxzhiyun.R.mipmap.ic_share_default));
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = context.getResources().getString(com.tencent.tcic.R.string.app_name);
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                DXApplication.api.sendReq(req);
            } else {
                final SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super
                            Bitmap> transition) {
                        msg.thumbData = toPngBytes(resource);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = context.getResources().getString(com.tencent.tcic.R.string.app_name);
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        DXApplication.api.sendReq(req);
                    }
                };
                Glide.with(context).asBitmap().
                        load(appShareParams.getImageUrl()).
                        override(160, 160).
                        into(target);
            }

        }
    }


    /**
     * Shares one base64-encoded image. Type "4" sends it to a chat and any other type sends it to
     * the timeline.
     */
    public static void shareBase64Image(Context context, AppShareInfo appShare) {
        boolean isInstall = WeChatShareUtils.isWeChatInstalled(context);
        if (!isInstall) {
            Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
        } else {

            // A non-empty imgs list takes priority: its first entry overwrites img. Otherwise an
            // empty or null img ends the method silently.
            if (appShare.getImgs() != null && appShare.getImgs().size() > 0) {
                appShare.setImg(appShare.getImgs().get(0));
            } else {
                if (appShare.getImg() == null || appShare.getImg().equals("")) {
                    return;
                }
            }
            try {
                String imgStr = appShare.getImg();
                // Strips a data-URI prefix for png, jpeg or jpg so only the base64 payload reaches
                // the decoder. Any other prefix is left in place, the decoder throws, and the
                // catch below ends the share without sending.
                imgStr = imgStr.replace("data:image/png;base64,", "");
                imgStr = imgStr.replace("data:image/jpeg;base64,", "");
                imgStr = imgStr.replace("data:image/jpg;base64,", "");
                // The basic decoder rejects line breaks or characters outside the standard base64
                // alphabet by throwing IllegalArgumentException.
                byte[] imgByte = Base64.getDecoder().decode(imgStr.getBytes());
                // BitmapFactory returns null when the bytes do not form a supported image.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                WXImageObject imageObject = new WXImageObject(bitmap);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObject;
                // The thumbnail is always the bundled default icon, not a scaled copy of the
                // shared image.
                msg.thumbData = toPngBytes(BitmapFactory.decodeResource(context.getResources(),
                        com.obmelor.dxzhiyun.R.mipmap.ic_share_default));

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = context.getResources().getString(com.tencent.tcic.R.string.app_name);
                req.message = msg;
                // getType() is compared without a null check, so a share info without a type
                // throws here, inside the try.
                if (appShare.getType().equals("4")) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                DXApplication.api.sendReq(req);
            } catch (Exception e) {

            }

        }
    }


    /**
     * 图文分享
     *
     * @param context
     * @param appShare 分享参数
     */
    public static void shareWebpage(final Context context, AppShareParams appShare) {
        boolean isInstall = WeChatShareUtils.isWeChatInstalled(context);


        if (!isInstall) {
            Log.i("devlog", "unstall");
            Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            // buildShareUrl passes absolute URLs through and turns anything else into a link under
            // the share base.
            webpage.webpageUrl = buildShareUrl(appShare.getPath());
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.description = "";
            String title = getShareTitle(appShare);
            if (title.length() > 30) {
                title = title.substring(0, 30) + "...";
            }
            msg.title = title;
            // The image URL falls back to shareInfo's image. Its emptiness decides between an
            // immediate send with the default icon and a send after Glide loads the remote image.
            String imageUrl = getShareImageUrl(appShare);
            if (TextUtils.isEmpty(imageUrl)) {
                msg.thumbData = toPngBytes(BitmapFactory.decodeResource(context.getResources(),
                        com.obmelor.dxzhiyun.R.mipmap.ic_share_default));
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = context.getResources().getString(com.tencent.tcic.R.string.app_name);
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                DXApplication.api.sendReq(req);
            } else {
                // The callback runs after the method has returned; context is captured so the app
                // name can be read when the request is built.
                final SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<?
                            super Bitmap> transition) {
                        msg.thumbData = toPngBytes(resource);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = context.getResources().getString(com.tencent.tcic.R.string.app_name);
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        DXApplication.api.sendReq(req);
                    }
                };
                Glide.with(context).asBitmap().load(imageUrl).override(160, 160).into(target);
            }
        }
    }

    /**
     * Same flow as shareWebpage, except that the parameters are parsed from the JSON in
     * appShare.getParams() first.
     */
    public static void shareWebpageFromJson(final Context context, AppShare appShare) {
        boolean isInstall = WeChatShareUtils.isWeChatInstalled(context);
        if (!isInstall) {
            Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            // Gson parses the params text before the install branch continues, and the parsed
            // object supplies the path, title and image.
            AppShareParams appShareParams = new Gson().fromJson(appShare.getParams(), AppShareParams.class);
            webpage.webpageUrl = buildShareUrl(appShareParams.getPath());
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.description = "";
            String title = getShareTitle(appShareParams);
            if (title.length() > 30) {
                title = title.substring(0, 30) + "...";
            }
            msg.title = title;
            String imageUrl = getShareImageUrl(appShareParams);
            if (TextUtils.isEmpty(imageUrl)) {
                msg.thumbData = toPngBytes(BitmapFactory.decodeResource(context.getResources(),
                        com.obmelor.dxzhiyun.R.mipmap.ic_share_default));
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = context.getResources().getString(com.tencent.tcic.R.string.app_name);
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                DXApplication.api.sendReq(req);
            } else {
                final SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<?
                            super Bitmap> transition) {
                        msg.thumbData = toPngBytes(resource);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = context.getResources().getString(com.tencent.tcic.R.string.app_name);
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        DXApplication.api.sendReq(req);
                    }
                };
                Glide.with(context).asBitmap().load(imageUrl).override(160, 160).into(target);
            }
        }
    }

    /**
     * Opens a mini program directly, without a share card and without checking that WeChat is
     * installed, using the id and path from mp.
     */
    public static void launchMiniProgram(MiniParams mp) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = mp.getMiniProgramId();
        req.path = mp.getPath();
        req.miniprogramType = AppConfig.MINI_PROGRAM_TYPE;// 可选打开 开发版，体验版和正式版
        DXApplication.api.sendReq(req);
    }

    /**
     * Opens the order detail page of a mini program, passing the payment fields as a query string.
     */
    public static void launchOrderDetail(PayData payData) {
        // Builds 14 key=value pairs joined by "&" in a fixed order, for example
        // "cusid=..&appid=..", with each value appended exactly as its getter returns it.
        StringBuffer buffer = new StringBuffer();
        buffer.append("cusid=" + payData.getCusid());
        buffer.append("&appid=" + payData.getAppid());
        buffer.append("&orgid=" + payData.getOrgid());
        buffer.append("&version=" + payData.getVersion());
        buffer.append("&trxamt=" + payData.getTrxamt());
        buffer.append("&reqsn=" + payData.getReqsn());
        buffer.append("&innerappid=" + payData.getInnerappid());
        buffer.append("&notify_url=" + payData.getNotify_url());
        buffer.append("&body=" + payData.getBody());
        buffer.append("&signtype=" + payData.getSigntype());
        buffer.append("&validtime=" + payData.getValidtime());
        buffer.append("&randomstr=" + payData.getRandomstr());
        buffer.append("&paytype=" + payData.getPaytype());
        buffer.append("&sign=" + payData.getSign());

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";
        // The page path and the query are joined with "?", so the page receives each payment field
        // as a query parameter.
        req.path = "pages/orderDetail/orderDetail?" + buffer.toString();
        // Uses orderDetailMiniProgramType rather than AppConfig.MINI_PROGRAM_TYPE, which every other
        // launch and share uses.
        req.miniprogramType = orderDetailMiniProgramType;// 可选打开 开发版，体验版和正式版
        DXApplication.api.sendReq(req);
    }


}
