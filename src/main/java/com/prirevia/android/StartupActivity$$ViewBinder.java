/*
 * Looks up the splash progress bar and dialog background by id in the given source, casts them and
 * assigns them straight to the activity's fields. unbind clears both fields.
 */
package com.prirevia.android;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

public class StartupActivity$$ViewBinder<T extends StartupActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.splash_progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.splash_progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.splash_dialog_bg, "field 'dialogBg'");
    target.dialogBg = finder.castView(view, R.id.splash_dialog_bg, "field 'dialogBg'");
  }

  /**
   * Nulling both fields drops the activity's references to the bound views.
   */
  @Override public void unbind(T target) {
    target.progressBar = null;
    target.dialogBg = null;
  }
}
