/*
 * Binding for MeetingPermissionActivity. The constructor fills the activity's image, text and
 * step-view fields from source. It attaches DebouncingOnClickListeners that forward clicks on the
 * join label, the back image and the four check labels to the activity's onClick, which branches
 * on the view id. unbind nulls the fields and removes the listeners, and throws
 * IllegalStateException on a second call.
 */
package com.obmelor.dxzhiyun.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmelor.dxzhiyun.R;

public class MeetingPermissionActivity_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind, so it also marks whether unbinding has already happened.
   */
  private MeetingPermissionActivity target;

  /**
   * This and the next five fields hold the six clickable views, so that unbind can detach their
   * listeners.
   */
  private View joinMeetingView;

  private View backView;

  private View micCheckView;

  private View voiceCheckView;

  private View cameraCheckView;

  private View xfkCheckView;

  public MeetingPermissionActivity_ViewBinding(final MeetingPermissionActivity target,
      View source) {
    this.target = target;

    // A missing id fails here with an exception naming the field, instead of leaving the field
    // null.
    target.img_mic = Utils.findRequiredViewAsType(source, R.id.img_mic, "field 'img_mic'", ImageView.class);
    target.img_voice = Utils.findRequiredViewAsType(source, R.id.img_voice, "field 'img_voice'", ImageView.class);
    target.img_camear = Utils.findRequiredViewAsType(source, R.id.img_camear, "field 'img_camear'", ImageView.class);
    target.img_xfpop = Utils.findRequiredViewAsType(source, R.id.img_xfpop, "field 'img_xfpop'", ImageView.class);
    // tv_joinmeeting is both a field and a click target, so it is found once, cast, and kept in
    // joinMeetingView.
    View joinLayout = Utils.findRequiredView(source, R.id.tv_joinmeeting, "field 'tv_joinmeeting' and method 'onClick'");
    target.tv_joinmeeting = Utils.castView(joinLayout, R.id.tv_joinmeeting, "field 'tv_joinmeeting'", TextView.class);
    joinMeetingView = joinLayout;
    joinLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Step views are bound as plain View, so any view type in the layout fits.
    target.view_step1 = Utils.findRequiredView(source, R.id.view_step1, "field 'view_step1'");
    target.view_step2 = Utils.findRequiredView(source, R.id.view_step2, "field 'view_step2'");
    target.view_step3 = Utils.findRequiredView(source, R.id.view_step3, "field 'view_step3'");
    // img_back has no field in the activity; only its click is forwarded.
    backView = Utils.findRequiredView(source, R.id.img_back, "method 'onClick'");
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The mic and voice labels get separate listeners but land in the same onClick case.
    micCheckView = Utils.findRequiredView(source, R.id.tv_mic_check, "method 'onClick'");
    micCheckView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    voiceCheckView = Utils.findRequiredView(source, R.id.tv_voice_check, "method 'onClick'");
    voiceCheckView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    cameraCheckView = Utils.findRequiredView(source, R.id.tv_camear_check, "method 'onClick'");
    cameraCheckView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_xfk_check has only a listener; the activity keeps no field for it.
    xfkCheckView = Utils.findRequiredView(source, R.id.tv_xfk_check, "method 'onClick'");
    xfkCheckView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MeetingPermissionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_mic = null;
    target.img_voice = null;
    target.img_camear = null;
    target.img_xfpop = null;
    target.tv_joinmeeting = null;
    target.view_step1 = null;
    target.view_step2 = null;
    target.view_step3 = null;

    // Detaching the listeners drops the anonymous classes' reference to target.
    joinMeetingView.setOnClickListener(null);
    joinMeetingView = null;
    backView.setOnClickListener(null);
    backView = null;
    micCheckView.setOnClickListener(null);
    micCheckView = null;
    voiceCheckView.setOnClickListener(null);
    voiceCheckView = null;
    cameraCheckView.setOnClickListener(null);
    cameraCheckView = null;
    xfkCheckView.setOnClickListener(null);
    xfkCheckView = null;
  }
}
