/*
 * Wires CustomDialog's view fields and button clicks to the views found in source, and clears
 * those fields again in unbind. bind must run after the dialog layout is set, because each lookup
 * is required and fails with the given description when its id is absent.
 */
package com.prirevia.android.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.prirevia.android.R;

public class CustomDialog$$ViewBinder<T extends CustomDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_title, "field 'title'");
    target.title = finder.castView(view, R.id.dialog_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.dialog_discription, "field 'discript'");
    target.discript = finder.castView(view, R.id.dialog_discription, "field 'discript'");
    view = finder.findRequiredView(source, R.id.dialog_text_ok, "field 'textOk'");
    target.textOk = finder.castView(view, R.id.dialog_text_ok, "field 'textOk'");
    view = finder.findRequiredView(source, R.id.dialog_text_ng, "field 'textNg'");
    target.textNg = finder.castView(view, R.id.dialog_text_ng, "field 'textNg'");
    // The NG button view is both stored in ngButton and given the click listener, so when
    // CustomDialog hides ngButton, this click target goes with it.
    view = finder.findRequiredView(source, R.id.dialog_ng_button, "field 'ngButton' and method 'ngClick'");
    target.ngButton = finder.castView(view, R.id.dialog_ng_button, "field 'ngButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.ngClick();
      }
    });
    // The OK button is looked up only for its click listener and has no field, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.dialog_ok_button, "method 'okClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.okClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.discript = null;
    target.textOk = null;
    target.textNg = null;
    target.ngButton = null;
  }
}
