/*
 * Binds and unbinds WebviewActivity's WebView field: the constructor looks up R.id.webview in the
 * given source view and assigns it to mWebView, while unbind clears that field and the stored
 * activity. Because unbind nulls the activity reference, a second call throws
 * IllegalStateException.
 */
package com.obmelor.dxzhiyun.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;

import com.obmelor.dxzhiyun.R;

import butterknife.internal.Utils;

public class WebviewActivity_ViewBinding implements Unbinder {
  private WebviewActivity activity;

  public WebviewActivity_ViewBinding(WebviewActivity activity, View source) {
    this.activity = activity;
    // findRequiredViewAsType throws if the id is missing or the view is not a WebView, naming the
    // field in its message.
    activity.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    WebviewActivity activity = this.activity;
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;
    activity.mWebView = null;
  }
}
