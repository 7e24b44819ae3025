/*
 * Pre-meeting checklist: the user checks the microphone/speaker, then the camera, then may join
 * with the "meetingParams" extra. Each check first shows a PermissionGuide explanation and, on
 * confirm, asks for the runtime permission through PermissionUtils. Grants show the step icons and
 * set micGranted and cameraGranted. refreshPermissionState rereads both permissions in initViews
 * and on every onPostResume, so a grant made in app settings shows on return. Joining requires
 * both flags and goes through TxMeetingUtil, calling checkX5Init instead of joinMeeting while
 * isX5Init is false.
 */
package com.obmelor.dxzhiyun.activity;

import android.Manifest;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obmelor.dxzhiyun.DXApplication;
import com.obmelor.dxzhiyun.R;

import permission.PermissionCallback;
import permission.PermissionUtils;

import io.dcloud.uniplugin.TxMeetingUtil;

import java.util.List;

import dialog.PermissionGuide;

public class MeetingPermissionActivity extends BaseDxActivity implements View.OnClickListener {

    @BindView(R.id.img_mic)
    ImageView img_mic;
    @BindView(R.id.img_voice)
    ImageView img_voice;
    @BindView(R.id.img_camear)
    ImageView img_camear;
    @BindView(R.id.img_xfpop)
    ImageView img_xfpop;
    @BindView(R.id.tv_joinmeeting)
    TextView tv_joinmeeting;
    @BindView(R.id.view_step1)
    View view_step1;
    @BindView(R.id.view_step2)
    View view_step2;
    @BindView(R.id.view_step3)
    View view_step3;
    private String pendingTitle="";

    /**
     * Holds the most recent guide; a new one is created on each check tap while the permission is
     * missing.
     */
    PermissionGuide permissionHelper;

