/*
 * Wires the webview view from the given source into a MenuWebviewFragment's webView field on bind,
 * failing if the view is missing, and clears that field again on unbind.
 */
package com.prirevia.android.fragment.menu;

import android.view.View;

import butterknife.ButterKnife;

import com.prirevia.android.R;

public class MenuWebviewFragment$$ViewBinder<T extends com.prirevia.android.fragment.menu.MenuWebviewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
