/*
 * Binds CouponFragment's webView field to the required webview view in source, failing if it is
 * absent, and sets the field back to null on unbind.
 */
package com.prirevia.android.fragment.footer;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.prirevia.android.R;

public class CouponFragment$$ViewBinder<T extends CouponFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
