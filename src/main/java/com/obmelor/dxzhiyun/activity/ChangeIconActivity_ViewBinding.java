/*
 * ButterKnife-style binding for ChangeIconActivity. The constructor finds the views in source,
 * stores them in the activity's fields and routes clicks on the two cards, the status label and
 * the back image to the activity's onClick. Every listener is a DebouncingOnClickListener, which
 * drops a click that follows another too closely. unbind clears the fields and listeners and works
 * once.
 */
package com.obmelor.dxzhiyun.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmelor.dxzhiyun.R;

public class ChangeIconActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind then throws IllegalStateException.
   */
  private ChangeIconActivity target;

  /**
   * Clickable views are kept here so that unbind can remove their listeners.
   */
  private View normalView;

  private View yanjiuyuanView;

  private View statusView;

  private View backView;

  public ChangeIconActivity_ViewBinding(final ChangeIconActivity target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent from source. The description string names the
    // field and method in that error.
    View normalLayout = Utils.findRequiredView(source, R.id.ll_normal, "field 'll_normal' and method 'onClick'");
    target.ll_normal = Utils.castView(normalLayout, R.id.ll_normal, "field 'll_normal'", LinearLayout.class);
    normalView = normalLayout;
    normalLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    View yanjiuyuanLayout = Utils.findRequiredView(source, R.id.ll_yanjiuyuan, "field 'll_yanjiuyuan' and method 'onClick'");
    target.ll_yanjiuyuan = Utils.castView(yanjiuyuanLayout, R.id.ll_yanjiuyuan, "field 'll_yanjiuyuan'", LinearLayout.class);
    yanjiuyuanView = yanjiuyuanLayout;
    yanjiuyuanLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    View statusLabel = Utils.findRequiredView(source, R.id.tv_status, "field 'tv_status' and method 'onClick'");
    target.tv_status = Utils.castView(statusLabel, R.id.tv_status, "field 'tv_status'", TextView.class);
    statusView = statusLabel;
    statusLabel.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The two status texts are bound as fields only and get no click listener.
    target.tv_yanjiuyuan_status = Utils.findRequiredViewAsType(source, R.id.tv_yanjiuyuan_status, "field 'tv_yanjiuyuan_status'", TextView.class);
    target.tv_normal_status = Utils.findRequiredViewAsType(source, R.id.tv_normal_status, "field 'tv_normal_status'", TextView.class);
    // img_back has no field in the activity; only its click is bound.
    backView = Utils.findRequiredView(source, R.id.img_back, "method 'onClick'");
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChangeIconActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the views, so a repeated call fails at the null check.
    this.target = null;

    target.ll_normal = null;
    target.ll_yanjiuyuan = null;
    target.tv_status = null;
    target.tv_yanjiuyuan_status = null;
    target.tv_normal_status = null;

    normalView.setOnClickListener(null);
    normalView = null;
    yanjiuyuanView.setOnClickListener(null);
    yanjiuyuanView = null;
    statusView.setOnClickListener(null);
    statusView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
