/*
 * Shows an H5 page from the "url" extra in a WebView with JavaScript, DOM storage and autoplay
 * enabled, keeping each navigation inside the view. Fullscreen video from the WebChromeClient
 * moves into a black FullscreenHolder on the decor view in landscape, with the WebView hidden
 * until exitFullscreen reverses each step. Camera or microphone requests from the page's own host
 * are granted at once when the app holds both permissions. Otherwise they wait in
 * pendingPermissionRequest during a runtime request with code 100 and are settled in
 * onRequestPermissionsResult. Back leaves fullscreen first, then walks web history, then closes
 * the activity.
 */
package com.obmelor.dxzhiyun.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.obmelor.dxzhiyun.R;

public class WebviewActivity extends BaseDxActivity {
    /**
     * Black container that enterFullscreen lays over the whole decor view to hold the page's
     * fullscreen video.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consuming every touch keeps taps from reaching the hidden WebView and layout beneath
            // the overlay.
            return true;
        }
    }

    /**
     * Non-null exactly while fullscreen is shown; enterFullscreen sets it together with
     * fullscreenContainer and exitFullscreen clears both.
     */
    private View customView; // 全屏视图
    private FrameLayout fullscreenContainer; // 自定义容器
    /**
     * Saved on entry and called on exit so the WebView learns the custom view was removed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback; // 视图隐藏回调
    /**
     * One match-parent params object shared by both addView calls in enterFullscreen.
     */
    protected static final FrameLayout.LayoutParams FULLSCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Assigned by WebviewActivity_ViewBinding from R.id.webview.
     */
    @BindView(R.id.webview)
    WebView mWebView;
    /**
     * The single web request waiting on the runtime permission result; a newer media request
     * replaces it.
     */
    private PermissionRequest pendingPermissionRequest;

    @Override
    public void initViews() {
        setTitleText("超人课堂");
        String url = getIntent().getStringExtra("url");
        initWebView(url);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    private void initWebView(String url) {
        // 启用JavaScript（H5必备）
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 启用DOM存储（部分H5需要）
        webSettings.setDomStorageEnabled(true);
        // 设置允许访问文件
        webSettings.setAllowFileAccess(true);
        // 加载H5页面需要的设置
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 允许媒体自动播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // 设置WebViewClient，在WebView内加载页面而非外部浏览器
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every navigation, whatever its scheme, is loaded into this same WebView;
                // returning true stops the default handling.
                view.loadUrl(request.getUrl().toString());
                return true; // 表示WebView自己处理URL加载
            }
        });
        // 设置WebChromeClient监听全屏事件
        mWebView.setWebChromeClient(new WebChromeClient() {
            // 进入全屏模式
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                enterFullscreen(view, callback);
            }

            // 退出全屏模式
            @Override
            public void onHideCustomView() {
                exitFullscreen();
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // 判断是否为课程页面自己的音视频权限请求
                boolean isMediaPermission = (request.getResources()[0].equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                        || request.getResources()[0].equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
                        && TextUtils.equals(Uri.parse(url).getHost(), request.getOrigin().getHost());

                // The request is saved even when granted right away, and only a permission result
                // clears it.
                if (isMediaPermission) {
                    // 保存请求，待权限回调后处理
                    pendingPermissionRequest = request;
                    if (hasMediaPermissions()) {
                        // 已有权限，直接授予
                        request.grant(request.getResources());
                    } else {
                        // 没有权限，发起动态权限申请
                        requestMediaPermissions();
                    }
                } else {
                    request.deny(); // 拒绝其他类型及其他网站的权限
                }
            }
        });
        // 加载H5页面
        mWebView.loadUrl(url);
    }

    /**
     * 请求麦克风和摄像头权限
     */
    private void requestMediaPermissions() {
        // Request code 100 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                100
        );
    }


    /**
     * 设置/取消全屏标志
     */
    private void setFullscreenFlag(boolean isFullscreen) {
        // Passing true yields 0 under the FLAG_FULLSCREEN mask, which clears the flag and shows
        // the status bar, while false sets it; enterFullscreen therefore passes false and
        // exitFullscreen passes true.
        int flag = isFullscreen ?
                0 :
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(
                flag,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 检查是否已有麦克风和摄像头权限
     */
    private boolean hasMediaPermissions() {
        // Both camera and microphone must be granted; either one missing triggers the runtime
        // request.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED;
    }

    // 退出全屏逻辑
    public void exitFullscreen() {
        // Ignores calls when not in fullscreen, such as a repeated onHideCustomView.
        if (customView == null) return;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 恢复竖屏
        setFullscreenFlag(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        // Removes the holder, and the video view inside it, from the decor before the WebView is
        // told the custom view is hidden.
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        mWebView.setVisibility(View.VISIBLE); // 恢复WebView可见性
    }

    // 进入全屏逻辑
    public void enterFullscreen(View view, WebChromeClient.CustomViewCallback callback) {
        // A second show request while one is active is refused by reporting its view hidden at
        // once, leaving the current fullscreen view in place.
        if (customView != null) {
            callback.onCustomViewHidden();
            return; // 避免重复进入全屏
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 强制横屏
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(this);
        // The video view is wrapped in the holder first, then the holder is laid over the full
        // decor view.
        fullscreenContainer.addView(view, FULLSCREEN_PARAMS);
        decor.addView(fullscreenContainer, FULLSCREEN_PARAMS);
        customView = view;
        setFullscreenFlag(false);
        customViewCallback = callback;
        mWebView.setVisibility(View.GONE); // 隐藏WebView避免遮挡
    }

    // 处理返回键，优先退出全屏
    @Override
    public void onBackPressed() {
        // Fullscreen is left before web history is used, and the activity closes only when the
        // WebView cannot go back.
        if (customView != null) {
            exitFullscreen();
        } else if (mWebView.canGoBack()) { // 支持H5内部返回
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    // 清理WebView资源
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Releases the WebView after the base class finishes its own teardown; skipped when
            // the field is null.
            mWebView.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are left to the super call.
        if (requestCode == 100) {
            boolean allGranted = true;
            // 检查所有权限是否都授予
            for (int result : grantResults) {
                // A single denied entry for RECORD_AUDIO or CAMERA makes allGranted false, and the
                // page's request is then denied.
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            // Grants exactly the resources the page asked for, which may be fewer than the two
            // runtime permissions.
            if (allGranted && pendingPermissionRequest != null) {
                // 授予之前保存的权限请求
                pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
                Toast.makeText(this, "权限已开启", Toast.LENGTH_SHORT).show();
            } else {
                // 提示用户开启权限
                Toast.makeText(this, "请开启麦克风/摄像头权限", Toast.LENGTH_LONG).show();
                if (pendingPermissionRequest != null) {
                    pendingPermissionRequest.deny();
                }
            }
            // Cleared so a later result cannot answer a request already granted or denied.
            pendingPermissionRequest = null; // 清空待处理请求
        }
    }
}