    @Override
    public void beforeSetContent() {
        super.beforeSetContent();
        // On tablets the white tint is turned off here, before setContentView reads the flag.
        if(DXApplication.isTablet(this)) {
            disableStatusBarTint();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Set to true in refreshPermissionState and the grant callbacks; nothing in this class sets
     * them back to false.
     */
    boolean micGranted = false;
    boolean cameraGranted = false;

    /**
     * Set once a permission was denied; a later denial while set opens the app settings.
     */
    boolean audioRequested = false;
    boolean cameraRequested = false;

    @Override
    @OnClick(value = {
            R.id.img_back,R.id.tv_mic_check,R.id.tv_voice_check,R.id.tv_camear_check,R.id.tv_xfk_check,R.id.tv_joinmeeting
    })
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_mic_check:
            case R.id.tv_voice_check:
                // The mic and voice rows share the single RECORD_AUDIO permission. When it is
                // already held, the tap does nothing.
                if(!PermissionUtils.hasPermission(this,Manifest.permission.RECORD_AUDIO)){
                    permissionHelper = new PermissionGuide(MeetingPermissionActivity.this, rootView, new PermissionGuide.Callback() {
                        @Override
                        public void onSuccess() {
                            // Confirm path of the guide: if RECORD_AUDIO is held by then, the step
                            // icons are shown directly; otherwise the system prompt is requested.
                            if(PermissionUtils.hasPermission(MeetingPermissionActivity.this,Manifest.permission.RECORD_AUDIO)) {
                                img_mic.setVisibility(View.VISIBLE);
                                img_voice.setVisibility(View.VISIBLE);
                                view_step1.setVisibility(View.VISIBLE);
                            }else{
                                requestAudioPermission();
                            }
                        }
                        // Declining the guide leaves icons and flags unchanged.
                        @Override
                        public void onCancel() {
                        }
                    });
                    permissionHelper.show("我们需要您的扬声器/麦克风权限，将用于视频会议会话，是否同意?");
                }
                break;
            case R.id.tv_xfk_check:
                // Enforces step order: mic first, then camera.
                if (!micGranted) {
                    showToast("请先完成扬声器/麦克风检测");
                    return;
                }
                if (!cameraGranted) {
                    showToast("请先完成摄像头检测");
                    return;
                }
                break;
            case R.id.tv_camear_check:
                // The camera check stays locked until the audio step has set micGranted.
                if(!micGranted){
                    showToast("请先完成扬声器/麦克风检测");
                    return;
                }
                if(!PermissionUtils.hasPermission(this,Manifest.permission.CAMERA)){
                    permissionHelper = new PermissionGuide(MeetingPermissionActivity.this, rootView, new PermissionGuide.Callback() {
                        @Override
                        public void onSuccess() {
                            // Shows only img_camear here; view_step2 and cameraGranted are set by
                            // refreshPermissionState or by the request callback.
                            if(PermissionUtils.hasPermission(MeetingPermissionActivity.this,Manifest.permission.CAMERA)){
                                img_camear.setVisibility(View.VISIBLE);
                            }else{
                                requestCameraPermission();
                            }
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                    permissionHelper.show("我们需要您的摄像头权限，将用于视频会议会话，是否同意?");
                }
                break;
            case R.id.tv_joinmeeting:
                // Both flags must be true. Example: mic granted and camera not gives the toast and
                // no join.
                if(!(micGranted&&cameraGranted)){
                    showToast("请先进行权限检测");
                    return;
                }
                // While isX5Init is false, checkX5Init receives the params instead of joinMeeting.
                if(!TxMeetingUtil.isX5Init) {
                    TxMeetingUtil.checkX5Init(this, meetingParams);
                }else{
                    TxMeetingUtil.joinMeeting(this,meetingParams);
                }
                break;
        }
    }

    String pendingSubtitle="";
    String pendingHint="";

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Rereading on every resume picks up a permission granted in the settings screen that a
        // second denial opens.
        refreshPermissionState();
    }

    /**
     * Replaced in initViews by getStringExtra, which gives null when the intent lacks the extra.
     */
    private String meetingParams = "";

    @Override
    public void initViews() {
        hideTitleBar();
        meetingParams = getIntent().getStringExtra("meetingParams");
        refreshPermissionState();
    }

    /**
     * Syncs icons and granted flags with the actual permission state.
     */
    public void refreshPermissionState() {
        // Only switches indicators on; a missing permission leaves the earlier icons and flags as
        // they are, and view_step3 is not touched.
        if(PermissionUtils.hasPermission(this,Manifest.permission.RECORD_AUDIO)){
            img_mic.setVisibility(View.VISIBLE);
            img_voice.setVisibility(View.VISIBLE);
            view_step1.setVisibility(View.VISIBLE);
            micGranted = true;
        }

        if(PermissionUtils.hasPermission(this,Manifest.permission.CAMERA)){
            img_camear.setVisibility(View.VISIBLE);
            view_step2.setVisibility(View.VISIBLE);
            cameraGranted = true;
        }
    }

    /**
     * Asks the system for CAMERA; the result arrives through the callback rather than a return
     * value.
     */
    public void requestCameraPermission(){
        PermissionUtils.request(this)
                .permission(Manifest.permission.CAMERA)
                .callback(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            img_camear.setVisibility(View.VISIBLE);
                            view_step2.setVisibility(View.VISIBLE);
                            cameraGranted = true;
                            // Also rereads the audio permission, keeping both steps in sync after
                            // a grant.
                            refreshPermissionState();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // The first denial only marks it; a second one opens the app settings.
                        if(cameraRequested){
                            PermissionUtils.openAppSettings(MeetingPermissionActivity.this);
                        }
                        cameraRequested = true;
                    }
                });
    }

    /**
     * Asks the system for RECORD_AUDIO; same flow as requestCameraPermission, with audioRequested
     * as the denial marker.
     */
    public void requestAudioPermission(){
        PermissionUtils.request(this)
                .permission(Manifest.permission.RECORD_AUDIO)
                .callback(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            img_mic.setVisibility(View.VISIBLE);
                            img_voice.setVisibility(View.VISIBLE);
                            view_step1.setVisibility(View.VISIBLE);
                            micGranted = true;
                            // Also rereads the camera permission, which can show step two if the
                            // camera was already granted.
                            refreshPermissionState();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // The first denial only marks it; a second one opens the app settings.
                        if(audioRequested){
                            PermissionUtils.openAppSettings(MeetingPermissionActivity.this);
                        }
                        audioRequested = true;
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_meeting_permission;
    }
}
